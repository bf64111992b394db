/*
 * Pairs the lottie and image resource of one control-guide step and gives the pair value semantics
 * based only on the resource paths. Two instances built from different resource objects therefore
 * count as equal when their paths match.
 */
package app.model.card;

import com.oplus.melody.model.zipdata.MelodyResourceDO;

import java.util.Objects;

import diagnosis.BeanCopier;

/**
 * The animation of one control-guide step: a lottie file (played on the page) and a still image
 * shown while the lottie loads or when there is none. Paths are relative to the package root.
 */
public class ConnectedState extends BeanCopier {
    private MelodyResourceDO mLottieRes;
    private MelodyResourceDO mImageRes;

    public MelodyResourceDO getLottieRes() {
        return mLottieRes;
    }

    public void setLottieRes(MelodyResourceDO lottieRes) {
        this.mLottieRes = lottieRes;
    }

    public MelodyResourceDO getImageRes() {
        return mImageRes;
    }

    public void setImageRes(MelodyResourceDO imageRes) {
        this.mImageRes = imageRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectedState)) {
            return false;
        }
        ConnectedState other = (ConnectedState) o;
        // Only the paths are compared, so an absent resource and a resource whose path is null are
        // treated the same.
        return Objects.equals(path(mLottieRes), path(other.mLottieRes)) && Objects.equals(path(mImageRes), path(other.mImageRes));
    }

    @Override
    public int hashCode() {
        // Hashes the same two paths that equals compares, so equal states always land in the same
        // hash bucket.
        return Objects.hash(path(mLottieRes), path(mImageRes));
    }

    private static String path(MelodyResourceDO res) {
        return res == null ? null : res.getPath();
    }

    @Override
    public String toString() {
        return "ConnectedState(lottie=" + path(mLottieRes) + ", image=" + path(mImageRes) + ")";
    }
}
