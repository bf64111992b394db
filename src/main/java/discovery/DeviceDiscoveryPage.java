/*
 * Builds the discovery popup's page by inflating its layout into a FrameLayout and sizing that
 * content by screen class. On a phone the content takes the full width; on a wide screen it takes
 * a fixed maximum width. In both cases it is centred.
 */
package discovery;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloros.oppopods.R;

/**
 * The page the discovery popup shows: the product picture / video area, the pager of discovered
 * devices, title and status, the connected card and the two buttons
 * (layout melody_app_discovery_dialog). The Application names this class in
 * DiscoveryDialogActivity.discoveryPageClass and the popup creates it with its (Context)
 * constructor. On a wide screen (sw610dp) the content keeps a phone-like width, centred.
 */
public class DeviceDiscoveryPage extends FrameLayout {
    public DeviceDiscoveryPage(Context context) {
        super(context);
        // Inflated with this as parent but not attached, so the layout's root gets FrameLayout
        // params from its XML, and the params given to addView below then replace them.
        View content = LayoutInflater.from(context).inflate(R.layout.melody_app_discovery_dialog, this, false);
        int width = getResources().getBoolean(R.bool.melody_ui_is_sw610dp)
                ? getResources().getDimensionPixelSize(R.dimen.melody_app_discovery_page_max_width)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        // Gravity.CENTER_HORIZONTAL only has an effect when the width is the wide-screen maximum;
        // MATCH_PARENT content already fills the row.
        addView(content, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }
}
