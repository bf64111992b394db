/*
 * Holds one earphone's name, address, product id, colour number and connected flag as plain
 * fields. GuideDeviceMapper fills it from an EarphoneDTO, and the guide pages read it to build
 * link arguments and to pick download resources.
 */
package guide;

import diagnosis.BeanCopier;

public class DeviceInfo2 extends BeanCopier {

    private String mDeviceName;
    private String mAddress;
    private String mProductId;
    /**
     * This is the colour id as the earphone reports it. GuideViewModel.resourceColor treats a
     * negative value as unknown and substitutes the product's default colour.
     */
    private int mProductColor;
    /**
     * This is true only when the source connection state was exactly 2.
     */
    private boolean mConnected;

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public int getProductColor() {
        return mProductColor;
    }

    public void setProductColor(int productColor) {
        mProductColor = productColor;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }


}
