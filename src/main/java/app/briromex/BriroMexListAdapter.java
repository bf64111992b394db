/*
 * Binds hearing enhancement records to list rows, with an optional header view kept at position 0.
 * Each row offers either a switch (select mode 1) or a check box (select mode 2). A single
 * selected entity drives the switch state, while a set of selected entities drives the check
 * boxes. Row clicks are routed through two shared listeners that read the row's entity back from a
 * view tag. The selection listener is told whenever the mode changes.
 */
package app.briromex;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.ui.widget.MelodyCompatCheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.click.SwitchClickListener;
import app.click.ViewClickListener;
import ui.list.BaseListAdapter;
import ui.list.ClickableViewHolder;

public class BriroMexListAdapter extends BaseListAdapter<Object> {
    /**
     * The switch of the selected entity shows as on only while this is true.
     */
    public boolean checkedEnabled;

    public OnDataChangeListener dataChangeListener;

    public View headerView;

    public OnItemActionListener itemActionListener;

    /**
     * Shared by the info area of every row; the bind step tags that view with the row's entity.
     */
    public final View.OnClickListener onItemClickListener = new SwitchClickListener(this, 10);

    /**
     * Shared by the whole item view of every row, which is tagged the same way.
     */
    public final View.OnClickListener onItemSelectListener = new ViewClickListener(this, 9);

    /**
     * The one record treated as active: its switch can show as on, and in mode 2 its row is greyed
     * and its check box disabled.
     */
    public HearingEnhancementEntity selectedEntity;
    /**
     * Records ticked in mode 2; getCheckedCount reports its size and any mode change empties it.
     */
    public final Set<HearingEnhancementEntity> selectedEntities = new HashSet();
    /**
     * 1 shows switches and 2 shows check boxes; other values leave the row widgets' visibility as
     * it was.
     */
    public int selectMode = 1;

    public OnSelectionChangedListener selectionChangedListener;

    public OnStateChangeListener stateChangeListener;

    public interface OnDataChangeListener {
    }

