/*
 * Binds the model view found at R.id.model_view to DetailMainViewModel. The constructor hands that
 * view the view model, observeData routes each detailSource update to onSourceChanged, and start
 * and stop drive loading and stopping of the model. Every method checks mModelView for null, so a
 * layout without that view is tolerated.
 */
package detail.modelview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.bluetooth.MiscUtils;
import app.detail.BaseDetailItem;
import app.detail.DetailMainViewModel;
import app.detail2.DetailSourceDTO;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.widget.MelodyDetailModelView;

import util.Logger2;

import androidx.lifecycle.LifecycleOwner;

/**
 * 详情页中的模型视图.
 */
public class ModelViewItem extends BaseDetailItem {
    public static final String ITEM_NAME = "modelview";
    private static final String TAG = "ModelViewItem";

    private MelodyDetailModelView mModelView = null;

    public ModelViewItem(LifecycleOwner lifecycleOwner, Context context, DetailMainViewModel viewModel, View view) {
        super();
        this.mContext = context;
        this.mViewModel = viewModel;
        this.mLifecycleOwner = lifecycleOwner;
        mModelView = view.findViewById(R.id.model_view);
        if (mModelView != null) {
            mModelView.setViewModel(mViewModel);
        }
    }

    public void observeData() {
        // Must follow construction; each emitted DetailSourceDTO is passed to onSourceChanged for
        // as long as mLifecycleOwner allows.
        mViewModel.detailSource.observe(mLifecycleOwner, this::onSourceChanged);
    }

    private void onSourceChanged(DetailSourceDTO source) {
        // A source is used only when it matches both the current productId and colorId; for
        // example, a source for another colorId is logged and clears the view with
        // setSource(null).
        if (mModelView != null && source != null && TextUtils.equals(source.getProductId(), mViewModel.productId) && source.getColorId() == mViewModel.colorId) {
            // For this one product name the default image is shown instead of the source.
            if ("OPPO O-Free".equals(mViewModel.productName)) {
                mModelView.showDefaultImage();
            } else {
                mModelView.setSource(source);
            }
        } else {
            Logger2.log(5, TAG, "onSourceChanged, pId: " + mViewModel.productId + ", name: " + Logger2.maskName(mViewModel.productName) + ", source: " + Logger2.describe(source) + ", mModelView: " + mModelView);
            if (mModelView != null) {
                mModelView.setSource(null);
            }
        }
    }

    @Override
    public View getItemView() {
        return mModelView;
    }

    /**
     * Marks the view started before deciding whether a model still has to be loaded.
     */
    public void start() {
        if (mModelView != null) {
            mModelView.mStarted = true;
            MiscUtils.logString(new StringBuilder().append("start, mModelViewer: ").append(mModelView.mModelViewer).append(", mModelFilePath: "), mModelView.mModelFilePath, "MelodyDetailModelView");
            // If there is no viewer yet but a model path is known, loading starts and both the
            // container and the cover are hidden; otherwise the container is simply made visible.
            if (mModelView.mModelViewer == null && !TextUtils.isEmpty(mModelView.mModelFilePath)) {
                mModelView.loadModel(mModelView.mModelFilePath);
                mModelView.mModelContainer.setVisibility(View.GONE);
                mModelView.mCoverView.setVisibility(View.GONE);
            } else {
                mModelView.mModelContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stop() {
        if (mModelView != null) {
            mModelView.stop();
        }
    }
}
