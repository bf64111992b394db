// Stands in for the vendor UI library's COUILinearLayoutManager (LinearLayoutManager tuned for the
// vendor list): here the plain androidx LinearLayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