    public interface OnItemActionListener {
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Set<HearingEnhancementEntity> selected);
    }

    public interface OnStateChangeListener {
    }

    public BriroMexListAdapter(List<Object> list) {
        super(list);
        setHasStableIds(true);
    }

    /** Number of rows checked in multi-select mode. */
    public int getCheckedCount() {
        return this.selectedEntities.size();
    }

    /** Number of items without the header view. */
    public int getContentCount() {
        int itemCount = getItemCount();
        if (this.headerView != null) {
            // The header row is not counted: with a header and 5 items the count is 4, and an
            // empty list stays 0 rather than going to -1.
            return itemCount == 0 ? itemCount : itemCount - 1;
        }
        return itemCount;
    }

    public void setSelectMode(int mode) {
        this.selectMode = mode;
        // Any mode change starts with an empty selection.
        this.selectedEntities.clear();
        OnSelectionChangedListener onSelectionChangedListener = this.selectionChangedListener;
        // The listener must be a MenuItemHandler, since it is cast to one before being told of the
        // now empty selection.
        if (onSelectionChangedListener != null) {
            ((MenuItemHandler) onSelectionChangedListener).onSelectionChanged(this.selectedEntities);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header at position 0, and it exists only when a header view is set.
        return (position == 0 && this.headerView != null) ? 1 : super.getItemViewType(position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ClickableViewHolder viewHolder, int position) {
        ClickableViewHolder clickableViewHolder = viewHolder;
        List<Object> list = this.items;
        // Out-of-range positions give null, so such a row, like the header, skips the entity
        // binding and only gets its card background.
        Object obj = (list == null || list.size() <= position || position < 0) ? null : list.get(position);
        if (obj instanceof HearingEnhancementEntity) {
            HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) obj;
            TextView nameView = (TextView) clickableViewHolder.findView(R.id.detect_name);
            TextView timeView = (TextView) clickableViewHolder.findView(R.id.detect_time);
            View infoLayout = clickableViewHolder.findView(R.id.info_layout);
            View itemLayout = clickableViewHolder.findView(R.id.item_view);
            View divider = clickableViewHolder.findView(R.id.divider);
            MelodyCompatCheckBox melodyCompatCheckBox = (MelodyCompatCheckBox) clickableViewHolder.findView(R.id.check_box);
            COUISwitch switchButton = (COUISwitch) clickableViewHolder.findView(R.id.switch_btn);
            // Rows are recycled, so any loading state left on the switch is stopped first.
            switchButton.stopLoading();
            // The display name is shown either way. The second line shows the record's own name
            // and is made invisible, not gone, when that name is empty, so the row keeps its
            // layout.
            if (TextUtils.isEmpty(hearingEnhancementEntity.getName())) {
                nameView.setText(hearingEnhancementEntity.getDisplayName(R.string.melody_ui_hearing_enhancement_display_named_prefix));
                timeView.setVisibility(4);
            } else {
                nameView.setText(hearingEnhancementEntity.getDisplayName(R.string.melody_ui_hearing_enhancement_display_named_prefix));
                timeView.setText(hearingEnhancementEntity.getName());
                timeView.setVisibility(0);
            }
            // Only modes 1 and 2 change which control is visible.
            int mode = this.selectMode;
            if (mode == 1) {
                switchButton.setVisibility(0);
                melodyCompatCheckBox.setVisibility(4);
                divider.setVisibility(0);
            } else if (mode == 2) {
                switchButton.setVisibility(4);
                melodyCompatCheckBox.setVisibility(0);
                divider.setVisibility(4);
            }
            // A row counts as selected when its uid matches the selected entity's uid, so an equal
            // copy of the record still matches.
            boolean isSelected = false;
            if (this.selectedEntity != null && TextUtils.equals(this.selectedEntity.getUid(), hearingEnhancementEntity.getUid())) {
                isSelected = true;
            }
            switchButton.setChecked(this.checkedEnabled && isSelected);
            // The check box state is 2 for an entity in the selected set and 0 otherwise. Jumping
            // the drawables skips the transition animation on a rebound row.
            melodyCompatCheckBox.setState(this.selectedEntities.contains(obj) ? 2 : 0);
            melodyCompatCheckBox.jumpDrawablesToCurrentState();
            // In mode 2 the active record's row is greyed out and its check box disabled; every
            // other case restores the normal colours and enables the box.
            if (this.selectMode == 2 && isSelected) {
                nameView.setTextColor(nameView.getContext().getResources().getColor(R.color.melody_ui_hearing_enhancement_item_disable, nameView.getContext().getTheme()));
                timeView.setTextColor(nameView.getContext().getResources().getColor(R.color.melody_ui_hearing_enhancement_item_disable, nameView.getContext().getTheme()));
                melodyCompatCheckBox.setEnabled(false);
            } else {
                nameView.setTextColor(nameView.getContext().getResources().getColor(R.color.melody_ui_common_text_color_title, nameView.getContext().getTheme()));
                timeView.setTextColor(nameView.getContext().getResources().getColor(R.color.melody_ui_common_text_color_summary, nameView.getContext().getTheme()));
                melodyCompatCheckBox.setEnabled(true);
            }
            // Both click targets carry the entity under the same tag key, so the shared listeners
            // can tell which row was clicked.
            infoLayout.setTag(R.id.melody_ui_select_item_tag, obj);
            infoLayout.setOnClickListener(this.onItemClickListener);
            itemLayout.setTag(R.id.melody_ui_select_item_tag, obj);
            itemLayout.setOnClickListener(this.onItemSelectListener);
            View listDivider = clickableViewHolder.findView(R.id.list_divider);
            if (listDivider != null) {
                // With a header, the last record sits at the position equal to the content count,
                // and its divider is hidden there.
                if (position == getContentCount()) {
                    listDivider.setVisibility(8);
                } else {
                    listDivider.setVisibility(0);
                }
            }
        }
        // A single content row gets card style 4; otherwise the row's position within the group
        // decides the card shape.
        if (getContentCount() == 1) {
            com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(clickableViewHolder.itemView, 4);
        } else {
            // The first record after a header is treated as position 0 so it takes the
            // top-of-group shape; for example, with a header and 3 records, position 1 maps to 0
            // out of 4 items.
            if (this.headerView != null && position == 1) {
                position = 0;
            }
            com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(clickableViewHolder.itemView, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(getItemCount(), position));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ClickableViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ClickableViewHolder clickableViewHolder;
        // The header type reuses the given header view instead of inflating a layout; every other
        // type inflates the list item layout.
        if (viewType == 1) {
            clickableViewHolder = new ClickableViewHolder(this.headerView, viewType, null);
        } else {
            int layoutId;
            if (viewType == 1) {
                layoutId = -1;
            } else {
                layoutId = R.layout.melody_ui_hearing_enhancement_list_item;
            }
            clickableViewHolder = new ClickableViewHolder(viewGroup, layoutId, viewType, this);
        }
        return clickableViewHolder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // The id is the row position, which the stable-ids setting in the constructor relies on.
        return position;
    }
}
