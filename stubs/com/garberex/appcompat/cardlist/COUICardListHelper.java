// Stands in for the vendor UI library's COUICardListHelper (minified in the app as cardlist.a_2):
// gives each row of a grouped card list the rounded background that matches its place in the group.
package com.garberex.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import coui.support.appcompat.R;

public final class COUICardListHelper {
    /** Not part of a card group: background left alone. */
    public static final int NONE = 0;
    /** First row of a group: top corners rounded. */
    public static final int HEAD = 1;
    /** Inner row of a group: no rounded corner. */
    public static final int MIDDLE = 2;
    /** Last row of a group: bottom corners rounded. */
    public static final int TAIL = 3;
    /** The only row of a group: all corners rounded. */
    public static final int FULL = 4;

    private COUICardListHelper() {
    }

    /** Place of row {@code position} in a group of {@code count} rows. */
    public static int getPositionInGroup(int count, int position) {
        if (count <= 0 || position < 0 || position >= count) {
            return NONE;
        }
        if (count == 1) {
            return FULL;
        }
        if (position == 0) {
            return HEAD;
        }
        return position == count - 1 ? TAIL : MIDDLE;
    }

    /** Gives {@code view} the card background for place {@code positionInGroup}. */
    public static void setItemCardBackground(View view, int positionInGroup) {
        if (view == null || positionInGroup == NONE) {
            return;
        }
        float r = view.getResources().getDimension(R.dimen.coui_card_list_radius);
        float top = positionInGroup == HEAD || positionInGroup == FULL ? r : 0f;
        float bottom = positionInGroup == TAIL || positionInGroup == FULL ? r : 0f;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        background.setColor(view.getContext().getColor(R.color.coui_card_list_background));
        view.setBackground(background);
    }
}
