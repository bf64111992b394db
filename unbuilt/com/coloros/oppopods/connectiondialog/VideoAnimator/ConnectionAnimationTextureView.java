/*
 * Plays a video file on this view's texture surface with a MediaPlayer, and starts only once both
 * a path and a surface exist. setAnimationWithLoop records the path and looping flag and starts
 * playback if the surface is ready. onSurfaceTextureAvailable creates the Surface and starts
 * playback with any path recorded earlier, so the two calls can arrive in either order.
 * startPlayback creates the player on first use, routes its callbacks to the
 * AnimationStateListener, prepares synchronously and starts. For two specific error extras the
 * error listener saves the position, releases the player and reloads the same path, and the next
 * prepare seeks back to that position.
 */
package com.coloros.oppopods.connectiondialog.VideoAnimator;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.coloros.oppopods.i.FileUtils;
import com.coloros.oppopods.i.LogUtils;

import java.io.IOException;

/**
 * TextureView that plays an animation video through a MediaPlayer
 * once its surface is available.
 */
public class ConnectionAnimationTextureView extends TextureView implements TextureView.SurfaceTextureListener , AnimationPlayer{
    /**
     * Last path accepted by setAnimationWithLoop; startPlayback plays it and the error listener
     * reloads it.
     */
    private String mLastVideoPath;
    private boolean mLooping;
    private MediaPlayer mediaPlayer;
    private Surface mSurface;
    /**
     * Set when the surface texture becomes available and cleared by release and
     * onDetachedFromWindow; setAnimationWithLoop starts playback only while it is true.
     */
    private boolean mSurfaceReady;
    private AnimationStateListener mStateListener;
    /**
     * Width divided by height that onMeasure enforces, so a 1000 px tall box allows about 1779 px
     * of width.
     */
    private float mAspectRatio = 1.7794677F;
    private int mDuration;
    /**
     * Position saved by the error listener; zero means no pending seek, and startPlayback clears
     * it after seeking.
     */
    private int mErrorPosition;

