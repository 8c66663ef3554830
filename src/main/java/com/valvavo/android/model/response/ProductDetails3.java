/*
 * Holds a product's name, brand, colour, size, material, category, description, URL, SKU, image
 * list and stock flag, and parcels them through writeToParcel and the protected Parcel
 * constructor. The parcel order is name, brand, color, size, material, images, description, sku,
 * category, url and inStock, which differs from the declaration order, and both methods must keep
 * to it.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductDetails3 implements Parcelable{
	private String name;
	private String brand;
	private String color;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	private String size;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	private String category;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private String description;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String url;

	public String getMaterial() {
		return material;
	}

	/**
	 * brand, color and sku have setters but no getters here, yet all three are parcelled.
	 */
	public void setSku(String sku) {
		this.sku = sku;
	}

	private String sku;

	public ArrayList<String> getImages() {
		return images;
	}

	private String material;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setColor(String color) {
		this.color = color;
	}


	/**
	 * false on a new instance until setInStock is called.
	 */
	public boolean isInStock() {
		return inStock;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	private ArrayList<String> images;

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public void setInStock(boolean inStock) {
		this.inStock = inStock;
	}

	private boolean inStock;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.brand);
		dest.writeString(this.color);
		dest.writeString(this.size);
		dest.writeString(this.material);
		// writeStringList writes a negative count for a null list and createStringArrayList
		// returns null for it, so a null images list stays null.
		dest.writeStringList(this.images);
		dest.writeString(this.description);
		dest.writeString(this.sku);
		dest.writeString(this.category);
		dest.writeString(this.url);
		// inStock is written as an int, 1 or 0, and the reader takes only exactly 1 as true.
		dest.writeInt(this.inStock ? 1 : 0);
	}

	public ProductDetails3() {
	}

	protected ProductDetails3(Parcel in) {
		this.name = in.readString();
		this.brand = in.readString();
		this.color = in.readString();
		this.size = in.readString();
		this.material = in.readString();
		this.images = in.createStringArrayList();
		this.description = in.readString();
		this.sku = in.readString();
		this.category = in.readString();
		this.url = in.readString();
		this.inStock = in.readInt() == 1;
	}

	/**
	 * This typed Creator rebuilds an instance through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ProductDetails3> CREATOR = new Parcelable.Creator<ProductDetails3>() {
		@Override
		public ProductDetails3 createFromParcel(Parcel source) {
			return new ProductDetails3(source);
		}

		@Override
		public ProductDetails3[] newArray(int size) {
			return new ProductDetails3[size];
		}
	};
}
