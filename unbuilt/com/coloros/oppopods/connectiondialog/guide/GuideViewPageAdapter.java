/*
 * Shows guide pages in a RecyclerView, each page either a still image or an animation over a
 * placeholder image, with a title and intro text. Callers pass the pages, the animation config and
 * placeholder paths through setGuideData, and pass the device address, name, product id and
 * listener through setters; binding reads all of these. Binding an animation page finds the
 * animation file for that position and caches its path. It also records weak references to the
 * animation and image views by position. pauseAnimations, replayAnimation and releaseTextureViews
 * later act on those references, so they only reach pages that have been bound.
 */
package com.coloros.oppopods.connectiondialog.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationConfigInfo;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationInfo;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationPlayer;
import com.coloros.oppopods.connectiondialog.VideoAnimator.ConnectionAnimationTextureView;
import com.coloros.oppopods.util.AccessibilityUtil;
import com.coloros.oppopods.util.FileUtils;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.ScreenUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuideViewPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values of GuidePageInfo.mGuideType that onBindViewHolder dispatches on; any other type value
     * leaves the holder's views untouched.
     */
    private static final int TYPE_ANIMATION = 1;

    private static final int TYPE_IMAGE = 2;

    private Context context;

    private LayoutInflater inflater;

    private List<GuidePageInfo> guidePages = new ArrayList();

    private List<AnimationInfo> animationInfos = new ArrayList();

    /**
     * Absolute path of the animation file found for each adapter position; an entry is added only
     * when the file exists and is never removed, so a later miss keeps the earlier path.
     */
    private Map<Integer, String> animationFilePaths = new HashMap();

    /**
     * Weak references, keyed by adapter position, to the animation view last bound there;
     * showAnimation keeps each view under at most one position, and the pause, replay and release
     * methods walk or look up this map.
     */
    private Map<Integer, WeakReference<ConnectionAnimationTextureView>> textureViews = new HashMap();

    /**
     * Weak references to the image view bound at each position, so replayAnimation can hand the
     * same placeholder view back to showAnimation when it reloads.
     */
    private Map<Integer, WeakReference<ImageView>> imageViews = new HashMap();

    /**
     * Placeholder image path per position, replaced wholesale by setGuideData; showAnimation loads
     * the drawable for a position from here.
     */
    private Map<Integer, String> imagePaths = new HashMap();

    /**
     * Pool of item views that onCreateViewHolder tries before inflating; soft references let the
     * runtime reclaim pooled views under memory pressure, and takeRecycledView locks the set while
     * iterating it.
     */
    private Set<SoftReference<View>> recycledViews = Collections.synchronizedSet(new HashSet(1));

    private boolean showTitle = true;

    private String address;

    private String deviceName;

    private int productId;

    private GuideDialogView.PathCallback listener;

    private AnimationConfigInfo animationConfig;

    public GuideViewPageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are reduced modulo the page count, e.g. position 5 with 3 pages reads page 2;
        // an empty list or a null entry falls back to TYPE_ANIMATION.
        int size = guidePages == null ? 0 : guidePages.size();

        if (size == 0) {
            return TYPE_ANIMATION;
        }
        GuidePageInfo info = guidePages.get(position % size);
        if (info == null) {
            return TYPE_ANIMATION;
        }
        return info.mGuideType;
    }

    @Override
    public int getItemCount() {
        // A null or empty page list yields zero items, so nothing is created or bound until
        // setGuideData supplies pages.
        return guidePages == null || guidePages.isEmpty() ? 0 : guidePages.size();
    }

    /**
     * These values are read at bind time, so they only affect pages bound after the call; pages
     * already on screen keep their text until rebound.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setProductId(int id) {
        this.productId = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A pooled view still alive is reused; otherwise the item layout is inflated without
        // attaching it, since RecyclerView attaches item views itself.
        View view = takeRecycledView();
        if (view == null) {
            view = inflater.inflate(R.layout.guide_page_item, parent, false);
        }
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int size = guidePages == null ? 0 : guidePages.size();

        if (size == 0) {
            return;
        }

        // Same modulo lookup as getItemViewType, but the raw position is passed on, so the
        // per-position caches are keyed by adapter position, not page index.
        GuidePageInfo info = guidePages.get(position % size);
        if (info == null) {
            return;
        }
        int guideType = info.mGuideType;
        switch (guideType) {
            case TYPE_IMAGE: {
                bindImagePage(holder, info);
                break;
            }
            case TYPE_ANIMATION: {
                bindAnimationPage(holder, position, info);
                break;
            }
        }
    }

    /**
     * Pauses every animation view still reachable through textureViews; entries whose view was
     * collected are skipped and stay in the map.
     */
    public void pauseAnimations() {

        if (textureViews == null) {
            return;
        }

        Iterator<Map.Entry<Integer, WeakReference<ConnectionAnimationTextureView>>> iterator = textureViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, WeakReference<ConnectionAnimationTextureView>> next = iterator.next();
            WeakReference<ConnectionAnimationTextureView> textureView = next.getValue();
            if (textureView == null || textureView.get() == null) {
                continue;
            }
            AnimationPlayer player = textureView.get();
            if (player != null) {
                player.pause();
            }
        }
    }

    /**
     * Releases every live animation view and then empties the map, so later pause or replay calls
     * find nothing until pages are bound again.
     */
    public void releaseTextureViews() {
        if (textureViews == null || textureViews.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, WeakReference<ConnectionAnimationTextureView>>> iterator = textureViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, WeakReference<ConnectionAnimationTextureView>> next = iterator.next();
            WeakReference<ConnectionAnimationTextureView> textureView = next.getValue();
            if (textureView.get() != null) {
                textureView.get().release();
            }
        }
        textureViews.clear();
    }

    /**
     * Restarts the animation at an adapter position, doing nothing unless a live, visible view is
     * registered there; a reload goes through showAnimation with the same view and its recorded
     * placeholder.
     */
    public void replayAnimation(int item) {
        WeakReference<ConnectionAnimationTextureView> weakReference = textureViews.get(item);
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        ConnectionAnimationTextureView animationView = weakReference.get();
        String animationPath = animationFilePaths.get(item);
        if(animationView == null || animationView.getVisibility() != View.VISIBLE) {
            return;
        }
        int duration = animationView.getDuration();

        // No valid duration: release the view and load the animation again.
        if (duration == -1 && !TextUtils.isEmpty(animationPath)) {
            animationView.release();
            WeakReference<ImageView> imageViewRef = imageViews.get(item);
            ImageView imageView = null;
            if(imageViewRef != null){
                imageView = imageViewRef.get();
            }
            showAnimation(animationPath, animationView, imageView, item);
            return;
        }

        // If resuming throws and a path is cached, the view is released and the file loaded again;
        // without a path the exception is swallowed and the view left as is.
        try {
            animationView.resumeLooping(true);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(animationPath)) {
                animationView.release();
                WeakReference<ImageView> imageViewRef = imageViews.get(item);
                ImageView imageView = null;
                if(imageViewRef != null){
                    imageView = imageViewRef.get();
                }
                showAnimation(animationPath, animationView, imageView, item);
            }
        }
    }

    public void setPageActionListener(GuideDialogView.PathCallback listener) {
        this.listener = listener;
    }

    /**
     * The caller's list and map are kept as given and every item is rebound; cached animation
     * paths and view references keep their existing entries.
     */
    public void setGuideData(List<GuidePageInfo> guidePages, AnimationConfigInfo animationInfo,
            Map<Integer, String> imagePaths) {
        this.guidePages = guidePages;
        this.animationConfig = animationInfo;
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }

    /**
     * Removes and returns the first pooled view still alive, discarding cleared references it
     * passes; returns null when the pool is empty or every entry was cleared. The explicit lock is
     * needed because iterating a synchronized set is not atomic on its own.
     */
    private View takeRecycledView() {
        if (recycledViews == null || recycledViews.isEmpty()) {
            return null;
        }
        synchronized (recycledViews) {
            Iterator itData = recycledViews.iterator();
            while (itData.hasNext()) {
                SoftReference<View> weakView = (SoftReference) itData.next();
                View view = weakView.get();
                if (view != null) {
                    itData.remove();
                    return view;
                } else {
                    itData.remove();
                }
            }
            return null;
        }
    }

    /**
     * Holds the child views of one guide_page_item; both page types share this layout and only
     * toggle which of the animation and image views is visible.
     */
    private class PageViewHolder extends RecyclerView.ViewHolder {
        ConnectionAnimationTextureView animationView;
        ImageView imageView;
        TextView titleView;
        TextView introView;
        ScrollView scrollView;
        View bottomView;
        View rootView;

        public PageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            animationView = itemView.findViewById(R.id.video_view);
            imageView = itemView.findViewById(R.id.splash_view);
            titleView = itemView.findViewById(R.id.guide_title);
            introView = itemView.findViewById(R.id.guide_intro);
            scrollView = itemView.findViewById(R.id.intro_scroller);
            bottomView = itemView.findViewById(R.id.bottom_view);
            // Font scaling runs once per view instance, when the holder is created, not on each
            // bind.
            ScreenUtils.adaptFontSize(context, titleView, 2);
            ScreenUtils.adaptFontSize(context, introView, 2);
        }
    }

    private void bindAnimationPage(RecyclerView.ViewHolder holder, int position, GuidePageInfo info) {
        if (!(holder instanceof PageViewHolder)) {
            return;
        }
        PageViewHolder viewHolder = (PageViewHolder) holder;

        // Any exception while locating or starting the animation falls back to showing the still
        // image alone.
        try {
            cacheAnimationFile(info, position);
            showAnimation(animationFilePaths.get(position), viewHolder.animationView,
                    viewHolder.imageView, position);
        } catch (Exception e) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.animationView.setVisibility(View.GONE);
        }
        // Title visibility is set on every bind, so a reused view can't keep the state of a page
        // bound earlier.
        if (showTitle) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(info.getGuideTitle() + "");
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
        // The intro text is built from the page data together with the device address, name and
        // the listener from setPageActionListener.
        viewHolder.introView.setText(
                GuideUtils.buildIntroText(context, info.getGuideIntro(), info, viewHolder.introView, address,
                        deviceName, listener));
        // Only animation pages centre the intro under accessibility; image pages never change its
        // gravity.
        if (AccessibilityUtil.isEnabled()) {
            viewHolder.introView.setGravity(Gravity.CENTER);
        }
    }

    private void bindImagePage(RecyclerView.ViewHolder holder, GuidePageInfo info) {
        if (!(holder instanceof PageViewHolder)) {
            return;
        }
        PageViewHolder viewHolder = (PageViewHolder) holder;
        viewHolder.imageView.setVisibility(View.VISIBLE);
        viewHolder.animationView.setVisibility(View.GONE);

        // The bitmap is decoded synchronously on the binding thread; when the file is missing the
        // image view keeps whatever image it already shows.
        if (FileUtils.isPathExists(info.mGuideImage)) {
            Bitmap bitmap = BitmapFactory.decodeFile(info.mGuideImage);
            viewHolder.imageView.setImageBitmap(bitmap);
        }

        if (showTitle) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(info.getGuideTitle() + "");
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
        viewHolder.introView.setText(
                GuideUtils.buildIntroText(context, info.getGuideIntro(), info, viewHolder.introView, address,
                        deviceName, listener));
    }

    /**
     * Starts the animation at animationPath in animationView with imageView behind it as
     * placeholder, recording both views against the position; an empty path shows only the image.
     */
    private void showAnimation(String animationPath, ConnectionAnimationTextureView animationView,
            ImageView imageView, int position) {

        // The stored reference is replaced only when a different image view is now bound at this
        // position.
        if (imageView != null) {
            WeakReference<ImageView> imageRef = imageViews.get(position);
            if (imageRef == null || imageRef.get() != imageView) {
                imageRef = new WeakReference(imageView);
                imageViews.put(position, imageRef);
            }
        }

        // Without an animation file only the image view is shown; under accessibility it gets a
        // default image chosen by night mode, otherwise it keeps its current content.
        if (TextUtils.isEmpty(animationPath)) {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                if (AccessibilityUtil.isEnabled()) {
                    if (ScreenUtils.isNightMode(context)) {
                        imageView.setImageResource(R.drawable.default_disconnect_image);
                    } else {
                        imageView.setImageResource(R.drawable.default_disconnect_image_1);
                    }
                }
            }
            animationView.setVisibility(View.GONE);
            return;
        }

        if (animationView == null) {
            return;
        }

        // For full-screen-image products the placeholder is sized -1 (MATCH_PARENT) in both
        // directions.
        if (AccessibilityUtil.isFullScreenImage(productId) && imageView != null) {
            imageView.getLayoutParams().height = -1;
            imageView.getLayoutParams().width = -1;
        }

        WeakReference<ConnectionAnimationTextureView> weakReference = textureViews.get(position);
        // The view bound last to a position is registered for it, and any other position that
        // still points at the same view is dropped.
        if (weakReference == null || weakReference.get() != animationView) {
            // Removing through the values iterator deletes the map entry, e.g. a view that moves
            // from position 0 to 3 loses key 0 before key 3 is added.
            Iterator<WeakReference<ConnectionAnimationTextureView>> refIterator = textureViews.values().iterator();
            while (refIterator.hasNext()) {
                WeakReference<ConnectionAnimationTextureView> ref = refIterator.next();
                if (ref != null && ref.get() == animationView) {
                    refIterator.remove();
                }
            }
            weakReference = new WeakReference(animationView);
            textureViews.put(position, weakReference);
        }
        boolean loop = false;
        // The loop flag comes from the config entry at the same raw position; with no entry it
        // stays false.
        AnimationInfo animationInfo = getAnimationInfo(position);
        if (animationInfo != null) {
            loop = animationInfo.ismLoop();
        }
        boolean finalLoop = loop;
        // Loading is posted to the main handler, so it runs after this bind returns; finalLoop
        // exists because the lambda needs an effectively final copy.
        MainHandler.getInstance().post(() -> animationView.setAnimationWithLoop(animationPath, finalLoop));

        // keep both animation view and image view the same size.
        animationView.setVisibility(View.VISIBLE);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            // A null drawable leaves the image view's previous content in place.
            Drawable drawable = GuideUtils.loadDrawable(imagePaths.get(position));
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }

            // Deferred to a later main-thread turn, when layout may have sized the animation view;
            // the image view then gets the animation view's own LayoutParams object set to that
            // size, e.g. a 1080 by 600 animation view makes the placeholder 1080 by 600.
            MainHandler.getInstance().post(() -> {
                ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
                layoutParams.width = animationView.getWidth();
                layoutParams.height = animationView.getHeight();
                imageView.setLayoutParams(layoutParams);
            });
        }
    }

    /**
     * Resolves the animation file for a position from the current config and product id, and does
     * nothing without a config. It also replaces animationInfos with the config's list, which
     * getAnimationInfo reads right after in showAnimation.
     */
    private void cacheAnimationFile(GuidePageInfo info, int position) {
        if (info == null) {
            return;
        }

        if (animationConfig != null) {
            animationInfos = animationConfig.getmAnimationList();
            String holderImagePath = ImageNameUtils.getNameByProductId(productId);
            String configFileName = animationConfig.getmAnimationFile();
            String vFilePath = GuideUtils.getResourceDir(OppoPodsApp.getAppContext(), holderImagePath);
            // The file is looked up by raw adapter position inside the resource directory named
            // for the product.
            File videoFile = GuideUtils.getAnimationFile(vFilePath, configFileName, position);

            if (FileUtils.isFileExists(videoFile)) {
                String animationFilePath = videoFile.getAbsolutePath();
                animationFilePaths.put(position, animationFilePath);
            }
        }
    }

    /**
     * Returns the config entry at the raw position, or null when the list is empty or too short,
     * e.g. position 3 with 2 entries gives null.
     */
    private AnimationInfo getAnimationInfo(int position) {
        AnimationInfo animationInfo = null;
        int animationCount = animationInfos == null ? 0 : animationInfos.size();
        if (animationCount == 0 || position >= animationCount) {
            return null;
        }
        animationInfo = animationInfos.get(position);
        return animationInfo;
    }
}
