package com.oplus.melody.btsdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScanElementTest {

    @Test
    public void parcelKeepsTheAdvertisementAndBoxCloseNeedsTheStatusFlag() {
        BleScanElement element = new BleScanElement();
        element.mMacAddress = "AA:BB:CC:DD:EE:FF";
        element.mProductId = 0x0B0102;
        element.mColor = 3;
        element.mState = 2;
        element.mRssi = -60;
        element.mEarbudsStatus = 0x04;
        element.mBatteryStatus = 0x506070;

        // Box-closed bit without the earbuds-status flag says nothing.
        assertFalse(element.isBoxClose());
        element.mIsSupportEarBudsStatus = true;
        assertTrue(element.isBoxClose());

        Parcel parcel = Parcel.obtain();
        element.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BleScanElement copy = BleScanElement.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("AA:BB:CC:DD:EE:FF", copy.mMacAddress);
        assertEquals(0x0B0102, copy.mProductId);
        assertEquals(3, copy.mColor);
        assertEquals(-60, copy.mRssi);
        assertEquals(0x506070, copy.mBatteryStatus);
        assertTrue(copy.isBoxClose());

        copy.mEarbudsStatus = 0x03;
        assertFalse(copy.isBoxClose());
    }
}
