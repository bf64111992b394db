/*
 * Copies only the video track of the source file into a new file through MediaExtractor and
 * MediaMuxer, dropping every audio track. The track scan records whether any audio exists and
 * keeps the last video track's index, format and rotation. Copying happens only when at least one
 * audio track and a video track exist, so an already silent video, or a file with no video,
 * returns false and no output muxer is made. Samples are copied unchanged with their original
 * flags and timestamps until the extractor has no more data. Extractor and muxer are released in
 * the finally block on every path.
 */
package app.helper;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import util.Logger2;

public class VideoUtils {
    private static final String TAG = "VideoUtils";

    public static boolean convertNoAudioVideo(File file, File file2) {
        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(file.getAbsolutePath());
            boolean z10 = false;
            int trackCount = mediaExtractor.getTrackCount();
            int i10 = -1;
            int i11 = 0;
            MediaFormat mediaFormat = null;
            // With several video tracks, the last one wins. Its rotation replaces an earlier one
            // only if it carries rotation-degrees; otherwise the earlier value stays.
            for (int i12 = 0; i12 < trackCount; i12++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i12);
                String string = trackFormat.getString("mime");
                Logger2.debug(TAG, "convertNoAudioVideo i:" + i12 + " mime:" + string);
                if (string != null) {
                    if (string.startsWith("audio/")) {
                        z10 = true;
                    }
                    if (string.startsWith("video/")) {
                        if (trackFormat.containsKey("rotation-degrees")) {
                            i11 = trackFormat.getInteger("rotation-degrees");
                            Logger2.debug(TAG, "convertNoAudioVideo rotation:" + i11);
                        }
                        i10 = i12;
                        mediaFormat = trackFormat;
                    }
                }
            }
            // Both conditions are needed. For example, a file with one video and no audio track
            // logs at level 6 and returns false.
            if (z10 && mediaFormat != null) {
                mediaMuxer = new MediaMuxer(file2.getAbsolutePath(), 0);
                // The sample buffer is sized from the format's max-input-size, so each call to
                // readSampleData can hold a whole sample.
                int integer = mediaFormat.getInteger("max-input-size");
                mediaExtractor.selectTrack(i10);
                int addTrack = mediaMuxer.addTrack(mediaFormat);
                // The orientation hint must be set before start, so the copied video keeps the
                // source rotation.
                mediaMuxer.setOrientationHint(i11);
                mediaMuxer.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                ByteBuffer allocate = ByteBuffer.allocate(integer);
                while (true) {
                    int readSampleData = mediaExtractor.readSampleData(allocate, 0);
                    // The extractor reports a negative size at the end of the track, which ends
                    // the loop. A zero-size sample also stops the copy.
                    if (readSampleData <= 0) {
                        break;
                    }
                    // readSampleData writes from offset 0 of the buffer, so the offset is always 0
                    // and the size is the returned count.
                    bufferInfo.offset = 0;
                    bufferInfo.size = readSampleData;
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                    mediaMuxer.writeSampleData(addTrack, allocate, bufferInfo);
                    mediaExtractor.advance();
                }
                // Stop runs only on the success path. If an exception is thrown mid-copy, only
                // release runs and the output file may be incomplete.
                mediaMuxer.stop();
                return true;
            } else {
                Logger2.log(6, TAG, "convertNoAudioVideo error existAudio:" + z10 + " videoFormat==null:" + (mediaFormat == null));
                return false;
            }
        } catch (IOException e10) {
            Logger2.log(6, TAG, "convertNoAudioVideo", e10);
            return false;
        } finally {
            Logger2.debug(TAG, "convertNoAudioVideo release");
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
        }
    }
}
