/*
 * Holds one catalog listing entry on top of ItemList: text and image fields, numeric price and
 * stock values, labels and flags that are filled through setters and read back through getters.
 * Several getters derive their result instead of returning their own field. getPrice falls back
 * from mrp to priceText, getViewType uses the discount when productId is null, getCurrencyCode
 * picks between two discount labels, and getSpecialPriceFlag turns discount into text. Parcelling
 * runs through the Parcel constructor and writeToParcel, which handle ItemList's part first and
 * then the same values in the same order. Only that parcelled subset of fields survives a round
 * trip.
 */
package com.valvavo.android.model.response.catalog;

import com.valvavo.android.model.response.details.Option;
import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.details.ItemList;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

public class CatalogProduct extends ItemList implements Parcelable {
    private String sellingPrice;
    private String value;
    private String image;
    private String revealLabel;
    private double revealPrice;
    private String specialPriceFlag;
    private boolean indicatorTracked;
    private int interestLevel;
    private int shortlistState;
    private String offerText;
    private boolean offer;
    private boolean guessThePrice;
    private int viewType;
    private String currencyCode;
    private String variants;
    private int position;
    private String categoryName;
    private String productName;
    private String source;
    private String priceRevealLabel;
    private ArrayList<Option> inventory;
    private int listViews;
    private boolean biddable;
    private double futureDiscountedPrice;
    private String specialDiscountLabel;
    private boolean hasSpecialDiscount;
    private String discountLabel;
    private String discountDisplayLabel;
    private String mrp;
    private String category;
    private String productId;
    private String brand;
    /**
     * Of these, sku through size travel in the parcel's string array, and thumbnail is parcelled
     * separately as its own string.
     */
    private String sku, brandName, imageUrl, priceText, specialPrice, currency, color, size, thumbnail;

    /**
     * The no-argument constructor starts stockCount at AppConstants.pendingRetryCount. For rows
     * without a productId, discount also serves as the row type (see getViewType).
     */
    private int stockCount, quantity, discount, rank;

    private String subtitle, description, caption, badgeText;

    private boolean sale, wishlisted, available, newArrival;

    private double rating;

