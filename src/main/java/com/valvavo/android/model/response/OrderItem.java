/*
 * Models one line of an order as a ProductDetail subclass that holds the line's text, flags, media
 * and nested status objects. Setters fill the item and getters read it back. Several getters read
 * fields with other names: getPrice reads formattedAmount, getItemId reads tag, isInStock reads
 * selected and getVideoUrl reads helpUrl. The item moves between Android components as a Parcel.
 * The Parcel constructor first lets ProductDetail read its part, then reads this class's fields in
 * exactly the order writeToParcel writes them. Only fields that writeToParcel writes survive that
 * trip, so fields such as skuId, brand, name, totals and sizes come back null.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.TrackingEvent;

import com.valvavo.android.model.Preferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.PromoMessage;
import com.valvavo.android.model.UserAddress;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;

/**
 * This extends product detail, thus inherits all of it's attributes.
 *
 */

public class OrderItem extends ProductDetail {
    private String id;
    private String subTitle;
    private String title;
    private String orderId;
    private String subtitleText;
    private String headerTitle;
    private String discountPercent;
    private String fasterDelivery;
    private String actualPrice;
    private String productUrl;
    private String returnStatus;
    private String simpleSku;
    private String shippingType;
    private String category;
    private String discount;
    private String sellerName;
    private String itemId;
    private String returnPeriod;
    private String status;
    private boolean returnable;
    private String styleCode;
    private String productType;
    private String itemIdentifier;
    private String details;
    private String finalPrice;
    private String originalPrice;
    private String thumbnail;
    private String city;
    private String formattedAmount;
    private String sizeLabel;
    private String description;
    private String price;
    private String productPrice;
    private String color;
    private String exchangeRemark;
    private Tryable tryable;
    private ArrayList<TrackingEvent> trackingStatus;
    private String specialServiceName;
    private String specialServiceCode;
    private String deliveryDate;
    private String quantity;
    private OrderTotals totals;
    private String selectedSize;
    private String brand;
    private String imageUrl;
    private String masterCategory;
    private String articleType;
    private String name;
    private String skuId;
    private String contentId;
    private String categoryName;
    private String itemType;
    private String qty;
    private String sizeSelect;
    private String brickName;
    private String content;

