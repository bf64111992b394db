/*
 * Lists the tracked features with the function code each click is reported under.
 */
package feature;

/**
 * Features whose clicks are tracked, with the function code AppTrackHelper.trackFunClick sends.
 */
public enum EqFeature {
    NOISE_REDUCE(4),
    GAME_EQ(40),
    AUTO_SWITCH_LINK_OPEN_MULTI_GUIDE(46),
    FIRMWARE_AUTO_SWITCH_GUIDE(47),
    /** The spatial-audio page's tip that opens the meta-audio app (48: the one code free between 47 and 49). */
    META_AUDIO(48),
    SPATIAL_HIRES_SWITCH_DIALOG(49),
    BACK_CONNECT_CAPSULE(50),
    FEEDBACK(53);

    /**
     * Codes skip numbers and are not the ordinal, e.g. GAME_EQ has ordinal 1 but code 40.
     */
    public final int code;

    EqFeature(int code) {
        this.code = code;
    }

    /**
     * Returns the same value as the public code field.
     */
    public int getCode() {
        return code;
    }
}
