/*
 * Handles dialog button clicks for the hearing enhancement list fragment, with the action chosen
 * by the type given at construction. Type 0 leaves edit mode and returns the adapter to its plain
 * mode, which drops any selection. Any other type deletes the adapter's selected entities. It
 * removes each row from the list at once and starts the deletion in the repository. When no
 * content rows remain, it clears all stored data and shows the empty view.
 */
package app.briromex;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.dispatch3.TaggedConsumer;
import app.livedata.MelodyThreads;

public final class BriroMexDialogListener implements DialogInterface.OnClickListener {

    /**
     * 0 cancels editing; any other value confirms deleting the selection.
     */
    public final int type;

    public final HearingEnhancementListFragment owner;

    public BriroMexDialogListener(HearingEnhancementListFragment hearingEnhancementListFragment, int type) {
        this.type = type;
        this.owner = hearingEnhancementListFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                HearingEnhancementListFragment hearingEnhancementListFragment = this.owner;
                Activity activity = hearingEnhancementListFragment.mActivity;
                if (activity != null) {
                    ((HearingEnhancementActivity) activity).setEditMode(false);
                }
                // Mode 1 shows the switches again; setSelectMode also clears the selected set and
                // tells the selection listener.
                hearingEnhancementListFragment.mAdapter.setSelectMode(1);
                hearingEnhancementListFragment.mAdapter.notifyDataSetChanged();
                return;
            default:
                HearingEnhancementListFragment hearingEnhancementListFragment2 = this.owner;
                Set<HearingEnhancementEntity> set = hearingEnhancementListFragment2.mAdapter.selectedEntities;
                if (set != null) {
                    for (HearingEnhancementEntity hearingEnhancementEntity : set) {
                        BriroMexListAdapter briroMexListAdapter = hearingEnhancementListFragment2.mAdapter;
                        List<Object> list = briroMexListAdapter.items;
                        if (list != null) {
                            // indexOf gives -1 for an entity not in the list, which the range
                            // check skips, so only rows still present are removed and animated
                            // out.
                            int indexOf = list.indexOf(hearingEnhancementEntity);
                            List<Object> list2 = briroMexListAdapter.items;
                            if (list2 != null && indexOf < list2.size() && indexOf >= 0) {
                                briroMexListAdapter.items.remove(indexOf);
                                briroMexListAdapter.notifyItemRemoved(indexOf);
                            }
                        }
                        // Deleting the entity the fragment currently uses is only flagged here,
                        // matched by uid, and handled later.
                        if (hearingEnhancementListFragment2.mCurrentEntity != null && TextUtils.equals(hearingEnhancementEntity.getUid(), hearingEnhancementListFragment2.mCurrentEntity.getUid())) {
                            hearingEnhancementListFragment2.mPendingCleanup = true;
                        }
                    }
                    // The set is copied into a list for the repository call; the adapter's set
                    // itself is not cleared here.
                    ArrayList arrayList = new ArrayList(set);
                    Objects.requireNonNull(hearingEnhancementListFragment2.mViewModel);
                    // The repository result is handled on the main executor by the fragment's
                    // tagged consumer with tag 11.
                    BriroMexRepository.getInstance().deleteEntities(arrayList).thenAcceptAsync(new TaggedConsumer(hearingEnhancementListFragment2, 11), MelodyThreads.SerialExecutors.mainExecutor);
                    // The count leaves out the header row, so a list holding only the header
                    // counts as empty.
                    if (hearingEnhancementListFragment2.mAdapter.getContentCount() <= 0) {
                        BriroMexListAdapter briroMexListAdapter2 = hearingEnhancementListFragment2.mAdapter;
                        List<Object> list3 = briroMexListAdapter2.items;
                        if (list3 != null) {
                            list3.clear();
                            briroMexListAdapter2.notifyDataSetChanged();
                        }
                        List<HearingEnhancementEntity> detectionListData = hearingEnhancementListFragment2.mDetectionListData;
                        if (detectionListData != null) {
                            detectionListData.clear();
                        }
                        Objects.requireNonNull(hearingEnhancementListFragment2.mViewModel);
                        // Once nothing remains, the whole store is cleared and the detection data
                        // the activity was started with is dropped, so a later read of the intent
                        // finds none.
                        BriroMexRepository.getInstance().clearAll();
                        hearingEnhancementListFragment2.mActivity.getIntent().putParcelableArrayListExtra("detection_list_data", null);
                        hearingEnhancementListFragment2.showEmptyView();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
