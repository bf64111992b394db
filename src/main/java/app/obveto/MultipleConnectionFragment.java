/*
 * Preference screen for one earphone's multi-device connection setting, identified by the MAC,
 * product id and name taken from the launching intent. onCreate reads those extras and gets the
 * view model. onViewCreated sets up the toolbar and, only when the view model exists, observes
 * earphone and device-store LiveData on the view lifecycle through listener objects distinguished
 * by a type number. Connection state enables the switch and history list, or clears the list
 * through updateDeviceList. updateSwitch sends the switch value as mode 17.
 */
package app.obveto;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import ui.base.BluetoothPreferenceFragment;
import app.detail.ResultConsumer;
import app.device.control.DeviceGroup;
import app.device.control.DeviceStore;
import diagnosis.ProductConfig;
import app.zaldario.WhitelistRepository;
import app.event.ZalleDorMapper;
import app.gamesound.ErrorLogFunction;
import app.gamesound.PreferenceChangeHandler;
import guide.GuideDeviceMapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import device.model.ChangeObserver;
import util.IntentUtils;
import util.Logger2;
import app.belnolor.DeviceInfoFilter;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MediatorLiveData;
import app.zenmode.StatusChangeListener;

public class MultipleConnectionFragment extends BluetoothPreferenceFragment {
    public static final int DEFAULT_INDEX = 0;
    public String deviceName;
    public Preference connectHeadPreference;
    public COUIPreferenceCategory connectHistoryCategory;
    public COUISwitchPreference connectSwitch;
    public String deviceMac = null;
    public String productId;
    public boolean obveToSupported;
    public MultipleConnectionActivity viewModel;

