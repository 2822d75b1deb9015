package com.dalmeno.newsapp.custom.popmenu;

/**
 * One row of a DropPopMenu: an icon, an id and a title.
 */
public class MenuItem {

    private int iconRes;
    private int itemId;
    private String title;

    public MenuItem(int iconRes, int itemId, String title) {
        this.iconRes = iconRes;
        this.itemId = itemId;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
