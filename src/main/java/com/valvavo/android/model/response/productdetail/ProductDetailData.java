/*
 * Holds the detail record for one product as plain fields with getters and setters, filled by
 * whatever builds it from a response and read by the detail screen. By extending Samples it also
 * carries a label, a sample list and a sample code alongside its own fields. A few members do more
 * than store a value: setSize trims its input, getFormattedPrice rewrites the sale price into a
 * fixed two-decimal form, and the variant and attribute lists start empty and are reachable only
 * through their getters. Several fields hold other model types, and relatedProducts nests further
 * records of this same type.
 */
package com.valvavo.android.model.response.productdetail;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.Attribute;
import com.valvavo.android.model.response.Badge;
import com.valvavo.android.model.response.PriceBreakup;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.ShippingDetails;
import com.valvavo.android.model.response.offers.Offer;
import com.valvavo.android.model.ProductAttributes;
import com.valvavo.android.model.Variant;
import com.valvavo.android.model.response.Availability;
import com.valvavo.android.model.response.LinkSwitch;
import com.valvavo.android.model.response.Review;

import java.util.ArrayList;
import java.util.HashMap;

/*******************************************
 * Product - detail - presentation - information
 ******************************************/

public class ProductDetailData extends Samples {

	/** QUANTITY */
	private int quantity;
	/** PRODUCT-CODE */
	private String productCode;
	/** CURRENCY */
	private String currency;
	/** IN-STOCK - FLAG */
	private boolean available = false;
	/** SKU */
	private String sku;
	/** COLOR */
	private String color;
	/** NAME */
	private String name;
	/** PRODUCT - NAME */
	public String productName;
	/** BRAND */
	private String brand;
	/** PRODUCT - AVAILABILITY */
	private Availability availability;
	/** VARIANTS */
	private ArrayList<Variant> variants = new ArrayList<>();
	/** DESCRIPTION */
	private String description;
	/** GENDER */
	private String gender;
	/** IS VISIBLE - FLAG */
	private boolean visible = true;
	/** IS CASH-ON-DELIVERY AVAILABLE - FLAG */
	private boolean cod;
	/** SELLER NAME */
	private String sellerName;
	/** DELIVERY INFO */
	private String deliveryInfo;
	/** SEOTITLE */
	private String seoTitle;
	/** WARRANTY */
	private String warranty;
	/** SIZE MAP */
	private HashMap<Integer, String> sizeMap;
	/** SHARE - URL */
	private String shareUrl;
	/** SHORT - DESCRIPTION */
	private String shortDescription;
	/** SEOKEYWORDS */
	private String seoKeywords;
	/**
	 * Starts as an empty string rather than null, so getSelectedSize returns "" until a size is
	 * chosen and callers can compare it without a null check.
	 */
	private String selectedSize = "";
	/** IS SALE - FLAG */
	private boolean sale;
	/** DELIVERY NOTE */
	private String deliveryNote;
	/**
	 * Created empty here and given no setter, so callers fill or clear it through the list that
	 * getAttributes returns.
	 */
	private ArrayList<Attribute> attributes = new ArrayList<>();
	/** TYPE */
	private String type;
	/** TITLE */
	private String title;
	/** SELLER INFO */
	private SellerInfo sellerInfo;
	/**
	 * Stored and returned exactly as set; nothing in this class parses or escapes it.
	 */
	private String descriptionHtml;
	/** IS AVAILABLE ONLINE - FLAG */
	private boolean availableOnline;
	private LinkSwitch linkSwitch;
	/** SHIPPING */
	private ShippingDetails shipping;
	/** DELIVERY TIME */
	private String deliveryTime;
	/** RETURN POLICY */
	private String returnPolicy;
	/** SIZE VALUE */
	private String sizeValue = "";
	/**
	 * This field and the three below stay null until their setters run; unlike variants and
	 * attributes they get no empty default, so a reader must check for null before iterating
	 * offers or reviews.
	 */
	private PriceBreakup priceDetails;
	private ArrayList<Offer> offers;
	private Promotion2 promotion;
	private ArrayList<Review> reviews;
	/** SUBCATEGORY */
	private String subCategory;
	/** CATEGORY */
	private String category;
	/** PRICE */
	private String price;
	/** ORIGINAL-PRICE */
	private String originalPrice;
	/** SALE-PRICE */
	private String salePrice;
	/** DISCOUNT */
	private String discount;
	/** SIZE-GUIDE */
	private String sizeGuide;
	/** MATERIAL */
	private String material;
	/** FABRIC */
	private String fabric;
	/** DISPLAY MODE */
	private int displayMode = AppConstants.DEFAULT_DISPLAY_MODE;
	/** SIZECHART */
	private SizeChart sizeChart;
	private ProductAttributes productAttributes;
	/**
	 * Holds further records of this same type, so related items can themselves carry related
	 * items; it stays null until setRelatedProducts is called.
	 */
	private ArrayList<ProductDetailData> relatedProducts;
	/** IMAGES  */
	private ArrayList<ImageList> images;
	/** VIDEOS  */
	private ArrayList<VideoList> videos;
	/** PRODUCT - BADGES */
	private ArrayList<Badge> badges;
	/**
	 * A separate count with no link to the reviews list; setReviewCount stores any int, and
	 * nothing here checks it against reviews.size().
	 */
	private int reviewCount;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(final int quantity) {
		this.quantity = quantity;
	}

