/*
 * Copies five values out of the DTO once, in the constructor, so later changes to the DTO don't
 * reach a snapshot. equals and hashCode cover exactly those five ints, so two snapshots of an
 * unchanged earphone compare equal and a distinct-until-changed LiveData skips the second. A
 * change in any one field, for example the recovery time, makes them differ. The class is final,
 * so the instanceof test in equals cannot be bent by a subclass and stays symmetric. A null DTO
 * fails at construction with a NullPointerException.
 */
package notice;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Reminder/notice switches of an earphone with its connection state. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class NoticeStateVO {
    private final int mConnectionState;
    private final int mSafeRemindStatus;
    private final int mSpineExerciseRemindStatus;
    private final int mBrivoLioStatus;
    private final int mBrivoLioRecoveryTime;

    public NoticeStateVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mSafeRemindStatus = earphoneDTO.getSafeRemindStatus();
        this.mSpineExerciseRemindStatus = earphoneDTO.getSpineExerciseRemindStatus();
        this.mBrivoLioStatus = earphoneDTO.getBrivoLioStatus();
        this.mBrivoLioRecoveryTime = earphoneDTO.getBrivoLioRecoveryTime();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getSafeRemindStatus() {
        return mSafeRemindStatus;
    }

    public int getSpineExerciseRemindStatus() {
        return mSpineExerciseRemindStatus;
    }

    public int getBrivoLioStatus() {
        return mBrivoLioStatus;
    }

    public int getBrivoLioRecoveryTime() {
        return mBrivoLioRecoveryTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NoticeStateVO)) {
            return false;
        }
        NoticeStateVO that = (NoticeStateVO) other;
        return mConnectionState == that.mConnectionState && mSafeRemindStatus == that.mSafeRemindStatus && mSpineExerciseRemindStatus == that.mSpineExerciseRemindStatus && mBrivoLioStatus == that.mBrivoLioStatus && mBrivoLioRecoveryTime == that.mBrivoLioRecoveryTime;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal snapshots always hash alike; the values
        // are boxed on each call.
        return Objects.hash(mConnectionState, mSafeRemindStatus, mSpineExerciseRemindStatus, mBrivoLioStatus, mBrivoLioRecoveryTime);
    }
}
