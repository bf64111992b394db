/*
 * Tracks one device's RSSI samples, keeping running averages over the last 30 and last 15 readings
 * plus two thresholds used to judge closeness. Each addRssiSampleValue call may first lower the
 * second threshold step by step toward the midpoint of the first and initial second thresholds. It
 * then updates the sample window and both averages. getAverageValue chooses which average to
 * report from where it falls against the thresholds, and shouldToastByShortDistance checks the
 * early samples against the second threshold. Times come from the elapsed-realtime clock, so they
 * keep counting through deep sleep and ignore wall-clock changes.
 */
package ble.rssi;

import android.os.SystemClock;

import diagnosis.BeanCopier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceRssiTracker extends BeanCopier {
    private static final int ABS_LOWEST_RSSI_VALUE = 80;
    private static final int MODIFY_RSSI_VALUE_COUNT_DEFALUT = 1;
    private static final int PROMOTE_SECOND_THRESHOLD_TIME_DEFAULT = 1000;
    private static final int PROMOTE_SECOND_THRESHOLD_TIME_OFFSET_1 = 1;
    private static final int PROMOTE_SECOND_THRESHOLD_TIME_OFFSET_2 = 2;
    public static final double RSSI_AVER_DEFAULT_OFFSET = 0.5d;
    public static final int SAMPLE_NUM = 15;
    private static final double SECOND_RSSI_PROMOTE_OFFSET = 0.5d;
    private static final double SECOND_RSSI_PROMOTE_OFFSET_5_8 = 1.5d;
    private static final double SECOND_RSSI_PROMOTE_OFFSET_8_15 = 1.0d;
    private static final int SECOND_RSSI_PROMOTE_TIMEOUT = 3000;
    private static final int SECOND_TEST_RSSI_NUM = 8;
    private static final int SMOOTH_RSSI_NUM = 30;
    private static final int START_TEST_RSSI_NUM = 5;
    public static final long UPDATE_RSSI_DELAY_TIMEOUT = 3000;
    /**
     * Holds at most 30 samples, oldest first. The copy-on-write list lets readers see a stable
     * snapshot while samples are added.
     */
    private final List<Float> mRssiList = new CopyOnWriteArrayList();
    private String mDeviceAddress;
    private int mFirstThresholdRssi;
    private double mSecondThresholdRssi;
    private double mInitialSecondThresholdRssi;
    private double mAverage15;
    private double mAverage30;
    private boolean mPromoteFlag;
    private boolean mReportApp;
    private boolean mCloseHandleOver;
    private long mSecondThresholdRssiUpdateTime;
    private long mUpdateTime;
    private int mScanCount = 0;
    /**
     * Starts at 1, so the first promotion waits more than 3000 ms and drops the threshold by 2.
     * After any promotion the count is above 1, and later steps wait more than 1000 ms and drop it
     * by 1.
     */
    private int mCount = MODIFY_RSSI_VALUE_COUNT_DEFALUT;

    public DeviceRssiTracker(String deviceAddress, int firstThresholdRssi, double secondThresholdRssi) {
        mDeviceAddress = deviceAddress;
        mReportApp = false;
        mCloseHandleOver = false;
        mPromoteFlag = false;
        mFirstThresholdRssi = firstThresholdRssi;
        mSecondThresholdRssi = secondThresholdRssi;
        mInitialSecondThresholdRssi = secondThresholdRssi;
        mAverage15 = 0;
        mAverage30 = 0;
        long currentTime = currentMillisTime();
        mSecondThresholdRssiUpdateTime = currentTime;
        mUpdateTime = currentTime;
    }

    private long currentMillisTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Lowers the second threshold by offset only while it stays at least offset above the midpoint
     * of the first and initial second thresholds, and above first plus offset. Example: first -60,
     * initial second -50, midpoint -55. A step of 2 gives -52, then steps of 1 give -53, -54 and
     * -55. At -55 the check fails, so the threshold stops at the midpoint.
     */
    private boolean promoteSecondThresholdForTime(double offset) {
        double newSecondRssiV = (((double) mFirstThresholdRssi) + mInitialSecondThresholdRssi) / 2.0d;
        if (mSecondThresholdRssi >= newSecondRssiV + offset && mSecondThresholdRssi > ((double) mFirstThresholdRssi) + offset) {
            mSecondThresholdRssi -= offset;
            mSecondThresholdRssiUpdateTime = currentMillisTime();
            mCount++;
            return true;
        }
        return false;
    }

    private void setUpdateTime(long updateStamp) {
        mUpdateTime = updateStamp;
    }

    public void addRssiSampleValue(float rssi) {
        // Counts calls, capped at 30.
        if (this.mScanCount < 30) {
            ++this.mScanCount;
        } else {
            this.mScanCount = 30;
        }

        this.setUpdateTime(this.currentMillisTime());
        if (this.mCount == 1) {
            // The promotion step already sets the update time, so this reassignment only reads the
            // clock again.
            if (this.currentMillisTime() - this.mSecondThresholdRssiUpdateTime > 3000L && this.promoteSecondThresholdForTime(2.0D)) {
                this.mSecondThresholdRssiUpdateTime = this.currentMillisTime();
            }
        } else if (this.currentMillisTime() - this.mSecondThresholdRssiUpdateTime > 1000L
                && this.promoteSecondThresholdForTime(1.0D)) {
            this.mSecondThresholdRssiUpdateTime = this.currentMillisTime();
        }

        if (this.mRssiList.size() == 0) {
            double value = (double) rssi;
            this.mAverage15 = value;
            this.mAverage30 = value;
            this.mRssiList.add(rssi);
        } else {
            double average30;
            // Incremental mean: with 3 samples averaging -60 and a new -64, the average becomes
            // (-180 - 64) / 4 = -61. Once the window is full, the oldest sample is removed and its
            // value is swapped out of the 30-sample sum.
            if (this.mRssiList.size() < 30) {
                average30 = (this.mAverage30 * this.mRssiList.size() + rssi) / (double) (this.mRssiList.size() + 1);
            } else {
                float removed = this.mRssiList.remove(0);
                average30 = (30.0D * this.mAverage30 + (double) rssi - (double) removed) / 30.0D;
            }

            this.mAverage30 = average30;
            // Size is counted before the add. The element 15 back from the end is the one leaving
            // the last-15 window. Until 15 samples are held, the 15-average mirrors the
            // 30-average.
            if (this.mRssiList.size() >= 15) {
                double sum15 = this.mAverage15 * 15.0D + (double) rssi;
                List<Float> rssiList = this.mRssiList;
                this.mAverage15 = (sum15 - (double) rssiList.get(rssiList.size() - 15)) / 15.0D;
            } else {
                this.mAverage15 = this.mAverage30;
            }

            this.mRssiList.add(rssi);
        }
    }

    public double getAverageValue() {
        double average15 = mAverage15;
        // The cast truncates toward zero. With first -60 the limit is -59, so an average of -59.8
        // becomes -59 and is returned as is.
        if ((int) average15 <= mFirstThresholdRssi + 1) {
            return average15;
        }
        // With fewer than 30 samples, the 15-average is used only when it sits at least 2 below
        // the second threshold. Otherwise the 30-average plus 1 is returned, which moves the value
        // toward a stronger signal.
        if (mRssiList.size() < 30) {
            return this.mAverage15 <= mSecondThresholdRssi - 2.0D ? mAverage15 : mAverage30 + 1.0;
        }
        return mAverage30;
    }

    public boolean getCloseHandleOver() {
        return mCloseHandleOver;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public double getFirstThresholdRssi() {
        return mFirstThresholdRssi;
    }

    public boolean getReportApp() {
        return mReportApp;
    }

    public int getRssiListSize() {
        return mRssiList.size();
    }

    public int getScanCount() {
        return mScanCount;
    }

    public double getSecondThresholdRssi() {
        return mSecondThresholdRssi;
    }

    public void setCloseHandleOver(boolean closeHandleOver) {
        mCloseHandleOver = closeHandleOver;
    }

    public void setReportApp(boolean reportApp) {
        mReportApp = reportApp;
    }

    public boolean shouldToastByShortDistance() {
        double offset;
        // Can only return true while 5 to 14 samples are held; outside that range it returns
        // false.
        if (mRssiList.size() < SAMPLE_NUM && mRssiList.size() >= START_TEST_RSSI_NUM) {
            // The first four samples are skipped. Samples at index 4 to 7 must be at least 1.5
            // below the second threshold, and later ones at least 1.0 below. With second -55,
            // index 4 needs -56.5 or lower. Any sample above its limit returns false.
            for (int i = 4; i < mRssiList.size(); i++) {
                if (i < SECOND_TEST_RSSI_NUM) {
                    offset = 1.5d;
                } else {
                    offset = 1.0d;
                }
                if (((double) mRssiList.get(i).floatValue()) > mSecondThresholdRssi - offset) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
