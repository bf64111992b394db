/*
 * Holds a zen-mode product's fields (id, color, name, zip path, address and zip config), which are
 * assigned from outside. It resolves the guide video file from the zip config and exposes two
 * repository streams mapped on the main thread: connection derived from ear state, and ear status.
 */
package app.ui.zenmode;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;

import app.event.EarphoneDisplayMapper;
import app.event.ZalleDorMapper;
import app.livedata.LiveDataExtensionsKt;

import app.util.ByteArrays;

import java.io.File;

import livedata.EarphoneLiveData;
import livedata.LiveDataUtils;

import observer.SentinelLiveData;

import ui.base.BaseViewModel;

import util.AppContext;

public class ZenResource extends BaseViewModel {
    public String productId;
    public String productColor;
    public String productName;
    public String zipPath;
    public String macAddress;
    public String deviceName;
    public ZenZipConfigDO zenZipConfig;

    public ZenResource() {
        new SentinelLiveData<>();
    }

    public File getGuideVideoFile() {
        ZenZipConfigDO zenZipConfigDO = this.zenZipConfig;
        // With no zip config the result is null, so callers must handle a missing video.
        if (zenZipConfigDO == null) {
            return null;
        }
        return ByteArrays.resolveFile(AppContext.context, zenZipConfigDO.getGuideVideo(), this.zenZipConfig.getRootPath());
    }

    public EarphoneLiveData<Boolean> observeConnected() {
        // This reads the macAddress field when called, so the field must be set before observing.
        return LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphoneByAddress(this.macAddress), EarphoneDisplayMapper.BOTH_IN_EAR));
    }

    public EarphoneLiveData<EarStatusDTO> observeEarStatus(String str) {
        // The address comes from the argument here, not from the macAddress field.
        return LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(LiveDataUtils.toEarphoneLiveData(EarphoneRepository.getInstance().observeEarphone(str)), ZalleDorMapper.EAR_STATUS_ALT));
    }
}
