/*
 * Reads the address, product and colour from the activity intent, then wires the view to
 * repository LiveData. It observes the whole earphone, the connection state (only when it changes)
 * and the device list through mRef, which forwards results only while a test runs. startDetect
 * opens SPP with a listener that holds mRef, marks the page as detecting and restarts a one-shot
 * timer. An answer, a failed send, the timer's end or exitTelraLor then moves detectState to done,
 * failed or idle. updateDetectView renders every non-detecting state from connectState, the state
 * and the result bits.
 */
package telralor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneListItem;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.model.card.DetailSourceInfo;
import download.DownloadRepository;
import observer.ValueObserver;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoSppConnector;
import ui.base.BaseBluetoothFragment;
import util.Logger2;

/**
 * Ear-tip fit detection (hosted by FitDetectionActivity, route /home/detail/fit_detection): the
 * earphone plays a test sound and reports per bud whether the tip seals (status 0 good). The test
 * needs SPP (over LE when LE audio is on) and ends after DETECT_TIMEOUT_MS without a result.
 */
public class TelraLorFragment extends BaseBluetoothFragment {
    private static final String TAG = "TelraLorFragment";
    /** Read by the shared lambda classes before they touch this class. */
    public static final int DEFAULT_INT = 0;
    public static final int MODE_FLAG = 0;
    public static final int INITIAL_STATE = 0;
    /**
     * detectState goes from idle to detecting in startDetect. It then goes to done or failed on an
     * answer, to failed on timeout or in refreshForAddress, and back to idle only from detecting,
     * in exitTelraLor.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DETECTING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Used as both the length and the tick interval of fitTimer, so onFinish after 15 s is the
     * only callback with an effect.
     */
    private static final long DETECT_TIMEOUT_MS = 15000L;

