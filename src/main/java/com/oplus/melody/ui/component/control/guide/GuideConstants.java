/*
 * A Fragment that shows a non-swipeable ViewPager2 of guide pages. Which pages appear depends on
 * the entrance mode in its arguments. onCreate reads the device fields and the mode, then gets a
 * WelleVelViewModel scoped to this fragment. onViewCreated builds the page list and sets the
 * adapter. A page's buttons report to the host only through the public guideListener field, which
 * the host must set before a page is bound. The nested types describe the device and the pages,
 * and the listener and host that the click handlers use.
 */
package com.oplus.melody.ui.component.control.guide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.coloros.oppopods.R;

import java.util.ArrayList;
import java.util.List;

import app.wellevel.GuideClickListener;
import app.wellevel.GuideContinueClickListener;
import app.wellevel.WelleVelViewModel;
import util.Logger2;

/**
 * Content of the guide-entrance panel (shown in a bottom sheet by guide.GuideController, or in
 * GuideEntranceActivity): one page per guide the entrance mode offers (the control guide, turning
 * on multi-device connection), each with Continue and Not now.
 */
public class GuideConstants extends Fragment {
    private static final String TAG = "GuideEntranceFragment";
    public static final int FLAG = 0;
    public static final int DEFAULT_VALUE = 0;

    /** Which guides the entrance offers. */
    public enum EntranceMode {
        /**
         * INTRO_CONTROL_GUIDE gives only the control page and INTRO_OPEN_MULTI_CONNECT only the
         * multi-connect page. INTRO_TRIANGLE_AND_CONTROL_GUIDE gives both, with the control page
         * first.
         */
        INTRO_CONTROL_GUIDE,
        INTRO_OPEN_MULTI_CONNECT,
        INTRO_TRIANGLE_AND_CONTROL_GUIDE
    }

    /** Told what the user did in the panel. */
    public interface GuideListener {
        /** The panel was cancelled ("Not now" of the last page). */
        void onShow();

        /** The guides are done. */
        void onFinish();

        /** The user continues into a guide screen. */
        void onRoute();

        /**
         * The three default methods forward to the abstract ones: onContinue to onRoute, onDismiss
         * to onFinish and onAction to onShow. An implementer only has to supply onShow, onFinish
         * and onRoute.
         */
        default void onContinue() {
            onRoute();
        }

        default void onDismiss() {
            onFinish();
        }

        default void onAction() {
            onShow();
        }
    }

    /** The earphone the guides are for. */
    public static final class GuideDevice {
        private final String address;
        private final String productId;
        private final String productName;
        /**
         * Null when the arguments had no product_color, or one that is neither an Integer nor a
         * digit string.
         */
        private final Integer colorId;

        public GuideDevice(String address, String productId, String productName, Integer colorId) {
            this.address = address;
            this.productId = productId;
            this.productName = productName;
            this.colorId = colorId;
        }

        public String getAddress() {
            return address;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public Integer getColorId() {
            return colorId;
        }
    }

    /** One page of the panel. */
    public static final class GuideItem {
        public final EntranceMode mode;
        public final GuideDevice device;

        public GuideItem(EntranceMode mode, GuideDevice device) {
            this.mode = mode;
            this.device = device;
        }

        /**
         * Needs the item to have been built with a non-null device.
         */
        public String getAddress() {
            return device.getAddress();
        }
    }

    /** Holder of the listener for the page click handlers. */
    public static class GuideFragment {
        /**
         * Takes the listener at construction time, so a later change to the panel's guideListener
         * does not reach a GuideFragment that already exists.
         */
        public GuideListener listener;

        public GuideFragment(GuideListener listener) {
            this.listener = listener;
        }
    }

    /** The screen a guide runs for (gives the earphone address). */
    public interface GuideHost {
        String getAddress();
    }

    public static final class Step {
        public static final class Item {
            public static final int POSITION = 0;
        }
    }

    public static final class Holder {
        public static final int FLAG = 0;
    }

    public static final class Constants {
        public static final class ObveToGuide {
            /** Device mode of the multi-device connection switch. */
            public static final int MULTI_CONNECT_FLAG = 17;
        }
    }

    public GuideListener guideListener;
    public ViewPager2 viewPager;
    public WelleVelViewModel viewModel;
    public String address;
    public String productId;
    public String deviceName;
    public Integer colorId;
    /**
     * Kept when the arguments carry no route_value, or a name that matches no constant.
     */
    public EntranceMode entranceMode = EntranceMode.INTRO_CONTROL_GUIDE;
    /**
     * Pages in display order. The list is cleared and rebuilt on every onViewCreated, so a
     * recreated view does not get duplicate pages.
     */
    private final List<GuideItem> items = new ArrayList<>();

