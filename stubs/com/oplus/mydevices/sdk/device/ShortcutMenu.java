// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** A shortcut button on a card (e.g. a noise-control mode); extra is handed back when it is tapped. */
public class ShortcutMenu {
    private final String index;
    private final String title;
    private final String iconUri;
    private final int iconRes;
    private final int checkedIconRes;
    private final String packageName;
    private final int dataType;
    private final String uri;
    private final String extra;
    private final int checked;

    public ShortcutMenu(String index, String title, String iconUri, int iconRes, int checkedIconRes, String packageName,
            int dataType, String uri, String extra, int checked) {
        this.index = index;
        this.title = title;
        this.iconUri = iconUri;
        this.iconRes = iconRes;
        this.checkedIconRes = checkedIconRes;
        this.packageName = packageName;
        this.dataType = dataType;
        this.uri = uri;
        this.extra = extra;
        this.checked = checked;
    }

    public String getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUri() {
        return iconUri;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getCheckedIconRes() {
        return checkedIconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getDataType() {
        return dataType;
    }

    public String getUri() {
        return uri;
    }

    public String getExtra() {
        return extra;
    }

    public int getChecked() {
        return checked;
    }
}