    private String label4;

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(final String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setAvailable(final boolean available) {
        this.available = available;
    }

    /**
     * Starts stockCount at AppConstants.pendingRetryCount rather than zero; the Parcel constructor
     * takes stockCount from the parcel instead.
     */
    public CatalogProduct() {
        this.wishlisted = false;
        this.stockCount = AppConstants.pendingRetryCount;
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. A change on one side must
     * be mirrored on the other, or every later read takes the wrong value.
     */
    public CatalogProduct(final Parcel in) {
        // ItemList's part comes first, matching the super.writeToParcel call at the start of
        // writeToParcel.
        super(in);

        // wishlisted is not parcelled, so a restored product starts unwishlisted until
        // setWishlisted is called.
        this.wishlisted = false;
        // Parcel.readStringArray fills a caller-sized array and needs the written length to match,
        // so this stays at eleven, the count writeToParcel writes.
        String[] strings = new String[11];
        in.readStringArray(strings);

        // The writer replaced null with "", so these entries come back as "" rather than null; a
        // null color, for example, restores as "".
        this.sku = strings[0];
        this.brandName = strings[1];
        this.imageUrl = strings[2];
        this.priceText = strings[3];
        this.specialPrice = strings[4];
        this.currency = strings[5];
        this.color = strings[6];
        // The writer stores sale as the text "true" or "false", so a case-insensitive compare
        // turns it back into a boolean.
        this.sale = strings[7].equalsIgnoreCase("true") ? true : false;
        this.size = strings[8];

        // The two trailing array entries are not read; the three ints follow in the writer's
        // order.
        this.stockCount = in.readInt();
        this.quantity = in.readInt();
        this.discount = in.readInt();

        this.subtitle = in.readString();
        this.description = in.readString();
        this.rating = in.readDouble();
        this.label4 = in.readString();
        // newArrival travels as one byte written as 1 or 0, and any non-zero byte reads as true.
        this.newArrival = in.readByte() != 0;
        this.rank = in.readInt();
        this.thumbnail = in.readString();
        this.caption = in.readString();
        this.badgeText = in.readString();
    }

    public boolean isWishlisted() {
        return this.wishlisted;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    public int getDiscount() {
        return this.discount;
    }

    public void setDiscount(final int discount) {
        this.discount = discount;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    public void setWishlisted(final boolean wishlisted) {
        this.wishlisted = wishlisted;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(final String sku) {
        this.sku = sku;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public void setBrandName(final String brandName) {
        this.brandName = brandName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPriceText() {
        return this.priceText;
    }

    public void setPriceText(final String priceText) {
        this.priceText = priceText;
    }

    public String getSpecialPrice() {
        return this.specialPrice;
    }

    public void setSpecialPrice(final String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public boolean isSale() {
        return this.sale;
    }

    public void setSale(final boolean sale) {
        this.sale = sale;
    }

    public int getStockCount() {
        return this.stockCount;
    }

    public void setStockCount(final int stockCount) {
        this.stockCount = stockCount;
    }

    public double getRating() {
        return this.rating;
    }

    public void setRating(final double rating) {
        this.rating = rating;
    }

    public boolean isNewArrival() {
        return this.newArrival;
    }

    public void setNewArrival(final boolean newArrival) {
        this.newArrival = newArrival;
    }

    public String getLabel() {
        return this.label4;
    }

    public void setLabel(final String label4) {
        this.label4 = label4;
    }

    /**
     * Returns 0 when StringHelper.isBlank reports priceText blank, without parsing. Otherwise the
     * text goes to AppHelper.parseIntSafe and its value is the result. setPrice writes the same
     * field, so a price set through it is read here.
     */
    public int getPriceValue() {
        if (StringHelper.isBlank(this.priceText)) {
            return 0;
        }

        return AppHelper.parseIntSafe(this.priceText);
    }

    /**
     * Works like getPriceValue but on specialPrice: 0 when blank, otherwise
     * AppHelper.parseIntSafe's value.
     */
    public int getSpecialPriceValue() {
        if (StringHelper.isBlank(this.specialPrice)) {
            return 0;
        }

        return AppHelper.parseIntSafe(this.specialPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBadgeText() {
        return this.badgeText;
    }

    public void setBadgeText(final String badgetText) {
        this.badgeText = badgetText;
    }

    /**
     * Writes ItemList's part first, then this class's fields in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // the reader expects an array of eleven entries; the last two stay empty
        String[] strings = new String[] { this.sku == null ? "" : this.sku, this.brandName == null ? "" : this.brandName, this.imageUrl == null ? "" : this.imageUrl,
                this.priceText == null ? "" : this.priceText, this.specialPrice == null ? "" : this.specialPrice, this.currency == null ? "" : this.currency,
                this.color == null ? "" : this.color, this.sale ? "true" : "false", this.size == null ? "" : this.size, null, null };

        // Nulls among the first nine slots were replaced with "", so those strings never restore
        // as null, and sale goes out as its text.
        dest.writeStringArray(strings);

        dest.writeInt(this.stockCount);
        dest.writeInt(this.quantity);
        dest.writeInt(this.discount);

        // writeString accepts null. Unlike the array entries, subtitle, description, label4,
        // thumbnail, caption and badgeText can therefore come back as null.
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeDouble(this.rating);
        dest.writeString(this.label4);
        // Encoded as 1 or 0 to match the readByte in the Parcel constructor.
        dest.writeByte((byte) (this.newArrival ? 1 : 0));
        dest.writeInt(this.rank);
        dest.writeString(this.thumbnail);
        dest.writeString(this.caption);
        dest.writeString(this.badgeText);
    }

    /**
     * Raw Creator whose createFromParcel and newArray delegate to the typed fromParcel and
     * newArrayOf helpers. CatalogResponse passes it to readTypedList to rebuild its product list.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() { // CREATOR
                                                                                // must
                                                                                // be
                                                                                // a
                                                                                // static
        // filed name;
        public CatalogProduct fromParcel(final Parcel in) {
            return new CatalogProduct(in);
        }

        public CatalogProduct[] newArrayOf(final int nbSpamces) {
            return new CatalogProduct[nbSpamces];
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

    /**
     * brand is a separate field from brandName; only getBrand reads it, and it is not parcelled.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Writes brandName, the same field setBrandName sets, so whichever call runs last wins;
     * getName and getBrandName both read it.
     */
    public void setName(String name) {
        this.brandName = name;
    }

    /**
     * productId decides getViewType: while it is null, the row reports its discount as its type.
     * It is not parcelled, so a restored product always takes that path.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A non-blank mrp overrides priceText in getPrice. It is not parcelled, so after a round trip
     * getPrice falls back to priceText.
     */
    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    /**
     * Shares priceText with setPriceText, so getPriceText, getPriceValue and the getPrice fallback
     * all see this value.
     */
    public void setPrice(String price) {
        this.priceText = price;
    }

    /**
     * getCurrencyCode prefers this over discountLabel whenever it is not blank.
     */
    public void setDiscountDisplayLabel(String discountDisplayLabel) {
        this.discountDisplayLabel = discountDisplayLabel;
    }

    public void setDiscountLabel(String discountLabel) {
        this.discountLabel = discountLabel;
    }

    public void setHasSpecialDiscount(boolean hasSpecialDiscount) {
        this.hasSpecialDiscount = hasSpecialDiscount;
    }

    public void setSpecialDiscountLabel(String specialDiscountLabel) {
        this.specialDiscountLabel = specialDiscountLabel;
    }

    public void setFutureDiscountedPrice(double futureDiscountedPrice) {
        this.futureDiscountedPrice = futureDiscountedPrice;
    }

    public void setBiddable(boolean biddable) {
        this.biddable = biddable;
    }

    public void setListViews(int listViews) {
        this.listViews = listViews;
    }

    /**
     * Stores the given list itself, and getSizes returns that same list object.
     */
    public void setInventory(ArrayList<Option> inventory) {
        this.inventory = inventory;
    }

    public void setPriceRevealLabel(String priceRevealLabel) {
        this.priceRevealLabel = priceRevealLabel;
    }

    /** The sizes of the product: its inventory, one option per SKU. */
    public ArrayList<Option> getSizes() {
        return inventory;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProductName() {
        return productName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getPosition() {
        return position;
    }

    /** The list price the listing strikes through and the preview shows as original: the MRP where the catalog gives one. */
    public String getPrice() {
        // For example, mrp "1999" with priceText "1499" gives "1999", while a blank mrp gives
        // "1499".
        return StringHelper.isBlank(mrp) ? priceText : mrp;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getVariants() {
        return variants;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return brandName;
    }

    /** The discount text the listing shows after the prices and the preview shows as its discount (a special discount's label for types other than 1). */
    public String getCurrencyCode() {
        // For example, a blank discountDisplayLabel with discountLabel "20% off" gives "20% off".
        return StringHelper.isBlank(discountDisplayLabel) ? discountLabel : discountDisplayLabel;
    }

    /** The grid's special rows (header, offers, visual filter, sale) carry their row type as the discount and no product. */
    public int getViewType() {
        // For example, a row with a null productId and discount 3 reports 3. Once setProductId
        // gives it an id, the viewType field is returned instead; viewType has no setter here, so
        // that returns its default 0.
        return productId == null ? getDiscount() : viewType;
    }

    public boolean isGuessThePrice() {
        return guessThePrice;
    }

    public boolean hasOffer() {
        return offer;
    }

    public String getOfferText() {
        return offerText;
    }

    public int getShortlistState() {
        return shortlistState;
    }

    public int getInterestLevel() {
        return interestLevel;
    }

    public boolean isIndicatorTracked() {
        return indicatorTracked;
    }

    public void setIndicatorTracked(boolean indicatorTracked) {
        this.indicatorTracked = indicatorTracked;
    }

    public void setShortlistState(int shortlistState) {
        this.shortlistState = shortlistState;
    }

    /** "0" when the product sells at its list price: the discount the catalog gives. */
    public String getSpecialPriceFlag() {
        // For example, a discount of 25 gives "25".
        return String.valueOf(discount);
    }

    public double getRevealPrice() {
        return revealPrice;
    }

    public String getRevealLabel() {
        return revealLabel;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSellingPrice(String sellingPrice) {
        this.sellingPrice = sellingPrice;
    }
}
