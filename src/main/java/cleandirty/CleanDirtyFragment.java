/*
 * Shows a cleaning-guide page for one earphone. onCreate resolves the device address and product
 * id from the arguments and falls back to the repository for the id. onViewCreated sets the title,
 * makes the done button finish the activity and observes the view model: its product config fills
 * in the device name, and its state drives the host's content, loading or retry view. Loading
 * starts in onViewCreated, so it runs again each time the view is recreated.
 */
package cleandirty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import base.BaseActivity;
import util.Logger2;

/**
 * "Clean your earphones" page opened from the clean tip notification (extra "address"): how to
 * clean the ear tips and the charging case of this earphone. While the product data loads the
 * host shows its loading view; a failure shows its retry view.
 */
public class CleanDirtyFragment extends Fragment {
    private static final String TAG = "CleanDirtyFragment";

    public CleanDirtyViewModel mViewModel;
    public String mAddress;
    public String mProductId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // "address" wins, and "device_mac_info" is read only as the default when it is
            // missing, so either extra opens the page for the device.
            mAddress = args.getString("address", args.getString("device_mac_info"));
            mProductId = args.getString("product_id");
        }
        // Without a product id the page looks the id up by address; if the earphone is unknown,
        // mProductId stays empty and the view model tries the address again.
        if (TextUtils.isEmpty(mProductId) && !TextUtils.isEmpty(mAddress)) {
            EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(mAddress);
            if (earphone != null) {
                mProductId = earphone.getProductId();
            }
        }
        // Scoped to this fragment, so the view model and its loaded data survive configuration
        // changes.
        mViewModel = new ViewModelProvider(this).get(CleanDirtyViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_clean_dirty, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when the host has a support action bar; other hosts keep their own
        // title.
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.melody_common_tip_clean_headset);
            }
        }
        TextView nameView = view.findViewById(R.id.clean_dirty_device_name);
        view.findViewById(R.id.clean_dirty_done).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        // The observers are bound to the view lifecycle, so they stop with the view and are not
        // duplicated when it is recreated.
        mViewModel.productConfig.observe(getViewLifecycleOwner(), config -> {
            if (config != null && nameView != null) {
                nameView.setText(config.getName());
            }
        });
        mViewModel.state.observe(getViewLifecycleOwner(), state -> {
            Logger2.debug(TAG, "state " + state);
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setViewState(state);
            }
        });
        mViewModel.requestData(mAddress, mProductId);
    }
}
