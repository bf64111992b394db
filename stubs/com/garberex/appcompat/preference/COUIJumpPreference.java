// Stands in for the vendor UI library's COUIJumpPreference: a preference row that opens another page (shows a chevron
// at its end; setJump(null) hides it).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import coui.support.appcompat.R;

public class COUIJumpPreference extends COUIPreference {
    /** Marks the chevron views this class adds, so a recycled row drops another row's chevron. */
    private static final Object JUMP_TAG = new Object();
    private Drawable jump;

    public COUIJumpPreference(Context context) {
        super(context);
        init(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        jump = context.getDrawable(R.drawable.coui_btn_next);
    }

    /** The chevron at the end of the row; null hides it. */
    public void setJump(Drawable drawable) {
        if (jump != drawable) {
            jump = drawable;
            notifyChanged();
        }
    }

    public Drawable getJump() {
        return jump;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) frame;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i).getTag() == JUMP_TAG) {
                group.removeViewAt(i);
            }
        }
        if (jump != null) {
            ImageView view = new ImageView(group.getContext());
            view.setTag(JUMP_TAG);
            view.setImageDrawable(jump);
            group.addView(view);
            group.setVisibility(View.VISIBLE);
        }
    }
}
