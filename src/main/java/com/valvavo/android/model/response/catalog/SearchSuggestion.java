/*
 * Carries one search suggestion: its term, category, display label, image and link, list position,
 * and visibility and selection flags. Apart from setSelected, it is filled only by parcelling,
 * with the Parcel constructor reading values in the order writeToParcel writes them.
 */
package com.valvavo.android.model.response.catalog;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchSuggestion implements Parcelable {

    private String term;
    private String category;
    private boolean selected;
    private boolean visible;
    private String url;
    private String displayLabel;
    private String imageUrl;
    private int position;

    public SearchSuggestion() {

    }

    /**
     * Reads term, category, the two flag bytes, url, displayLabel, imageUrl and position. Any
     * change of order here must be mirrored in writeToParcel.
     */
    protected SearchSuggestion(final Parcel in) {
        this.term = in.readString();
        this.category = in.readString();
        // Flags travel as single bytes written as 1 or 0, and any non-zero byte restores as true.
        this.selected = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.url = in.readString();
        this.displayLabel = in.readString();
        this.imageUrl = in.readString();
        this.position = in.readInt();
    }

    public String getTerm() {
        return this.term;
    }

    public String getCategory() {
        return this.category;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(final boolean st) {
        this.selected = st;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public String getDisplayLabel() {
        return this.displayLabel;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Null strings are allowed here and come back as null from readString.
        dest.writeString(this.term);
        dest.writeString(this.category);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeString(this.url);
        dest.writeString(this.displayLabel);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.position);
    }

    /**
     * The field is typed to SearchSuggestion, while the anonymous Creator itself is raw and
     * delegates to fromParcel and newArrayOf.
     */
    public static final Parcelable.Creator<SearchSuggestion> CREATOR = new Parcelable.Creator() {
        public SearchSuggestion fromParcel(final Parcel in) {
            return new SearchSuggestion(in);
        }

        public SearchSuggestion[] newArrayOf(final int nbSpamces) {
            return new SearchSuggestion[nbSpamces];
        }

        @Override
        public Object createFromParcel(final Parcel source) {
            return this.fromParcel(source);
        }

        @Override
        public Object[] newArray(final int size) {
            return this.newArrayOf(size);
        }
    };

    public String getUrl() {
        return url;
    }
}
