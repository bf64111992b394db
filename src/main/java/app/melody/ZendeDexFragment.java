/*
 * Shows the spatial-audio page for one earphone and routes mode taps to a ZendeDexSource view
 * model. onCreate reads the device extras, picks the source class from the whitelist config and
 * sets the source up with the resource set parsed from JSON. onViewCreated builds the mode rows,
 * wires the tap and preview listeners, and observes both the earphone's connection state and the
 * source's spatial type. The preview toggle and updatePreview play the resource file of a spatial
 * type through TaskRunnable, and onDestroy stops playback and releases the source.
 */
package app.melody;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.wellevel.TaskRunnable;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import util.JsonUtils;
import util.ZendeDexPlayer;
import util.Logger2;

/**
 * Spatial audio page ("ZendeDexContentFragment"): the spatial modes of the earphone (closed, fixed,
 * head tracking) with a looping video of the chosen mode from the product's resource set, and an
 * audio preview of that mode. Opened by SpatialAudioActivity with "resZipConfig" (the resource set
 * as JSON) and the device extras.
 */
public class ZendeDexFragment extends Fragment {
    private static final String TAG = "ZendeDexContentFragment";

    public String earbudsAddr;
    public String earbudsId;
    public String deviceName;
    /** Spatial type the page shows (3: the page is being closed, no more updates). */
    public int spatialType;
    public int currentSpatialType;
    public boolean spatialSwitching;
    public int connectionState;

    public SpatialModeView mControlView;
    public MelodyVideoAnimationView mActiveVideoView;
    public View mAudioPreviewLayout;
    private ZendeDexSource mSource;

    public ZendeDexSource getSource() {
        return mSource;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments become an empty bundle, so address, id and name are then null instead
        // of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        earbudsAddr = args.getString("device_mac_info");
        earbudsId = args.getString("product_id");
        deviceName = args.getString("device_name");
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(earbudsId, deviceName);
        // A config listing three types, such as 0, 1 and 2, picks HeadsetZendeDexNewSource below;
        // a missing config, function or list picks HeadsetZendeDexSource.
        List<Integer> types = config != null && config.getFunction() != null ? config.getFunction().getspatialTypes() : null;
        // Products with head tracking (more than two types) set the type directly; the others switch
        // the fixed mode on or off.
        Class<? extends ZendeDexSource> sourceClass = types != null && types.size() > 2
                ? HeadsetZendeDexNewSource.class : HeadsetZendeDexSource.class;
        // Scoped to this fragment, so later get calls for this fragment return the same source.
        mSource = new ViewModelProvider(this).get(sourceClass);
        MelodyResourceSet resourceSet = JsonUtils.fromJson(args.getString("resZipConfig"), MelodyResourceSet.class);
        // A null address is passed as an empty string, so setup never sees null.
        mSource.setup(getContext(), earbudsAddr == null ? "" : earbudsAddr, resourceSet);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_zende_dex, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(ZendeDexTitles.getSpatialTitle(earbudsId, deviceName));
        }
        mActiveVideoView = view.findViewById(R.id.spatial_video);
        mControlView = view.findViewById(R.id.spatial_mode_view);
        mAudioPreviewLayout = view.findViewById(R.id.spatial_audio_preview);
        List<SpatialModeView.ModeItem> modes = new ArrayList<>();
        modes.add(new SpatialModeView.ModeItem(getString(R.string.melody_ui_spatial_mode_closed)));
        modes.add(new SpatialModeView.ModeItem(getString(R.string.melody_ui_spatial_mode_fixed)));
        // The third row exists only for the head-tracking source, which keeps row positions equal
        // to the spatial types.
        if (mSource instanceof HeadsetZendeDexNewSource) {
            modes.add(new SpatialModeView.ModeItem(getString(R.string.melody_ui_spatial_mode_head_tracking)));
        }
        mControlView.updateModeList(modes);
        mControlView.listener = position -> {
            // Taps are ignored unless the last observed connection state is 2. The field starts at
            // 0, so nothing happens before the first earphone update.
            if (connectionState != 2) {
                Logger2.debug(TAG, "onModeClick disconnected");
                return;
            }
            // Marks a switch in progress; updatePreview clears it.
            spatialSwitching = true;
            mSource.onItemClick(position, earbudsAddr);
        };
        mAudioPreviewLayout.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            updateAudioPreview();
        });
        // Without an address nothing is observed, so connectionState stays 0 and every mode tap is
        // ignored.
        if (TextUtils.isEmpty(earbudsAddr)) {
            return;
        }
        EarphoneRepository.getInstance().observeEarphone(earbudsAddr).observe(getViewLifecycleOwner(), earphone -> {
            EarphoneDTO dto = earphone;
            // A null earphone counts as state 0, which also blocks taps.
            connectionState = dto == null ? 0 : dto.getConnectionState();
        });
        mSource.observeSpatialType(earbudsAddr).observe(getViewLifecycleOwner(), new SpatialTypeObserver(this));
    }

    /** Plays the preview audio of the current type while the preview is selected, else stops. */
    public void updateAudioPreview() {
        if (mAudioPreviewLayout.isSelected()) {
            updatePreview(currentSpatialType);
        } else {
            ZendeDexPlayer.Holder.INSTANCE.stop();
        }
    }

    /** Plays the preview audio of the given spatial type. */
    public void updatePreview(int type) {
        spatialSwitching = false;
        File file = mSource.getResourceFile(type);
        // Posting to the view runs playback later on the UI thread. With no view nothing plays,
        // though spatialSwitching has already been cleared.
        if (getView() != null) {
            getView().post(new TaskRunnable(file, 8));
        }
    }

    @Override
    public void onDestroy() {
        spatialType = 3;
        // Playback stops before the source is released; mSource is null only if onCreate did not
        // reach its assignment.
        ZendeDexPlayer.Holder.INSTANCE.stop();
        if (mSource != null) {
            mSource.releaseZendeDex();
        }
        super.onDestroy();
    }
}
