/*
 * Holds the data for one guide page: title, animation name, image, intro text, type, and an
 * ordered map from link text to link action, each field annotated with its key name. The getters
 * and setters are plain. getLinkAction and getLinkKeyList read the link map and accept it being
 * null or empty. The two constants are the intended values for mGuideType, but nothing here checks
 * them.
 */
package com.coloros.oppopods.connectiondialog.guide;

import b.f.a.a.c_2;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuidePageInfo implements ConfigInfo {
    public static final int GUIDE_TYPE_ANIMATION = 1;
    public static final int GUIDE_TYPE_STATIC = 2;
    @c_2("title")
    public String mGuideTitle;
    @c_2("guideAnimation")
    public String mGuideAnimationName;
    @c_2("guideImage")
    public String mGuideImage;
    @c_2("intro")
    public String mGuideIntro;
    @c_2("type")
    public int mGuideType;
    /**
     * A LinkedHashMap keeps the links in insertion order, and getLinkKeyList returns them in that
     * order.
     */
    @c_2("guideMap")
    public LinkedHashMap<String, String> mGuideLinkMap;

    public String getGuideAnimationName() {
        return this.mGuideAnimationName;
    }

    public String getGuideImage() {
        return this.mGuideImage;
    }

    public String getGuideIntro() {
        return this.mGuideIntro;
    }

    public LinkedHashMap<String, String> getGuideLinkMap() {
        return this.mGuideLinkMap;
    }

    public String getGuideTitle() {
        return this.mGuideTitle;
    }

    /**
     * 获取链接对应的操作
     * @param title 链接文字
     * @return String
     */
    public String getLinkAction(String title) {
        // Returns null when the map is null or empty, and also when the title is not a key.
        LinkedHashMap<String, String> map = this.mGuideLinkMap;
        return map != null && !map.isEmpty() ? this.mGuideLinkMap.get(title) : null;
    }

    /**
     * 获取链接文字列表
     * @return List<String>
     */
    public List<String> getLinkKeyList() {
        // Always returns a new list, empty when there are no links; for example, entries {Help →
        // x, Settings → y} give [Help, Settings].
        List<String> keyList = new ArrayList<>();
        if (this.mGuideLinkMap != null && !this.mGuideLinkMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = this.mGuideLinkMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                keyList.add(entry.getKey());
            }
        }

        return keyList;
    }

    public void setGuideAnimationName(String guideAnimationName) {
        this.mGuideAnimationName = guideAnimationName;
    }

    public void setGuideImage(String guideImage) {
        this.mGuideImage = guideImage;
    }

    public void setGuideIntro(String guideIntro) {
        this.mGuideIntro = guideIntro;
    }

    public void setGuideLinkMap(LinkedHashMap<String, String> guideLinkMap) {
        this.mGuideLinkMap = guideLinkMap;
    }

    public void setGuideTitle(String guideTitle) {
        this.mGuideTitle = guideTitle;
    }
}
