/*
 * Wraps one MelodyLottieAnimationView that fills the layout. Each setAnimation call stops what was
 * playing, picks the scale type from the static LAYOUT_MODE, and tries the animation resource and
 * then the picture. The view is shown only if one of them loaded.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oplus.melody.model.zipdata.MelodyResourceDO;

import app.model.card.ConnectedState;

/**
 * Page animation area (guide pages): plays the page's Lottie animation from the unpacked resource
 * directory, or shows its picture when there is no animation; hidden when neither can be loaded.
 */
public class MelodyAnimationLayout extends FrameLayout {
    /** How pictures are scaled in the layout: 0 = fit centre, 1 = centre crop. */
    public static int LAYOUT_MODE = 0;

    private final MelodyLottieAnimationView mAnimationView;

    public MelodyAnimationLayout(Context context) {
        this(context, null);
    }

    public MelodyAnimationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelodyAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimationView = new MelodyLottieAnimationView(context);
        addView(mAnimationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MelodyLottieAnimationView getAnimationView() {
        return mAnimationView;
    }

    public void setAnimation(ConnectedState animation, String rootPath) {
        // Stops the previous resource first, so a new one that fails to load doesn't leave the old
        // animation running inside a hidden view.
        mAnimationView.cancelAnimation();
        // LAYOUT_MODE is read on every call, so changing it affects only the next setAnimation;
        // any value but 1 means fit centre.
        mAnimationView.setScaleType(LAYOUT_MODE == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        boolean shown = false;
        if (animation != null) {
            MelodyResourceDO lottie = animation.getLottieRes();
            MelodyResourceDO image = animation.getImageRes();
            // The picture is only a fallback. If the Lottie resource exists and its load returns
            // true, the image is never loaded; if that load returns false, the image is tried
            // next. A null animation hides the view.
            shown = lottie != null && mAnimationView.loadResource(lottie, rootPath, this);
            if (!shown && image != null) {
                shown = mAnimationView.loadResource(image, rootPath, this);
            }
        }
        mAnimationView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
