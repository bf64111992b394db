/*
 * Maps an EarphoneDTO, passed as a plain Object, to one of three results chosen by the type fixed
 * at construction. The three shared instances cover those results. GuideFragment uses DEVICE_INFO
 * with a main-thread LiveData map, so that repository updates for one address become DeviceInfo2
 * values.
 */
package guide;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

/**
 * LiveData转化
 *
 */
public final class GuideDeviceMapper implements androidx.arch.core.util.Function {

    public final static GuideDeviceMapper EAR_CAPABILITY = new GuideDeviceMapper(1);

    public final static GuideDeviceMapper DEVICE_INFO = new GuideDeviceMapper(0);

    public final static GuideDeviceMapper MULTI_CONNECT_STATUS = new GuideDeviceMapper(2);

    public final int type;

    public GuideDeviceMapper(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        // Every branch casts obj to EarphoneDTO, so any other object type throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                EarphoneDTO earphoneDTO = (EarphoneDTO) obj;
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                deviceInfo.setDeviceName(earphoneDTO.getName());
                deviceInfo.setAddress(earphoneDTO.getMacAddress());
                deviceInfo.setProductId(earphoneDTO.getProductId());
                deviceInfo.setProductColor(earphoneDTO.getColorId());
                // Only connection state 2 counts as connected; every other state gives false.
                deviceInfo.setConnected(earphoneDTO.getConnectionState() == 2);
                return deviceInfo;
            case 1:
                return ((EarphoneDTO) obj).getEarCapability();
            // Any type other than 0 or 1 lands here, including 2, which MULTI_CONNECT_STATUS uses.
            default:
                return ((EarphoneDTO) obj).getObveToSwitchStatus();
        }
    }
}
