package com.evrovo.framework.dialog.bean;

/**
 * One entry of an icon menu dialog: its label and icon.
 */
public class ShareBean {

    private final String name;
    private final int icon;

    public ShareBean(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
