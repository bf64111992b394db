/*
 * Shows a swipeable set of feature introduction pages for one earphone. onCreate may first route
 * to the privacy statement. onViewCreated then builds the pager and forwards pager scroll events
 * to the indicator. It also observes three sources: the page set from GuideViewModel, the earphone
 * record found by the address argument and mapped to DeviceInfo2, and the view model's page index.
 * PageAdapter binds each GuidePage into a PageViewHolder, which sets the animation and title and
 * turns link pairs in the intro text into clickable spans.
 */
package guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.coloros.oppopods.R;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;
import com.oplus.melody.ui.widget.MelodyAnimationLayout;
import com.oplus.melody.ui.widget.MelodyCompatTextView;
import com.oplus.melody.ui.widget.MelodyErrorLayout;
import com.oplus.melody.ui.widget.MelodyPageIndicator;

import ui.base.BaseBluetoothFragment;
import app.model.card.ConnectedState;
import app.earphone.ui.ChangeDispatcher;
import app.helper.MelodyPreferences;
import app.inputcontent.CallbackAdapter;
import app.livedata.LiveDataExtensionsKt;
import navigation.MelodyUiManager;
import span.ApplierHost;
import app.startup.AppConfig;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.ReceiverRegistrar;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import app.zenmode.StatusChangeListener;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 功能介绍及使用指南
 *
 */
public class GuideFragment extends BaseBluetoothFragment {

    private static final String TAG = "GuideFragment";

    public View mCardView;
    public COUIViewPager2 mViewPager;
    public MelodyErrorLayout mErrorLayout;
    public MelodyPageIndicator mIndicator;
    public PageAdapter mAdapter;
    public GuideViewModel mViewModel;

    private static final String KEY_PAGE_INDEX = "melodyPageIndex";
    private static final int DEFAULT_INDEX = -1;
    /**
     * This is the page to restore, where DEFAULT_INDEX (-1) means none was saved. onViewCreated
     * fills it from the saved state, and onSaveInstanceState writes it.
     */
    public int mPageIndex = DEFAULT_INDEX;

    /**
     * One-shot timer built in onViewCreated that sets the view model's page index to 2 when it
     * finishes. onDestroy cancels it so it cannot fire after the fragment is gone.
     */
    public CountDownTimer mAutoAdvanceTimer;

