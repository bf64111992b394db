/*
 * Snapshot of an earphone record's last known position: latitude, longitude, address text and
 * country name. The values are copied once in the constructor and then read through getters by the
 * find-device page.
 */
package finddevice;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class LocationInfo extends BeanCopier {

    private static final String TAG = "LocationInfoVO";

    private double mLocationLatitude;

    private double mLocationLongitude;

    private String mLocationAddress;

    private String mCountryName;
    
    /**
     * The DTO must be non-null, and later changes to that record do not reach this object.
     */
    public LocationInfo(EarphoneDTO earphoneDTO) {
        this.mLocationLatitude = earphoneDTO.getLocationLatitude();
        this.mLocationLongitude = earphoneDTO.getLocationLongitude();
        this.mLocationAddress = earphoneDTO.getLocationAddress();
        this.mCountryName = earphoneDTO.getCountryName();
    }

    public String getCountryName() {
        return this.mCountryName;
    }

    public double getLatitude() {
        return this.mLocationLatitude;
    }

    public String getLocationAddress() {
        return this.mLocationAddress;
    }

    public double getLongitude() {
        return this.mLocationLongitude;
    }
}
