/*
 * Carries one product's detail data: its product id, its colour id and two local file paths, one
 * for the model and one for the picture. It extends BeanCopier.
 */
package app.detail2;

import diagnosis.BeanCopier;

public class DetailSourceDTO extends BeanCopier {
    private static final String TAG = "DetailSourceDTO";
    // 产品ID
    private String mProductId;
    // 颜色id
    private int mColorId;
    private String mModelFilePath;
    private String mPicFilePath;

    public DetailSourceDTO() {
    }

    public int getColorId() {
        return mColorId;
    }

    /**
     * true selects the model file path and false selects the picture file path.
     */
    public String getFilePath(boolean supportModel) {
        return supportModel ? this.mModelFilePath : this.mPicFilePath;
    }

    public String getModelFilePath() {
        return mModelFilePath;
    }

    public String getPicFilePath() {
        return mPicFilePath;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setColorId(int colorId) {
        mColorId = colorId;
    }

    public void setModelFilePath(String str) {
        mModelFilePath = str;
    }

    public void setPicFilePath(String str) {
        mPicFilePath = str;
    }

    public void setProductId(String str) {
        mProductId = str;
    }
}
