/*
 * A node of the drawer menu tree, holding visibility and active flags, a depth, an optional
 * MenuMeta and child nodes. The Parcel constructor reads exactly what writeToParcel writes: the
 * two flags as "true"/"false" strings, the depth, then a marker string before the optional meta
 * and another before the children. The copy constructor deep-copies meta and every child
 * recursively. data, loginHeader and menuItem are neither parceled nor copied.
 */
package com.valvavo.android.model.response.mainmenu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MenuNode implements Parcelable {
    private String data;
    private boolean loginHeader;
    private String menuItem;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override public MenuNode createFromParcel(Parcel in) {
			return new MenuNode(in);
		}

		@Override public MenuNode[] newArray(int size) {
			return new MenuNode[size];
		}
	};

	public MenuNode() {

	}

	public MenuNode(Parcel source) {
		String booleanVisible = source.readString();
		visible = (booleanVisible.equalsIgnoreCase("true")) ? true : false;
		String booleanActive = source.readString();
		active = (booleanActive.equalsIgnoreCase("true")) ? true : false;
		depth = source.readInt();

		// marker strings tell whether the optional parts follow
		if (source.readString().equalsIgnoreCase("attrib")) {
			// Meta is written inline by meta.writeToParcel without a class name, so it is read
			// with MenuMeta.CREATOR directly rather than through readParcelable. On "no_attrib"
			// meta stays null until getMeta creates one.
			meta = (MenuMeta) MenuMeta.CREATOR.createFromParcel(source);
		}

		// On "no_menu" children keeps its initial empty list.
		if (source.readString().equalsIgnoreCase("menu_list")) {
			children = new ArrayList<>();
			source.readTypedList(children, MenuNode.CREATOR);
		}
	}

	public MenuNode(MenuNode src) {
		this.visible = src.isVisible();
		this.active = src.isActive();
		// Calling getMeta on src creates an empty meta there if src had none, so copying also
		// gives src a meta.
		this.meta = new MenuMeta(src.getMeta());
		this.depth = src.getDepth();
		for (int index = 0; index < src.getChildren().size(); index++) {
			this.children.add(new MenuNode(src.getChildren().get(index)));
		}
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(visible ? "true" : "false");
		dest.writeString(active ? "true" : "false");
		dest.writeInt(depth);
		if (meta != null) {
			dest.writeString("attrib");
			meta.writeToParcel(dest, flags);
		}
		else {
			dest.writeString("no_attrib");
		}
		// An empty child list is written as "no_menu", which reads back as the initial empty list.
		if (children.size() > 0) {
			dest.writeString("menu_list");
			dest.writeTypedList(children);
		}
		else {
			dest.writeString("no_menu");
		}
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isActive() {
		return active;
	}


	public MenuMeta getMeta() {
		// Created lazily, so callers never receive null and can set fields straight away, as
		// Drawer's parsers do.
		if (meta == null) {
			meta = new MenuMeta();
		}
		return meta;
	}


	public ArrayList<MenuNode> getChildren() {
		return children;
	}

	private ArrayList<MenuNode> children = new ArrayList<>();
	private boolean visible;
	private boolean active;
	private MenuMeta meta;
	/**
	 * Depth is 1 unless set. Drawer's parsers use 1 for "pages" and "extra_menu_item" entries and
	 * 4 for the others.
	 */
	private int depth = 1;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	private ArrayList<MenuNode> pending = new ArrayList<>();

	@Override public int describeContents() {
		return 0;
	}

    public String getMenuItem() {
        return menuItem;
    }

    public void setLoginHeader(boolean loginHeader) {
        this.loginHeader = loginHeader;
    }

    public boolean isLoginHeader() {
        return loginHeader;
    }

    public String getData() {
        return data;
    }
}