    public String address;
    public String productId;
    public int colorId;
    /**
     * Only the value 2 counts as connected. It enables the detect button and selects the titles in
     * updateDetectView.
     */
    public int connectState;
    public int detectState = STATE_IDLE;
    /** Bit 0: left bud fits badly, bit 1: right bud fits badly. */
    public int detectResult;
    /** The control resource package of the product colour shown (see findColorResource). */
    public Object productResource;
    public Button detectButton;
    public TipsView tipsView;
    public TextView resultSummaryView;
    public TextView firstResultView;
    public TextView secondResultView;
    public ImageView leftDeviceTag;
    public ImageView rightDeviceTag;
    public ImageView leftDeviceImage;
    public ImageView rightDeviceImage;
    public ValueAnimator detectingAnimator;
    /**
     * exitTelraLor cancels it and drops the reference.
     */
    public CompletableFuture<SetCommandDTO> telraLorFuture;
    public CountDownTimer fitTimer;
    private TelraLorViewModel mViewModel;
    /**
     * One ref per page. It observes the device list and is also handed to the SPP listener in
     * startDetect.
     */
    private final TelraLorFragmentRef mRef = new TelraLorFragmentRef(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give an empty Bundle, so address and productId become null instead of
        // throwing here.
        Bundle args = requireActivity().getIntent().getExtras() == null ? new Bundle() : requireActivity().getIntent().getExtras();
        address = args.getString("device_mac_info");
        productId = args.getString("product_id");
        try {
            // String.valueOf covers an int or a String extra. A missing extra becomes "null",
            // which fails to parse and sets colorId to -1.
            colorId = Integer.parseInt(String.valueOf(args.get("product_color")));
        } catch (NumberFormatException e) {
            colorId = -1;
        }
        mViewModel = new ViewModelProvider(this).get(TelraLorViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_fit_detection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detectButton = view.findViewById(R.id.fit_detect_button);
        tipsView = view.findViewById(R.id.fit_tips);
        resultSummaryView = view.findViewById(R.id.fit_result_summary);
        firstResultView = view.findViewById(R.id.fit_result_first);
        secondResultView = view.findViewById(R.id.fit_result_second);
        leftDeviceTag = view.findViewById(R.id.fit_left_tag);
        rightDeviceTag = view.findViewById(R.id.fit_right_tag);
        leftDeviceImage = view.findViewById(R.id.fit_left_image);
        rightDeviceImage = view.findViewById(R.id.fit_right_image);
        // Fades the picture group to 40% opacity and back every 1.2 s, repeating until
        // updateDetectView cancels it.
        detectingAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.fit_images), View.ALPHA, 1f, 0.4f, 1f);
        detectingAnimator.setDuration(1200L);
        detectingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fitTimer = new CountDownTimer(DETECT_TIMEOUT_MS, DETECT_TIMEOUT_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger2.debug(TAG, "fit detection waiting " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger2.log(5, TAG, "fit detection timed out");
                // A timeout takes the same path as an empty answer: null results lead to
                // STATE_FAILED.
                updateCompletePanel(null);
            }
        };
        detectButton.setOnClickListener(v -> startDetect());
        EarphoneRepository repository = EarphoneRepository.getInstance();
        // Kind 1 sees every earphone update for this address.
        repository.observeEarphone(address).observe(getViewLifecycleOwner(), new TelraLorObserver(this, 1));
        // map extracts the connection state and distinctUntilChanged passes it on only when it
        // differs from the last one, so kind 0 sees each change once.
        Transformations.distinctUntilChanged(Transformations.map(repository.observeEarphone(address), EarphoneDTO::getConnectionState))
                .observe(getViewLifecycleOwner(), new TelraLorObserver(this, 0));
        repository.observeDeviceList().observe(getViewLifecycleOwner(), mRef);
        mViewModel.control_source.observe(getViewLifecycleOwner(), this::showImages);
        // Keeps the download future as productResource, so later calls for the same product and
        // colour can reuse it.
        productResource = findColorResource(productId, colorId);
        // First render. The state is still STATE_IDLE here, so the button shows the start label
        // and is enabled only if connectState is already 2.
        updateDetectView(detectState, productResource, detectResult);
    }

    private void startDetect() {
        // Stays disabled until updateDetectView renders a non-detecting state while the earphone
        // is connected.
        detectButton.setEnabled(false);
        TelraLorConnectListener listener = new TelraLorConnectListener(mRef);
        RenmeZoSppConnector.INSTANCE.connectSpp(address, FilterFunctionParser.GameModeType.TELRA_LOR, true, true, listener);
        detectState = STATE_DETECTING;
        // Cancelling before start means a second press restarts the 15 s window instead of leaving
        // the earlier countdown running.
        fitTimer.cancel();
        fitTimer.start();
    }

    /**
     * The control resource package (buds' pictures) of a product colour: downloaded once, and
     * again only when the earphone reports another product or colour; control_source follows it.
     */
    @SuppressWarnings("unchecked")
    public CompletableFuture<File> findColorResource(String productId, int colorId) {
        // Reuse needs an earlier future, the same colour and a non-null, equal product. The call
        // in onViewCreated passes this.productId and this.colorId themselves, so it downloads only
        // because productResource is still null at that point.
        if (productResource instanceof CompletableFuture && colorId == this.colorId
                && productId != null && productId.equals(this.productId)) {
            return (CompletableFuture<File>) productResource;
        }
        // The fields are updated before the download starts, so the next call with these values
        // finds a match.
        this.productId = productId;
        this.colorId = colorId;
        CompletableFuture<File> future = DownloadRepository.getInstance().downloadControl(productId, colorId);
        // ControlSourceConsumer gets the downloaded file together with the colour requested.
        // control_source is the LiveData that showImages observes.
        future.thenAccept(new ControlSourceConsumer(mViewModel, address, colorId));
        return future;
    }

    /** Loads the buds' pictures of this product colour. */
    public void refreshResource() {
        DetailSourceInfo source = mViewModel.control_source.getValue();
        if (source != null) {
            showImages(source);
        }
    }

    private void showImages(DetailSourceInfo source) {
        // Both the observer and refreshResource can fire after the page is detached. isAdded keeps
        // getContext and Glide from running then.
        if (source == null || !isAdded()) {
            return;
        }
        File left = app.util.ByteArrays.resolveFile(getContext(), source.getLeftImageRes(), source.getRootPath());
        File right = app.util.ByteArrays.resolveFile(getContext(), source.getRightImageRes(), source.getRootPath());
        // Each bud is loaded only if its file resolved, so one missing picture still leaves the
        // other one shown.
        if (left != null) {
            Glide.with(this).load(left).into(leftDeviceImage);
        }
        if (right != null) {
            Glide.with(this).load(right).into(rightDeviceImage);
        }
    }

    /** The earphone's answer: one entry per bud (1 left, 2 right), status 0 = good fit; null = failed. */
    public void updateCompletePanel(List<EarphoneListItem> results) {
        if (fitTimer != null) {
            // Stopped first so that a late timeout cannot fail a test that has already answered.
            fitTimer.cancel();
        }
        // Real results outside a test are ignored. null always passes this check, so a timeout or
        // failure marks the page failed whatever the state was.
        if (detectState != STATE_DETECTING && results != null) {
            return;
        }
        if (results == null || results.isEmpty()) {
            detectState = STATE_FAILED;
        } else {
            detectState = STATE_DONE;
            detectResult = 0;
            for (EarphoneListItem item : results) {
                if (item.getCompactStatus() != 0) {
                    // Example: left (type 1) status 3 and right (type 2) status 0 give result 1.
                    // Both non-zero give 3. Any deviceType other than 1 sets bit 1.
                    detectResult |= item.getDeviceType() == 1 ? 1 : 2;
                }
            }
        }
        updateDetectView(detectState, productResource, detectResult);
    }

    /** Back to the start after a failed send; tip (may be null) tells why. */
    public void refreshForAddress(String tip) {
        // Sets failed whatever the current state is, then renders.
        detectState = STATE_FAILED;
        updateDetectView(detectState, productResource, detectResult);
        if (tip != null) {
            // setTitle also calls setText, so the tip written after updateDetectView replaces the
            // title on screen.
            tipsView.setText(tip);
        }
    }

    public void updateDetectView(int state, Object resource, int result) {
        // Before onViewCreated has found the views, it does nothing.
        if (detectButton == null) {
            return;
        }
        boolean connected = connectState == 2;
        // While a test runs, the panel is left as startDetect set it: the button disabled and the
        // animator untouched.
        if (state == STATE_DETECTING) {
            return;
        }
        if (detectingAnimator.isRunning()) {
            detectingAnimator.cancel();
        }
        detectButton.setVisibility(View.VISIBLE);
        detectButton.setEnabled(connected);
        // Only the idle state shows the start label. Done and failed offer to run again.
        detectButton.setText(state == STATE_IDLE ? R.string.melody_ui_fit_detection_start : R.string.melody_ui_fit_detection_again);
        resultSummaryView.setVisibility(state == STATE_DONE ? View.VISIBLE : View.INVISIBLE);
        firstResultView.setVisibility(state == STATE_DONE ? View.VISIBLE : View.INVISIBLE);
        secondResultView.setVisibility(state == STATE_DONE ? View.VISIBLE : View.INVISIBLE);
        // Having no connected device outranks the state: the no-device title shows even when
        // STATE_DONE still makes the three result lines visible.
        if (!connected) {
            tipsView.setTitle(R.string.melody_ui_fit_detection_no_device);
        } else if (state == STATE_FAILED) {
            tipsView.setTitle(R.string.melody_ui_fit_detection_failed);
        } else if (state == STATE_DONE) {
            // Example: result 2 gives the adjust title and summary, "left good" and "right
            // adjust".
            tipsView.setTitle(result == 0 ? R.string.melody_ui_fit_detection_result_good : R.string.melody_ui_fit_detection_result_adjust);
            resultSummaryView.setText(result == 0 ? R.string.melody_ui_fit_detection_result_good : R.string.melody_ui_fit_detection_result_adjust);
            firstResultView.setText((result & 1) == 0 ? R.string.melody_ui_fit_detection_left_good : R.string.melody_ui_fit_detection_left_adjust);
            secondResultView.setText((result & 2) == 0 ? R.string.melody_ui_fit_detection_right_good : R.string.melody_ui_fit_detection_right_adjust);
        } else {
            tipsView.setTitle(R.string.melody_ui_fit_detection_tips);
        }
    }

    /** The earphone left or the page ends: a running test is dropped. */
    public void exitTelraLor() {
        if (telraLorFuture != null) {
            // cancel(true) completes the future as cancelled, so its dependent stages see a
            // CancellationException.
            telraLorFuture.cancel(true);
            telraLorFuture = null;
        }
        if (fitTimer != null) {
            fitTimer.cancel();
        }
        if (detectState == STATE_DETECTING) {
            // Only a running test is reset. Done and failed results stay on screen.
            detectState = STATE_IDLE;
        }
        updateDetectView(detectState, productResource, detectResult);
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and the pending future, so neither one calls into the page after its
        // view is gone.
        exitTelraLor();
        super.onDestroyView();
    }

    public boolean isContextAvailable() {
        // isAdded alone does not cover getContext, so both are checked.
        return isAdded() && getContext() != null;
    }

    /** Holds the page for callbacks that outlive a view; also receives the fit results. */
    public static final class TelraLorFragmentRef implements ValueObserver<List<EarphoneListItem>> {
        public final TelraLorFragment fragment;

        public TelraLorFragmentRef(TelraLorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(List<EarphoneListItem> results) {
            // Lists that arrive outside a test, and null lists, are dropped. This keeps ordinary
            // device-list updates from being read as fit results.
            if (fragment.detectState == STATE_DETECTING && results != null) {
                fragment.updateCompletePanel(results);
            }
        }
    }

    /** The tips line above the buds. */
    public static class TipsView extends AppCompatTextView {
        public TipsView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setTitle(int resId) {
            // The title and any tip share this one text line, so whichever is set last stays
            // shown.
            setText(resId);
        }
    }
}
