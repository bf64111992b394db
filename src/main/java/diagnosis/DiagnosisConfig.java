/*
 * Mutable holder for diagnosis configuration: two site strings, a version code, a list of
 * diagnosis items, a list of filter functions and a whitelist of product configs. Each field has a
 * plain getter and setter.
 */
package diagnosis;

import java.util.List;

public class DiagnosisConfig extends BeanCopier {
    private String mCaseNumSite;
    private List<DiagnosisItem> mDiagnosisList;
    private String mFeedbackSite;
    private List<ProductConfig.FilterFunction> mLeAllFilterFunctions;
    private int mVersionCode;
    private List<ProductConfig> mWhiteList;

    public String getCaseNumSite() {
        return this.mCaseNumSite;
    }

    /**
     * Getters return the stored list itself, so a change a caller makes to it is seen by everyone
     * else holding this config. Fields stay null, and the version code stays 0, until set.
     */
    public List<DiagnosisItem> getDiagnosisList() {
        return this.mDiagnosisList;
    }

    public String getFeedbackSite() {
        return this.mFeedbackSite;
    }

    public List<ProductConfig.FilterFunction> getLeAllFilterFunctions() {
        return this.mLeAllFilterFunctions;
    }

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public List<ProductConfig> getWhiteList() {
        return this.mWhiteList;
    }

    public void setCaseNumSite(String caseNumSite) {
        this.mCaseNumSite = caseNumSite;
    }

    public void setDiagnosisList(List<DiagnosisItem> diagnosisList) {
        this.mDiagnosisList = diagnosisList;
    }

    public void setFeedbackSite(String feedbackSite) {
        this.mFeedbackSite = feedbackSite;
    }

    public void setLeAllFilterFunctions(List<ProductConfig.FilterFunction> leAllFilterFunctions) {
        this.mLeAllFilterFunctions = leAllFilterFunctions;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setWhiteList(List<ProductConfig> whiteList) {
        this.mWhiteList = whiteList;
    }
}
