/*
 * Holds one product image address and carries it across Android Parcel boundaries, with CREATOR
 * rebuilding each instance through the parcel constructor.
 */
package com.valvavo.android.model.response.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

/*******************************************
 * Product - detail - presentation - image list item 
 ******************************************/

public class  ImageList implements Parcelable {
    public static final Creator<ImageList> CREATOR = new Creator<ImageList>() {
        @Override
        public ImageList createFromParcel(Parcel reader) {
            return new ImageList(reader);
        }
        @Override
        public ImageList[] newArray(int size) {
            return new ImageList[size];
        }
    };

	/** IMAGE-URL */
	private String imageUrl;

	public ImageList() { }

	/**
	 * Reads back the single string that writeToParcel writes; any field added later must be read
	 * and written in the same order in both methods.
	 */
	protected ImageList(Parcel parcel) {
		this.imageUrl = parcel.readString();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imageUrl);
	}
}
