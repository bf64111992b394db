/*
 * Maps an earphone record to one of three states by first checking whether either link is
 * connected, then, for an SPP connection only, checking whether capabilities are known and init
 * commands have finished.
 */
package com.oplus.melody.model.repository.earphone;

/** Reduces an {@link EarphoneDTO} to one overall earphone state for the detail pages. */
public final class EarphoneStateHelper {
    /** Not connected (neither the SPP link nor the headset profile is up). */
    public static final int STATE_DISCONNECTED = 0;
    /** Connected, but capabilities or the init commands are still pending. */
    public static final int STATE_CONNECTING = 1;
    /** Connected with capabilities known and init commands completed. */
    public static final int STATE_READY = 2;

    /**
     * The connection-state value that both connection getters are compared against.
     */
    private static final int CONNECTED = 2;

    private EarphoneStateHelper() {
    }

    /** The overall state of the earphone, one of the STATE_ constants; a null earphone is disconnected. */
    public static Integer resolve(EarphoneDTO earphoneDTO) {
        if (earphoneDTO == null) {
            return STATE_DISCONNECTED;
        }
        boolean connected = earphoneDTO.getConnectionState() == CONNECTED || earphoneDTO.getHeadsetConnectionState() == CONNECTED;
        if (!connected) {
            return STATE_DISCONNECTED;
        }
        // A headset-only connection skips this check: SPP state 0 with headset state 2 yields
        // STATE_READY, while SPP state 2 with capabilities not ready yields STATE_CONNECTING.
        if (earphoneDTO.getConnectionState() == CONNECTED && (!earphoneDTO.isCapabilityReady() || !earphoneDTO.isInitCmdCompleted())) {
            return STATE_CONNECTING;
        }
        return STATE_READY;
    }
}
