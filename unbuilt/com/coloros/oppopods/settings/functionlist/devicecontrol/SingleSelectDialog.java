/*
 * Single-choice variant of SelectDialog that tracks one chosen string, selectedValue2. It mirrors
 * that value into the adapter and into the large image, icon and two labels of the shared layout.
 * Each view finds its data by the value's position in entries, so every per-option array must line
 * up with entries. With no visible confirm button a click commits at once. Otherwise a click only
 * previews, and closing restores selectedValue2 through applySelection.
 */
package com.coloros.oppopods.settings.functionlist.devicecontrol;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.preference.Preference;

import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.utils.ScreenUtils;

public class SingleSelectDialog extends SelectDialog {

    private SingleSelectAdapter adapter;
    private Context context2;
    private String selectedValue2;
    /**
     * Screen width read once at construction; it sets the width of the large image.
     */
    private int screenWidth;

    public SingleSelectDialog(Context context, Preference preference) {
        super(context, preference);
        initScreenWidth(context);
    }

    private void initScreenWidth(Context context) {
        this.context2 = context;
        this.screenWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     * No label array leaves the view untouched, and a value missing from entries hides it.
     * primaryLabels must be at least as long as entries, since the index is not checked against
     * it.
     */
    private void updatePrimaryLabel(String value) {
        if (primaryLabels != null) {
            int index = indexOfValue(value);
            if (index >= 0) {
                primaryLabelView.setVisibility(View.VISIBLE);
                primaryLabelView.setText(primaryLabels[index]);
            } else {
                primaryLabelView.setVisibility(View.GONE);
            }
        }
    }

    private void updateSecondaryLabel(String value) {
        if (secondaryLabels != null) {
            int index = indexOfValue(value);
            if (index >= 0) {
                secondaryLabelView.setVisibility(View.VISIBLE);
                secondaryLabelView.setText(secondaryLabels[index]);
            } else {
                secondaryLabelView.setVisibility(View.GONE);
            }
        }
    }

    private void updateIcon(String value) {
        if (iconResIds != null) {
            int index = indexOfValue(value);
            if (index >= 0) {
                iconImageView.setVisibility(View.VISIBLE);
                iconImageView.setImageResource(iconResIds[index]);
            } else {
                iconImageView.setVisibility(View.GONE);
            }
        }
    }


    private void updateLargeImage(String value) {
        if (imageResIds != null) {
            int index = indexOfValue(value);
            // An index out of range, including -1, leaves both image views as they were, unlike
            // the label helpers, which hide theirs.
            if (index >= 0 && index < imageResIds.length) {
                int resourceId = imageResIds[index];
                // A 0 resource id means this option has no image, so the container is hidden.
                if (index >= 0 && resourceId != 0) {
                    imageContainer.setVisibility(View.VISIBLE);
                    int[] imgSize = ScreenUtils.getDrawableSize(context2, resourceId);
                    // Scales the image to the screen width minus a margin on each side, keeping
                    // its aspect ratio. Example: screen 1080 and margin dimension 24 give width
                    // 1080 - 48 = 1032, and a 400x300 drawable gives height 1032*300/400 = 774.
                    // The layout params are assumed to be RelativeLayout ones.
                    if (imgSize != null && imgSize[0] > 0 && imgSize[1] > 0) {
                        int margin = (int) (OppoPodsApp.getAppContext().getResources().getDimension(R.dimen.buds_image_margin) * 2);
                        int width = screenWidth - margin;
                        int height = width * imgSize[1] / imgSize[0];
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) largeImageView.getLayoutParams();
                        params.width = width;
                        params.height = height;
                    }
                    largeImageView.setVisibility(View.VISIBLE);
                    largeImageView.setImageResource(imageResIds[index]);
                } else {
                    imageContainer.setVisibility(View.GONE);
                    largeImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing before the adapter exists, unlike setSelectedValue, which stores the value and
     * refreshes the views in any case.
     */
    public void selectItem(String value) {
        if (adapter != null) {
            adapter.updateSelection(value);
            updateLargeImage(value);
            updateIcon(value);
            updatePrimaryLabel(value);
            updateSecondaryLabel(value);
        }
    }

    public void setSelectedValue(String value) {
        // This stored value is what applySelection restores and what onItemClick compares against.
        this.selectedValue2 = value;
        updateLargeImage(value);
        updateIcon(value);
        updatePrimaryLabel(value);
        updateSecondaryLabel(value);
        if (adapter != null) {
            adapter.updateSelection(value);
        }
    }

    public int indexOfValue(String value) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Compared with entries, not entryValues; a null value matches a null entry.
                if (TextUtils.equals(value, entries[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    void applySelection() {
        // Redisplays the stored value after an unconfirmed close, discarding any previewed click.
        selectItem(selectedValue2);
    }

    @Override
    public boolean onItemClick(View view, String value) {
        // True only when the click picks a value different from the stored one.
        boolean fire = !TextUtils.equals(value, selectedValue2);
        // The value is stored before commitValue, so the dismiss listener's applySelection
        // redisplays this same value.
        if (confirmButton.getVisibility() != View.VISIBLE) {
            this.selectedValue2 = value;
            commitValue(value);
        } else {
            // Preview only: selectedValue2 keeps its old value, so closing reverts to it.
            adapter.updateSelection(value);
            updateLargeImage(value);
            updateIcon(value);
            updatePrimaryLabel(value);
            updateSecondaryLabel(value);
        }
        return fire;
    }

    @Override
    void loadLimits() {
    }

    @Override
    BaseAdapter createAdapter() {
        // Built on the first show, with the stored value as its initial selection.
        adapter = new SingleSelectAdapter(context2, entries, entryValues, summaries, selectedValue2);
        adapter.setSelectLimit(1);
        adapter.setItemClickListener(this);
        return adapter;
    }
}
