package app.popup;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * The item of popup list.
 * <p>
 * Initialize the parameters to be displayed on the popup menu item.
 */
public class PopupItem {
    public Drawable icon;
    public String title;
    public boolean showCheckBox;
    public boolean checked;
    public boolean enabled;

    /**
     * -1 selects red dot mode 0 in the adapter; 0 and above show the dot.
     */
    public int pointNumber = -1;

    /**
     * The sub items when this item have sub menu.
     */
    public ArrayList<PopupItem> subItems;

    public String pointText;

    /**
     * The button drawable of the checkbox.
     */
    public Drawable checkDrawable;

    public int iconResId;

    /**
     * -1 lets the adapter choose state-list colors; any other value is set as a fixed color. The
     * no-argument constructor leaves this at 0.
     */
    public int textColor;

    public int titleColorRes = -1;

    public ColorStateList titleColorStateList;

    public int order = -1;

    /**
     * Whether show arrow on this menu.
     */
    public boolean expandable;

    public PopupItem() {
    }

    /**
     * Set only icon/title/showCheckBox/checked/pointNumber/enabled for a PopupItem.
     *
     * @param icon        Icon of the item.
     * @param title       Title of the item.
     * @param showCheckBox   Whether the checkbox and other relative info should be shown.
     * @param checked   Whether this item is checked.
     * @param pointNumber Prompt number of item.
     * @param enabled     Is the item enabled.
     */
    public PopupItem(Drawable icon, String title, boolean showCheckBox, boolean checked,
                           int pointNumber, boolean enabled) {
        // No submenu, point text or checkbox drawable; textColor and group order both default to
        // -1.
        this(icon, title, showCheckBox, checked, pointNumber, enabled,
                null, null, null, -1, -1);
    }

    public PopupItem(Drawable icon, String title, boolean showCheckBox,
              boolean checked, int pointNumber, boolean enabled,
              ArrayList<PopupItem> subMenuItems, String pointText,
              Drawable checkboxDrawable, int textColor, int groupId) {
        this.icon = icon;
        this.title = title;
        this.showCheckBox = showCheckBox;
        this.checked = checked;
        this.enabled = enabled;
        this.pointNumber = pointNumber;
        subItems = subMenuItems;
        this.pointText = pointText;
        checkDrawable = checkboxDrawable;
        this.textColor = textColor;
        order = groupId;
    }

    /**
     * expandable shows the arrow even without sub items, while an empty sub item list alone does
     * not count.
     */
    public boolean hasSubItems() {
        return (subItems != null && subItems.size() > 0) || expandable;
    }
}
