/*
 * Matches views that are non-null and not already at the captured visibility. For example, with
 * target 8 a GONE view is skipped and a VISIBLE one is kept.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import java.util.function.Predicate;

public final class ViewVisibilityPredicate implements Predicate {
    public final int visibility;

    @Override
    public final boolean test(Object view) {
        int visibility = this.visibility;
        View view2 = (View) view;
        return view2 != null && view2.getVisibility() != visibility;
    }

    public ViewVisibilityPredicate(int visibility) {
        this.visibility = visibility;
    }
}
