/*
 * Data for one introduction page: title, intro text, animation and a flat list of links.
 * PageViewHolder.bindPage uses the intro as a format string and reads the links in pairs of
 * display text and target, one pair per slot.
 */
package guide;

import app.model.card.ConnectedState;
import diagnosis.BeanCopier;

import java.util.List;

/**
 * 功能介绍页面数据模型
 *
 */
public final class GuidePage extends BeanCopier {

    private String mIntro;
    private ConnectedState mAnimation;
    /**
     * Even positions hold link text and odd positions hold the route or URL that goes with it.
     */
    private List<String> mLinks;
    private String mTitle;

    public ConnectedState getAnimation() {
        return mAnimation;
    }

    public String getIntro() {
        return mIntro;
    }

    public List<String> getLinks() {
        return mLinks;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAnimation(ConnectedState connectedState) {
        mAnimation = connectedState;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public void setLinks(List<String> links) {
        mLinks = links;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