	public String getProductCode() {
		return productCode;
	}


	public String getCurrency() {
		return currency;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	public LinkSwitch getLinkSwitch() {
		return linkSwitch;
	}

	public void setLinkSwitch(final LinkSwitch linkSwitch) {
		this.linkSwitch = linkSwitch;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(final String sku) {
		this.sku = sku;
	}

	/**
	 * Starts false, so a record reads as unavailable until setAvailable(true) is called.
	 */
	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(final boolean available) {
		this.available = available;
	}

	public String getColor() {
		return color;
	}

	public void setColor(final String color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(final String brand) {
		this.brand = brand;
	}

	public Availability getAvailability() {
		return availability;
	}

	public void setAvailability(final Availability availability) {
		this.availability = availability;
	}

	/**
	 * Returns the same list object created with the instance, so changes made through it stay on
	 * this record; no setter replaces it.
	 */
	public ArrayList<Variant> getVariants() {
		return variants;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setSeoKeywords(final String seoKeywords) {
		this.seoKeywords = seoKeywords;
	}

	/**
	 * Starts true, so a record reports itself visible unless setVisible(false) is called.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public void setSeoTitle(final String seoTitle) {
		this.seoTitle = seoTitle;
	}

	public boolean isCod() {
		return cod;
	}

	public void setCod(final boolean cod) {
		this.cod = cod;
	}

	public String getDeliveryInfo() {
		return deliveryInfo;
	}

	public void setDeliveryInfo(final String deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
	}

	/**
	 * Returns null until setSizeMap is called; the map is stored by reference, so later changes by
	 * the caller show through here.
	 */
	public HashMap<Integer, String> getSizeMap() {
		return sizeMap;
	}

	public void setSizeMap(final HashMap<Integer, String> sizeMap) {
		this.sizeMap = sizeMap;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(final String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(final String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getSelectedSize() {
		return selectedSize;
	}

	public void setSelectedSize(final String selectedSize) {
		this.selectedSize = selectedSize;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(final boolean sale) {
		this.sale = sale;
	}

	/**
	 * Same list object on every call, so callers add attributes by mutating the result.
	 */
	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(final String sellerName) {
		this.sellerName = sellerName;
	}

	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public void setDescriptionHtml(final String descriptionHtml) {
		this.descriptionHtml = descriptionHtml;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isAvailableOnline() {
		return availableOnline;
	}

	public void setAvailableOnline(final boolean availableOnline) {
		this.availableOnline = availableOnline;
	}

	public void setShipping(ShippingDetails shipping) {
		this.shipping = shipping;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getReturnPolicy() {
		return returnPolicy;
	}

	public void setReturnPolicy(String returnPolicy) {
		this.returnPolicy = returnPolicy;
	}

	/**
	 * Returns the trimmed value stored by setSize, or an empty string if setSize was never called.
	 */
	public String getSize() {
		return sizeValue;
	}

	/**
	 * Trims leading and trailing whitespace, so " M " is stored as "M"; a null argument throws
	 * NullPointerException because trim is called on it.
	 */
	public void setSize(String sizeValue) {
		this.sizeValue = sizeValue.trim();
	}

	public PriceBreakup getPriceDetails() {
		return priceDetails;
	}

	public void setPriceDetails(PriceBreakup priceDetails) {
		this.priceDetails = priceDetails;
	}

	public ArrayList<Offer> getOffers() {
		return offers;
	}

	public void setOffers(ArrayList<Offer> offers) {
		this.offers = offers;
	}

	public Promotion2 getPromotion() {
		return promotion;
	}

	public void setPromotion(Promotion2 promotion) {
		this.promotion = promotion;
	}

	public ArrayList<Review> getReviews() {
		return reviews;
	}

	public void setReviews(ArrayList<Review> reviews) {
		this.reviews = reviews;
	}

	/**
	 * productName is also a public field, so it can be changed directly without passing through
	 * setProductName.
	 */
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	/**
	 * Raw string as set; getFormattedPrice derives its display form from this same field.
	 */
	public String getSalePrice() {
		return salePrice;
	}

	/**
	 * Builds a display price from salePrice by dropping any fraction and appending ".00": "499"
	 * gives "499.00" and "12.99" gives "12.00". A null salePrice throws NullPointerException.
	 */
	public String getFormattedPrice() {

		// No dot means a whole number, which is returned with ".00" added.
		if (!salePrice.contains("."))
			return salePrice + ".00";
		else {
			// Keeps everything before the first dot, so "1.5.0" gives "1.00"; an empty integer
			// part such as ".5" gives ".00".
			return salePrice.substring(0, salePrice.indexOf(".")) + ".00";
		}
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getSizeGuide() {
		return sizeGuide;
	}

	public void setSizeGuide(String sizeGuide) {
		this.sizeGuide = sizeGuide;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public void setFabric(final String fabric) {
		this.fabric = fabric;
	}

	/**
	 * Returns null until setImages is called; the list is stored and returned by reference, not
	 * copied.
	 */
	public ArrayList<ImageList> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageList> images) {
		this.images = images;
	}

	/**
	 * The size chart is itself a Samples subclass, so it carries its own label and sample list
	 * besides its rows.
	 */
	public SizeChart getSizeChart() {
		return sizeChart;
	}

	public void setSizeChart(SizeChart sizeChart) {
		this.sizeChart = sizeChart;
	}

	/**
	 * Defaults to AppConstants.DEFAULT_DISPLAY_MODE until setDisplayMode stores another value; no
	 * range check is made on the stored int.
	 */
	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public String getDeliveryNote() {
		return deliveryNote;
	}

	public void setDeliveryNote(final String deliveryNote) {
		this.deliveryNote = deliveryNote;
	}

	public void setWarranty(final String warranty) {
		this.warranty = warranty;
	}

	public String getGender() {
		return gender;
	}


	public ProductAttributes getProductAttributes() {
		return productAttributes;
	}

	public void setProductAttributes(final ProductAttributes productAttributes) {
		this.productAttributes = productAttributes;
	}

	public ArrayList<ProductDetailData> getRelatedProducts() {
		return relatedProducts;
	}

	public void setRelatedProducts(ArrayList<ProductDetailData> relatedProducts) {
		this.relatedProducts = relatedProducts;
	}

	public ArrayList<VideoList> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<VideoList> videos) {
		this.videos = videos;
	}

	public ArrayList<Badge> getBadges() {
		return badges;
	}

	public void setBadges(ArrayList<Badge> badges) {
		this.badges = badges;
	}

	public SellerInfo getSellerInfo() {
		return sellerInfo;
	}

	public void setSellerInfo(SellerInfo sellerInfo) {
		this.sellerInfo = sellerInfo;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

}
