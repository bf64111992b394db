/*
 * Gathers the deferred work of several screens and repositories into one Supplier: caseId picks
 * the body, and owner plus argument carry its inputs. The cases fall into five groups: merging a
 * ResourceInfo into the detail sourceCache, sending a service command and returning a
 * FutureWrapper, fetching earphone state by address, writing a bitmap to a file, and preparing a
 * video player for a view. get does the work afresh on each call and keeps no state of its own.
 */
package app.detail2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import app.detail.DetailMainViewModel;
import app.headset.shoot.HeadSetShootFragment;
import app.livedata.FutureWrapper;
import app.livedata.MelodyException;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingDetectingInfo;
import com.oplus.melody.btsdk.protocol.commands.tone.ToneFileVertifyInformation;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import com.oplus.melody.model.repository.obtatix.ToneFileVerifyInformationDTO;
import com.oplus.melody.ui.component.detail.diagnostic.DiagnosticItem;
import com.oplus.melody.ui.component.detail.gamemode.GameSetItem;
import com.oplus.melody.ui.component.detail.hearingenhancement.HearingEnhancementItem;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioItem;
import com.oplus.melody.ui.component.detail.multiconnection.MultiDevicesConnectItem;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import dress.DressViewModel;

import ge.VideoSizeListener;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import util.AppContext;
import util.FileUtils;
import util.Logger2;
import util.MediaPlayerHolder;
import util.TextureRendererImpl;

public final class MultiCaseSupplier implements Supplier {
    /**
     * Selects the body that get runs. The values 0 to 9 each have their own case, and any other
     * value runs the video-player branch.
     */
    public final int caseId;
    public final Object owner;
    /**
     * The second captured input, cast per case to a ResourceInfo, a DTO, an address string, a
     * Bitmap or a Uri.
     */
    public final Object argument;

