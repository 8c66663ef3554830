package com.valvavo.android.model.response.details;

import android.os.Parcel;

import com.valvavo.android.model.response.productdetail.VideoList;

/**
 * A video of a product page (StyleParser): the video list item under the name the style parser
 * and the video dialog use; its url is the clip the dialog streams.
 */
public class ProductVideo extends VideoList {

    public static final Creator<ProductVideo> CREATOR = new Creator<ProductVideo>() {
        @Override
        public ProductVideo createFromParcel(Parcel reader) {
            return new ProductVideo(reader);
        }

        @Override
        public ProductVideo[] newArray(int size) {
            return new ProductVideo[size];
        }
    };

    public ProductVideo() {
    }

    protected ProductVideo(Parcel parcel) {
        super(parcel);
    }

    public void setUrl(String url) {
        setVideoUrl(url);
    }
}
