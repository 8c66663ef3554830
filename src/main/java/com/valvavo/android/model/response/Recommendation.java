/*
 * Models one recommended product with string-typed prices and an image path. It can be passed
 * between screens as a Parcelable or turned into a Bundle keyed by AppConstants product keys. A
 * new instance starts with AppConstants.DEFAULT_RECOMMENDATION_TYPE as its type. writeToParcel
 * turns every null string into an empty string, so after a round trip through a Parcel a field
 * that held null reads back as "".
 */
package com.valvavo.android.model.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.utils.AppUtils;

public class Recommendation implements Parcelable {

  private String id;
  private String brand;
  private String name;
  private String price;
  private String discountPrice;
  private String currency;
  private String imagePath;
  private String imageAlt;

  private int type;

  public Recommendation() {
    type = AppConstants.DEFAULT_RECOMMENDATION_TYPE;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  /**
   * Drops any fractional part and always appends ".00": "1299" gives "1299.00" and "1299.50" also
   * gives "1299.00". price must be set, since contains is called on it directly.
   */
  public String getFormattedPrice() {
    if(!price.contains(".")){
        return price+".00";
    }
    return price.substring(0, price.indexOf("."))+".00";
  }
  public String getDiscountPrice() {
    return discountPrice;
  }

  public void setDiscountPrice(String discountPrice) {
    this.discountPrice = discountPrice;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads the nine values in exactly the order writeToParcel writes them; type comes last as an
   * int.
   */
  public Recommendation(Parcel p) {
    id = p.readString();
    brand = p.readString();
    name = p.readString();
    price = p.readString();
    discountPrice = p.readString();
    currency = p.readString();
    imagePath = p.readString();
    imageAlt = p.readString();
    type = p.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id == null ? "" : id);
    dest.writeString(brand == null ? "" : brand);
    dest.writeString(name == null ? "" : name);
    dest.writeString(price == null ? "" : price);
    dest.writeString(discountPrice == null ? "" : discountPrice);
    dest.writeString(currency == null ? "" : currency);
    dest.writeString(imagePath == null ? "" : imagePath);
    dest.writeString(imageAlt == null ? "" : imageAlt);
    dest.writeInt(type);
  }

  /**
   * Raw Creator whose createFromParcel delegates to the public Parcel constructor.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

    @Override
    public Recommendation createFromParcel(Parcel source) {
      return new Recommendation(source);
    }

    @Override
    public Recommendation[] newArray(int size) {
      return new Recommendation[size];
    }
  };

  /**
   * Copies the product fields under AppConstants keys. Null fields are stored as null values here,
   * unlike the parcel path. type gets no entry, and imageAlt only feeds the image URL.
   */
  public Bundle toBundle() {

    Bundle b = new Bundle();
    b.putString(AppConstants.KEY_PRODUCT_ID, id);
    b.putString(AppConstants.KEY_PRODUCT_NAME, name);
    b.putString(AppConstants.KEY_PRODUCT_BRAND, brand);
    b.putString(AppConstants.KEY_PRODUCT_PRICE, price);
    b.putString(AppConstants.KEY_PRODUCT_DISCOUNT_PRICE, discountPrice);
    b.putString(AppConstants.KEY_PRODUCT_CURRENCY, currency);
    // imagePath is appended to a fixed host prefix, and the result is handed to
    // AppUtils.buildImageUrl together with imageAlt.
    b.putString(AppConstants.KEY_PRODUCT_IMAGE_URL, AppUtils.buildImageUrl("http://static.shop.example" + imagePath, imageAlt));

    return b;
  }

  public int getType() {
    return type;
  }

  public void setType(final int type) {
    this.type = type;
  }
};
