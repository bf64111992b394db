/*
 * Shows one device image in a single ImageView: a connection picture, a product picture or a color
 * picture. Each load method resolves a product id from the name through two lookups and stops for
 * devices that none of the checks accept. Connection and product loads show a bundled drawable
 * when there is no id or the device is marked for local images. All other loads go through a
 * remote image request with a callback that carries this view and the request details. Placeholder
 * resources follow the device type, and detaching cancels the fade animation.
 */
package com.coloros.oppopods.connectiondialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.device.type.DeviceTypeUtil;
import com.coloros.oppopods.net.request.DeviceCommandSender;
import com.coloros.oppopods.util.DeviceNameUtil;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;

/**
 * 连接图片显示的View
 */
public class ChildConnectionView extends FrameLayout {
    private static final String TAG = "ChildConnectionView";
    ImageView imageView;
    /**
     * Kept so onDetachedFromWindow can cancel a running fade.
     */
    private Animation fadeAnimation;

    public ChildConnectionView(Context context) {
        super(context);
        View picView = LayoutInflater.from(context).inflate(2131493102, null);
        imageView = (ImageView) picView.findViewById(R.id.pic_connection);
        addView(picView);
    }

    public ChildConnectionView(Context context, boolean flag) {
        this(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    public void setConnectionViewVisibility(int visibility) {
        if (imageView != null) {
            imageView.setVisibility(visibility);
        }
    }

    /**
     * A name counts when it has an id from either lookup, is a supported screen device, or is a
     * custom device. The connection flag passed on is true, which selects connection placeholders
     * for headphones.
     */
    public void loadConnectionImage(String skuId, String productName, int color) {
        int productId = DeviceTypeUtil.getProductId(productName);
        if (productId == 0) {
            productId = DeviceNameUtil.getProductId(productName);
        }

        boolean shouldLoad = productId != 0 || ScreenUtils.isSupportedDevice(productName)
                || DeviceNameUtil.isCustomDevice(productName);
        if (!shouldLoad) {
            return;
        }
        // An id of 0 here means only the supported or custom checks passed, so there is no id for
        // a remote request and a bundled drawable is used. For custom devices, their own local
        // name overrides the generic one.
        if (productId == 0 || ScreenUtils.isLocalImageDevice(productName) || DeviceNameUtil.useLocalImage(productName)) {
            String localName = ImageNameUtils.getLocalConnectionImageName(productName);
            if (DeviceNameUtil.isCustomDevice(productName)) {
                localName = DeviceNameUtil.getLocalConnectionImageName(productName);
            }
            LogUtils.debug(TAG, "fileName = " + localName);
            showDrawableImage(localName, productName);
            return;
        }

        String imageName = ImageNameUtils.getConnectionImageName(productName, color);
        LogUtils.debug(TAG, "imageFileName = " + imageName);
        downloadImage(productId, productName, imageName, true, color);
    }

    /**
     * Follows the same path as loadConnectionImage but uses product image names and sends the
     * connection flag as false.
     */
    public void loadProductImage(String productName, int color) {
        int productId = DeviceTypeUtil.getProductId(productName);
        if (productId == 0) {
            productId = DeviceNameUtil.getProductId(productName);
        }

        boolean shouldLoad = productId != 0 || ScreenUtils.isSupportedDevice(productName)
                || DeviceNameUtil.isCustomDevice(productName);
        if (!shouldLoad) {
            return;
        }
        if (productId == 0 || ScreenUtils.isLocalImageDevice(productName) || DeviceNameUtil.useLocalImage(productName)) {
            String localName = ImageNameUtils.getLocalProductImageName(productName);
            if (DeviceNameUtil.isCustomDevice(productName)) {
                localName = DeviceNameUtil.getLocalProductImageName(productName);
            }
            LogUtils.debug(TAG, "fileName = " + localName);
            showDrawableImage(localName, productName);
            return;
        }

        String imageName = ImageNameUtils.getProductImageName(productName, color);
        LogUtils.debug(TAG, "imageFileName = " + imageName);
        downloadImage(productId, productName, imageName, false, color);
    }

    /**
     * Has no local branch, so an accepted device always goes to a remote request, even with an id
     * of 0.
     */
    public void loadColorImage(String productName, int color) {
        int productId = DeviceTypeUtil.getProductId(productName);
        if (productId == 0) {
            productId = DeviceNameUtil.getProductId(productName);
        }

        boolean shouldLoad = productId != 0 || ScreenUtils.isSupportedDevice(productName)
                || DeviceNameUtil.isCustomDevice(productName);
        if (!shouldLoad) {
            return;
        }

        String imageName2 = ImageNameUtils.getColorImageName(productName, color);
        LogUtils.debug(TAG, "imageFileName = " + imageName2);
        downloadImage(productId, productName, imageName2, false, color);
    }

    /**
     * A view tag equal to the requested name skips the request, so repeated calls for the same
     * image do nothing. Callers pass the product name as skuId, and the callback receives it with
     * the id, name and flag.
     */
    private void downloadImage(Integer productId, String skuId, String imageName, boolean useConnectionImage, int color) {
        Object tag = imageView.getTag(R.id.connection_ivtm);
        if (imageName.equals(tag)) {
            return;
        }
        LogUtils.debug(TAG, "productId:" + productId + ";name:" + imageName + ";color:" + color);
        DeviceCommandSender.loadImage(OppoPodsApp.getAppContext(), productId, imageName, color, true,
                new ConnectionImageLoadCallback(this, imageName, useConnectionImage, productId, skuId));
    }

    /**
     * Makes the view visible, then fades only when asked to. The animation is kept in the field so
     * a detach can cancel it.
     */
    private void showImage(Bitmap bitmap, boolean shouldAnimate) {
        setConnectionViewVisibility(VISIBLE);
        imageView.setImageBitmap(bitmap);
        if (shouldAnimate) {
            fadeAnimation = AnimationUtils.loadAnimation(OppoPodsApp.getAppContext(), 2130772096);
            if (fadeAnimation != null) {
                imageView.setAnimation(fadeAnimation);
                fadeAnimation.start();
            }
        }
    }

    private void showDefaultImage(ImageView imageView, boolean isConnectionImage, Integer productId) {
        setConnectionViewVisibility(VISIBLE);
        int imageRes = getDefaultImageResource(productId, isConnectionImage);
        imageView.setImageResource(imageRes);
    }

    /**
     * Starts from the generic placeholder. In-ear types choose among three by model checks,
     * headphone types choose by the connection flag, and any other type keeps the generic one.
     */
    private int getDefaultImageResource(Integer productId, boolean useConnectionImage) {
        int placeholderRes = 2131231825;
        if (DeviceTypeUtil.isInEarType(productId) || DeviceNameUtil.isInEarType(productId)) {
            if (DeviceNameUtil.isEnc3w(productId)) {
                placeholderRes = 2131231811;
            } else if (DeviceNameUtil.isEnc5c(productId)) {
                placeholderRes = 2131231824;
            } else {
                placeholderRes = 2131231812;
            }
        } else if (DeviceTypeUtil.isHeadphoneType(productId) || DeviceNameUtil.isHeadphoneType(productId)) {
            if (useConnectionImage) {
                placeholderRes = 2131231826;
            } else {
                placeholderRes = 2131231825;
            }
        }
        return placeholderRes;
    }

    /**
     * The view becomes visible even when a name is empty, which leaves the previous image in
     * place. A resource id of 0 also leaves the image unchanged.
     */
    private void showDrawableImage(String resourceName, String productName) {
        setConnectionViewVisibility(VISIBLE);
        if (TextUtils.isEmpty(resourceName) || TextUtils.isEmpty(productName)) {
            return;
        }
        int resId = ImageNameUtils.getResourceId(OppoPodsApp.getAppContext(), resourceName, "drawable");
        if (resId != 0) {
            imageView.setImageResource(resId);
            applyAlpha(imageView, productName);
        }
    }

    /**
     * Only products that need the adjustment get alpha 0.9 in night mode or 1 otherwise; every
     * other product keeps its current alpha.
     */
    private void applyAlpha(ImageView imageView, String productName) {
        if (ScreenUtils.needsAlphaAdjust(productName)) {
            if (ScreenUtils.isNightMode(OppoPodsApp.getAppContext())) {
                imageView.setAlpha(0.9f);
            } else {
                imageView.setAlpha(1f);
            }
        }
    }
}
