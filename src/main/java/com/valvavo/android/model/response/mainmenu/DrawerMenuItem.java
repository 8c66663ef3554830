/*
 * Models one node of a drawer menu tree: enabled and expanded flags, a depth, optional Attributes,
 * and child items of the same type. Parceling is recursive. Each node writes its flags as
 * "true"/"false" strings and its depth, then a marker saying whether Attributes follow, then a
 * marker saying whether a typed list of children follows. The Parcel constructor reads the same
 * markers to decide what to read next.
 */
package com.valvavo.android.model.response.mainmenu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DrawerMenuItem implements Parcelable {

	private boolean expanded;
	private boolean enabled;
	private int depth = 1;
	private Attributes attributes;
	private ArrayList<DrawerMenuItem> subItems = new ArrayList<>();
	private ArrayList<DrawerMenuItem> pendingItems = new ArrayList<>();

	public DrawerMenuItem() {
	}

	public DrawerMenuItem(Parcel in) {
		enabled = in.readString().equalsIgnoreCase("true");
		expanded = in.readString().equalsIgnoreCase("true");
		depth = in.readInt();
		// Reading through Attributes.CREATOR consumes exactly the fields Attributes.writeToParcel
		// wrote after the "attrib" marker.
		if (in.readString().equalsIgnoreCase("attrib")) {
			attributes = Attributes.CREATOR.createFromParcel(in);
		}
		// With "no_menu" nothing more is read and subItems keeps its empty initial list.
		if (in.readString().equalsIgnoreCase("menu_list")) {
			subItems = new ArrayList<>();
			in.readTypedList(subItems, DrawerMenuItem.CREATOR);
		}
	}

	public DrawerMenuItem(DrawerMenuItem from) {
		enabled = from.isEnabled();
		expanded = from.isExpanded();
		// getAttributes creates an empty Attributes when none is set, so the copy always has a
		// non-null attributes object.
		attributes = new Attributes(from.getAttributes());
		depth = from.getDepth();
		// Each child is copied through this same constructor, so the whole subtree is deep-copied.
		for (int i = 0; i < from.getSubItems().size(); i++) {
			subItems.add(new DrawerMenuItem(from.getSubItems().get(i)));
		}
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<DrawerMenuItem> CREATOR = new Creator<DrawerMenuItem>() {
		@Override public DrawerMenuItem[] newArray(int size) {
			return new DrawerMenuItem[size];
		}
		@Override public DrawerMenuItem createFromParcel(Parcel in) {
			return new DrawerMenuItem(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(enabled ? "true" : "false");
		out.writeString(expanded ? "true" : "false");
		out.writeInt(depth);
		if (attributes != null) {
			out.writeString("attrib");
			attributes.writeToParcel(out, flags);
		} else {
			out.writeString("no_attrib");
		}
		// An empty child list is written as the "no_menu" marker alone, with no list body.
		if (subItems.size() > 0) {
			out.writeString("menu_list");
			out.writeTypedList(subItems);
		} else {
			out.writeString("no_menu");
		}
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Creates an empty Attributes on first access so callers never receive null.
	 */
	public Attributes getAttributes() {
		if (attributes == null) {
			attributes = new Attributes();
		}
		return attributes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public ArrayList<DrawerMenuItem> getSubItems() {
		return subItems;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
