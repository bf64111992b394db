/*
 * A touch listener that makes one character range of a TextView behave like a pressable link. Each
 * event's position is turned into a text offset and checked against the range. A press inside the
 * range calls the callback right away and shows the pressed state. Lifting or cancelling clears
 * the pressed state and schedules a redraw after 70 ms.
 */
package app.briromex;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class SpanTouchListener implements View.OnTouchListener {

    public final TextView textView;

    public final int start;
    public final int length;

    public final ValueCallback listener;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a press outside the range returns true. Every other event returns false and goes on
        // to the view's own handling.
        boolean isUsedEnd = false;

        int action = event.getActionMasked();

        // Uses the TextView layout to map the touch point to the nearest character offset.
        int offset = textView.getOffsetForPosition(event.getX(), event.getY());
        // The start bound is inclusive and the end bound exclusive: with start 5 and length 3
        // offsets 5, 6 and 7 count.
        boolean isInSpan = start <= offset && offset < start + length;

        switch (action) {
            // Up and cancel are handled the same way wherever the finger is, so the pressed state
            // is cleared even if the finger left the range.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                textView.setPressed(false);
                textView.postInvalidateDelayed(70L);
                break;
            case MotionEvent.ACTION_DOWN:
                // A press outside the span is consumed without any action.
                if (!isInSpan) {
                    isUsedEnd = true;
                } else {
                    // The callback runs on the press itself, not on release, and gets the
                    // TextView. A null callback still shows the pressed state.
                    if (listener != null) {
                        listener.accept(textView);
                    }

                    textView.setPressed(true);
                    textView.invalidate();
                }
                break;
        }
        return isUsedEnd;
    }

    public SpanTouchListener(TextView textView, int start, int length, ValueCallback listener) {
        this.textView = textView;
        this.start = start;
        this.length = length;
        this.listener = listener;
    }
}
