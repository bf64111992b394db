/*
 * Forwards a click on a tips view item to that view's tips listener, along with the item position
 * fixed at construction.
 */
package earphone.control;

import android.view.View;

import com.oplus.melody.ui.component.control.preference.MelodyTipsView;

public final class TipsClickListener implements View.OnClickListener {
    public final MelodyTipsView tipsView;
    public final int position;

    @Override
    public final void onClick(View view) {
        MelodyTipsView tipsView = this.tipsView;
        int position = this.position;
        // The listener is read at click time, so a later set or clear takes effect; with none set,
        // the click is ignored.
        MelodyTipsView.OnTipsClickListener listener = tipsView.tipsClickListener;
        if (listener != null) {
            listener.onTipsClick(position);
        }
    }

    public TipsClickListener(MelodyTipsView tipsView, int position) {
        this.tipsView = tipsView;
        this.position = position;
    }
}