    public GuideConstants() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.address = args.getString("device_mac_info");
            this.productId = args.getString("product_id");
            this.deviceName = args.getString("device_name");
            // product_color may come as an Integer or as a string of digits; "12" becomes 12. A
            // string with a sign, such as "-5", fails isDigitsOnly and leaves colorId null.
            Object color = args.get("product_color");
            if (color instanceof Integer) {
                this.colorId = (Integer) color;
            } else if (color instanceof String && TextUtils.isDigitsOnly((String) color) && !((String) color).isEmpty()) {
                this.colorId = Integer.valueOf((String) color);
            }
            // The name must match exactly, with case, as returned by name(); for example
            // "INTRO_OPEN_MULTI_CONNECT" selects that mode.
            String mode = args.getString("route_value");
            for (EntranceMode value : EntranceMode.values()) {
                if (value.name().equals(mode)) {
                    this.entranceMode = value;
                }
            }
        }
        // Scoped to this fragment, not the activity, so each panel has its own view model, which
        // is cleared when the fragment is finally destroyed.
        this.viewModel = new ViewModelProvider(this).get(WelleVelViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_guide_entrance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewPager = view.findViewById(R.id.melody_ui_guide_entrance_pager);
        // Swiping is off; the page changes only when Not now calls setCurrentItem.
        this.viewPager.setUserInputEnabled(false);
        GuideDevice device = new GuideDevice(this.address, this.productId, this.deviceName, this.colorId);
        this.items.clear();
        // Trace: INTRO_CONTROL_GUIDE passes only this test and gives [control], and
        // INTRO_OPEN_MULTI_CONNECT passes only the next test and gives [multi-connect].
        // INTRO_TRIANGLE_AND_CONTROL_GUIDE passes both and gives [control, multi-connect].
        if (this.entranceMode != EntranceMode.INTRO_OPEN_MULTI_CONNECT) {
            this.items.add(new GuideItem(EntranceMode.INTRO_CONTROL_GUIDE, device));
        }
        if (this.entranceMode != EntranceMode.INTRO_CONTROL_GUIDE) {
            this.items.add(new GuideItem(EntranceMode.INTRO_OPEN_MULTI_CONNECT, device));
        }
        this.viewPager.setAdapter(new PageAdapter());
        Logger2.debug(TAG, "onViewCreated mode=" + this.entranceMode + " pages=" + this.items.size());
    }

    /** The earphone pictures arrived: redraw the pages. */
    public void updateHeadsetImages() {
        // Does nothing until onViewCreated has set the pager and its adapter; after that it
        // rebinds every page.
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            this.viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private final class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.melody_ui_guide_entrance_page, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            GuideItem item = items.get(position);
            // Any page that is not the control page is shown with the multi-connect texts and
            // behaviour.
            boolean control = item.mode == EntranceMode.INTRO_CONTROL_GUIDE;
            holder.title.setText(control ? R.string.melody_ui_guide_entrance_control_title : R.string.melody_ui_guide_entrance_multi_connect_title);
            holder.summary.setText(control ? R.string.melody_ui_guide_entrance_control_summary : R.string.melody_ui_guide_entrance_multi_connect_summary);
            // Built at bind time, so it holds the guideListener that is current when the page is
            // bound.
            GuideFragment host = new GuideFragment(guideListener);
            if (control) {
                // Continue on the control page goes to GuideContinueClickListener with the page's
                // device, this context and the current listener.
                holder.positive.setOnClickListener(new GuideContinueClickListener(true, item.device, requireContext(), guideListener, null));
            } else {
                holder.positive.setOnClickListener(v -> {
                    // Continue on the multi-connect page calls DispatchTask.run directly in the
                    // click. It passes a host that returns this page's address, the panel's view
                    // model and 15. Only then does it report onFinish.
                    new app.dispatch.DispatchTask(hostOf(item), viewModel, 15).run();
                    // With no listener set, the task still runs and the panel is not told to
                    // close.
                    if (guideListener != null) {
                        guideListener.onFinish();
                    }
                });
            }
            // Not now moves to the next page while one remains; on the last page it goes to
            // GuideClickListener. With two pages, position 0 moves to page 1; position 1 gets
            // GuideClickListener, since 1 + 1 = 2 is not less than 2.
            holder.negative.setOnClickListener(position + 1 < items.size()
                    ? v -> viewPager.setCurrentItem(position + 1)
                    : new GuideClickListener(host, item, viewModel));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static GuideHost hostOf(GuideItem item) {
        // The method reference reads the item's device address each time getAddress is called; it
        // does not copy the address when the host is made.
        return item::getAddress;
    }

    private static final class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView summary;
        final Button positive;
        final Button negative;

        PageHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.melody_ui_guide_entrance_image);
            this.title = view.findViewById(R.id.melody_ui_guide_entrance_title);
            this.summary = view.findViewById(R.id.melody_ui_guide_entrance_summary);
            this.positive = view.findViewById(R.id.melody_ui_guide_entrance_positive);
            this.negative = view.findViewById(R.id.melody_ui_guide_entrance_negative);
        }
    }
}