    public MultipleConnectionFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Inflates the screen that holds the keys looked up in onCreate: the switch, the history
        // category and the head preference.
        addPreferencesFromResource(R.xml.melody_ui_multiple_connection_preference);
    }

    /**
     * Reconciles the children of connectHistoryCategory with the given entries, using each entry's
     * address as the preference key. Returns without changes when the fragment has no context.
     */
    public final void updateDeviceList(List<DeviceGroup.DeviceEntry> list) {
        Logger2.i("MultipleConnection", "onObveToInformationChanged " + list, null);
        if (getContext() == null) {
            Logger2.log(6, "MultipleConnection", "onObveToInformationChanged context is null!");
            return;
        }
        // Null becomes an empty list, only entries passing IS_CONNECTED are kept, and flag-1
        // entries move to the front. Example: [A flag 0, C flag 1] becomes [C, A].
        List entries = (List) ((List) Optional.ofNullable(list).orElse(Collections.emptyList())).stream()
                .filter(DeviceInfoFilter.IS_CONNECTED)
                .sorted(FlagComparator.INSTANCE).collect(Collectors.toList());
        // Each entry's position becomes its preference order, so the rows follow the sorted order.
        // A row already keyed by the address only has its order changed; its title and summary
        // stay as they were.
        for (int index = 0; index < entries.size(); index++) {
            DeviceGroup.DeviceEntry deviceEntry = (DeviceGroup.DeviceEntry) entries.get(index);
            // The address is used as the title when the name is null or empty.
            String title = TextUtils.isEmpty(deviceEntry.getDeviceName()) ? deviceEntry.getAddress() : deviceEntry.getDeviceName();
            COUIPreference existingPreference = null;
            for (int j = 0; j < this.connectHistoryCategory.getPreferenceCount(); j++) {
                Preference child = this.connectHistoryCategory.getPreference(j);
                if (TextUtils.equals(child.getKey(), deviceEntry.getAddress())) {
                    existingPreference = (COUIPreference) child;
                    existingPreference.setOrder(index);
                }
            }
            if (existingPreference == null) {
                COUIPreference newPreference = new COUIPreference(getActivity());
                newPreference.setKey(deviceEntry.getAddress());
                newPreference.setTitle(title);
                // Only flag-1 entries get this summary line.
                if (deviceEntry.getFlag() == 1) {
                    newPreference.setSummary(R.string.melody_ui_multi_devices_connection_self);
                }
                newPreference.setOrder(index);
                newPreference.setBackgroundAnimationEnabled(false);
                newPreference.setIcon(R.drawable.melody_ui_multi_device_type_icon_default);
                newPreference.setIconStyle(1);
                newPreference.setIsCustomIconRadius(true);
                this.connectHistoryCategory.addPreference(newPreference);
            }
        }
        // Stale rows are collected first and removed afterwards, because removing while walking by
        // index would shift later children and skip some. Example: rows A and B with entries [C,
        // A] add C at order 0, move A to order 1, then remove B.
        ArrayList stalePreferences = new ArrayList();
        for (int index = 0; index < this.connectHistoryCategory.getPreferenceCount(); index++) {
            Preference child = this.connectHistoryCategory.getPreference(index);
            boolean found = false;
            for (int j = 0; j < entries.size(); j++) {
                if (TextUtils.equals(child.getKey(), ((DeviceGroup.DeviceEntry) entries.get(j)).getAddress())) {
                    found = true;
                }
            }
            if (!found) {
                stalePreferences.add(child);
            }
        }
        Iterator it = stalePreferences.iterator();
        while (it.hasNext()) {
            this.connectHistoryCategory.removePreference((Preference) it.next());
        }
    }

    public final void updateSwitch(boolean enable) {
        MultipleConnectionActivity multipleConnectionActivity = this.viewModel;
        String mac = this.deviceMac;
        // Throws when onCreate stopped before setting viewModel.
        Objects.requireNonNull(multipleConnectionActivity);
        // Sends mode 17 with the requested value for this address. The result is handled on the
        // main executor, and failures go to ErrorLogFunction.obveToError.
        EarphoneRepository.getInstance().setDeviceModeAsync(mac, 17, enable).thenAcceptAsync(new ResultConsumer(this, enable, 3), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(ErrorLogFunction.MULTI_CONNECT_ERROR);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing intent, or an empty device_mac_info, product_id or device_name extra, finishes
        // the activity and leaves viewModel null. onViewCreated checks for that.
        Intent intent = requireActivity().getIntent();
        if (intent == null) {
            Logger2.log(6, "MultipleConnection", "intent is null");
            requireActivity().finish();
            return;
        }
        this.connectSwitch = (COUISwitchPreference) findPreference("key_multi_connect_switch");
        this.connectHistoryCategory = (COUIPreferenceCategory) findPreference("key_connect_history_category");
        this.connectHeadPreference = findPreference("key_multi_connect_head2");
        this.deviceMac = IntentUtils.getStringExtra(intent, "device_mac_info");
        this.productId = IntentUtils.getStringExtra(intent, "product_id");
        this.deviceName = IntentUtils.getStringExtra(intent, "device_name");
        if (TextUtils.isEmpty(this.deviceMac) || TextUtils.isEmpty(this.productId) || TextUtils.isEmpty(this.deviceName)) {
            Logger2.log(6, "MultipleConnection", "device info is invalid");
            requireActivity().finish();
            return;
        }
        this.viewModel = new ViewModelProvider(this).get(MultipleConnectionActivity.class);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        MelodyCompatToolbar melodyCompatToolbar = (MelodyCompatToolbar) view.findViewById(R.id.tool_bar);
        // The layout's toolbar becomes the action bar, with an up button and the dual-connection
        // title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(melodyCompatToolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(R.string.melody_ui_function_guide_dual_connection_title);
            }
        }
        // A null viewModel means onCreate returned early, so no observers or listeners are
        // attached and only the base setup runs.
        if (this.viewModel == null) {
            super.onViewCreated(view, bundle);
            return;
        }
        MultipleConnectionActivity multipleConnectionActivity = this.viewModel;
        String mac = this.deviceMac;
        Objects.requireNonNull(multipleConnectionActivity);
        // The multi-connect status sets the switch's checked state through
        // ConnectionChangeListener type 1.
        LiveDataExtensionsKt.mapOnMainThread(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(mac)),
                GuideDeviceMapper.MULTI_CONNECT_STATUS).observe(getViewLifecycleOwner(), new ConnectionChangeListener(this, 1));
        ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(this.productId, this.deviceName);
        // Only a whitelist entry of type T1 for this product id and name switches to the v3 head
        // summary; a missing entry keeps the default.
        if (whitelistByKey != null && "T1".equals(whitelistByKey.getType())) {
            this.connectHeadPreference.setSummary(R.string.melody_ui_multi_devices_connection_pref_summary_v3);
        }
        MultipleConnectionActivity multipleConnectionActivity2 = this.viewModel;
        String mac2 = this.deviceMac;
        Objects.requireNonNull(multipleConnectionActivity2);
        // Device-list changes from DeviceStore pass through a ChangeObserver keyed to this address
        // into the mediator, and DataChangeDispatcher type 9 receives each result.
        MediatorLiveData mediator = new MediatorLiveData<>();
        mediator.addSource(DeviceStore.getInstance().observeDevices(), new ChangeObserver(mac2, mediator, 2));
        mediator.observe(getViewLifecycleOwner(), new DataChangeDispatcher(this, 9));
        MultipleConnectionActivity multipleConnectionActivity3 = this.viewModel;
        String mac3 = this.deviceMac;
        Objects.requireNonNull(multipleConnectionActivity3);
        // Connection state is de-duplicated both before and after mapping.
        // ConnectionChangeListener type 0 therefore sees only real state changes, and a repeated 2
        // does not post another fetch.
        Transformations.distinctUntilChanged(
                LiveDataExtensionsKt.mapOnMainThread(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(mac3)), ZalleDorMapper.CONNECTION_STATE_DEFAULT)).observe(getViewLifecycleOwner(), new ConnectionChangeListener(this, 0));
        MultipleConnectionActivity multipleConnectionActivity4 = this.viewModel;
        String mac4 = this.deviceMac;
        Objects.requireNonNull(multipleConnectionActivity4);
        // Ear-capability changes go to StatusChangeListener type 13, after the same two
        // de-duplications.
        Transformations.distinctUntilChanged(
                LiveDataExtensionsKt.mapOnMainThread(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(mac4)), GuideDeviceMapper.EAR_CAPABILITY)).observe(getViewLifecycleOwner(), new StatusChangeListener(this, 13));
        // User toggles of the switch go to PreferenceChangeHandler type 2; super.onViewCreated
        // runs after all the wiring is in place.
        this.connectSwitch.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 2));
        super.onViewCreated(view, bundle);
    }
}
