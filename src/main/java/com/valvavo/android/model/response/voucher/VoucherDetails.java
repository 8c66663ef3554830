/*
 * Parcelable detail record for a voucher: forty-seven string fields that Android components can
 * pass to each other in one parcel. Getters and setters hold the values one by one. The Parcel
 * constructor reads all fields in declaration order, and writeToParcel writes them in that same
 * order, so the two lists must stay in step. A new object starts with every field null, but
 * writeToParcel turns each null into "", so a copy rebuilt from a parcel holds "" wherever the
 * source held null.
 */
package com.valvavo.android.model.response.voucher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every value is a String, including ones that look like dates, prices, ratings, stock counts or
 * color codes. Nothing here parses or checks them, so callers must convert and validate the text
 * themselves.
 */
public class VoucherDetails implements Parcelable {
    /**
     * Of code through currencyCode, only currencyCode is read by a method in this class, through
     * getCurrency. The others are assigned only by the Parcel constructor and leave only through
     * writeToParcel.
     */
    private String code;
    private String title;
    private String subtitle;
    private String startImageUrl;
    private String link;
    private String headlineExpiry;
    private String status;
    private String kind;
    private String identifier;
    private String amountText;
    /**
     * Read through getCurrency, declared at the end of the class, rather than a getter named after
     * the field.
     */
    private String currencyCode;
    private String terms;
    private String note;
    /**
     * startDate and endDate are kept as plain text. No date format is enforced, and nothing checks
     * that the start comes before the end.
     */
    private String startDate;
    private String endDate;
    private String category;
    private String brand;
    private String rule;
    /**
     * limit and usage are strings, so any comparison of usage against limit needs a numeric
     * conversion done elsewhere.
     */
    private String limit;
    private String usage;
    private String label;
    private String message;
    /**
     * footer can be set, but no method in this class returns it. Its value leaves the object only
     * through writeToParcel.
     */
    private String footer;
    /**
     * Stored exactly as given. No color parsing happens here.
     */
    private String colorCode;
    private String sizes;
    private String stock;
    private String priceRange;
    private String seller;
    private String sku;
    /**
     * rating and reviews are text. A caller that sorts or averages them must parse them first.
     */
    private String rating;
    private String reviews;
    private String description;
    private String details;
    private String thumbnail;
    /**
     * Like footer, badge has a setter but no getter here and leaves only through the parcel.
     */
    private String badge;
    private String extra;
    private String tag;
    private String level;
    /**
     * mode and extraInfo have no getter or setter in this class. The Parcel constructor is the
     * only place that assigns them.
     */
    private String mode;
    private String option;
    private String detail;
    private String extraInfo;
    /**
     * bonus has a setter but no getter in this class.
     */
    private String bonus;
    private String tier;
    private String group;
    /**
     * headline and caption are the last two entries in the parcel layout, in that order.
     */
    private String headline;

    private String caption;

