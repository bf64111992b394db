/*
 * Turns each FFT capture from a Visualizer into a list of frequency and decibel points and hands
 * it to the detect-complete fragment's curve. All work is skipped while the fragment's chartMode
 * is 0. An exception during conversion is logged and does not propagate, and waveform captures are
 * ignored.
 */
package app.briromex;

import android.media.audiofx.Visualizer;

import com.oplus.melody.ui.component.hearingenhance.graph.DataPoint;

import java.util.ArrayList;

import util.Logger2;

public class FftDataCaptureListener implements Visualizer.OnDataCaptureListener {
    public final HearingEnhancementDetectCompleteFragment owner;

    public FftDataCaptureListener(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment) {
        this.owner = hearingEnhancementDetectCompleteFragment;
    }

    @Override // android.media.audiofx.Visualizer.OnDataCaptureListener
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = this.owner;
        if (hearingEnhancementDetectCompleteFragment.chartMode == 0) {
            return;
        }
        try {
            // Example: a 1024-byte capture gives pointCount 513, so the list gets the bin 0 point
            // plus bins 1 to 511.
            int pointCount = (fft.length / 2) + 1;
            ArrayList arrayList = new ArrayList(pointCount);
            // Example: samplingRate 44100000 with capture size 1024 gives 88200000 / 1024 = 86132
            // by integer division, so step is 86.132 per bin.
            int captureSize = (samplingRate * 2) / visualizer.getCaptureSize();
            float step = captureSize / 1000.0f;
            // Bin 0 uses only its first byte; a zero byte gives log10(0), which is negative
            // infinity.
            arrayList.add(new DataPoint(0.0d, Math.log10(Math.abs((int) fft[0])) * 20.0d));
            // Each bin is a (real, imaginary) byte pair; magnitude is converted to dB.
            for (int index = 1; index < pointCount - 1; index++) {
                int offset = index * 2;
                float magnitude = Math.abs((float) Math.hypot(fft[offset], fft[offset + 1]));
                arrayList.add(new DataPoint(index * step, Math.log10(magnitude) * 20.0d));
            }
            HearingEnhancementDetectCompleteFragment.applyCurveData(this.owner, HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY, arrayList, step);
        } catch (Exception e) {
            Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "onFftDataCapture throws Exception: ", e);
        }
    }

    @Override // android.media.audiofx.Visualizer.OnDataCaptureListener
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }
}
