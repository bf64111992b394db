/*
 * Accepts string resource ids for a title and a subtitle, and exposes a tag.
 */
package earphone.control;

public interface TitleTarget {
    Object getTag();

    void setSubtitle(int resId);

    void setTitle(int resId);
}
