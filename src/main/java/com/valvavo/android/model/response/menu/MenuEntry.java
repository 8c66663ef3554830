package com.valvavo.android.model.response.menu;

import com.valvavo.android.model.response.details.Product2;

/**
 * Menu row built on Product2; enabled starts false and has no setter here.
 */
public class MenuEntry extends Product2 {
    private boolean enabled = false;
    private String iconName;
    private String title;
    private boolean expanded;
    private int position;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }



    /**
     * Returns the value set through setTitle.
     */
    public String getTitle3() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Two entries are equal when their classes match and their ids are equal; a null id throws
     * here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuEntry menuEntry = (MenuEntry) o;

        if (!id.equals(menuEntry.id)) return false;

        return true;
    }


}