    /**
     * Returns null on a fresh object and "" after a parcel round trip of a null headline.
     */
    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }


    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getSizes() {
        return sizes;
    }

    public void setSizes(String sizes) {
        this.sizes = sizes;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReviews() {
        return reviews;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }


    public String getLabel() {
        return label;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }


    public String getTerms() {
        return terms;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCategory() {
        return category;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBrand() {
        return brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUsage() {
        return usage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRule() {
        return rule;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }


    public String getLimit() {
        return limit;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Leaves all forty-seven fields null. Getters return null until a setter or the Parcel
     * constructor fills them.
     */
    public VoucherDetails() {
    }

    /**
     * Reads forty-seven strings in the same order as the fields are declared, code through
     * caption. For example, after new VoucherDetails() goes through writeToParcel and back,
     * getNote() returns "" rather than null. A field added in one method but not the other shifts
     * every later value into the wrong field.
     */
    public VoucherDetails(Parcel in) {
        this.code = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.startImageUrl = in.readString();
        this.link = in.readString();
        this.headlineExpiry = in.readString();
        this.status = in.readString();
        this.kind = in.readString();
        this.identifier = in.readString();
        this.amountText = in.readString();
        this.currencyCode = in.readString();
        this.terms = in.readString();
        this.note = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.category = in.readString();
        this.brand = in.readString();
        this.rule = in.readString();
        this.limit = in.readString();
        this.usage = in.readString();
        this.label = in.readString();
        this.message = in.readString();
        this.footer = in.readString();
        this.colorCode = in.readString();
        this.sizes = in.readString();
        this.stock = in.readString();
        this.priceRange = in.readString();
        this.seller = in.readString();
        this.sku = in.readString();
        this.rating = in.readString();
        this.reviews = in.readString();
        this.description = in.readString();
        this.details = in.readString();
        this.thumbnail = in.readString();
        this.badge = in.readString();
        this.extra = in.readString();
        this.tag = in.readString();
        this.level = in.readString();
        this.mode = in.readString();
        this.option = in.readString();
        this.detail = in.readString();
        this.extraInfo = in.readString();
        this.bonus = in.readString();
        this.tier = in.readString();
        this.group = in.readString();
        this.headline = in.readString();
        this.caption = in.readString();
    }

    /**
     * The flag argument is not read, and every field is written in the order the Parcel
     * constructor expects.
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        // null values are written as empty strings
        out.writeString(this.code == null ? "" : this.code);
        // The position of each writeString here must match the matching readString in the Parcel
        // constructor.
        out.writeString(this.title == null ? "" : this.title);
        out.writeString(this.subtitle == null ? "" : this.subtitle);
        out.writeString(this.startImageUrl == null ? "" : this.startImageUrl);
        out.writeString(this.link == null ? "" : this.link);
        out.writeString(this.headlineExpiry == null ? "" : this.headlineExpiry);
        out.writeString(this.status == null ? "" : this.status);
        out.writeString(this.kind == null ? "" : this.kind);
        out.writeString(this.identifier == null ? "" : this.identifier);
        out.writeString(this.amountText == null ? "" : this.amountText);
        out.writeString(this.currencyCode == null ? "" : this.currencyCode);
        out.writeString(this.terms == null ? "" : this.terms);
        out.writeString(this.note == null ? "" : this.note);
        out.writeString(this.startDate == null ? "" : this.startDate);
        out.writeString(this.endDate == null ? "" : this.endDate);
        out.writeString(this.category == null ? "" : this.category);
        out.writeString(this.brand == null ? "" : this.brand);
        out.writeString(this.rule == null ? "" : this.rule);
        out.writeString(this.limit == null ? "" : this.limit);
        out.writeString(this.usage == null ? "" : this.usage);
        out.writeString(this.label == null ? "" : this.label);
        out.writeString(this.message == null ? "" : this.message);
        out.writeString(this.footer == null ? "" : this.footer);
        out.writeString(this.colorCode == null ? "" : this.colorCode);
        out.writeString(this.sizes == null ? "" : this.sizes);
        out.writeString(this.stock == null ? "" : this.stock);
        out.writeString(this.priceRange == null ? "" : this.priceRange);
        out.writeString(this.seller == null ? "" : this.seller);
        out.writeString(this.sku == null ? "" : this.sku);
        out.writeString(this.rating == null ? "" : this.rating);
        out.writeString(this.reviews == null ? "" : this.reviews);
        out.writeString(this.description == null ? "" : this.description);
        out.writeString(this.details == null ? "" : this.details);
        out.writeString(this.thumbnail == null ? "" : this.thumbnail);
        out.writeString(this.badge == null ? "" : this.badge);
        out.writeString(this.extra == null ? "" : this.extra);
        out.writeString(this.tag == null ? "" : this.tag);
        out.writeString(this.level == null ? "" : this.level);
        out.writeString(this.mode == null ? "" : this.mode);
        out.writeString(this.option == null ? "" : this.option);
        out.writeString(this.detail == null ? "" : this.detail);
        out.writeString(this.extraInfo == null ? "" : this.extraInfo);
        out.writeString(this.bonus == null ? "" : this.bonus);
        out.writeString(this.tier == null ? "" : this.tier);
        out.writeString(this.group == null ? "" : this.group);
        out.writeString(this.headline == null ? "" : this.headline);
        // caption is the last value written, so a new field placed after it leaves all earlier
        // positions unchanged.
        out.writeString(this.caption == null ? "" : this.caption);
    }

    /**
     * Returning 0 tells Android that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild VoucherDetails objects and arrays.
     * createFromParcel hands the parcel to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public VoucherDetails createFromParcel(Parcel source) {
            return new VoucherDetails(source);
        }

        @Override
        public VoucherDetails[] newArray(int size) {
            return new VoucherDetails[size];
        }
    };

    /**
     * Returns currencyCode as stored, null on a fresh object and "" after a round trip of a null
     * value.
     */
    public String getCurrency() {
        return currencyCode;
    }
}
