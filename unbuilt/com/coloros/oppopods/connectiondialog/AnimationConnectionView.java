/*
 * Plays one video that holds several segments of a device connection flow, and keeps playback
 * inside the segment that matches a numeric state. setData either takes a supplied config or reads
 * one from a JSON file, giving the video path and the start, end and loop times of each segment.
 * setState then picks a segment and resumes, seeks or reloads the texture view.
 * onPlayPositionChanged takes playback positions and loops, pauses or jumps between segments, or
 * steps through the guide list while reporting progress to GuideDisplayCallback. Player calls are
 * mostly posted to the main handler, so a load queued before a seek runs first.
 */
package com.coloros.oppopods.connectiondialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationConfigInfo;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationInfo;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationPlayer;
import com.coloros.oppopods.connectiondialog.VideoAnimator.ConnectionAnimationTextureView;
import com.coloros.oppopods.connectiondialog.guide.GuideUtils;
import com.coloros.oppopods.util.FileUtils;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.JsonUtils;
import com.coloros.oppopods.util.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;

public class AnimationConnectionView extends FrameLayout {

    private static final String TAG = "VideoConnectionView";
    private static final int DEFAULT_FADE_IN = 200;
    private static final int DEFAULT_FADE_OUT = 500;

    /**
     * Holds 0 to 5 as set by setState. advanceAnimation sets 4, or 6 once the guide list is used
     * up, and state 6 makes onPlayPositionChanged ignore every position.
     */
    private int state;

    private int productId;
    private int color;
    private String productName;

    private int animationDuration;
    /**
     * Last known playback position in ms. Nothing in this class assigns it; segment checks and
     * seeks compare against it.
     */
    int currentPosition;
    /**
     * Copy of currentPosition taken in onPause, used by onResume to restore the frame after a
     * reload, and zeroed on detach.
     */
    private int pausedPosition;

    // start and end times of the guide-press, connecting and pre-guide segments
    private long preConnectedStart;
    private long connectingStart;
    private long guidePressStart;
    private long connectingEnd;
    private long guidePressEnd;

    private String animationPath;
    private Timer progressTimer;
    ConnectionAnimationTextureView textureView;
    private DeviceInfo2 device;
    private AnimationInfo connectedPreGuideInfo;
    private AnimationInfo guidePressInfo;
    private AnimationInfo connectingInfo;
    private AnimationInfo currentAnimation;

    GuideDisplayCallback guideCallback;

    /**
     * Index of the next guide entry that getGuideAnimationInfo hands out; states 3 and 4 reset it
     * to 0.
     */
    private int guideIndex;

    private List<AnimationInfo> animationList;

    // flag for first playback
    private boolean initialPlay = true;

    private AnimationConfigInfo configInfo;

    private ObjectAnimator fadeInAnimator;

    AnimatorSet fadeOutSet;

    /**
     * Path last handed to the player, used to reload the same video when the player has lost its
     * media.
     */
    private String currentFile;
    private Context context;
    /**
     * True between onPause and onResume; while set, reaching the end of a non-looping segment
     * always pauses.
     */
    private boolean paused;
    private boolean dataLoaded;
    TextView titleView;

    public AnimationConnectionView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Returns the entry at guideIndex and then advances the index. It returns null when the list
     * is null, empty or used up. With three entries, successive calls give entries 0, 1 and 2,
     * then null.
     */
    private AnimationInfo getGuideAnimationInfo() {
        int listSize = animationList == null ? 0 : animationList.size();

        if (guideIndex >= listSize || listSize <= 0) {
            return null;
        }
        List<AnimationInfo> tempList = animationList;
        AnimationInfo info = tempList.get(guideIndex);
        guideIndex++;
        return info;
    }

    public void onFinish() {
    }

