/*
 * Holds the display strings of a menu node (key, name, url, icon) and a small string-to-string
 * attribute map. It parcels them as four strings, the attribute count, then each key and value in
 * turn. The four strings start as "", and writeToParcel writes "" for null, so a parceled copy
 * never has null there.
 */
package com.valvavo.android.model.response.mainmenu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MenuMeta implements Parcelable {


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override public MenuMeta createFromParcel(Parcel in) {
			return new MenuMeta(in);
		}

		@Override public MenuMeta[] newArray(int size) {
			return new MenuMeta[size];
		}
	};

	public MenuMeta() {
	}

	/**
	 * The attributes field initializer runs before this body, so the map exists when the pairs are
	 * read. Pairs arrive in whatever order the HashMap iterated when they were written.
	 */
	public MenuMeta(Parcel in) {
		key = in.readString();
		name = in.readString();
		url = in.readString();
		icon = in.readString();
		int attribMapCount = in.readInt();
		for (int index = 0; index < attribMapCount; index++) {
			attributes.put(in.readString(), in.readString());
		}
	}

	public MenuMeta(MenuMeta src) {
		this.key = src.getKey();
		this.name = src.getName();
		this.url = src.getUrl();
		this.icon = src.getIcon();
		// The attribute map is copied from src, so putAttribute on either copy does not affect
		// the other.
		this.attributes = new HashMap<>(src.attributes);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNew() {
		// True only when is_new is present with the value "1". A value of "1" gives true, while
		// "true" or a missing key gives false.
		if (attributes.containsKey("is_new")) return "1".equalsIgnoreCase(attributes.get("is_new"));
		return false;
	}

	/**
	 * Overwrites any value already held under k.
	 */
	public void putAttribute(String k, String v) {
		attributes.put(k, v);
	}

	private HashMap<String, String> attributes = new HashMap<>(2);

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String key="";
	private String name="";
	private String url="";
	private String icon="";

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString((key != null) ? key : "");
		dest.writeString((name != null) ? name : "");
		dest.writeString((url != null) ? url : "");
		dest.writeString((icon != null) ? icon : "");
		dest.writeInt(attributes.size());
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

}
