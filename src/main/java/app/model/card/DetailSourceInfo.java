/*
 * Extends the package-root and text data of EarDeviceInfo with one colour's image and animation
 * resources. Each resource is stored and returned by reference: setters keep the caller's object
 * or list, and getters hand that same object back. Nothing is copied or checked, so any field can
 * be null.
 */
package app.model.card;

import com.oplus.melody.model.zipdata.MelodyResourceDO;

import java.util.List;

/**
 * Resource descriptor of a product colour: the still images of the earbuds (left, right, both,
 * box) and the lottie animations of the control pages. Any of them may be absent.
 */
public class DetailSourceInfo extends EarDeviceInfo {
    /**
     * Each image field is a single resource; a null field means that picture is absent and nothing
     * is substituted for it.
     */
    private MelodyResourceDO mLeftImageRes;
    private MelodyResourceDO mRightImageRes;
    private MelodyResourceDO mDetailImageRes;
    private MelodyResourceDO mBoxImageRes;
    /**
     * The three lists are kept exactly as given, so a caller that changes a list after the setter
     * call also changes what the getters return.
     */
    private List<MelodyResourceDO> mLeftLottieRes;
    private List<MelodyResourceDO> mRightLottieRes;
    private List<MelodyResourceDO> mLottieRes;

    public MelodyResourceDO getLeftImageRes() {
        return mLeftImageRes;
    }

    public void setLeftImageRes(MelodyResourceDO leftImageRes) {
        mLeftImageRes = leftImageRes;
    }

    public MelodyResourceDO getRightImageRes() {
        return mRightImageRes;
    }

    public void setRightImageRes(MelodyResourceDO rightImageRes) {
        mRightImageRes = rightImageRes;
    }

    public MelodyResourceDO getDetailImageRes() {
        return mDetailImageRes;
    }

    public void setDetailImageRes(MelodyResourceDO detailImageRes) {
        mDetailImageRes = detailImageRes;
    }

    public MelodyResourceDO getBoxImageRes() {
        return mBoxImageRes;
    }

    public void setBoxImageRes(MelodyResourceDO boxImageRes) {
        mBoxImageRes = boxImageRes;
    }

    /**
     * One animation per control action of the left earbud; MelodyResourceDO.type is the action.
     */
    public List<MelodyResourceDO> getLeftLottieRes() {
        return mLeftLottieRes;
    }

    public void setLeftLottieRes(List<MelodyResourceDO> leftLottieRes) {
        mLeftLottieRes = leftLottieRes;
    }

    public List<MelodyResourceDO> getRightLottieRes() {
        return mRightLottieRes;
    }

    public void setRightLottieRes(List<MelodyResourceDO> rightLottieRes) {
        mRightLottieRes = rightLottieRes;
    }

    /**
     * The animations of a neck-band product, which has a single control page.
     */
    public List<MelodyResourceDO> getLottieRes() {
        return mLottieRes;
    }

    public void setLottieRes(List<MelodyResourceDO> lottieRes) {
        mLottieRes = lottieRes;
    }
}
