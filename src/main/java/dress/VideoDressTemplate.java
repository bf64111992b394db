/*
 * Turns a video file into a dress. prepareResources copies the video to the path named by the
 * config's connected-state background and reads the first frame for that background's luminance.
 * When the config names an icon, it also scales the same frame into the icon file. readConfig
 * supplies the config from a raw JSON resource.
 */
package dress;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.coloros.oppopods.R;
import com.oplus.melody.model.zipdata.MelodyResourceDO;

import java.io.File;

import app.model.card.CardInfo;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;

/**
 * A custom dress made from a video (or its sound-free copy): the video becomes the connected
 * state's background, and its first frame the dress icon and the background luminance.
 */
public final class VideoDressTemplate extends DressTemplate {
    private static final String TAG = "TemplateCreateVideo";

    public VideoDressTemplate(String productId, String colorId, File sourceFile, String mimeType, String fileName) {
        super(productId, colorId, sourceFile, mimeType, fileName);
    }

    @Override
    public boolean prepareResources() {
        // Every missing level of the config chain ends in the same null check and a false result.
        DiscoveryStates discoveryStates = getConfig().getDiscoveryStates();
        StateImageRes connectedState = discoveryStates == null ? null : discoveryStates.getConnectedState();
        MelodyResourceDO bgVideoRes = connectedState == null ? null : connectedState.getBgVideoRes();
        if (bgVideoRes == null) {
            Logger2.log(6, TAG, "mBgVideoRes is null");
            return false;
        }
        // The config names the file without extension; "bg" with "video/mp4" becomes "bg.mp4".
        bgVideoRes.setPath(bgVideoRes.getPath() + MimeUtils.getExtension(mimeType));
        // The copy must finish before the frame is read, because the frame comes from the copied
        // file, not from sourceFile.
        File target = new File(getDressDir(), bgVideoRes.getPath());
        if (!FileUtils.copyFile(sourceFile, target)) {
            Logger2.log(6, TAG, "copy mBgVideoRes error return");
            return false;
        }
        Bitmap frame = readFirstFrame(target);
        // Without a frame the luminance keeps whatever value the config held.
        if (frame != null) {
            bgVideoRes.setLuminance(BtsdkUtils.computeAverageLuminance(frame));
        }
        String icon = getConfig().getIcon();
        if (icon != null) {
            // The video has already been copied at this point, so this false result leaves that
            // file in the dress folder.
            if (frame == null) {
                Logger2.log(6, TAG, "iconData is null");
                return false;
            }
            int width = AppContext.context.getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_dress_res_width) / 2;
            int height = AppContext.context.getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_dress_res_height) / 2;
            // The scale keeps the aspect ratio, caps the pixel count at width times height and
            // never enlarges. For example, halved dimens of 300 and 400 with a 1080x1920 frame
            // give sqrt(120000/2073600) ≈ 0.2406, which makes a 259x461 icon.
            double scale = Math.min(1.0, Math.sqrt((double) width * height / ((double) frame.getWidth() * frame.getHeight())));
            Bitmap iconBitmap = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                    Math.max(1, (int) (frame.getHeight() * scale)), true);
            // A failed icon write is only logged, as for image dresses.
            if (!FileUtils.saveBitmap(new File(getDressDir(), icon), iconBitmap)) {
                Logger2.log(6, TAG, "write icon fail");
            }
        }
        return true;
    }

    @Override
    public CardInfo readConfig() {
        // Parses the raw JSON resource into a new CardInfo on every call.
        return JsonUtils.fromJson(FileUtils.readStream(AppContext.context.getResources()
                .openRawResource(R.raw.melody_ui_custom_dress_video_config)), CardInfo.class);
    }

    private static Bitmap readFirstFrame(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A file the retriever cannot open throws a RuntimeException here, which is turned
            // into a null frame.
            retriever.setDataSource(video.getAbsolutePath());
            return retriever.getFrameAtTime(0L);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "readFirstFrame " + video, e);
            return null;
        } finally {
            try {
                // release has its own try, so a failure while freeing the retriever cannot replace
                // the frame or null already being returned.
                retriever.release();
            } catch (Exception e) {
                Logger2.log(5, TAG, "release retriever", e);
            }
        }
    }
}
