/*
 * Holds the three values every resource descriptor shares and nothing else. Setters store the
 * given string or map by reference and getters return it unchanged, so the maps stay shared with
 * whoever set them, and no token is substituted here.
 */
package app.model.card;

import java.util.Map;

/**
 * Base of the JSON resource descriptors that come with a downloaded resource package (control,
 * guide, hearing, spatial sets). rootPath is the directory the package was unpacked into; every
 * resource file named by a subclass is resolved against it.
 * <p>
 * Texts of a package (titles, intros, links) may hold {name} tokens: variables gives their
 * values, i18n per language tag ("zh-CN", "zh", "en", "default") the translated ones.
 */
public class EarDeviceInfo {
    private String mRootPath;
    private Map<String, String> mVariables;
    /**
     * The outer map is keyed by language tag; each inner map goes from token name to translated
     * text.
     */
    private Map<String, Map<String, String>> mI18n;

    public String getRootPath() {
        return mRootPath;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public Map<String, String> getVariables() {
        return mVariables;
    }

    public void setVariables(Map<String, String> variables) {
        mVariables = variables;
    }

    public Map<String, Map<String, String>> getI18n() {
        return mI18n;
    }

    public void setI18n(Map<String, Map<String, String>> i18n) {
        mI18n = i18n;
    }
}
