/*
 * The page set delivered to GuideFragment. It holds the ordered page list plus what EarDeviceInfo
 * supplies, including the root path that the adapter passes to each page.
 */
package guide;

import app.model.card.EarDeviceInfo;

import java.util.List;

/**
 * 功能介绍页面数据模型
 *
 */
public final class GuidePageSet extends EarDeviceInfo {

    private List<GuidePage> mPages;

    public List<GuidePage> getPages() {
        return mPages;
    }

    public void setPages(List<GuidePage> pages) {
        mPages = pages;
    }

}