    /**
     * Receives the result of the privacy statement route started in onCreate.
     */
    public final androidx.activity.result.ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new CallbackAdapter(this, 20));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statement screen is routed to only when all three checks hold: not yet accepted, not
        // an export region, and the device check passes.
        if (!MelodyPreferences.isPrivacyStatementAccepted() && !AppConfig.getInstance().isExportRegion() &&
                DeviceCheck.isSupported(AppContext.context)) {
            MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/statement");
            navigator.withArgument("route_from", "GuideFragment");
            // Launching through mStartForResult delivers the statement's result to the
            // CallbackAdapter. The launcher is registered by field initialisation, which comes
            // before onCreate as the result API requires.
            navigator.navigateInternal(getActivity(), mStartForResult, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_guide_main, container, false);
    }

    @Override
    public void onDestroy() {
        // The timer is null when onViewCreated returned early for missing arguments or never ran.
        if (mAutoAdvanceTimer != null) {
            mAutoAdvanceTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page is read from the pager rather than from the field, so the page the user swiped
        // to is the one saved. This needs onViewCreated to have run, since mViewPager is assigned
        // there.
        mPageIndex = mViewPager.getCurrentItem();
        outState.putInt(KEY_PAGE_INDEX, mPageIndex);
        Logger2.debug(TAG, "onSaveInstanceState pageIndex=" + mPageIndex + "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The field's current value is the fallback, so a bundle without the key keeps -1.
            mPageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, mPageIndex);
        }
        mCardView = view.findViewById(R.id.melody_ui_guide_card);
        com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(mCardView, 4);
        mIndicator = view.findViewById(R.id.melody_ui_guide_page_indicator);
        mViewPager = view.findViewById(R.id.melody_ui_guide_viewpager);
        mErrorLayout = view.findViewById(R.id.melody_ui_error_layout);
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        if (activity != null) {
            androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(R.string.melody_ui_function_introduction_title);
            }
        }

        // The view model is scoped to this fragment, so the same GuideViewModel and its LiveData
        // survive configuration changes.
        mViewModel = new ViewModelProvider(this).get(GuideViewModel.class);
        mAdapter = new PageAdapter(getActivity());
        mViewPager.setAdapter(mAdapter);
        // The indicator is not linked to the pager directly. This callback forwards each scroll
        // state, offset and selection so that the two stay in step.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int position) {
                mIndicator.onPageScrollStateChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.onPageSelected(position);
            }
        });


        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // added again if the view is recreated.
        mViewModel.pagesData.observe(getViewLifecycleOwner(), new StatusChangeListener(this, 7));
        Bundle arguments = getArguments();
        // Without arguments there is no device address. In that case none of the earphone
        // observer, the timer or the page-index observer is set up.
        if (arguments == null) {
            return;
        }
        String address = arguments.getString("device_mac_info");
        // The repository stream is deduplicated, then mapped to DeviceInfo2 on the main thread by
        // GuideDeviceMapper.DEVICE_INFO, then deduplicated again before it reaches the observer.
        Transformations.distinctUntilChanged(LiveDataExtensionsKt.mapOnMainThread(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphoneByAddress(address)),
                        GuideDeviceMapper.DEVICE_INFO))
                .observe(getViewLifecycleOwner(), new DataChangeDispatcher(this, 6));
        // Duration and tick interval are both 500 ms, so onTick has nothing to do and only
        // onFinish matters. The timer is created here but not started here.
        mAutoAdvanceTimer = new CountDownTimer(500L, 500L) {
            @Override
            public void onFinish() {
                mViewModel.setPageIndex(2);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };

        mViewModel.pageIndexData.observe(getViewLifecycleOwner(), new ChangeDispatcher(this, 14));
    }

    /**
     * The page count and content come from mPageSet, and mDeviceInfo is handed to every holder.
     * Both fields are assigned from outside, and the count stays 0 until a page set with a page
     * list is present.
     */
    public final static class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {

        public final LayoutInflater mInflater;

        public DeviceInfo2 mDeviceInfo;

        public GuidePageSet mPageSet;

        public PageAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemCount() {
            // For example, a set whose page list is null yields 0 items instead of failing.
            return mPageSet != null && mPageSet.getPages() != null ? mPageSet.getPages().size() : 0;
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            if (mPageSet == null || mPageSet.getPages() == null) {
                return;
            }
            // The set's root path is passed with each page's animation to the animation layout.
            holder.bindPage(mDeviceInfo, mPageSet.getPages().get(position), mPageSet.getRootPath(), position);
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.melody_ui_recycler_page_guide, parent, false);
            return new PageViewHolder(view);
        }
    }

    /**
     * Holds one page's animation, title and intro views. mDeviceInfo is kept because link clicks
     * and error logs refer to the earphone.
     */
    public final static class PageViewHolder extends RecyclerView.ViewHolder {

        public final MelodyAnimationLayout mAnimationLayout;

        public final MelodyCompatTextView mTitleView;

        public final MelodyCompatTextView mIntroView;

        public DeviceInfo2 mDeviceInfo;

        public PageViewHolder(View itemView) {
            super(itemView);
            mAnimationLayout = itemView.findViewById(R.id.melody_ui_guide_animation);
            mTitleView = itemView.findViewById(R.id.melody_ui_guide_tv_title);
            mIntroView = itemView.findViewById(R.id.melody_ui_guide_tv_intro);
        }

        public void bindPage(DeviceInfo2 deviceInfo, GuidePage page, String rootPath, int pageIndex) {
            // This is stored before the links are processed, because both the error log and
            // openLink read it.
            mDeviceInfo = deviceInfo;
            ConnectedState animation = page.getAnimation();
            mAnimationLayout.setAnimation(animation, rootPath);

            mTitleView.setText(page.getTitle());

            List<String> links = page.getLinks();
            // With no links, the intro is shown as plain text and no format substitution happens.
            if (links == null || links.isEmpty()) {
                mIntroView.setText(page.getIntro());
                return;
            }

            // 处理链接
            String[] placehodlers = new String[links.size() / 2];
            // Links come in pairs of text then target, so n entries give n/2 placeholders; for
            // example 5 entries give 2, and the odd last one is ignored. Each placeholder is a
            // random UUID, so it is unlikely to match the intro's own words.
            for (int i = 0; i < placehodlers.length; i++) {
                placehodlers[i] = UUID.randomUUID().toString();
            }
            String format = String.format(Locale.getDefault(), page.getIntro(), (Object[]) placehodlers);
            SpannableStringBuilder spannable = new SpannableStringBuilder(format);

            for (int i = 0; i < placehodlers.length; i++) {
                // 查找占位符
                String placehodler = placehodlers[i];
                int start = TextUtils.indexOf(spannable, placehodler);
                int end = start + placehodler.length();
                // A placeholder missing from the text, because the intro used fewer slots, is
                // logged with the page index and the product id and colour, and its link pair is
                // skipped.
                if (start < 0) {
                    Logger2.log(6, TAG, "bindPage error " + pageIndex + " of " + (mDeviceInfo == null ? null : mDeviceInfo.getProductId() + "&" + mDeviceInfo.getProductColor()));
                    continue;
                }
                // 添加链接
                String text = links.get(i * 2);
                String url = links.get(i * 2 + 1);
                // Replacing changes the length of the following text, which is why each
                // placeholder is searched afresh in the updated builder. The span covers exactly
                // the inserted link text.
                spannable.replace(start, end, text);
                ApplierHost span = new ApplierHost(itemView.getContext());
                spannable.setSpan(span, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The lambda captures this pair's url, so each span opens its own target.
                span.clickListener = () -> openLink(url);
            }
            mIntroView.setText(spannable);
            // LinkMovementMethod is required for clickable spans in a TextView to receive taps.
            mIntroView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /** A link of a page: an app route ("/home/...") for this earphone, else a web page. */
        public void openLink(String url) {
            // A null or empty target does nothing.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Targets starting with "/" are app routes. The earphone's address, product id, name
            // and colour (as a string) are added only when device info is known.
            if (url.startsWith("/")) {
                MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute(url);
                if (mDeviceInfo != null) {
                    navigator.withArgument("device_mac_info", mDeviceInfo.getAddress());
                    navigator.withArgument("product_id", mDeviceInfo.getProductId());
                    navigator.withArgument("device_name", mDeviceInfo.getDeviceName());
                    navigator.withArgument("product_color", String.valueOf(mDeviceInfo.getProductColor()));
                }
                navigator.withArgument("route_from", "GuideFragment");
                navigator.navigate(itemView.getContext());
                return;
            }
            // Any other target opens as a web URI with FLAG_ACTIVITY_NEW_TASK, which Android
            // requires when the context is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ReceiverRegistrar.startActivitySafely(itemView.getContext(), intent);
        }
    }
}
