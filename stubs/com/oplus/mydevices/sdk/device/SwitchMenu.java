// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** A two-state switch on a card; uri is opened when it is toggled. */
public class SwitchMenu {
    private final String id;
    private final String title;
    private final String description;
    private final int offIcon;
    private final int onIcon;
    private final boolean checked;
    private final String uri;

    public SwitchMenu(String id, String title, String description, int offIcon, int onIcon, boolean checked, String uri) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.offIcon = offIcon;
        this.onIcon = onIcon;
        this.checked = checked;
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getOffIcon() {
        return offIcon;
    }

    public int getOnIcon() {
        return onIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getUri() {
        return uri;
    }
}
