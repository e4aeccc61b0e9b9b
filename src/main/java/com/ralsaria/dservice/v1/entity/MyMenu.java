/*
 * Menu entry holding a display name and an icon given as an integer resource id, both settable.
 */
package com.ralsaria.dservice.v1.entity;

/**
 * 菜单项
 */
public class MyMenu {

    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
