/*
 * Holds three status ints and answers wear questions by masking the bud bits. The predicates only
 * read the stored fields and never change them.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * Wear state of both buds and the box. Each bud status is a bit set: bit 1 (value 1) in the box,
 * bit 2 (value 2) in the ear. The box status is 4 while its cover is open and 0 when closed.
 */
public class EarStatusDTO extends BeanCopier {
    /**
     * These are bit masks, so a bud that is both in the box and in the ear holds 3 and passes both
     * inEar and inBox.
     */
    public static final int STATUS_IN_BOX = 1;
    public static final int STATUS_IN_EAR = 2;
    /**
     * The box status is compared for equality, not masked, so a value such as 5 reads as closed.
     */
    public static final int BOX_COVER_OPEN = 4;

    private int mLeftStatus;
    private int mRightStatus;
    private int mBoxStatus;

    /**
     * Leaves all three fields at 0: no bud is in the ear or in the box, and the cover reads as
     * closed.
     */
    public EarStatusDTO() {
    }

    public EarStatusDTO(int leftStatus, int rightStatus, int boxStatus) {
        this.mLeftStatus = leftStatus;
        this.mRightStatus = rightStatus;
        this.mBoxStatus = boxStatus;
    }

    private static boolean inEar(int status) {
        return (status & STATUS_IN_EAR) == STATUS_IN_EAR;
    }

    private static boolean inBox(int status) {
        return (status & STATUS_IN_BOX) == STATUS_IN_BOX;
    }

    public boolean bothInEar() {
        return inEar(this.mLeftStatus) && inEar(this.mRightStatus);
    }

    public boolean bothInBox() {
        return inBox(this.mLeftStatus) && inBox(this.mRightStatus);
    }

    /**
     * This is not the negation of bothInEar. With one bud in the ear and one out, both methods
     * return false.
     */
    public boolean bothNotInEar() {
        return !inEar(this.mLeftStatus) && !inEar(this.mRightStatus);
    }

    public boolean leastOneInEar() {
        return inEar(this.mLeftStatus) || inEar(this.mRightStatus);
    }

    public boolean isBoxOpen() {
        return this.mBoxStatus == BOX_COVER_OPEN;
    }

    public int getLeftStatus() {
        return this.mLeftStatus;
    }

    public int getRightStatus() {
        return this.mRightStatus;
    }

    public int getBoxStatus() {
        return this.mBoxStatus;
    }

    public void setLeftStatus(int leftStatus) {
        this.mLeftStatus = leftStatus;
    }

    public void setRightStatus(int rightStatus) {
        this.mRightStatus = rightStatus;
    }

    public void setBoxStatus(int boxStatus) {
        this.mBoxStatus = boxStatus;
    }
}
