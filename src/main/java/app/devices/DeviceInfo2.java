/*
 * Holds one device's descriptive fields as public mutable state; the colour id starts at -1, not
 * zero.
 */
package app.devices;

import diagnosis.BeanCopier;

public class DeviceInfo2 extends BeanCopier {
    public String mBrand;
    public String mCoverImage;
    public int mColorId = -1;
    public String mMacAddress;
    public String mName;
    public String mProductId;
    public long mTime;
    public String mType;
}
