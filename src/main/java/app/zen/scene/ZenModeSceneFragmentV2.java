/*
 * Shows the zen-mode scenes for one device and refreshes the rows whenever repository data
 * changes. onCreate copies device details from the fragment arguments into a view model.
 * onViewCreated then attaches a SceneAdapter, loads the scene list asynchronously, and observes
 * the current scene, the zen mode state and the connection. Each update sets an adapter field and
 * calls updateData, which rebuilds one SceneItem per scene and submits the list to an
 * AsyncListDiffer that diffs on a serial background executor. bindItem then gives each row one of
 * four states, with click handlers to match.
 */
package app.zen.scene;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.coloros.oppopods.R;
import com.oplus.melody.component.discovery.DiscoveryButtonClickListener;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeState;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.detail.zenmode.scene.recyclerview.CircularProgressView;
import com.oplus.melody.ui.widget.MelodyLottieAnimationView;

import animation.MaskTransformation;
import app.event.CaseDispatcher;
import app.livedata.MelodyThreads;
import app.ui.zenmode.ZenResource;
import config.FontScaleConfig;
import scene.SceneInfo;
import ui.base.BaseBluetoothFragment;
import ui.list.LayoutListAdapter;
import util.Logger2;
import util.WindowColorUtils;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ZenModeSceneFragmentV2 extends BaseBluetoothFragment {
    private static final String TAG = "ZenModeSceneFragmentV2";
    public static final int DEFAULT_POSITION = 0;
    public AppCompatActivity activity;
    public SceneAdapter sceneAdapter;
    public ZenResource viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) requireActivity();
        Bundle args = getArguments();
        // Without arguments the device is unknown. The host activity is finished and viewModel
        // stays null, which onViewCreated checks before using it.
        if (args == null) {
            Logger2.log(6, TAG, "onCreate args is null");
            activity.finish();
            return;
        }
        // The provider is scoped to this fragment, so it returns the same ZenResource across
        // configuration changes and these fields are simply reassigned.
        viewModel = new ViewModelProvider(this).get(ZenResource.class);
        viewModel.macAddress = args.getString("device_mac_info");
        viewModel.productId = args.getString("product_id");
        viewModel.productColor = args.getString("product_color");
        viewModel.deviceName = args.getString("device_name");
        viewModel.zenZipConfig = (ZenZipConfigDO) args.getParcelable("resZipConfig");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_zen_mode_scene_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Null only when onCreate returned early on missing arguments; continuing would
        // dereference its fields.
        if (viewModel == null) {
            return;
        }
        COUIRecyclerView recyclerView = view.findViewById(R.id.zen_mode_scene_recycler_view);
        recyclerView.setLayoutManager(new COUILinearLayoutManager(activity, 1, false));
        // With no item animator, the frequent refreshes during downloads redraw rows in place
        // instead of running change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        sceneAdapter = new SceneAdapter(viewModel.macAddress);
        recyclerView.setAdapter(sceneAdapter);
        ZenModeRepository.getInstance().loadScenes(viewModel.productId, FontScaleConfig.parseInt(viewModel.productColor, -1))
                .thenAcceptAsync(list -> {
                    // The callback runs on the main executor, so scenes and updateData are handled
                    // on the main thread. A null result keeps the current list, which starts
                    // empty.
                    if (list == null) {
                        return;
                    }
                    sceneAdapter.scenes = list;
                    sceneAdapter.updateData();
                }, MelodyThreads.SerialExecutors.mainExecutor);

        // distinctUntilChanged drops a value equal to the previous one, so repeated identical
        // scene info does not refresh the rows.
        Transformations.distinctUntilChanged(ZenModeRepository.getInstance().getSceneInfoLiveData(viewModel.macAddress))
                .observe(getViewLifecycleOwner(), v -> {
                    Logger2.d(TAG, "onViewCreated observeModel change2 " + v);
                    sceneAdapter.currentScene = v;
                    sceneAdapter.updateData();
                });
        Transformations.distinctUntilChanged(ZenModeRepository.getInstance().getZenModeStateLiveData(viewModel.macAddress)).observe(getViewLifecycleOwner(), v -> {
            Logger2.d(TAG, "onViewCreated observeStatus " + v);
            // This compares by reference: any new state object counts as a change. A null state is
            // stored but does not trigger a refresh.
            boolean changed = sceneAdapter.zenModeDownloader != v;
            sceneAdapter.zenModeDownloader = v;
            if (changed && v != null) {
                sceneAdapter.updateData();
            }
        });
        // The connected value itself is only logged; every emission refreshes all rows.
        viewModel.observeConnected().observe(getViewLifecycleOwner(), v -> {
            Logger2.d(TAG, "onViewCreated connected change1 " + v);
            sceneAdapter.updateData();
        });
    }

    /**
     * Holds the repository-derived inputs plus the download percentages. Its displayed list is
     * whatever it last submitted to differ.
     */
    public static final class SceneAdapter extends LayoutListAdapter {
        public final String deviceMac;
        /**
         * Download percentage per resource id, written by SceneDownloadCallback.
         */
        public final Map<String, Integer> downloadPercents = new ConcurrentHashMap<>();
        /**
         * Latest zen mode state from the repository; null until one arrives.
         */
        public ZenModeState zenModeDownloader;
        /**
         * Latest scene info from the repository; null until the first emission.
         */
        public SceneInfo currentScene;
        /**
         * Starts empty, so updateData can run before the load finishes; the loaded list replaces
         * it whole.
         */
        public List<SceneInfo> scenes = Collections.emptyList();
        public boolean updating;
        public final androidx.recyclerview.widget.AsyncListDiffer<SceneItem> differ;

        public SceneAdapter(String deviceMac) {
            super(Collections.emptyList());
            // Item ids come from getItemId below, which returns the position.
            setHasStableIds(true);
            this.deviceMac = deviceMac;
            DiffUtil.ItemCallback<SceneItem> diffItemCallback = new DiffUtil.ItemCallback<SceneItem>() {
                @Override
                public boolean areContentsTheSame(SceneItem oldItem, SceneItem newItem) {
                    // Contents match only when SceneItem.equals holds, so a change in any field it
                    // compares rebinds that row.
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(SceneItem oldItem, SceneItem newItem) {
                    // Rows are matched by resource id. TextUtils.equals treats two null ids as
                    // equal, so such items count as the same row.
                    return TextUtils.equals(oldItem.getData().getResId(), newItem.getData().getResId());
                }
            };
            androidx.recyclerview.widget.AsyncDifferConfig.Builder<SceneItem> differConfig = new androidx.recyclerview.widget.AsyncDifferConfig.Builder<>(diffItemCallback);
            // Diffs run one at a time on the serial executor. The differ posts results to the main
            // thread and discards a diff that a newer submitList has superseded.
            differConfig.setBackgroundThreadExecutor(MelodyThreads.SerialExecutors.serialExecutor);
            // AdapterListUpdateCallback forwards the computed inserts, removals, moves and changes
            // to this adapter's notify methods.
            differ = new androidx.recyclerview.widget.AsyncListDiffer<>(new androidx.recyclerview.widget.AdapterListUpdateCallback(this), differConfig.build());
        }

        @Override
        public void bindItem(BindingViewHolder holder, Object item, int position) {
            SceneItem sceneItem = (SceneItem) item;
            SceneInfo itemData = sceneItem.getData();
            Logger2.d(TAG, "convert " + position
                    + " resId=" + itemData.getResId()
                    + " active=" + sceneItem.getActive()
                    + " playing=" + sceneItem.getPlaying()
                    + " downloaded=" + sceneItem.getDownloaded()
                    + " progress=" + sceneItem.getDownloadProgress());

            // song name
            ((TextView) holder.findView(R.id.zen_mode_text_title)).setText(itemData.getName());

            // song description
            ((TextView) holder.findView(R.id.zen_mode_text_description)).setText(itemData.getDescription());

            // file size
            String formatted = FontScaleConfig.formatFileSize(itemData.getAudioDownloadSize());
            TextView sizeView = (TextView) holder.findView(R.id.zen_mode_text_size);
            // The formatted size is the format argument of the download size string.
            sizeView.setText(sizeView.getResources().getString(R.string.melody_common_zen_download_size, formatted));

            // active
            ImageView checkedView = (ImageView) holder.findView(R.id.zen_mode_image_chosen);
            // INVISIBLE, unlike GONE, keeps the checkmark's space, so the row layout does not
            // shift when the active scene changes.
            if (sceneItem.getActive()) {
                checkedView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }

            // url
            ImageView view = (ImageView) holder.findView(R.id.zen_mode_image_background);
            String url = sceneItem.getData().getImgUrl();
            // The last requested url is kept as a view tag. Rebinding the same row for a progress
            // or state change then skips reloading its image, while a different url overwrites the
            // tag and loads.
            if (!Objects.equals(url, view.getTag(R.id.melody_ui_image_path_tag))) {
                view.setTag(R.id.melody_ui_image_path_tag, url);
                Context context = view.getContext();
                // The transforms apply in order: center crop, then the mask drawable, then corners
                // rounded by 12 dp converted to pixels.
                RequestBuilder<Drawable> drawable = com.bumptech.glide.Glide.with(context)
                        .load(url)
                        .apply(
                                new com.bumptech.glide.request.RequestOptions()
                                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                                new MaskTransformation(R.drawable.melody_ui_ic_zen_mode_item_mask_v2),
                                                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(WindowColorUtils.dpToPx(context, 12.0F))));
                TransitionOptions options = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.with(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder(150).setCrossFadeEnabled(false).build());
                drawable.transition(options)
                        .into(view);
            }

            // playing zen mode
            if (sceneItem.getPlaying()) {
                bindPlayingState(true, holder, sceneItem);
                bindPlayState(false, holder, sceneItem);
                bindDownloadState(false, holder, sceneItem);
                bindProgressState(false, holder, sceneItem);
                return;
            }

            // downloaded zen mode
            if (sceneItem.getDownloaded()) {
                bindPlayState(true, holder, sceneItem);
                bindPlayingState(false, holder, sceneItem);
                bindDownloadState(false, holder, sceneItem);
                bindProgressState(false, holder, sceneItem);
                return;
            }

            // download zen mode
            int progress = sceneItem.getDownloadProgress();
            // A negative progress means no download is running. For example, -1 shows the download
            // button, while 0 or more shows the progress ring at that value.
            if (progress < 0) {
                bindDownloadState(true, holder, sceneItem);
                bindPlayState(false, holder, sceneItem);
                bindPlayingState(false, holder, sceneItem);
                bindProgressState(false, holder, sceneItem);
            } else {
                bindProgressState(true, holder, sceneItem);
                bindPlayState(false, holder, sceneItem);
                bindPlayingState(false, holder, sceneItem);
                bindDownloadState(false, holder, sceneItem);
            }
        }

        /**
         * Passing false only hides the animation. Click handlers are set only on the true path,
         * where the container gets a StopClickListener and the row root is made non-clickable.
         */
        public final void bindPlayingState(boolean flag, BindingViewHolder holder, SceneItem data) {
            MelodyLottieAnimationView playingView = (MelodyLottieAnimationView) holder.findView(R.id.zen_mode_anim_playing);
            if (flag) {
                playingView.setVisibility(View.VISIBLE);
                holder.root.setClickable(false);
                View containerView = holder.findView(R.id.zen_mode_frame_container);
                containerView.setOnClickListener(new StopClickListener(this, data));
            } else {
                playingView.setVisibility(View.GONE);
            }
        }

        /**
         * When shown, the container is made non-clickable and the whole row gets a
         * DownloadClickListener built with 0. Passing false only hides the icon.
         */
        public final void bindDownloadState(boolean flag, BindingViewHolder holder, SceneItem data) {
            ImageView downloadView = (ImageView) holder.findView(R.id.zen_mode_image_download);
            if (flag) {
                downloadView.setVisibility(View.VISIBLE);
                View containerView = holder.findView(R.id.zen_mode_frame_container);
                containerView.setClickable(false);
                holder.root.setOnClickListener(new DownloadClickListener(this, data, 0));
            } else {
                downloadView.setVisibility(View.GONE);
            }
        }

        /**
         * When shown, the container gets a DiscoveryButtonClickListener built with 3, and the
         * row's handling depends on whether this scene is active.
         */
        public final void bindPlayState(boolean flag, BindingViewHolder holder, SceneItem data) {
            ImageView playIcon = (ImageView) holder.findView(R.id.zen_mode_image_play);
            if (flag) {
                playIcon.setVisibility(View.VISIBLE);
                View containerView = holder.findView(R.id.zen_mode_frame_container);
                containerView.setOnClickListener(new DiscoveryButtonClickListener(this, data, 3));
                // The active scene's row is not clickable. Any other downloaded scene gets a
                // DownloadClickListener built with 1 on the whole row.
                if (data.getActive()) {
                    holder.root.setClickable(false);
                } else {
                    holder.root.setOnClickListener(new DownloadClickListener(this, data, 1));
                }
            } else {
                playIcon.setVisibility(View.GONE);
            }
        }

        /**
         * While downloading, both the row and the container are made non-clickable, so taps do
         * nothing until the state changes. The ring gets the raw progress value, for example 42.
         */
        public final void bindProgressState(boolean flag, BindingViewHolder holder, SceneItem data) {
            CircularProgressView progressView = (CircularProgressView) holder.findView(R.id.zen_mode_progress_downloading);
            if (flag) {
                progressView.setProgress(data.getDownloadProgress());
                progressView.setVisibility(View.VISIBLE);
                holder.root.setClickable(false);
                holder.findView(R.id.zen_mode_frame_container).setClickable(false);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position: the third row has id 2.
            return position;
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.melody_ui_recycler_item_zen_mode_scene_v2;
        }

        /**
         * Rebuilds every item from scenes on each call, passing each scene through a
         * CaseDispatcher created with this adapter and 10. Because the differ matches by resId and
         * equals, only rows whose items differ are rebound.
         */
        public void updateData() {
            List<SceneItem> newData = scenes.stream()
                    .map(v -> (SceneItem) new CaseDispatcher(this, 10).apply(v))
                    .collect(Collectors.toList());
            // items gets the new list at once, while the differ's list changes only after its
            // background diff reaches the main thread.
            items = newData;
            Logger2.d(TAG, "updateData size=" + newData.size());
            differ.submitList(newData);
        }
    }
}
