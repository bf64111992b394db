/*
 * Shows a tooltip bubble, with an optional arrow, next to an anchor view, sized to fit the visible
 * window and animated in and out by scaling around the arrow. show records the anchor and
 * placement and posts message 1. The handler then runs layoutAndPosition, which measures the
 * content, picks a side, computes popupOffset and rebuilds the arrow through addArrow, and then
 * shows the window at that offset. A layout listener on the root view posts message 2, so later
 * layout changes rerun the same computation and update the window. dismiss plays a
 * fade-and-shrink, and dismissNow then detaches the listener, clears the views and drops pending
 * messages.
 */
package app.tooltip;

import app.anim.ToolTipsInterpolator;
import app.popup.AnchorOffsets;
import app.popup.CouiPopupWindow;
import compat.ResourceUtils;
import theme.DarkModeUtils;
import app.util.ByteArrays;
import app.widget.ViewShadowUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.oppopods.R;

public class ToolTipsPopup extends CouiPopupWindow {
   /**
    * Anchor bounds in screen coordinates, rebuilt on every layout pass as a box of the anchor's
    * size around the point from offsets.transformPoint.
    */
   public Rect anchorScreenRect;
   public Interpolator animInterpolator;
   /**
    * Pivots are fractions of the container's own size (0 to 1), shared by the enter animation and
    * the later exit animation so both scale around the arrow.
    */
   public float arrowPivotX;
   public float arrowPivotY;
   public final Context context2;
   public View anchorView;
   public ColorStateList textColor;
   /**
    * Global visible rect of the root view shifted onto the screen; used to narrow
    * windowVisibleFrame.
    */
   public Rect rootVisibleRect;
   public View rootView;
   /**
    * Extra gap between anchor and popup along the arrow's axis; show sets it for toolbar and
    * navigation anchors and updateArrowOffset leaves it there for those.
    */
   public int arrowOffset;
   public ViewGroup contentContainer;
   public ViewGroup popupContainer;
   public ImageView dismissIcon;
   public ScrollView scrollView;
   public TextView contentTextView;
   public ImageView arrowView;
   public Drawable arrowDrawableTop;
   public Drawable arrowDrawableBottom;
   public Drawable arrowDrawableStart;
   public Drawable arrowDrawableEnd;
   /**
    * Insets subtracted from the popup position and folded into getPaddedWidth and getPaddedHeight;
    * already swapped to physical left and right for right-to-left layouts.
    */
   public Rect contentPadding;
   /**
    * True while the exit animation runs, so a second dismiss ends the popup at once instead of
    * starting another animation.
    */
   public boolean isDismissing;
   /**
    * Whether addArrow adds an arrow at all; taken from show's withArrow argument.
    */
   public boolean alignToAnchor;
   public int offsetX;
   public int offsetY;
   /**
    * When true, addArrow is given zero margins instead of the negated offsetX and offsetY.
    */
   public boolean ignoreOffset;
   /**
    * Scratch array reused by layoutAndPosition and addArrow for the root view's screen and
    * in-window locations.
    */
   public final int[] rootLocationOnScreen = new int[2];
   /**
    * Window position handed to showAtLocation and update; written by layoutAndPosition before the
    * handler reads it.
    */
   public final Point popupOffset = new Point();
   /**
    * Starts as the window's visible display frame and is narrowed to the root's visible rect; all
    * fitting is done against it.
    */
   public Rect windowVisibleFrame = new Rect();
   /**
    * Set to true when the arrow sits on the right or top edge; nothing here sets it back to false.
    */
   public boolean arrowFlipped = false;
   // 4 = above, 128 = below, 8 = end side, 16 = start side
   public int placement = 4;
   /**
    * Screen position minus in-window position of the root view, i.e. where the window sits on the
    * screen; subtracted to turn screen coordinates into window coordinates.
    */
   public int[] rootInWindowOffset = new int[2];
   /**
    * Side on which the popup ended up for above and below placements (4 above, 128 below), or -1
    * for side placements.
    */
   public int arrowDirection = -1;
   // what 1 shows the popup, what 2 repositions it
   public Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         // Both cases stop and clear every pending message if the hosting activity is finishing or
         // destroyed, so no window is shown or updated on a dead activity.
         switch(message.what) {
            case 1:
               if (ToolTipsPopup.this.context2 instanceof Activity) {
                  Activity activity = (Activity)ToolTipsPopup.this.context2;
                  if (activity.isFinishing() || activity.isDestroyed()) {
                     ToolTipsPopup.this.handler.removeCallbacksAndMessages((Object)null);
                     return;
                  }
               }

               // Layout must run first because it fills popupOffset, the size and the content view
               // used by showAtLocation.
               ToolTipsPopup.this.layoutAndPosition();
               ToolTipsPopup.this.showAtLocation(ToolTipsPopup.this.rootView, 0, ToolTipsPopup.this.popupOffset.x, ToolTipsPopup.this.popupOffset.y);
               // Turns off clipping on every ancestor of the container so children may draw past
               // each parent's bounds, and turns off their shadows.
               ViewParent parent = ToolTipsPopup.this.popupContainer.getParent();
               ViewShadowUtils.setShadowEnabled(ToolTipsPopup.this.popupContainer, false);

               while(parent != null && parent instanceof ViewGroup) {
                  ViewGroup view = (ViewGroup)parent;
                  view.setClipToOutline(false);
                  view.setClipChildren(false);
                  ViewShadowUtils.setShadowEnabled((View)parent, false);
                  parent = parent.getParent();
               }

               return;
            // Reposition path: same layout pass, then the already showing window is moved and
            // resized in place.
            case 2:
               if (ToolTipsPopup.this.context2 instanceof Activity) {
                  Activity activity = (Activity)ToolTipsPopup.this.context2;
                  if (activity.isFinishing() || activity.isDestroyed()) {
                     ToolTipsPopup.this.handler.removeCallbacksAndMessages((Object)null);
                     return;
                  }
               }

               ToolTipsPopup.this.layoutAndPosition();
               ToolTipsPopup.this.update(ToolTipsPopup.this.popupOffset.x, ToolTipsPopup.this.popupOffset.y, ToolTipsPopup.this.getWidth(), ToolTipsPopup.this.getHeight());
            default:
         }
      }
   };
   /**
    * Reacts only to a real change in the root view's bounds while the popup is showing.
    */
   public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
         Rect newBounds = new Rect(left, top, right, bottom);
         Rect oldBounds = new Rect(oldLeft, oldTop, oldRight, oldBottom);
         if (ToolTipsPopup.this.isShowing() && !newBounds.equals(oldBounds) && ToolTipsPopup.this.anchorView != null) {
            // Removing first keeps at most one pending reposition, so a burst of layout changes
            // causes one update.
            ToolTipsPopup.this.handler.removeMessages(2);
            ToolTipsPopup.this.handler.sendEmptyMessageDelayed(2, 0L);
         }

      }
   };
   /**
    * Runs however the window is dismissed, dropping the content views and any queued show or
    * reposition message.
    */
   public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
         ToolTipsPopup.this.popupContainer.removeAllViews();
         ToolTipsPopup.this.handler.removeCallbacksAndMessages((Object)null);
      }
   };
   /**
    * Fallback for the exit animation: if it has not already finished the dismissal, this ends it
    * 320 ms after dismiss, 20 ms past the animation's length.
    */
   public Runnable dismissRunnable = new Runnable() {
      @Override
      public void run() {
         if (ToolTipsPopup.this.isDismissing) {
            ToolTipsPopup.this.dismissNow();
            ToolTipsPopup.this.isDismissing = false;
         }

      }
   };

   /**
    * A style of 0 builds a plain tooltip with a close icon; any other value builds the
    * detail-floating variant without one, and each picks a dark theme in night mode.
    */
   public ToolTipsPopup(Context context, int style) {
      super(context);
      this.context2 = context;
      int attribute_id;
      int defaultStyle;
      if (style == 0) {
         attribute_id = R.attr.couiToolTipsStyle;
         if (DarkModeUtils.isNightMode(context)) {
            defaultStyle = R.style.COUIToolTips_Dark;
         } else {
            defaultStyle = R.style.COUIToolTips;
         }
      } else {
         attribute_id = R.attr.couiToolTipsDetailFloatingStyle;
         if (DarkModeUtils.isNightMode(context)) {
            defaultStyle = R.style.COUIToolTips_DetailFloating_Dark;
         } else {
            defaultStyle = R.style.COUIToolTips_DetailFloating;
         }
      }

      // The styled values are read by index from the tooltip styleable; the array must be
      // recycled, which is done once all values are copied out.
      TypedArray arrayparams = context.obtainStyledAttributes(null, R.styleable.COUIToolTips, attribute_id, defaultStyle);
      Drawable bg = arrayparams.getDrawable(5);
      bg.setDither(true);
      this.arrowDrawableTop = arrayparams.getDrawable(4);
      this.arrowDrawableBottom = arrayparams.getDrawable(0);
      this.arrowDrawableStart = arrayparams.getDrawable(1);
      this.arrowDrawableEnd = arrayparams.getDrawable(3);
      int contentMarginStart = arrayparams.getDimensionPixelSize(2, 0);
      int minWidth = arrayparams.getDimensionPixelSize(12, 0);
      int gravity = arrayparams.getInt(6, 0);
      int textMarginStart = arrayparams.getDimensionPixelSize(9, 0);
      int textMarginTop = arrayparams.getDimensionPixelSize(10, 0);
      int textMarginEnd = arrayparams.getDimensionPixelSize(8, 0);
      int textMarginBottom = arrayparams.getDimensionPixelSize(7, 0);
      this.textColor = arrayparams.getColorStateList(11);
      int contentPaddingStart = arrayparams.getDimensionPixelSize(15, 0);
      int contentPaddingTop = arrayparams.getDimensionPixelSize(16, 0);
      int contentPaddingEnd = arrayparams.getDimensionPixelSize(14, 0);
      int contentPaddingBottom = arrayparams.getDimensionPixelSize(13, 0);
      // Amount by which the close icon's touch area is grown on each side.
      int detailFloatingContentPaddingEnd = context.getResources().getDimensionPixelOffset(R.dimen.couiToolTipsCancelButtonInsects);
      arrayparams.recycle();
      this.animInterpolator = new ToolTipsInterpolator(1);
      // Inflated without a parent; the view is later placed inside popupContainer by addArrow.
      this.contentContainer = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.coui_tool_tips_layout, (ViewGroup)null);
      this.contentContainer.setBackground(bg);
      this.contentContainer.setMinimumWidth(minWidth);
      ViewGroup container = this.contentContainer;
      int shadowSize = context.getResources().getDimensionPixelOffset(R.dimen.support_shadow_size_level_four);
      ViewShadowUtils.applyShadow(container, shadowSize, ResourceUtils.ColorResolver.getColor(context, R.color.coui_tool_tips_shadow_color), context.getResources().getDimensionPixelOffset(R.dimen.support_shadow_size_level_two));
      this.popupContainer = new FrameLayout(context);
      // Wrap-content in both directions so the outer frame takes the size of its content and
      // arrow.
      this.popupContainer.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
      this.popupContainer.setForceDarkAllowed(false);
      this.contentTextView = (TextView)this.contentContainer.findViewById(R.id.contentTv);
      // Lets links inside the tooltip text be tapped.
      this.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
      this.scrollView = (ScrollView)this.contentContainer.findViewById(com.oplus.anim.R.id.scrollView);
      // Applies the styled gravity and text margins to the scroll view; these margins are also
      // subtracted when the text's maximum width is computed in layoutAndPosition.
      FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams)this.scrollView.getLayoutParams();
      scrollLayoutParams.gravity = gravity;
      scrollLayoutParams.setMargins(textMarginStart, textMarginTop, textMarginEnd, textMarginBottom);
      scrollLayoutParams.setMarginStart(textMarginStart);
      scrollLayoutParams.setMarginEnd(textMarginEnd);
      this.scrollView.setLayoutParams(scrollLayoutParams);
      float fontScale = context.getResources().getConfiguration().fontScale;
      // The dimension is in pixels and is passed with the current font scale through
      // ByteArrays.scaleFontSize; unit 0 in setTextSize means raw pixels.
      int textSize = (int)ByteArrays.scaleFontSize((float)context.getResources().getDimensionPixelSize(style == 0 ? R.dimen.tool_tips_content_text_size : R.dimen.detail_floating_content_text_size), fontScale, 4);
      this.contentTextView.setTextSize(0, (float)textSize);
      if (this.textColor != null) {
         this.contentTextView.setTextColor(this.textColor);
      }

      this.dismissIcon = (ImageView)this.contentContainer.findViewById(R.id.dismissIv);
      if (style == 0) {
         this.dismissIcon.setVisibility(View.VISIBLE);
         this.dismissIcon.setOnClickListener(new ToolTipsClickListener(this));
      } else {
         this.dismissIcon.setVisibility(View.GONE);
      }

      // Enlarges the touch area of the dismiss icon
      this.dismissIcon.post(new Runnable() {
         @Override
         public void run() {
            // The delegate is installed on the icon's parent, which is what forwards touches in
            // the enlarged area.
            Rect rect = new Rect();
            ToolTipsPopup.this.dismissIcon.getHitRect(rect);
            rect.top -= detailFloatingContentPaddingEnd;
            rect.left -= detailFloatingContentPaddingEnd;
            rect.right += detailFloatingContentPaddingEnd;
            rect.bottom += detailFloatingContentPaddingEnd;
            TouchDelegate delegate = new TouchDelegate(rect, ToolTipsPopup.this.dismissIcon);
            if (View.class.isInstance(ToolTipsPopup.this.dismissIcon.getParent())) {
               ((View) ToolTipsPopup.this.dismissIcon.getParent()).setTouchDelegate(delegate);
            }

         }
      });
      // Layout direction 1 is right-to-left, where start and end padding change sides.
      int layoutDirection = this.contentContainer.getLayoutDirection();
      boolean isRtL = false;
      if (layoutDirection == 1) {
         isRtL = true;
      }

      if (!isRtL) {
         this.contentPadding = new Rect(contentPaddingStart, contentPaddingTop, contentPaddingEnd, contentPaddingBottom);
      } else {
         this.contentPadding = new Rect(contentPaddingEnd, contentPaddingTop, contentPaddingStart, contentPaddingBottom);
      }

      // Clipping off lets the window extend past the screen edges; the position is clamped to 0
      // separately.
      this.setClippingEnabled(false);
      // No window animation, because the content animates itself on show and dismiss.
      this.setAnimationStyle(0);
      this.setElevation((float)context.getResources().getDimensionPixelOffset(R.dimen.support_shadow_size_level_four));
      // The window runs dismissListener on every dismissal.
      this.setOnDismissListener(this.dismissListener);
      if (this.arrowView != null) {
         int currentPlacement = this.placement;
         if (currentPlacement != 4 && currentPlacement != 128) {
            ImageView arrow = this.arrowView;
            Drawable background;
            if (this.arrowFlipped) {
               background = this.arrowDrawableEnd;
            } else {
               background = this.arrowDrawableStart;
            }

            arrow.setBackground(background);
         } else {
            ImageView arrow = this.arrowView;
            Drawable background;
            if (this.arrowFlipped) {
               background = this.arrowDrawableTop;
            } else {
               background = this.arrowDrawableBottom;
            }

            arrow.setBackground(background);
         }
      }

      // The parent's outline and shadow are turned off; shadows are applied to the container and
      // arrow views instead.
      super.outlineEnabled = false;
      super.shadowEnabled = false;
      // Vertical gaps add the content start margin to the top and bottom gap dimensions; they are
      // looked up later through getOffset.
      int gapTop = context.getResources().getDimensionPixelSize(R.dimen.coui_tooltips_vertical_and_horizontal_gap_top) + contentMarginStart;
      int gapBottom = context.getResources().getDimensionPixelSize(R.dimen.coui_tooltips_vertical_and_horizontal_gap_bottom) + contentMarginStart;
      this.setOffset(gapTop, AnchorOffsets.AnchorPosition.TOP);
      this.setOffset(gapBottom, AnchorOffsets.AnchorPosition.BOTTOM);
      this.setOffset(contentMarginStart, AnchorOffsets.AnchorPosition.START);
      this.setOffset(contentMarginStart, AnchorOffsets.AnchorPosition.END);
      // Separate gaps for anchors that the offsets helper classifies as navigation or toolbar.
      this.setOffset(context.getResources().getDimensionPixelSize(R.dimen.coui_tooltips_navigation_margin), AnchorOffsets.AnchorPosition.NAVIGATION);
      this.setOffset(context.getResources().getDimensionPixelSize(R.dimen.coui_tooltips_toolbar_margin), AnchorOffsets.AnchorPosition.TOOLBAR);
   }

   /**
    * Replaces the parent's background with a transparent drawable so only the container background
    * and arrow are visible.
    */
   @Override
   public void applyBackground(Context context, TypedArray array) {
      this.setBackgroundDrawable(new ColorDrawable(0));
   }

   /**
    * First call starts a 300 ms fade to 0 and shrink to 0.8 around the arrow pivot; a call during
    * that animation dismisses immediately.
    */
   @Override
   public void dismiss() {
      // Detached first so layout changes during the exit animation cannot queue a reposition.
      this.removeLayoutListener();
      if (!this.isDismissing) {
         AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
         // Pivot type 1 is relative to the view's own size, so the pivots computed in
         // layoutAndPosition apply directly.
         ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F, 1, this.arrowPivotX, 1, this.arrowPivotY);
         AnimationSet set = new AnimationSet(true);
         set.setDuration(300L);
         set.setInterpolator(this.animInterpolator);
         set.addAnimation(alphaAnimation);
         set.addAnimation(scaleAnimation);
         set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
               ToolTipsPopup.this.dismissNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
         });
         this.popupContainer.startAnimation(set);
         // The flag is set after the animation starts so that dismissRunnable and a repeated
         // dismiss see it.
         this.isDismissing = true;
         // Any earlier fallback is removed before a new one is posted, so only one is pending.
         this.popupContainer.removeCallbacks(this.dismissRunnable);
         this.popupContainer.postDelayed(this.dismissRunnable, 320L);
      } else {
         this.dismissNow();
         this.isDismissing = false;
      }

   }

   /**
    * Runs on the main thread from the handler; needs rootView and anchorView set by show, and
    * writes the size, popupOffset, placement, arrow and pivots that the handler then uses.
    */
   public final void layoutAndPosition() {
      this.rootView.getWindowVisibleDisplayFrame(this.windowVisibleFrame);
      // Removed before adding so the listener is never registered twice on the root view.
      this.removeLayoutListener();
      this.rootView.addOnLayoutChangeListener(this.layoutChangeListener);
      this.anchorScreenRect = new Rect();
      this.anchorView.getGlobalVisibleRect(this.anchorScreenRect);
      this.rootVisibleRect = new Rect();
      this.rootView.getGlobalVisibleRect(this.rootVisibleRect);
      // Both rects come from getGlobalVisibleRect and are shifted by the root's screen location so
      // they share one coordinate space.
      int[] rootLocation = new int[2];
      this.rootView.getLocationOnScreen(rootLocation);
      this.anchorScreenRect.offset(rootLocation[0], rootLocation[1]);
      this.rootVisibleRect.offset(rootLocation[0], rootLocation[1]);
      int[] anchorPoint = new int[2];
      int[] anchorCenter = new int[2];
      anchorPoint[0] = this.anchorScreenRect.left;
      anchorPoint[1] = this.anchorScreenRect.top;
      // offsets.transformPoint maps the anchor's top-left into anchorCenter; the rect is rebuilt
      // around it below.
      this.offsets.transformPoint(anchorPoint, anchorCenter, this.anchorView);
      int anchorWidth = this.anchorView.getWidth();
      int anchorHeight = this.anchorView.getHeight();
      // Integer halves drop odd pixels: a width of 41 around x 200 gives left 180 and right 220.
      this.anchorScreenRect.left = anchorCenter[0] - anchorWidth / 2;
      this.anchorScreenRect.top = anchorCenter[1] - anchorHeight / 2;
      this.anchorScreenRect.right = anchorCenter[0] + anchorWidth / 2;
      this.anchorScreenRect.bottom = anchorCenter[1] + anchorHeight / 2;
      // Intersects the window's visible frame with the root's visible rect, keeping the tighter
      // edge on each side.
      this.windowVisibleFrame.left = Math.max(this.windowVisibleFrame.left, this.rootVisibleRect.left);
      this.windowVisibleFrame.top = Math.max(this.windowVisibleFrame.top, this.rootVisibleRect.top);
      this.windowVisibleFrame.right = Math.min(this.windowVisibleFrame.right, this.rootVisibleRect.right);
      this.windowVisibleFrame.bottom = Math.min(this.windowVisibleFrame.bottom, this.rootVisibleRect.bottom);
      // Width cap is the max-width dimension plus the container's horizontal padding; side
      // placements are further limited by the room beside the anchor.
      int maxWidth = this.context2.getResources().getDimensionPixelSize(R.dimen.tool_tips_max_width);
      int paddedMaxWidth = this.contentContainer.getPaddingLeft() + maxWidth;
      int availableWidth = this.contentContainer.getPaddingRight() + paddedMaxWidth;
      if (this.placement == 8) {
         availableWidth = Math.min(this.windowVisibleFrame.right - this.anchorScreenRect.right, availableWidth);
      } else if (this.placement == 16) {
         availableWidth = Math.min(this.anchorScreenRect.left - this.windowVisibleFrame.left, availableWidth);
      }

      // Never wider than the visible frame.
      int popupWidth = Math.min(this.windowVisibleFrame.right - this.windowVisibleFrame.left, availableWidth);
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.scrollView.getLayoutParams();
      // Leaves room for the container padding and the scroll view margins, so the text wraps
      // inside the chosen width.
      this.contentTextView.setMaxWidth(popupWidth - this.contentContainer.getPaddingLeft() - this.contentContainer.getPaddingRight() - layoutParams.leftMargin - layoutParams.rightMargin);
      // A 0 spec means unspecified, so the measured size is the content's own size, capped by the
      // text's max width.
      this.contentContainer.measure(0, 0);
      this.setWidth(Math.min(this.contentContainer.getMeasuredWidth(), popupWidth));
      this.setHeight(this.contentContainer.getMeasuredHeight());
      // Top edge for a popup centred on the anchor; if its bottom reaches the frame bottom,
      // whatever the placement, it switches to above and remeasures at the full width cap.
      int sideTop = this.anchorScreenRect.centerY() - (this.getPaddedHeight() + this.contentContainer.getPaddingTop() - this.contentContainer.getPaddingBottom()) / 2;
      // A side popup that would run past the bottom falls back to above/below
      if (this.getPaddedHeight() + sideTop >= this.windowVisibleFrame.bottom) {
         this.placement = 4;
         int fallbackMaxWidth = this.context2.getResources().getDimensionPixelSize(R.dimen.tool_tips_max_width);
         int fallbackPaddedWidth = this.contentContainer.getPaddingLeft() + fallbackMaxWidth;
         int fallbackAvailableWidth = this.contentContainer.getPaddingRight() + fallbackPaddedWidth;
         int fallbackWidth = Math.min(this.windowVisibleFrame.right - this.windowVisibleFrame.left, fallbackAvailableWidth);
         this.contentTextView.setMaxWidth(fallbackWidth - this.contentContainer.getPaddingLeft() - this.contentContainer.getPaddingRight() - layoutParams.leftMargin - layoutParams.rightMargin);
         this.contentContainer.measure(0, 0);
         this.setWidth(Math.min(this.contentContainer.getMeasuredWidth(), fallbackWidth));
         this.setHeight(this.contentContainer.getMeasuredHeight());
      }

      // Reset each pass; stays -1 for side placements.
      this.arrowDirection = -1;
      // Room reserved at the bottom for the anchor's position class, taken off the space below.
      int bottomOffset = this.getOffset(this.offsets.getAnchorPosition(this.anchorView));
      int popupX;
      int popupY;
      // Above placement: above if the popup fits there, else below if it fits there, else on the
      // larger side with the height cut to that space.
      if (this.placement == 4) {
         // Centred on the anchor but pulled left so the right edge stays inside the frame; a
         // negative left edge is clamped to 0 later.
         popupX = Math.min(this.anchorScreenRect.centerX() - this.getPaddedWidth() / 2, this.windowVisibleFrame.right - this.getPaddedWidth());
         int spaceAbove = this.anchorScreenRect.top - this.windowVisibleFrame.top;
         int spaceBelow = this.windowVisibleFrame.bottom - this.anchorScreenRect.bottom - bottomOffset;
         int popupHeight = this.getPaddedHeight();
         if (spaceAbove < popupHeight) {
            if (spaceBelow >= popupHeight) {
               this.arrowDirection = 128;
               popupY = this.anchorScreenRect.bottom;
            } else if (spaceAbove > spaceBelow) {
               // Example: space above 300, below 200, height 400: the popup goes to the frame top
               // with height 300 and its scroll view scrolls.
               this.arrowDirection = 4;
               popupY = this.windowVisibleFrame.top;
               this.setHeight(spaceAbove);
            } else {
               this.arrowDirection = 128;
               popupY = this.anchorScreenRect.bottom;
               this.setHeight(spaceBelow);
            }
         } else {
            this.arrowDirection = 4;
            popupY = this.anchorScreenRect.top - popupHeight;
         }
      } else if (this.placement == 128) {
         // Below placement prefers below, then above if that fits, then the larger side with the
         // height cut to fit.
         popupX = Math.min(this.anchorScreenRect.centerX() - this.getPaddedWidth() / 2, this.windowVisibleFrame.right - this.getPaddedWidth());
         int spaceAbove = this.anchorScreenRect.top - this.windowVisibleFrame.top;
         int spaceBelow = this.windowVisibleFrame.bottom - this.anchorScreenRect.bottom - bottomOffset;
         int popupHeight = this.getPaddedHeight();
         if (spaceBelow >= popupHeight) {
            this.arrowDirection = 128;
            popupY = this.anchorScreenRect.bottom;
         } else if (spaceAbove < popupHeight) {
            if (spaceAbove > spaceBelow) {
               this.arrowDirection = 4;
               popupY = this.windowVisibleFrame.top;
               this.setHeight(spaceAbove);
            } else {
               this.arrowDirection = 128;
               popupY = this.anchorScreenRect.bottom;
               this.setHeight(spaceBelow);
            }
         } else {
            this.arrowDirection = 4;
            popupY = this.anchorScreenRect.top - popupHeight;
         }
      } else {
         // Side placements: 16 puts the popup to the left of the anchor and 8 to the right,
         // vertically centred on it.
         if (this.placement == 16) {
            popupX = this.anchorScreenRect.left - this.getPaddedWidth();
         } else {
            popupX = this.anchorScreenRect.right;
         }

         popupY = this.anchorScreenRect.centerY() - (this.getPaddedHeight() + this.contentContainer.getPaddingTop() - this.contentContainer.getPaddingBottom()) / 2;
      }

      // Screen position minus in-window position gives the window's offset on screen, which turns
      // screen coordinates into window ones.
      this.rootView.getRootView().getLocationOnScreen(this.rootLocationOnScreen);
      int rootScreenX = this.rootLocationOnScreen[0];
      int rootScreenY = this.rootLocationOnScreen[1];
      this.rootView.getRootView().getLocationInWindow(this.rootLocationOnScreen);
      this.rootInWindowOffset[0] = rootScreenX - this.rootLocationOnScreen[0];
      this.rootInWindowOffset[1] = rootScreenY - this.rootLocationOnScreen[1];
      // Converts to window coordinates and moves the position back by the content insets.
      int x = popupX - this.rootInWindowOffset[0] - this.contentPadding.left;
      int y = popupY - this.rootInWindowOffset[1] - this.contentPadding.top;
      // The arrow gap moves the popup away from the anchor along the chosen side.
      if (this.placement == 8) {
         this.updateArrowOffset(AnchorOffsets.AnchorPosition.END);
         x += this.arrowOffset;
      } else if (this.placement == 16) {
         this.updateArrowOffset(AnchorOffsets.AnchorPosition.START);
         x -= this.arrowOffset;
      } else if (this.arrowDirection == 4) {
         this.updateArrowOffset(AnchorOffsets.AnchorPosition.TOP);
         y -= this.arrowOffset;
      } else if (this.arrowDirection == 128) {
         this.updateArrowOffset(AnchorOffsets.AnchorPosition.BOTTOM);
         y += this.arrowOffset;
      }

      // Negative positions are clamped to 0 before the arrow is placed from this point.
      this.popupOffset.set(Math.max(0, x), Math.max(0, y));
      // The arrow margins get the negated extra offset, which is added to popupOffset at the end,
      // so the arrow keeps pointing at the anchor.
      if (this.ignoreOffset) {
         this.addArrow(this.anchorScreenRect, this.alignToAnchor, 0, 0);
      } else {
         this.addArrow(this.anchorScreenRect, this.alignToAnchor, -this.offsetX, -this.offsetY);
      }

      // Set on every pass because addArrow has just rebuilt popupContainer's children.
      this.setContentView(this.popupContainer);
      // Side popups grow out of the edge next to the anchor (right edge, 1, for a left-side popup)
      // at the anchor's height.
      if (this.placement != 4 && this.placement != 128) {
         if (this.placement == 16) {
            this.arrowPivotX = 1.0F;
         } else {
            this.arrowPivotX = 0.0F;
         }

         this.arrowPivotY = (float)(this.anchorScreenRect.centerY() - this.popupOffset.y - this.rootInWindowOffset[1]) / (float)this.getPaddedHeight();
      } else {
         // Horizontal pivot is the anchor centre's distance from the popup's left edge as a
         // fraction of its width: centre 150, left 100, width 200 gives 0.25.
         int distance = this.anchorScreenRect.centerX() - this.rootInWindowOffset[0] - this.popupOffset.x;
         // Anchors at or beyond the right edge pin the pivot to 1, and a zero width falls back to
         // the middle so there is no division by zero.
         if (distance >= this.getPaddedWidth()) {
            this.arrowPivotX = 1.0F;
         } else if (this.getPaddedWidth() != 0) {
            int absDistance;
            if (distance > 0) {
               absDistance = distance;
            } else {
               absDistance = -distance;
            }

            this.arrowPivotX = (float)absDistance / (float)this.getPaddedWidth();
         } else {
            this.arrowPivotX = 0.5F;
         }

         // A popup whose top is at or below the anchor's top is under it, so it grows from its top
         // edge.
         if (this.popupOffset.y >= this.anchorScreenRect.top - this.rootInWindowOffset[1]) {
            this.arrowPivotY = 0.0F;
         } else {
            this.arrowPivotY = 1.0F;
         }
      }

      // Enter animation mirrors the exit one: 300 ms from 0.8 scale and zero alpha around the
      // arrow pivot.
      ScaleAnimation scaleAnimation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, 1, this.arrowPivotX, 1, this.arrowPivotY);
      AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
      AnimationSet set = new AnimationSet(true);
      set.setInterpolator(this.animInterpolator);
      set.setDuration(300L);
      set.addAnimation(scaleAnimation);
      set.addAnimation(alphaAnimation);
      // The arrow's shadow is off while the animation runs; both shadows are turned on when it
      // ends.
      set.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            ViewShadowUtils.setShadowEnabled(ToolTipsPopup.this.popupContainer, true);
            ViewShadowUtils.setShadowEnabled(ToolTipsPopup.this.arrowView, true);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
            ViewShadowUtils.setShadowEnabled(ToolTipsPopup.this.arrowView, false);
         }
      });
      this.popupContainer.startAnimation(set);
      // Added after the arrow was placed with the negated values, so the window moves by offsetX
      // and offsetY.
      Point offset = this.popupOffset;
      offset.x += this.offsetX;
      offset.y += this.offsetY;
   }

   /**
    * Toolbar and navigation anchors keep the arrowOffset that show computed; any other anchor
    * takes the gap stored for the given side.
    */
   public final void updateArrowOffset(AnchorOffsets.AnchorPosition position) {
      AnchorOffsets.AnchorPosition anchorPosition = this.offsets.getAnchorPosition(this.anchorView);
      if (anchorPosition != AnchorOffsets.AnchorPosition.TOOLBAR && anchorPosition != AnchorOffsets.AnchorPosition.NAVIGATION) {
         this.arrowOffset = this.getOffset(position);
      }

   }

   /**
    * Ends the popup with no animation and clears everything a pending message, listener or
    * fallback could touch.
    */
   public final void dismissNow() {
      this.removeLayoutListener();
      // Cleared after the listener is removed, so later removeLayoutListener calls do nothing
      // until show sets it again.
      this.rootView = null;
      super.dismiss();
      this.popupContainer.removeAllViews();
      this.handler.removeCallbacksAndMessages((Object)null);
      this.popupContainer.removeCallbacks(this.dismissRunnable);
   }

   /**
    * Window height minus the top inset plus the bottom inset; used wherever the popup's vertical
    * extent is needed for fitting.
    */
   public final int getPaddedHeight() {
      return this.getHeight() - this.contentPadding.top + this.contentPadding.bottom;
   }

   /**
    * Window width minus the left inset plus the right inset; the horizontal counterpart of
    * getPaddedHeight.
    */
   public final int getPaddedWidth() {
      return this.getWidth() - this.contentPadding.left + this.contentPadding.right;
   }

   /**
    * Rebuilds popupContainer with the content first and, when withArrow is true, an arrow drawn
    * above it; rect must be in the same screen coordinates as anchorScreenRect.
    */
   public final void addArrow(Rect rect, boolean withArrow, int marginX, int marginY) {
      this.popupContainer.removeAllViews();
      this.popupContainer.addView(this.contentContainer);
      FrameLayout.LayoutParams layoutParams;
      if (withArrow) {
         // Only the margin along the arrow's edge is kept: side arrows move vertically and top or
         // bottom arrows move horizontally.
         if (this.placement != 128 && this.placement != 4) {
            marginX = 0;
         } else {
            marginY = 0;
         }

         this.arrowView = new ImageView(this.context2);
         layoutParams = new FrameLayout.LayoutParams(-2, -2);
         if (this.placement != 4 && this.placement != 128) {
            // Left-side popups put the arrow on the right edge; left and right margins add up with
            // the arrow width to the popup width.
            if (this.placement == 16) {
               this.arrowFlipped = true;
               layoutParams.rightMargin = this.contentContainer.getPaddingRight() - this.arrowDrawableEnd.getIntrinsicWidth() - marginX;
               layoutParams.leftMargin = this.getWidth() - layoutParams.rightMargin - this.arrowDrawableEnd.getIntrinsicWidth();
               // Centres the arrow on the anchor's height in popup coordinates: anchor centre 500,
               // popup top 420, no window offset, arrow height 20 gives 70.
               layoutParams.topMargin = rect.centerY() - this.popupOffset.y - this.rootInWindowOffset[1] - this.arrowDrawableEnd.getIntrinsicHeight() / 2 + marginY;
               layoutParams.bottomMargin = this.getHeight() - layoutParams.topMargin - this.arrowDrawableEnd.getIntrinsicHeight();
               this.arrowView.setBackground(this.arrowDrawableEnd);
            } else {
               layoutParams.leftMargin = this.contentContainer.getPaddingLeft() - this.arrowDrawableStart.getIntrinsicWidth() + marginX;
               layoutParams.rightMargin = this.getWidth() - layoutParams.leftMargin - this.arrowDrawableStart.getIntrinsicWidth();
               layoutParams.topMargin = rect.centerY() - this.popupOffset.y - this.rootInWindowOffset[1] - this.arrowDrawableEnd.getIntrinsicHeight() / 2 + marginY;
               layoutParams.bottomMargin = this.getHeight() - layoutParams.topMargin - this.arrowDrawableEnd.getIntrinsicHeight();
               this.arrowView.setBackground(this.arrowDrawableStart);
            }
         } else {
            // Recomputes the window's horizontal screen offset, as layoutAndPosition does, to
            // centre the arrow on the anchor's centre.
            this.rootView.getRootView().getLocationOnScreen(this.rootLocationOnScreen);
            int rootScreenX = this.rootLocationOnScreen[0];
            this.rootView.getRootView().getLocationInWindow(this.rootLocationOnScreen);
            layoutParams.leftMargin = rect.centerX() - this.popupOffset.x - (rootScreenX - this.rootLocationOnScreen[0]) - this.arrowDrawableTop.getIntrinsicWidth() / 2 + marginX;
            layoutParams.rightMargin = this.getWidth() - layoutParams.leftMargin - this.arrowDrawableTop.getIntrinsicWidth();
            int anchorTop = rect.top - this.rootInWindowOffset[1];
            // A popup whose top is at or below the anchor's top sits under it, so it gets the
            // top-edge arrow.
            if (this.popupOffset.y >= anchorTop) {
               this.arrowView.setBackground(this.arrowDrawableTop);
               this.arrowFlipped = true;
               layoutParams.topMargin = this.contentContainer.getPaddingTop() - this.arrowDrawableTop.getIntrinsicHeight() + marginY;
            } else {
               this.arrowView.setBackground(this.arrowDrawableBottom);
               layoutParams.gravity = 80;
               // The bottom arrow is placed from the bottom edge, moved by the container's bottom
               // padding less the arrow height.
               layoutParams.bottomMargin = this.contentContainer.getPaddingBottom() - this.arrowDrawableBottom.getIntrinsicHeight() - marginY;
            }
         }

         this.popupContainer.addView(this.arrowView, layoutParams);
         // Shadow is applied but left off; the enter animation turns it on when it ends.
         ViewShadowUtils.setShadowEnabled(this.arrowView, false);
         ImageView arrow = this.arrowView;
         int shadowSize = this.context2.getResources().getDimensionPixelOffset(R.dimen.support_shadow_size_level_four);
         Context context = this.context2;
         ViewShadowUtils.applyShadow(arrow, shadowSize, ResourceUtils.ColorResolver.getColor(context, R.color.coui_tool_tips_shadow_color), this.context2.getResources().getDimensionPixelOffset(R.dimen.support_shadow_size_level_two));
      }

   }

   /**
    * Touchable mode makes the window focusable and outside-touchable; the other branch leaves
    * touchability as it was and only clears the two flags.
    */
   public void setTouchMode(boolean touchable) {
      if (touchable) {
         this.setTouchable(true);
         this.setFocusable(true);
         this.setOutsideTouchable(true);
      } else {
         this.setFocusable(false);
         this.setOutsideTouchable(false);
      }

      // Applies the changed flags to a window that is already showing.
      this.update();
   }

   public void show(View anchor, int direction, boolean withArrow) {
      // Ignored while showing, so a second call cannot replace the anchor mid-display.
      if (!this.isShowing()) {
         // Toolbar anchors take their stored gap and navigation anchors a spacing computed from
         // the anchor; other anchors get theirs during layout.
         AnchorOffsets.AnchorPosition anchorPosition = this.offsets.getAnchorPosition(anchor);
         if (anchorPosition == AnchorOffsets.AnchorPosition.TOOLBAR) {
            this.arrowOffset = this.getOffset(anchorPosition);
         } else if (anchorPosition == AnchorOffsets.AnchorPosition.NAVIGATION) {
            this.arrowOffset = this.calculateSpacing(anchor, anchorPosition);
         }

         // Layout and showing use the anchor's root view as the parent.
         this.rootView = anchor.getRootView();
         this.alignToAnchor = withArrow;
         this.ignoreOffset = false;
         this.offsetX = 0;
         this.offsetY = 0;
         // Placements 32 and 64 are resolved below: in a left-to-right layout 32 becomes 16 (left
         // of the anchor) and 64 becomes 8; right-to-left swaps them.
         this.placement = direction;
         // Relative placements 32 and 64 resolve to a side by layout direction
         if (direction == 32 || direction == 64) {
            boolean isRtl;
            if (anchor.getLayoutDirection() == 1) {
               isRtl = true;
            } else {
               isRtl = false;
            }

            if (isRtl) {
               this.placement = this.placement == 32 ? 8 : 16;
            } else {
               this.placement = this.placement != 32 ? 8 : 16;
            }
         }

         this.anchorView = anchor;
         // Posted with no delay so layout runs on a later pass of the message loop; removing first
         // leaves one pending show.
         this.handler.removeMessages(1);
         this.handler.sendEmptyMessageDelayed(1, 0L);
      }

   }

   /**
    * No-op when rootView is null, as after dismissNow or before the first show.
    */
   public final void removeLayoutListener() {
      View root = this.rootView;
      if (root != null) {
         root.removeOnLayoutChangeListener(this.layoutChangeListener);
      }

   }
}
