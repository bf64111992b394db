/*
 * Provides two callbacks, chosen by constructor. The activity variant is applied to a Uri. If the
 * given segment differs from the current one, it works out the start and end positions in the
 * shared video and then plays, seeks to, or ends that segment. It then applies an optional
 * background color and passes the Uri through. The repository variant fetches a token with three
 * strings, maps the result with DeviceQueryFunction, and hands it to CaseDispatcher on the default
 * async executor. Failures become FallbackFunctions.ON_ERROR's value.
 */
package com.oplus.melody.component.discovery;

import android.graphics.Color;
import android.net.Uri;

import com.oplus.melody.model.net.DeviceQueryFunction;
import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import app.event.CaseDispatcher;
import fallback.FallbackFunctions;
import app.model.card.StateImageRes;
import util.Logger2;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public final class DiscoveryDialogFunction implements Function {
    public final int kind;
    public final Object target;
    /**
     * Holds the DiscoveryConfig for kind 0 and the second fetchToken argument for kind 1.
     */
    public final Object dataItem;
    /**
     * Holds the segment for kind 0 and the third fetchToken argument for kind 1.
     */
    public final Object state;
    /**
     * Holds an optional color string for kind 0, but the first fetchToken argument for kind 1.
     */
    public final String color;

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                DiscoveryDialogActivity easyFastPresenter = (DiscoveryDialogActivity) this.target;
                DiscoveryConfig attireZipConfig = (DiscoveryConfig) this.dataItem;
                StateImageRes currentSegment = (StateImageRes) this.state;
                String str = this.color;
                Uri uri = (Uri) obj;
                StateImageRes preSegment = easyFastPresenter.currentSegment;
                // The new segment is stored before the comparison, so a repeat call with the same
                // segment only reapplies the background color.
                easyFastPresenter.currentSegment = currentSegment;
                if (currentSegment != preSegment) {
                    MelodyVideoAnimationView melodyVideoAnimationView = easyFastPresenter.videoView;
                    int curPosition = melodyVideoAnimationView.getCurrentPosition();
                    Integer num = currentSegment.getContinueTime();
                    Integer num2 = currentSegment.getStartTime();
                    Integer num3 = currentSegment.getEndTime();
                    Integer num4 = currentSegment.getAnimation();
                    Logger2.debug("DiscoveryDialogActivity", "onVideoStart cur=" + curPosition + " start=" + num2 + " end=" + num3 + " animation:" + num4);
                    // When the position is at or past continueTime but still before the start,
                    // playback resumes from the current position instead of jumping back. For
                    // example, continue 1000, start 2000 and position 1500 give a start of 1500.
                    if (num != null && curPosition >= num &&  curPosition < num2) {
                        num2 =  curPosition;
                    }
                    // Start and end must be non-null here. An empty or inverted range skips
                    // playback and is handled below as a single end position.
                    if (num2 < num3) {
                        Integer num5 = currentSegment.getLoopTime();
                        Integer sameLoopTime = currentSegment.getSameLoopTime();
                        // The previous presenter is looked up by the activity's currentState, and
                        // its segment is used for loop matching.
                        DiscoveryDialogActivity.DiscoveryItemPresenter prevPresenter = easyFastPresenter.statePresenters.get(easyFastPresenter.currentState);
                        StateImageRes prevSegment = null;
                        if (prevPresenter != null) {
                             prevSegment = prevPresenter.getSegment(attireZipConfig);
                        } else {
                            Logger2.log(5, "DiscoveryDialogActivity", "onVideoStart prevState " + easyFastPresenter.currentState + " NOT_FOUND");
                        }
                        // A frame skip is requested unless continueTime exists and is no later
                        // than the previous segment's end.
                        boolean isSkipFrame = num == null || prevSegment == null || num > prevSegment.getEndTime();
                        if (num5 != null) {
                            // i is the length of the loop, from loopTime to the end; for example,
                            // end 5000 and loop 3000 give 2000.
                            int i = (num3 -  num5);
                            // Outside the window [sameLoopTime, sameLoopTime + i], playback starts
                            // at the start time if the position is still before the end, else at
                            // loopTime. For example, end 5000, loop 3000 and position 6000 restart
                            // at 3000.
                            if (sameLoopTime == null || curPosition < sameLoopTime || curPosition > sameLoopTime +  i) {
                                num2 =  (curPosition <  num3 ? num2 : num5);
                                prevSegment = currentSegment;
                            } else {
                                int segmentEndTime = Optional.ofNullable(prevSegment).filter(DiscoveryItemFilter.NON_NULL_FILTER).map(segment -> ((StateImageRes) segment).getSameLoopTime()).filter(sameLoopTime::equals).isPresent() ? 1 : 0;
                                if (segmentEndTime != 0 && prevSegment != null) {
                                    // The previous segment shares this sameLoopTime, so its own
                                    // range keeps playing and becomes the current segment.
                                    easyFastPresenter.currentSegment = prevSegment;
                                    num2 =  prevSegment.getStartTime();
                                    num3 =  prevSegment.getEndTime();
                                } else {
                                    // Keeps the same phase inside the loop. For example, loop
                                    // 3000, sameLoop 1000 and position 1500 give a start of 3500.
                                    // No frame is skipped because the jump lines up with the loop.
                                    num2 =  ((num5 +  curPosition) -  sameLoopTime);
                                    prevSegment = currentSegment;
                                }
                                isSkipFrame = false;
                            }
                        } else {
                            prevSegment = currentSegment;
                        }
                        // A 16-unit tolerance on either side counts the position as inside the
                        // range, so playback continues without a seek. For example, start 2000 and
                        // end 5000 play directly at 1990.
                        if ( curPosition + 16 >=  num2 &&  curPosition - 16 <=  num3) {
                            if (!melodyVideoAnimationView.isPlaying()) {
                                melodyVideoAnimationView.startPlayback();
                            }
                            easyFastPresenter.playSegment(attireZipConfig, prevSegment, num3);
                        } else {
                            // Otherwise it seeks to the start; the flag is 1 only when a skip is
                            // requested and the animation is null or has bit 2 set.
                            // VideoAnimationCallback continues the segment once the seek
                            // completes.
                            easyFastPresenter.seekVideo(num2, isSkipFrame && (num4 == null || (num4 & 2) > 0) ? 1 : 0).whenComplete(new VideoAnimationCallback(easyFastPresenter, melodyVideoAnimationView, attireZipConfig, prevSegment, num3));
                        }
                    } else if (Math.abs(num3 -  curPosition) > 16) {
                        // The end position is recorded as pending and the video is paused before
                        // seeking there, and SeekCompleteCallback finishes the segment afterwards.
                        easyFastPresenter.pendingSeekPosition = num3;
                        easyFastPresenter.videoView.pausePlayback();
                        easyFastPresenter.seekVideo(num3, 1).whenComplete(new SeekCompleteCallback(easyFastPresenter, attireZipConfig, currentSegment, 0));
                    } else {
                        // Already within 16 of the end, so the segment ends at once without a
                        // seek.
                        easyFastPresenter.onSegmentEnd(attireZipConfig, currentSegment);
                    }
                }
                if (str != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    easyFastPresenter.backgroundView.setBackgroundColor(Color.parseColor(str));
                }
                return uri;
            default:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
                String str2 = this.color;
                String str3 = (String) this.dataItem;
                String str4 = (String) this.state;
                Objects.requireNonNull(zenModeRepository2);
                NetApiService instance = NetApiService.getInstance();
                return instance.fetchToken(str2, str3, str4).thenApply(new DeviceQueryFunction(instance, 1)).thenApplyAsync(new CaseDispatcher(zenModeRepository2, 8)).exceptionally(FallbackFunctions.ON_ERROR);
        }
    }

    public DiscoveryDialogFunction(DiscoveryDialogActivity easyFastPresenter, DiscoveryConfig attireZipConfig, StateImageRes cardSegment, String color) {
        this.kind = 0;
        this.target = easyFastPresenter;
        this.dataItem = attireZipConfig;
        this.state = cardSegment;
        this.color = color;
    }

    public DiscoveryDialogFunction(ZenModeRepository2 zenModeRepository2, String color, String dataItem, String state) {
        this.kind = 1;
        this.target = zenModeRepository2;
        this.color = color;
        this.dataItem = dataItem;
        this.state = state;
    }

}
