/*
 * Keeps one flag in an eager singleton; the private constructor leaves INSTANCE as its only
 * holder.
 */
package com.oplus.melody.diagnosis;

/**
 * State of the earphone self-check (diagnosis) screen. While it is running a detection, the
 * discovery popup and the connected capsule stay away (domestic builds). The diagnosis screen sets
 * the flag when a detection starts and clears it when it ends.
 */
public final class DiagnosisUtils {
    public static final DiagnosisUtils INSTANCE = new DiagnosisUtils();

    /**
     * volatile, so a write on one thread is seen by readers on others without locking.
     */
    private volatile boolean diagnosisUiDetecting;

    private DiagnosisUtils() {
    }

    public boolean isDiagnosisUiDetecting() {
        return diagnosisUiDetecting;
    }

    public void setDiagnosisUiDetecting(boolean detecting) {
        this.diagnosisUiDetecting = detecting;
    }
}
