/*
 * Runs repeatedly while a detection video plays, to stop it at a given end position. Each run adds
 * one 16 ms frame to the current playback position and compares the sum with endPosition. While
 * the sum is within range, the check is posted again. Past it, playback either pauses or jumps
 * back to seekMillis and keeps checking, depending on playing and the fragment's
 * hasPendingVideoEnd flag. A missing animView raises the uninitialized-field error in every
 * branch.
 */
package app.briromex;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import btsdk.util.BtsdkUtils;
import logging.LogBuilder;
import util.Logger2;

public final class VideoEndRunnable implements Runnable {
    public final GoldHearingDetectFragment owner;
    public final long endPosition;
    public final boolean playing;
    public final long seekMillis;

    public VideoEndRunnable(GoldHearingDetectFragment goldHearingDetectFragment, long endPosition, boolean playing, long seekMillis) {
        this.owner = goldHearingDetectFragment;
        this.endPosition = endPosition;
        this.playing = playing;
        this.seekMillis = seekMillis;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GoldHearingDetectFragment goldHearingDetectFragment = this.owner;
        long endPosition = this.endPosition;
        boolean playing = this.playing;
        long seekMillis = this.seekMillis;
        BtsdkUtils.requireNonNullArg(goldHearingDetectFragment, "this$0");
        MelodyVideoAnimationView melodyVideoAnimationView = goldHearingDetectFragment.animView;
        if (melodyVideoAnimationView != null) {
            int currentPosition = melodyVideoAnimationView.getCurrentPosition();
            Logger2.debug("GoldHearingDetectFragmentV2", "onVideoEndDelayed curMillis = " + currentPosition + ", frameMils = 16 , endPosition = " + endPosition);
            // Keep waiting until the next 16 ms frame would pass the end position.
            if (currentPosition + 16 <= endPosition) {
                goldHearingDetectFragment.postVideoEndDelayed(seekMillis, endPosition, playing);
                return;
            } else if (!playing || !goldHearingDetectFragment.hasPendingVideoEnd) {
                Logger2.debug("GoldHearingDetectFragmentV2", "onVideoEndDelayed pause");
                MelodyVideoAnimationView melodyVideoAnimationView2 = goldHearingDetectFragment.animView;
                if (melodyVideoAnimationView2 != null) {
                    melodyVideoAnimationView2.pausePlayback();
                    return;
                } else {
                    BtsdkUtils.throwUninitialized("mAnimView");
                    // If throwUninitialized returns, throw null raises a NullPointerException, so
                    // this path never falls through.
                    throw null;
                }
            } else {
                StringBuilder builder = LogBuilder.of("onVideoEndDelayed seekTo = ");
                // seekMillis is narrowed to int before seeking.
                int seekPosition = (int) seekMillis;
                LogBuilder.appendAndLog(builder, seekPosition, "GoldHearingDetectFragmentV2");
                MelodyVideoAnimationView melodyVideoAnimationView3 = goldHearingDetectFragment.animView;
                if (melodyVideoAnimationView3 != null) {
                    melodyVideoAnimationView3.seekTo(seekPosition);
                    goldHearingDetectFragment.postVideoEndDelayed(seekMillis, endPosition, playing);
                    return;
                } else {
                    BtsdkUtils.throwUninitialized("mAnimView");
                    throw null;
                }
            }
        } else {
            BtsdkUtils.throwUninitialized("mAnimView");
            throw null;
        }
    }
}
