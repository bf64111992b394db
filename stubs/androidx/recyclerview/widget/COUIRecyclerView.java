// Stands in for the vendor UI library's COUIRecyclerView (a RecyclerView with the vendor's
// over-scroll and fast-scroll look): here the plain androidx RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