    /**
     * Rebuilds items from a Parcel. The Creator is declared raw, so createFromParcel and newArray
     * pass through typed helpers, which still produce OrderItem objects and OrderItem arrays.
     */
    public static final Creator CREATOR = new Creator() {
        public OrderItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public OrderItem fromParcel(Parcel in) {
            return new OrderItem(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public OrderItem[] newArrayOf(int size) {
            return new OrderItem[size];
        }
    };
    /**
     * Starts as an empty PromoMessage, so a newly built item has non-null detail info. After
     * unparcelling it holds whatever was written, and that can be null.
     */
    PromoMessage detailInfo = new PromoMessage();
    private String name3 = "";
    private String code3 = "";
    private String description3 = "";
    private String label2 = "";
    /**
     * Defaults to NOT_ENABLED. writeToParcel switches on this value through toCancelCode, so it
     * must never be set to null.
     */
    private CancelStatus cancelStatus = CancelStatus.NOT_ENABLED;
    private String note = "";
    private String message;
    private String iconUrl;
    private String title2;
    private String subtitle;
    private String text;
    private int count;
    private String tag;
    private boolean expandable;
    /**
     * Has three states: null means no value was given. In the parcel it is encoded as -1, 0 or 1.
     */
    private Boolean cancellable;
    private String subHeader;
    private String header;
    private String tagline;
    private String footnote;
    private String helpUrl;
    private String imageUrl3;
    private String url2;
    private boolean selected;
    private String link;

    ArrayList<UserAddress> relatedItems = new ArrayList<>();
    private boolean visible = true;
    private String[] sizes;
    private Boolean exchangeable;

    private ArrayList<ProductVariant> images = new ArrayList<>();
    private OrderTotals stockDetails;

    public OrderItem() {
    }

    /**
     * Any new field has to be read here at the same position writeToParcel writes it, or every
     * later value shifts.
     */
    public OrderItem(Parcel in) {
        super(in);
        visible = true;
        name3 = in.readString();
        code3 = in.readString();
        visible = in.readByte() != 0;
        description3 = in.readString();
        detailInfo = in.readParcelable(getClass().getClassLoader());
        // readTypedList fills the list it is given rather than returning a new one, so a non-null
        // list must be in place first.
        relatedItems = new ArrayList<>();
        in.readTypedList(relatedItems, UserAddress.CREATOR);
        message = in.readString();
        iconUrl = in.readString();
        label2 = in.readString();
        note = in.readString();
        title2 = in.readString();
        subtitle = in.readString();
        text = in.readString();
        count = in.readInt();
        tag = in.readString();
        // The status arrives as the int that toCancelCode wrote and is turned back into the enum.
        cancelStatus = parseCancelStatus(in.readInt());
        // expandable is written as a full int, unlike the single bytes used for visible and
        // selected, so it must be read with readInt. Mixing the widths would misalign all fields
        // that follow.
        expandable = in.readInt() != 0;
        // -1 stands for a null flag
        int ex = in.readInt();
        // For example, a stored Boolean.FALSE arrives as 0 and becomes false, while -1 restores
        // null rather than false.
        if (ex != -1) {
            exchangeable = ex != 0;
        } else {
            exchangeable = null;
        }
        // cancellable uses the same three-state decoding as exchangeable.
        int can = in.readInt();
        if (can != -1) {
            cancellable = can != 0;
        } else {
            cancellable = null;
        }
        subHeader = in.readString();
        header = in.readString();
        tagline = in.readString();
        // images is not reset here because its field initializer has already run once super(in)
        // returned, so readTypedList fills that empty list.
        in.readTypedList(images, ProductVariant.CREATOR);
        footnote = in.readString();
        helpUrl = in.readString();
        imageUrl3 = in.readString();
        url2 = in.readString();
        // selected backs isInStock, so the stock state survives parcelling through this byte.
        selected = in.readByte() != 0;
        link = in.readString();
    }

    public ArrayList<ProductVariant> getImages() {
        return images;
    }

    public void setImages(ArrayList<ProductVariant> images) {
        this.images = images;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    /**
     * Writes imageUrl3, the field that getImageUrl3 reads and writeToParcel writes.
     */
    public void setImageUrl2(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    /**
     * Reads this class's helpUrl field, which setVideoUrl stores and writeToParcel writes after
     * the footnote.
     */
    @Override
    public String getVideoUrl() {
        return helpUrl;
    }

    @Override
    public void setVideoUrl(String youtubeUrl2) {
        this.helpUrl = youtubeUrl2;
    }

    public String getFootnote() {
        return footnote;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    /**
     * Returns the same nullable Boolean as getCancellableFlag. Unboxing a null result into a
     * boolean throws a NullPointerException.
     */
    public Boolean isCancellable() {
        return cancellable;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    /**
     * Never returns null: a null text is read as an empty string.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getCancellableFlag() {
        return cancellable;
    }

    public void setCancellable(Boolean cancellable) {
        this.cancellable = cancellable;
    }

    public Boolean isExchangeable() {
        return exchangeable;
    }

    public void setExchangeable(Boolean exchangeable) {
        this.exchangeable = exchangeable;
    }

    public String[] getSizes() {
        return sizes;
    }

    public void setSizes(String[] sizes) {
        this.sizes = sizes;
    }

    /**
     * Turns a parcelled code back into a status: 1 gives ENABLED, 2 gives
     * ENABLED_BUT_NOT_INITIATEABLE, and 0, -1 or any other number, such as 7, gives NOT_ENABLED.
     * It must stay the inverse of toCancelCode so a status survives the parcel unchanged.
     */
    public static CancelStatus parseCancelStatus(int cancelableCode) {
        if (cancelableCode == -1) {
            return CancelStatus.NOT_ENABLED;
        }
        try {
            switch (cancelableCode) {
                case 0:
                    return CancelStatus.NOT_ENABLED;
                case 1:
                    return CancelStatus.ENABLED;
                case 2:
                    return CancelStatus.ENABLED_BUT_NOT_INITIATEABLE;
                default:
                    return CancelStatus.NOT_ENABLED;
            }
        } catch (NumberFormatException e) {
            AppHelper.logException("API Issue : value for is_cancellable is returned as : "
                    + cancelableCode, false);
            return CancelStatus.NOT_ENABLED;
        }

    }

    /**
     * Encodes ENABLED as 1, ENABLED_BUT_NOT_INITIATEABLE as 2 and NOT_ENABLED as 0. status must
     * not be null, because a switch on a null enum throws a NullPointerException.
     */
    public static int toCancelCode(CancelStatus status) {
        switch (status) {
            case ENABLED:
                return 1;
            case ENABLED_BUT_NOT_INITIATEABLE:
                return 2;
            default:
                return 0;
        }
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public CancelStatus getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(CancelStatus cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<UserAddress> getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(ArrayList<UserAddress> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Get any detail info related to the item.
     *
     * @return detail message if any, null otherwise.
     */
    public PromoMessage getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(PromoMessage detailInfo) {
        this.detailInfo = detailInfo;
    }

    /**
     * Returns code3, the field that setCode2 writes and the parcel carries.
     */
    public String getCode() {
        return code3;
    }

    public void setCode2(String code2) {
        this.code3 = code2;
    }

    public String getName2() {
        return name3;
    }

    public void setName2(String name2) {
        this.name3 = name2;
    }

    public String getDescription2() {
        return description3;
    }

    public void setDescription2(String description2) {
        this.description3 = description2;
    }

    /**
     * Writes ProductDetail's part first, then this class's fields in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name3);
        dest.writeString(code3);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(description3);
        // The nested message is written with its own class name, and the constructor reads it back
        // with this class's class loader.
        dest.writeParcelable(detailInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeTypedList(relatedItems);
        dest.writeString(message);
        dest.writeString(iconUrl);
        dest.writeString(label2);
        dest.writeString(note);
        dest.writeString(title2);
        dest.writeString(subtitle);
        dest.writeString(text);
        dest.writeInt(count);
        dest.writeString(tag);
        // The enum is stored as a small int, not by name, and parseCancelStatus reads it back.
        dest.writeInt(OrderItem.toCancelCode(cancelStatus));
        dest.writeInt(expandable ? 1 : 0);
        // Each nullable flag is written as 1, 0 or -1 for null, so the reader can tell null apart
        // from false.
        if (exchangeable != null) {
            dest.writeInt(exchangeable ? 1 : 0);
        } else {
            dest.writeInt(-1);
        }
        if (cancellable != null) {
            dest.writeInt(cancellable ? 1 : 0);
        } else {
            dest.writeInt(-1);
        }
        dest.writeString(subHeader);
        dest.writeString(header);
        dest.writeString(tagline);
        dest.writeTypedList(images);
        dest.writeString(footnote);
        dest.writeString(helpUrl);
        dest.writeString(imageUrl3);
        dest.writeString(url2);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(link);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns whatever object was passed last to setStockDetails or to setTotals.
     */
    public OrderTotals getStockDetails() {
        return this.stockDetails;
    }

    public void setStockDetails(OrderTotals stockInfo) {
        this.stockDetails = stockInfo;
    }

    /**
     * Backed by selected, not by any field in ProductDetail, and setInStock writes that same
     * field.
     */
    @Override
    public boolean isInStock() {
        return selected;
    }

    @Override
    public void setInStock(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Flag to give the current cancel status for this item.
     */
    public enum CancelStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    public String getContent() {
        return content;
    }

    public String getBrickName() {
        return brickName;
    }

    public String getSizeSelect() {
        return sizeSelect;
    }

    public String getQty() {
        return qty;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSkuId() {
        return skuId;
    }

    /**
     * Stores the name both in ProductDetail and in the local field, so getName and ProductDetail's
     * own reads stay in step.
     */
    public void setName(String name) {
        super.setName(name);
        this.name = name;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setMasterCategory(String masterCategory) {
        this.masterCategory = masterCategory;
    }

    /** The item's handling attributes are its media (ProductDetail), where the exchange rows read them. */
    public void setPreferences(Preferences preferences) {
        setMedia(preferences);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /** The item's own sku is the size that was ordered. */
    public String getSelectedSku() {
        return skuId;
    }

    public void setSelectedSize(String selectedSize) {
        this.selectedSize = selectedSize;
    }

    /** The item's payments, read by the order screens as its stock details. */
    public void setTotals(OrderTotals totals) {
        this.totals = totals;
        // Both fields then point to the same object. A later setStockDetails replaces only
        // stockDetails and leaves totals as it was.
        this.stockDetails = totals;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setSpecialServiceCode(String specialServiceCode) {
        this.specialServiceCode = specialServiceCode;
    }

    public void setSpecialServiceName(String specialServiceName) {
        this.specialServiceName = specialServiceName;
    }

    public Tryable getTryable() {
        return tryable;
    }

    public void setExchangeRemark(String exchangeRemark) {
        this.exchangeRemark = exchangeRemark;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getProductName() {
        return name;
    }

    @Override
    public String getName() {
        // Returns the local name when set, otherwise ProductDetail's. After unparcelling the local
        // name is null, so ProductDetail's value is the one returned.
        return name != null ? name : super.getName();
    }

    public String getProductBrand() {
        return brand;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getPrice() {
        // Returns formattedAmount, which both setSelected and setFormattedAmount write, so the
        // later call wins. The field is not parcelled.
        return formattedAmount;
    }

    public String getColor() {
        return color;
    }

    /** The ordered size's label, found by the parser. */
    public String getSize() {
        return sizeLabel;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
    }

    /** The item's amount, formatted. */
    public void setSelected(String amount) {
        this.formattedAmount = amount;
    }

    public void setTrackingStatus(ArrayList<TrackingEvent> trackingStatus) {
        this.trackingStatus = trackingStatus;
    }

    /** Whether the item may be tried on at delivery. */
    public static class Tryable {
        private boolean tryable;

        public boolean isTryable() {
            return tryable;
        }

        public void setTryable(boolean tryable) {
            this.tryable = tryable;
        }
    }

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    public String getBrand() {
        return brand;
    }

    /** The sku the parser reads as skuId. */
    public String getSku() {
        return skuId;
    }

    public String getCity() {
        return city;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public String getDetails() {
        return details;
    }

    public String getItemIdentifier() {
        return itemIdentifier;
    }

    public String getProductType() {
        return productType;
    }

    public String getStyleCode() {
        return styleCode;
    }

    public boolean isReturnable() {
        return returnable;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getReturnPeriod() {
        return returnPeriod;
    }

    public String getItemId() {
        // Returns the tag, not the itemId field. Because tag is parcelled, the value survives a
        // round trip.
        return getTag();
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getDiscount() {
        return discount;
    }

    public String getCategory() {
        return category;
    }

    public String getShippingType() {
        return shippingType;
    }

    public String getSimpleSku() {
        return simpleSku;
    }

    public String getReturnStatus() {
        return returnStatus;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getFasterDelivery() {
        return fasterDelivery;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getId() {
        return id;
    }
}
