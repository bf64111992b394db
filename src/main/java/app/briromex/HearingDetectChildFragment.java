package app.briromex;

/**
 * A step page shown inside GoldHearingDetectFragment that scrolls its content; when the detection
 * flow returns to it, the host's caller (DeferredActionRunnable) scrolls it back to the top.
 */
public interface HearingDetectChildFragment {
    /** Scrolls the page's content back to the top. */
    void resetScroll();
}