    public MultiCaseSupplier(Object owner, Object obj2, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.argument = obj2;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Each case holds the body of one captured lambda, chosen by caseId
        switch (this.caseId) {
            case 0:
                DetailRepository detailRepository = (DetailRepository) this.owner;
                ResourceInfo resourceInfo = (ResourceInfo) this.argument;
                // Reuses the existing cache entry for these ids, then sets both the model path and
                // the picture path from the ResourceInfo before storing it again under the same
                // key.
                DetailSourceDTO detailSourceDTO = detailRepository.sourceCache.get(DetailRepository.buildKey(resourceInfo.getProductId(), resourceInfo.getColorId()));
                if (detailSourceDTO == null) {
                    detailSourceDTO = new DetailSourceDTO();
                }
                detailSourceDTO.setProductId(resourceInfo.getProductId());
                detailSourceDTO.setColorId(resourceInfo.getColorId());
                detailSourceDTO.setModelFilePath(resourceInfo.getModelFilePath());
                detailSourceDTO.setPicFilePath(resourceInfo.getPicFilePath());
                if (Logger2.DEBUG) {
                    Logger2.debug("DetailRepository", "updateDetailSource, detailSource: " + detailSourceDTO + ", entity: " + resourceInfo);
                }
                detailRepository.sourceCache.put(DetailRepository.buildKey(resourceInfo.getProductId(), resourceInfo.getColorId()), detailSourceDTO);
                return detailSourceDTO;
            case 1:
                // In cases 1 and 2 the owner is the device address string rather than an object.
                String address = (String) this.owner;
                ToneFileVerifyInformationDTO toneFileVerifyInformationDTO = (ToneFileVerifyInformationDTO) this.argument;
                Context context = AppContext.context;
                // Copies the DTO fields into the protocol object, which travels in the Intent as a
                // Parcelable.
                ToneFileVertifyInformation toneFileVertifyInformation = new ToneFileVertifyInformation(toneFileVerifyInformationDTO.getId(), toneFileVerifyInformationDTO.getSize(), toneFileVerifyInformationDTO.getCRC32(), toneFileVerifyInformationDTO.getName());
                // The command code is passed to newServiceIntent, and the device address goes in
                // the param_address extra; case 2 follows the same steps with its own code and
                // extra.
                Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4159);
                newServiceIntent.putExtra("param_address", address);
                newServiceIntent.putExtra("param_tone_file_vertify", (Parcelable) toneFileVertifyInformation);
                BtsdkUtils.sendServiceIntent(context, newServiceIntent);
                // The intent is sent first, and then a new FutureWrapper built with a 5 second
                // timeout is returned.
                return new FutureWrapper(5, TimeUnit.SECONDS);
            case 2:
                String detectAddress = (String) this.owner;
                HearingDetectInfoDTO hearingDetectInfoDTO = (HearingDetectInfoDTO) this.argument;
                int detectFlag = HearingDetectionHelper.DETECT_FLAG;
                Context detectContext = AppContext.context;
                HearingDetectingInfo hearingDetectingInfo = new HearingDetectingInfo(hearingDetectInfoDTO.getDeviceType(), hearingDetectInfoDTO.getType(), hearingDetectInfoDTO.getDbValue());
                Intent detectIntent = BtsdkUtils.newServiceIntent(detectContext, 4124);
                detectIntent.putExtra("param_address", detectAddress);
                detectIntent.putExtra("param_detecting_info", (Parcelable) hearingDetectingInfo);
                BtsdkUtils.sendServiceIntent(detectContext, detectIntent);
                return new FutureWrapper(5, TimeUnit.SECONDS);
            case 3:
                // Cases 3, 4, 6 and 8 all fetch an earphone by address from a screen's view model;
                // cases 4, 6 and 8 first check that the address is not null.
                return ((HeadSetShootFragment) this.owner).viewModel.getEarphone((String) this.argument);
            case 4:
                DiagnosticItem diagnosticItem = (DiagnosticItem) this.owner;
                String diagnosticAddress = (String) this.argument;
                Objects.requireNonNull(diagnosticItem);
                DetailMainViewModel earphoneViewModel = diagnosticItem.mViewModel;
                BtsdkUtils.requireNonNull(diagnosticAddress);
                return earphoneViewModel.getEarphone(diagnosticAddress);
            case 5:
                DressViewModel dressViewModel = (DressViewModel) this.owner;
                Bitmap bitmap = (Bitmap) this.argument;
                Objects.requireNonNull(dressViewModel);
                // Every call targets the same name, custom_dress_blur.png, in the dress directory.
                File file = new File(dressViewModel.getDressDir(), "custom_dress_blur.png");
                FileUtils.saveBitmap(file, bitmap);
                return file;
            case 6:
                GameSetItem gameSetItem = (GameSetItem) this.owner;
                String gameAddress = (String) this.argument;
                Objects.requireNonNull(gameSetItem);
                DetailMainViewModel gameViewModel = gameSetItem.mViewModel;
                BtsdkUtils.requireNonNull(gameAddress);
                return gameViewModel.getEarphone(gameAddress);
            case 7:
                // Cases 7 and 9 pass the owner and the address to a static queryStatus on the item
                // class.
                return HearingEnhancementItem.queryStatus((HearingEnhancementItem) this.owner, (String) this.argument);
            case 8:
                HighAudioItem highAudioItem = (HighAudioItem) this.owner;
                String highAudioAddress = (String) this.argument;
                Objects.requireNonNull(highAudioItem);
                DetailMainViewModel highAudioViewModel = highAudioItem.mViewModel;
                BtsdkUtils.requireNonNull(highAudioAddress);
                return highAudioViewModel.getEarphone(highAudioAddress);
            case 9:
                return MultiDevicesConnectItem.queryStatus((MultiDevicesConnectItem) this.owner, (String) this.argument);
            default:
                MelodyVideoAnimationView melodyVideoAnimationView = (MelodyVideoAnimationView) this.owner;
                Uri uri = (Uri) this.argument;
                // The renderer is bound to the view's current surface, and the size listener lets
                // the view react to the video's dimensions.
                MediaPlayerHolder mediaPlayerHolder = new TextureRendererImpl(uri, melodyVideoAnimationView.surface);
                mediaPlayerHolder.player.setOnVideoSizeChangedListener(new VideoSizeListener(melodyVideoAnimationView));
                // A player that failed to prepare is released before the exception is thrown, so
                // nothing holds its resources after get fails.
                if (mediaPlayerHolder.isPrepared()) {
                    return mediaPlayerHolder;
                }
                mediaPlayerHolder.release();
                throw MelodyException.create("Fail to prepare");
        }
    }
}