    public ConnectionAnimationTextureView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    /**
     * Nothing plays if no path is set or the surface is missing or invalid, but the listeners are
     * still attached in the second case; prepare() blocks the calling thread until the file is
     * ready.
     */
    private void startPlayback() {
        if (TextUtils.isEmpty(mLastVideoPath)) {
            LogUtils.d("AnimationTextureView", "mLastVideoPath is empty, return");
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(-100);
            // 出现这些错误时从出错位置重新播放
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogUtils.e("AnimationTextureView", "setOnErrorListener what:" + what + " extra:" + extra);
                // Only these two extras trigger a reload, and any other error is just logged;
                // returning true in every case marks the error handled, so MediaPlayer does not go
                // on to call the completion listener.
                if (extra == -19 || extra == 100) {
                    if (mediaPlayer != null) {
                        // The position must be read before release() discards the player.
                        mErrorPosition = mediaPlayer.getCurrentPosition();
                    }
                    release();
                    // release() cleared mSurfaceReady, so it is restored from whether a Surface
                    // still exists; without this, setAnimationWithLoop would not restart playback.
                    mSurfaceReady = mSurface != null;
                    setAnimationWithLoop(mLastVideoPath, mLooping);
                }
                return true;
            });
        }
        // These lambdas read mStateListener when they fire, so a listener set after playback
        // starts still gets the events.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (mStateListener != null) {
                mStateListener.onAnimationComplete();
            }
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            if (mStateListener != null) {
                mStateListener.onAnimationPrepared();
            }
        });

        mediaPlayer.setScreenOnWhilePlaying(true);
        // Only the rendering-start info event is reported as handled.
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
        });

        if (mSurface != null && mSurface.isValid()) {
            try {
                // The reset is needed because the player may still hold a source from an earlier
                // call, and setDataSource is only allowed on an idle player.
                mediaPlayer.reset();
                setDataSource(mLastVideoPath);
                mediaPlayer.setSurface(mSurface);
                mediaPlayer.setLooping(mLooping);
                mediaPlayer.prepare();
                // After a recovered error, playback resumes at the closest frame to the saved
                // position; for example, an error at 2300 ms restarts at 2300 ms instead of 0.
                if (mErrorPosition > 0) {
                    LogUtils.d("AnimationTextureView", "setAnimation start mErrorPosition:" + mErrorPosition);
                    seekTo(mErrorPosition, MediaPlayer.SEEK_CLOSEST);
                    mErrorPosition = 0;
                }
                mediaPlayer.start();
                mDuration = mediaPlayer.getDuration();
            } catch (IOException e) {
                LogUtils.e("AnimationTextureView", "setAnimation start play throws IOException: " + e.toString());
            } catch (Exception e) {
                LogUtils.e("AnimationTextureView", "setAnimation start play throws Exception: " + e.toString());
            }
        }
    }

    public ConnectionAnimationTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectionAnimationTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Load video path and set looping mode.
     * @param path Video path.
     * @param looping Looping mode.
     */
    public void setAnimationWithLoop(String path, boolean looping) {
        // A missing file is rejected before any field changes, so the previous path and looping
        // flag stay in effect.
        if (!FileUtils.isFileExist(path)) {
            LogUtils.e("AnimationTextureView", "setAnimation fail ,path = " + path);
            return;
        }
        LogUtils.d("AnimationTextureView", "setAnimation called ,path = " + path);
        mLastVideoPath = path;
        mLooping = looping;
        // Without a ready surface the path is only stored, and onSurfaceTextureAvailable starts
        // playback later.
        if (isSurfaceReady()) {
            startPlayback();
        }
    }

    /**
     * Set default not looping to video.
     * @param path Video path.
     */
    @Override
    public void setAnimation(String path) {
        setAnimationWithLoop(path, false);
    }


    /**
     * True when no path was ever accepted or the stored file no longer exists.
     */
    public boolean isPathMissing() {
        if (TextUtils.isEmpty(mLastVideoPath) || !FileUtils.isFileExist(mLastVideoPath)) {
            return true;
        }
        return false;
    }

    /**
     * Release mediaPlayer.
     */
    public void release() {
        // Frees the player and clears mSurfaceReady but keeps the Surface, which lets the error
        // listener restart on it; with no player the call does nothing.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                mSurfaceReady = false;
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "onDetachedFromWindow throw exception:" + e.toString());
        }
    }

    /**
     * Resume play without reload data source.
     */
    public void resume() {
        // Continues the existing player from where it paused without reloading. It does nothing if
        // no player exists, and any failure is logged and rethrown.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                LogUtils.d("AnimationTextureView", "resume start--------------------------------");
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "resumePlay throws IOException: " + e.toString());
            throw e;
        }
    }

    /**
     * Resume play without reload data source.
     * @param looping Looping mode.
     */
    public void resumeLooping(boolean looping) {
        // Works like resume, but first applies the new looping flag.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(looping);
                mediaPlayer.start();
                LogUtils.d("AnimationTextureView", "resume start loop--------------------------------" + looping);
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "resumePlay throws IOException: " + e.toString());
            throw e;
        }
    }

    /**
     * @return Return current play position.
     */
    public int getCurrentPosition() {
        // Returns 0 when there is no player or the query throws.
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "getCurrentPosition throws exception:" + e.toString());
        }
        return 0;
    }

    /**
     * @return Return duration of the whole video, if failed, return -1.
     */
    public int getDuration() {
        // Also returns -1 when no player exists.
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "getDuration throws exception:" + e.toString());
        }
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only marks the surface as not ready; the player is released in
        // onSurfaceTextureDestroyed.
        mSurfaceReady = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Example with the 1.7794677 ratio: a 1080 x 1080 offer gives 1 < ratio, so height becomes
        // (int)(1080 / 1.7794677) = 606; a 2000 x 500 offer gives 4 > ratio, so width becomes 889.
        // A zero height makes the quotient infinite, and width then becomes 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //通过给定的宽高比获得目前的宽高比
        if ((double) width / (double) height > mAspectRatio) {
            //说明目前给定的宽高比大于实际视频显示的宽高
            width = (int) (height * mAspectRatio);
        } else {
            //说明目前给定的宽高比小于实际视频显示的宽高
            height = (int) (width / mAspectRatio);
        }
        // The original modes are kept, so only the sizes are narrowed before TextureView measures
        // itself.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        //可以在SurfaceTexture可用时初始化MediaPlayer
        mSurface = new Surface(surface);
        mSurfaceReady = true;
        LogUtils.d("AnimationTextureView", "onSurfaceTextureAvailable ----");
        // Playback starts here if a path was already set; otherwise setAnimationWithLoop starts it
        // later.
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The Surface is dropped before release(). Returning true lets the TextureView release the
        // SurfaceTexture itself.
        mSurface = null;
        // SurfaceTexture即将销毁时，停止MediaPlayer的播放并释放资源
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * @param stateListener Set listener to show message.
     */
    public void setOnAnimationStateListener(AnimationStateListener stateListener) {
        mStateListener = stateListener;
    }

    /**
     * Pause play.
     */
    @Override
    public void pause() {
        try {
            // Pauses only while actually playing, so calling it on a stopped or absent player has
            // no effect.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                LogUtils.d("AnimationTextureView", "mediaPlayer pause--------------------------------");
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "mediaPlayer pause throws Exception:" + e.toString());
        }
    }

    /**
     * Seek play with time position and mode
     * @param msec The seek time in milliseconds, relative to the beginning of the media.
     * @param mode The mode to use for seek in {@link MediaPlayer}.
     * seek to the given time position
     */
    public void seekTo(int msec, int mode) {
        try {
            if (mediaPlayer != null) {
                // Ignored while no player exists, and failures are logged rather than thrown.
                mediaPlayer.seekTo(msec, mode);
            }
        } catch (Exception e) {
            LogUtils.e("AnimationTextureView", "mediaPlayer seekTo position:" + msec + ";throws Exception:" + e.toString());
        }
    }

    /**
     * Set dataSource
     * @param path Video path.
     */
    private void setDataSource(String path) {
        try {
            // An I/O failure is logged at debug level and is not passed back to startPlayback.
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            LogUtils.d("AnimationTextureView", e.getMessage(), e);
        }
    }

    public boolean isSurfaceReady() {
        return mSurfaceReady;
    }


}
