/*
 * Reacts to three kinds of change, chosen by selector, with first and second cast per case.
 * Selector 0 takes a new list of DiscoveryRecycleItemVO and updates the dialog activity's
 * selection, adapter and pager; selector 1 takes a changed DiscoveryDevice and moves the activity
 * to the state it implies; any other value turns a list of EarphoneDTO into DiscoveryRecycleItemVO
 * items and publishes them to a MutableLiveData. The default case thus yields the same item type
 * that case 0 consumes.
 */
package com.oplus.melody.component.discovery;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import app.livedata.MelodyActionRunnable;
import androidx.lifecycle.MutableLiveData;
import observer.ValueObserver;
import util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DiscoveryChangeListener implements ValueObserver {
    public final int selector;
    public final Object first;
    public final Object second;

    public DiscoveryChangeListener(Object first, Object second, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.selector) {
            case 0: {
                DiscoveryDialogActivity activity = (DiscoveryDialogActivity) this.first;
                Runnable runnable = (Runnable) this.second;
                List list = (List) object;
                // Cancels any pending post of the runnable passed as second, so it cannot run
                // after this newer list has arrived.
                activity.handler.removeCallbacks(runnable);
                int size = list.size();
                // Read before adapter.items is replaced, so it is the old count compared against
                // the new size below.
                int itemCount = activity.adapter.getItemCount();
                Logger2.info("DiscoveryDialogActivity", "Discovery item data changed, newSize=" + size);
                // With state 6 and the current address connected, the whole update is dropped: the
                // adapter keeps its old items and nothing is selected.
                if (size > 0 && activity.getCurrentState() == 6
                        && DiscoveryDialogViewModel.isDeviceConnected(activity.currentAddress)) {
                    Logger2.log(6, "DiscoveryDialogActivity",
                            "onNewDeviceDiscovery but current state is connected , return !!");
                } else {
                    // An empty list dismisses the dialog and posts the discoveryEmpty task, then
                    // still falls through so the adapter receives the empty list.
                    if (size <= 0) {
                        activity.dismissDialog();
                        DiscoveryDialogActivity.postStartupTask(MelodyActionRunnable.discoveryEmpty);
                    } else if (size != 1) {
                        // The first argument is true only while the activity is in state 2.
                        activity.updateViewPager(activity.getCurrentState() == 2, true);
                        // Select the first active item
                        for (int i = 0; i < size; i++) {
                            DiscoveryRecycleItemVO item = (DiscoveryRecycleItemVO) list.get(i);
                            // Null items are skipped, and when no item is active nothing is
                            // selected.
                            if (item != null && item.isActive()) {
                                activity.selectItem(list, i);
                                break;
                            }
                        }
                    } else {
                        activity.selectItem(list, 0);
                    }
                    DiscoveryRecycleAdapter adapter = activity.adapter;
                    // The adapter gets its own copy, and items is swapped before the diff is
                    // dispatched so the adapter already holds the new list when the update
                    // callbacks run.
                    ArrayList newItems = new ArrayList<>(list);
                    List<DiscoveryRecycleItemVO> oldItems = adapter.items;
                    adapter.items = newItems;
                    DiffUtil.calculateDiff(new DiscoveryDiffCallback(adapter, oldItems, newItems))
                            .dispatchUpdatesTo(new AdapterListUpdateCallback(adapter));
                    // The transform is requested only when the item count changed, e.g. 2 old
                    // items and 3 new ones, and is posted so it runs in a later message after the
                    // diff updates.
                    if (activity.viewPagerReady && size > 0 && size != itemCount) {
                        Handler handler = activity.handler;
                        ViewPager2 pager = activity.viewPager;
                        handler.post(pager::requestTransform);
                    }
                }
                return;
            }
            case 1: {
                DiscoveryDialogActivity activity = (DiscoveryDialogActivity) this.first;
                // compareAndSet succeeds only on the first change, so moveToState gets 0 the first
                // time and 1 on every later change.
                AtomicBoolean firstChange = (AtomicBoolean) this.second;
                DiscoveryDevice device = (DiscoveryDevice) object;
                if (Logger2.verboseEnabled) {
                    Logger2.verbose("DiscoveryDialogActivity", "onEarphoneChanged " + device, null);
                }
                int currentState = activity.getCurrentState();
                DiscoveryDialogActivity.ViewState viewState = activity.stateViews.get(currentState);
                // The current view state is notified only while its state equals the device's
                // discovery state.
                if (viewState != null && currentState == device.getDiscoveryState()) {
                    viewState.onEarphoneChanged(device);
                }
                int targetState;
                // Except when account binding is enabled or required, the device's binding state
                // is 1 and the activity is in state 0, states 0 to 2 never move backward: current
                // 1 with device 0 stays 1, while current 3 with device 1 moves to 1.
                if (!activity.viewModel.isBindAccountEnabled() && !activity.viewModel.isBindAccountRequired()
                        || device.getAccountBindingState() != 1 || currentState != 0) {
                    if (currentState <= 2) {
                        targetState = Math.max(currentState, device.getDiscoveryState());
                    } else {
                        targetState = device.getDiscoveryState();
                    }
                } else {
                    targetState = device.getDiscoveryState();
                }
                // Staying in the same state above 2 refreshes the pager instead of changing views.
                if (targetState > 2 && targetState == currentState) {
                    activity.updateViewPager(false, true);
                }
                Logger2.debug("DiscoveryDialogActivity",
                        new StringBuilder().append("onEarphoneChanged moveToState ").append(targetState)
                        .append(targetState == currentState ? "" : " from " + currentState).toString());
                if (firstChange.compareAndSet(false, true)) {
                    activity.moveToState(targetState, 0);
                } else {
                    activity.moveToState(targetState, 1);
                }
                // Leaving state 0 logs the time since setEarphoneStartTime; the extra warning is
                // written only in debug builds and only past 2000 ms.
                if (currentState == 0 && targetState != currentState) {
                    long elapsed = SystemClock.uptimeMillis() - activity.setEarphoneStartTime;
                    Logger2.debug("DiscoveryDialogActivity", "setCurrentEarphone end timeMillis=" + elapsed);
                    if (Logger2.isDebugBuild() && elapsed > 2000L) {
                        Logger2.warn("DiscoveryDialogActivity",
                                "\u5f39\u7a97\u9700\u8981\u4f18\u5316\uff0c\u663e\u793a\u8017\u65f6 " + elapsed
                                + " \u6beb\u79d2", null);
                    }
                }
                return;
            }
            default: {
                DiscoveryDialogViewModel viewModel = (DiscoveryDialogViewModel) this.first;
                MutableLiveData liveData = (MutableLiveData) this.second;
                List list = (List) object;
                int size = list.size();
                // selectAddress picks one address from the new list, given the current address
                // value and the MAC extractor; only items whose MAC equals it are marked selected.
                String selectedAddress = viewModel.selectAddress(list, viewModel.currentAddress.getValue(),
                        EarphoneDTO::getMacAddress);
                ArrayList items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    EarphoneDTO dto = (EarphoneDTO) list.get(i);
                    DiscoveryRecycleItemVO item = DiscoveryRecycleItemVO.create(dto.getMacAddress(), dto.getName(),
                            dto.getProductId(), dto.getColorId(), dto.getProductType(),
                            TextUtils.equals(selectedAddress, dto.getMacAddress()));
                    Logger2.debug("DiscoveryDialogViewModel",
                            "discoverGet: productId=" + dto.getProductId() + " address="
                            + Logger2.maskAddress(dto.getMacAddress()));
                    // Since i always equals the list's current size, add(i, item) appends, keeping
                    // the items in DTO order.
                    items.add(i, item);
                }
                List current = (List) liveData.getValue();
                // A null current value counts as an empty list, so an empty result with no prior
                // value publishes nothing; publishing only on a List.equals difference spares
                // observers an identical list.
                if (items.equals(current != null ? current : java.util.Collections.emptyList())) {
                    Logger2.debug("DiscoveryDialogViewModel", "discoverGet: NOT_MODIFY");
                } else {
                    Logger2.debug("DiscoveryDialogViewModel", "discoverGet: size=" + items.size());
                    liveData.setValue(items);
                }
                return;
            }
        }
    }
}