    /**
     * Reads the config file only when no config was supplied, so a config passed to setData wins.
     * The video path is recorded only if the file exists. A missing segment leaves its times at
     * their earlier values, which start at 0. An exception is logged, and any fields set before
     * the failure stay set.
     */
    private void initData() {
        try {
            String fileName = ImageNameUtils.getProductFolderName(productId);
            String dirPath = GuideUtils.getGuideDirPath(OppoPodsApp.getAppContext(), fileName);
            if (configInfo == null) {
                String configFileName = GuideUtils.getConfigFileName(productId, this.color);
                File configFile = new File(dirPath, configFileName);
                if (FileUtils.isFileExist(configFile)) {
                    String animationJson = FileUtils.readFile(configFile.getAbsolutePath());
                    configInfo = JsonUtils.fromJson(animationJson, AnimationConfigInfo.class);
                }
            }
            if (configInfo != null) {
                File animationFile = GuideUtils.getAnimationFile(dirPath, configInfo.getmAnimationFile());
                if (FileUtils.isFileExist(animationFile)) {
                    animationPath = animationFile.getAbsolutePath();
                }
                guidePressInfo = configInfo.getmGuidePressInfo();
                connectedPreGuideInfo = configInfo.getmConnectedPreGuideInfo();
                connectingInfo = configInfo.getmConnectingInfo();

                if (guidePressInfo != null) {
                    guidePressStart = guidePressInfo.getmStartTime();
                    guidePressEnd = guidePressInfo.getmEndTime();
                }
                if (connectingInfo != null) {
                    connectingStart = connectingInfo.getmStartTime();
                    connectingEnd = connectingInfo.getmEndTime();
                }
                if (connectedPreGuideInfo != null) {
                    preConnectedStart = connectedPreGuideInfo.getmStartTime();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "initData throws Exception: " + e.toString());
        }
    }

    /**
     * Builds the 500 ms fade of video and title together only once and does not start it. Detach
     * nulls the set, so a later call builds a new one.
     */
    final void prepareFadeOut() {
        if (fadeOutSet == null) {
            fadeOutSet = new AnimatorSet();
            ObjectAnimator fadeOutVideo = ObjectAnimator.ofFloat(textureView, "alpha", 1.0f, 0.0f);
            ObjectAnimator fadeOutTitle = ObjectAnimator.ofFloat(titleView, "alpha", 1.0f, 0.0f);

            fadeOutSet.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.0f, 1.0f));
            fadeOutSet.setDuration(DEFAULT_FADE_OUT).playTogether(fadeOutVideo, fadeOutTitle);
            fadeOutSet.addListener(new FadeOutAnimatorListener(this));
        }
    }

    private void pauseTexture() {
        if (textureView != null) {
            textureView.pause();
        }
    }

    /**
     * Posting lets the pause run after any load or seek already queued on the main handler.
     */
    private void pausePlaybackAsync() {
        MainHandler.getHandler().post(this::pauseTexture);
    }

    private void releasePlayer() {
        if (textureView != null) {
            textureView.release();
        }
    }

    /**
     * Queues a seek only when the segment start is nonzero and ahead of the current position. With
     * a start of 3000 and a position of 1200, it seeks to 3000; at a position of 4000 it does
     * nothing. Callers queue loadAnimation first, so the seek runs after the source is set.
     * initialPlay is cleared in every case.
     */
    private void seekToAnimationStart() {
        if (currentAnimation != null) {
            long startTime = currentAnimation.getmStartTime();
            if (startTime != 0 && startTime > currentPosition) {
                int seekPosition = (int) startTime;
                MainHandler.getHandler().post(() -> seekTo(seekPosition));
            }
        }
        initialPlay = false;
    }

    /**
     * A missing path or a duration of -1 means no media is loaded, so the player is released and
     * the current file is loaded again instead of resumed. An exception triggers the same reload,
     * but only if a file is known.
     */
    private void resumePlay() {
        try {
            if (textureView != null) {
                LogUtils.debug(TAG, "mSurfaceView resumePlay duration:" + textureView.getDuration());
                if (textureView.isPathMissing() || textureView.getDuration() == -1) {
                    textureView.release();
                    loadAnimation(currentFile);
                } else {
                    textureView.resume();
                }
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(currentFile)) {
                textureView.release();
                loadAnimation(currentFile);
            }
        }
    }

    /**
     * Only during first playback does a segment start ahead of the position lead to a queued seek
     * alone, with no resume. Every other case resumes.
     */
    private void resumeOrSeek() {
        if (currentAnimation != null) {
            long startTime = currentAnimation.getmStartTime();
            if (startTime != 0 && startTime > currentPosition && initialPlay) {
                int seekPosition = (int) startTime;
                MainHandler.getHandler().post(() -> seekTo(seekPosition));
                return;
            }
        }
        resumePlay();
    }

    /**
     * Stopping first keeps at most one timer alive. The new task runs on the Timer's own thread
     * with no initial delay and a 20 ms period.
     */
    final void startTimer() {
        stopTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new PlayProgressTimerTask(this), 0, 20);
    }

    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * If no file was played yet, it falls back to the configured path. When the player has lost
     * its media (duration -1), it reloads, restores the paused frame while paused, and resumes one
     * second later. Otherwise it seeks to the current position and resumes.
     */
    public void onResume() {
        LogUtils.debug(TAG, "onResume------currentPosition----->" + currentPosition);
        paused = false;
        if (TextUtils.isEmpty(currentFile)) {
            currentFile = animationPath;
        }
        if (textureView != null && textureView.getDuration() == -1 && !TextUtils.isEmpty(currentFile)) {
            textureView.release();
            // Captured now so the posted seek uses the position saved by the last onPause.
            int positionToRestore = this.pausedPosition;
            loadAnimation(currentFile);
            MainHandler.getHandler().post(() -> {
                if (positionToRestore > 0) {
                    seekTo(positionToRestore);
                    pauseTexture();
                }
            });
            // Runs after the load and the restoring seek posted above.
            MainHandler.getHandler().postDelayed(this::resumePlay, 1000);
        } else if (currentPosition >= 0) {
            seekTo(currentPosition);
            resumePlay();
        }
    }

    /**
     * Resets initialPlay and pausedPosition so the next attach starts as a first playback.
     * Listeners are removed before the animators are dropped so their callbacks stop reaching this
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        LogUtils.debug(TAG, "onDetachedFromWindow-----------------------");
        super.onDetachedFromWindow();
        initialPlay = true;
        releasePlayer();
        stopTimer();
        pausedPosition = 0;

        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllListeners();
            fadeInAnimator = null;
        }
        if (fadeOutSet != null) {
            fadeOutSet.removeAllListeners();
            fadeOutSet = null;
        }
    }

    public void setOnGuideDisplayCallback(GuideDisplayCallback callback) {
        this.guideCallback = callback;
    }

    /**
     * The state is stored even without a texture view. A player counts as ready when its surface
     * is ready and its duration is known. A ready player is resumed or seeked; any other is
     * reloaded and then seeked to the segment start.
     */
    public void setState(int state) {
        this.state = state;
        if (textureView == null) {
            return;
        }
        LogUtils.debug(TAG, "setState" + state);
        switch (state) {
            case 0: // pre-connection
                if (configInfo != null) {
                    currentAnimation = configInfo.getmPreConnectionInfo();
                }
                // For pre-connection, a ready player is left untouched; only a missing surface or
                // missing media causes a reload.
                if (!textureView.isSurfaceReady() || textureView.getDuration() == -1) {
                    loadAnimation(animationPath);
                    seekToAnimationStart();
                }
                initialPlay = false;
                break;
            case 1: // guide press
                if (configInfo != null) {
                    currentAnimation = configInfo.getmGuidePressInfo();
                }
                if (textureView.isSurfaceReady() && textureView.getDuration() != -1) {
                    resumeOrSeek();
                } else {
                    loadAnimation(animationPath);
                    seekToAnimationStart();
                }
                break;
            case 2: // connecting
                if (configInfo != null) {
                    currentAnimation = configInfo.getmConnectingInfo();
                }
                if (textureView.isSurfaceReady() && textureView.getDuration() != -1) {
                    resumeOrSeek();
                } else {
                    loadAnimation(animationPath);
                    seekToAnimationStart();
                }
                break;
            case 3: // connected, before the guide
                if (configInfo != null) {
                    currentAnimation = configInfo.getmConnectedPreGuideInfo();
                }
                guideIndex = 0;
                if (textureView.isSurfaceReady() && textureView.getDuration() != -1) {
                    // After first playback, the check waits 20 ms. If the position is still before
                    // the connecting segment, playback goes on; otherwise it pauses and resumes
                    // after 2 s.
                    if (initialPlay) {
                        resumeOrSeek();
                    } else {
                        MainHandler.getHandler().postDelayed(() -> {
                            LogUtils.debug(TAG, "mCurrentPosition:" + currentPosition + ";mGuideConnectingPositionStart:" + connectingStart);
                            if (currentPosition < connectingStart) {
                                resumeOrSeek();
                            } else {
                                pausePlaybackAsync();
                                resumeAfterDelay(2000);
                            }
                        }, 20);
                    }
                } else {
                    // Saved before seekToAnimationStart clears initialPlay, which the check below
                    // needs.
                    boolean isInitialPlay = initialPlay;
                    loadAnimation(animationPath);
                    seekToAnimationStart();
                    if (!isInitialPlay) {
                        pausePlaybackAsync();
                        resumeAfterDelay(2000);
                    }
                }
                break;
            case 4: // guide
                if (configInfo != null) {
                    currentAnimation = configInfo.getmConnectedPreGuideInfo();
                }
                guideIndex = 0;
                if (textureView.isSurfaceReady() && textureView.getDuration() != -1) {
                    if (initialPlay) {
                        resumeOrSeek();
                    } else {
                        MainHandler.getHandler().postDelayed(() -> {
                            LogUtils.debug(TAG, "mCurrentPosition:" + currentPosition + ";mGuideConnectingPositionStart:" + connectingStart);
                            if (currentPosition < connectingStart) {
                                resumeOrSeek();
                            } else {
                                pausePlaybackAsync();
                                resumeAfterDelay(2000);
                            }
                        }, 20);
                    }
                } else {
                    boolean isInitialPlay = initialPlay;
                    loadAnimation(animationPath);
                    seekToAnimationStart();
                    if (!isInitialPlay) {
                        pausePlaybackAsync();
                        resumeAfterDelay(2000);
                    }
                }
                break;
            // Only switches the segment and does not touch the player.
            case 5:
                if (configInfo != null) {
                    currentAnimation = configInfo.getmPreConnectionInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once in state 6 or with no current segment. Jumps between segments take priority
     * over the end-of-segment handling, because each jump returns. Example: a looping segment from
     * 1000 to 4000 with loop points 2000 to 3500 seeks back to 2000 once the position reaches
     * 3500.
     */
    final void onPlayPositionChanged(int position) {
        // state 6: all guide animations have been shown
        if (state == 6) {
            return;
        }
        if (currentAnimation != null) {
            int startTimeValue = (int) currentAnimation.getmStartTime();
            int endTimeValue = (int) currentAnimation.getmEndTime();
            int loopStart = (int) currentAnimation.getmLoopStartTime();
            int loopEnd = (int) currentAnimation.getmLoopEndTime();
            boolean isLooping = currentAnimation.ismLoop();
            boolean shouldContinuePlay = currentAnimation.ismContinuePlay();

            // while connecting, jump from the guide-press segment to the connecting segment
            if (state == 2) {
                // Only a position strictly inside the guide-press window triggers the jump, and
                // only when a connecting start is set.
                if (position > guidePressStart && position < guidePressEnd) {
                    if (connectingStart > 0) {
                        seekTo((int) connectingStart);
                        return;
                    }
                }
            }
            if (state == 4 || state == 3) {
                // Together these checks cover the span from the earlier start to the later end.
                // With guide-press at 1000 to 2000 and connecting at 3000 to 5000, a position of
                // 2500 passes both checks and seeks to the pre-guide start. A pre-guide start of 0
                // disables the jump.
                boolean code = position > guidePressStart;
                if (code || position > connectingStart) {
                    if (position < guidePressEnd || position < connectingEnd) {
                        if (preConnectedStart > 0) {
                            seekTo((int) preConnectedStart);
                            return;
                        }
                    }
                }
            }

            // Equal start and end times mean a single-frame segment, so playback is paused at
            // once.
            if (startTimeValue != endTimeValue) {
                int animationEnd = endTimeValue;
                // A positive loop end replaces the segment end as the point that triggers looping
                // or advancing.
                if (loopEnd > 0) {
                    animationEnd = loopEnd;
                }
                if (position >= animationEnd) {
                    if (isLooping) {
                        int seekPosition = loopStart > 0 ? loopStart : startTimeValue;
                        seekTo(seekPosition);
                    } else {
                        // A continue-play segment keeps running into the next guide entry unless
                        // the view is paused.
                        if (!shouldContinuePlay || paused) {
                            pauseTexture();
                        }
                        advanceAnimation(shouldContinuePlay);
                    }
                }
            } else {
                pauseTexture();
            }
        }
    }

    /**
     * From state 3 it moves on only when nextGuide is true; it then switches to state 4 and loads
     * the guide list. In state 4 it steps with the list already loaded. Progress is reported
     * before the index advances. With two entries, the calls report (0,2), then (1,2), then (2,2);
     * the third call finds no entry and sets state 6.
     */
    private void advanceAnimation(boolean nextGuide) {
        int currentState = state;

        if (currentState == 3) {
            if (nextGuide) {
                state = 4;
                int tempListSize = 0;
                if (configInfo != null) {
                    animationList = configInfo.getmAnimationList();
                }
                if (animationList != null) {
                    tempListSize = animationList.size();
                }
                if (guideCallback != null) {
                    guideCallback.onGuideProgress(guideIndex, tempListSize);
                }
                AnimationInfo nextInfo = getGuideAnimationInfo();
                if (nextInfo != null) {
                    currentAnimation = nextInfo;
                } else {
                    state = 6;
                }
            }
        } else if (currentState == 4) {
            int tempListSize = 0;
            if (animationList != null) {
                tempListSize = animationList.size();
            }
            if (guideCallback != null) {
                guideCallback.onGuideProgress(guideIndex, tempListSize);
            }
            AnimationInfo nextInfo = getGuideAnimationInfo();
            if (nextInfo != null) {
                currentAnimation = nextInfo;
            } else {
                state = 6;
            }
        }
    }

    public void onPause() {
        paused = true;
        pausedPosition = currentPosition;
        pauseTexture();
        LogUtils.debug(TAG, "onPause------currentPosition----->" + currentPosition);
    }

    /**
     * Inflates the layout into this view, listens for player state, and fades the video in from
     * fully transparent. The constructor calls this while initialPlay is still true, so the fade
     * starts with no delay.
     */
    private void initViews(Context context) {
        LogUtils.debug(TAG, "initParams" + currentPosition);
        this.context = context;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this view as parent and attaches the result to it.
        View view = inflater.inflate(2131493100, this, true);
        textureView = view.findViewById(R.id.surface_view);
        textureView.setOnAnimationStateListener(new ConnectionAnimationStateListener(this));
        if (fadeInAnimator == null) {
            textureView.setAlpha(0f);
            fadeInAnimator = ObjectAnimator.ofFloat(textureView, "alpha", 0f, 1f);
            fadeInAnimator.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            fadeInAnimator.setDuration(DEFAULT_FADE_IN);
            fadeInAnimator.addListener(new FadeInAnimatorListener(this));
        }
        prepareFadeOut();
        int delay = initialPlay ? 0 : DEFAULT_FADE_IN;
        textureView.postDelayed(() -> {
            if (fadeInAnimator != null) {
                fadeInAnimator.start();
            }
        }, delay);
    }

    /**
     * The queued resumeOrSeek seeks again if first playback is still flagged; otherwise it
     * resumes.
     */
    private void resumeAfterDelay(int delay) {
        MainHandler.getHandler().postDelayed(() -> resumeOrSeek(), delay);
    }

    /**
     * Posted so the source is set on the main handler, ahead of any seek queued after it.
     */
    private void loadAnimation(String filePath) {
        MainHandler.getHandler().post(() -> setAnimationSource(textureView, filePath));
    }

    /**
     * Caches the player duration the first time a positive duration is not yet known. Negative
     * positions clamp to 0. SEEK_CLOSEST asks the player for the exact frame rather than the
     * nearest key frame.
     */
    private void seekTo(int position) {
        LogUtils.debug(TAG, "seekTo position is --->" + position
                + ";mAnimationDuration----->" + animationDuration + ";currentPosition---->" + currentPosition);
        if (animationDuration <= 0) {
            if (textureView != null) {
                animationDuration = textureView.getDuration();
            }
        }
        if (position < 0) {
            position = 0;
        }
        if (textureView != null) {
            LogUtils.debug(TAG, "seek to time--->" + position);
            textureView.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        }
    }

    /**
     * A null config keeps any earlier one. Because initData reads the file only when no config
     * exists, a supplied config is never replaced by the file.
     */
    public void setData(int productId, int color, DeviceInfo2 deviceInfo,
                        TextView textView, AnimationConfigInfo configInfo) {
        this.productId = productId;
        this.color = color;
        this.device = deviceInfo;
        this.titleView = textView;
        if (configInfo != null) {
            this.configInfo = configInfo;
        }
        if (deviceInfo != null) {
            this.productName = deviceInfo.getProductName();
        }
        initData();
        dataLoaded = true;
    }

    public boolean isInitialPlay() {
        return initialPlay;
    }

    /**
     * A null path falls back to the configured video path. An empty path or a null player changes
     * nothing, and currentFile keeps its old value.
     */
    public void setAnimationSource(AnimationPlayer player, String filePath) {
        if (filePath == null) {
            filePath = animationPath;
        }
        if (player == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        currentFile = filePath;
        player.setAnimation(filePath);
    }

    /**
     * onGuideProgress receives the index of the guide entry about to start and the total entry
     * count.
     */
    public interface GuideDisplayCallback {
        void onGuideProgress(int current, int total);

        void onGuideFinished();
    }
}
