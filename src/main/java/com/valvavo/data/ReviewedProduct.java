/*
 * Product2 subtype that adds an ItemList of CarouselItem reviews and carries them through a Parcel
 * after the base product fields.
 */
package com.valvavo.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import util.ItemList;

public class ReviewedProduct extends Product2 implements Parcelable {
    private ItemList<CarouselItem> reviews;

    public ReviewedProduct() {
        reviews = new ItemList<>();
    }


    protected ReviewedProduct(Parcel in) {
        // Base fields are read first because writeToParcel writes them first; the review list
        // follows.
        super(in);
        // The list read back is copied element by element into a fresh ItemList, so the reviews
        // field stays an ItemList.
        ArrayList<CarouselItem> list = in.readArrayList(CarouselItem.class.getClassLoader());
        reviews = new ItemList<>();
        for (CarouselItem c: list) {
            reviews.add(c);
        }
    }

    public ItemList<CarouselItem> getReviews() {
        return reviews;
    }

    public void addReview(CarouselItem review) {
        reviews.add(review);
    }

    public void clearReviews() {
        reviews.clear();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields to match the read order in the Parcel constructor.
        dest.writeList(reviews);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReviewedProduct> CREATOR = new Parcelable.Creator<ReviewedProduct>() {
        @Override
        public ReviewedProduct createFromParcel(Parcel in) {
            return new ReviewedProduct(in);
        }

        @Override
        public ReviewedProduct[] newArray(int size) {
            return new ReviewedProduct[size];
        }
    };
}
