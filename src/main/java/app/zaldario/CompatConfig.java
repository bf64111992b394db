/*
 * Holds optional override values for a DiagnosisConfig and writes them onto the inherited fields
 * on request. Callers first set any of the four compat fields through the setters, then call
 * compatToContent() to apply them, so the setters alone change nothing in the parent.
 */
package app.zaldario;

import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;

import java.util.List;

/**
 * 兼容字段：compatToContent() 把已赋值的兼容字段复制到父类 DiagnosisConfig 对应的字段中
 */
public final class CompatConfig extends DiagnosisConfig {

    /**
     * Each compat field stays null until it is set, and null means "no override", so the parent's
     * own value is kept.
     */
    private Integer mCompatVersionCode;
    private String mCompatFeedbackSite, mCompatCaseNumSite;
    private List<ProductConfig> mCompatWhiteList;

    /**
     * Copies only the non-null compat values, so with nothing set the parent is left as it was. An
     * empty string or an empty list still counts as set and overwrites the parent value.
     */
    public void compatToContent() {
        if (mCompatVersionCode != null) {
            setVersionCode(mCompatVersionCode);
        }
        if (mCompatFeedbackSite != null) {
            setFeedbackSite(mCompatFeedbackSite);
        }
        if (mCompatCaseNumSite != null) {
            setCaseNumSite(mCompatCaseNumSite);
        }
        if (mCompatWhiteList != null) {
            setWhiteList(mCompatWhiteList);
        }
    }

    public String getCompatCaseNumSite() {
        return mCompatCaseNumSite;
    }

    public String getCompatFeedbackSite() {
        return mCompatFeedbackSite;
    }

    public Integer getCompatVersionCode() {
        return mCompatVersionCode;
    }

    public List<ProductConfig> getCompatWhiteList() {
        return mCompatWhiteList;
    }

    public void setCompatCaseNumSite(String compatCaseNumSite) {
        mCompatCaseNumSite = compatCaseNumSite;
    }

    public void setCompatFeedbackSite(String compatFeedbackSite) {
        mCompatFeedbackSite = compatFeedbackSite;
    }

    public void setCompatVersionCode(Integer compatVersionCode) {
        mCompatVersionCode = compatVersionCode;
    }

    public void setCompatWhiteList(List<ProductConfig> compatWhiteList) {
        mCompatWhiteList = compatWhiteList;
    }
}
