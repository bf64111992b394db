/*
 * A plain record of one device's tone transfer whose public fields are written and read directly;
 * mAddress starts empty rather than null.
 */
package com.oplus.melody.model.repository.obtatix;

import diagnosis.BeanCopier;

/**
 * Progress of a tone-file transfer to the earphone at mAddress (from the dress state events).
 */
public class ToneStateInfoDTO extends BeanCopier {
    public String mAddress = "";
    public int mUpgradeState;
    public int mUpgradePercent;
    public int mUpgradeFinishStatus;
}
