/*
 * Turns a product "style" JSON response into a Product2, putting price, brand, media, sizes, size
 * chart, flags, serviceability, descriptors, colours, analytics, offers, attributes and related
 * styles into its generic fields. isResponseValid accepts a response only when its "style" key
 * holds an object. parseResponse hands the response and an optional existing object to buildStyle,
 * which reuses a given Product2 or creates one. buildStyle calls the private builders in a fixed
 * order because later steps read fields set earlier: size options read the price texts, and
 * colours, attributes and the share URL read the id, brand and model. A JSONException stops the
 * filling, but the partly filled product is still returned.
 */
package com.valvavo.android.parser2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.Link;
import com.valvavo.android.model.response.details.Address2;
import com.valvavo.android.model.response.details.Attribute;
import com.valvavo.android.model.response.details.Category;
import com.valvavo.android.model.response.details.Contact;
import com.valvavo.android.model.response.details.ItemBundle;
import com.valvavo.android.model.response.details.ItemDetail;
import com.valvavo.android.model.response.ItemDetails;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.details.ProductVideo;
import com.valvavo.android.model.response.productdetail.SellerInfo;
import com.valvavo.android.model.response.details.Tags;
import com.valvavo.android.model.response.details.Variant;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleParser extends BaseResponseParser {
	@Override
	protected Object parseResponse(JSONObject response, Object object) {

		return buildStyle(response, object);
	}

	@Override
	public boolean isResponseValid(JSONObject response) {
		// has() is also true for an explicit JSON null, so the optJSONObject check is what rejects
		// "style": null or a non-object value.
		return response.has("style") && response.optJSONObject("style") != null;
	}

	/**
	 * Fill Style Object
	 */
	private Product2 buildStyle(JSONObject response, Object object) {
		Product2 style = null;

		// Passing an existing Product2 fills it in place; any other object, or null, starts a
		// fresh one.
		if (object != null && object instanceof Product2) {
			style = (Product2) object;
		} else {
			style = new Product2();
		}
		try {
			// getJSONObject throws when "style" is absent or not an object, which the catch below
			// turns into a log entry.
			JSONObject data = response.getJSONObject("style");

			style.setId(data.optString("id"));
			style.setModel(data.optString("name"));

			JSONObject price = data.optJSONObject("price");
			if (price != null) {
				// The discounted price goes into sizeGuide and the MRP into priceText and
				// material; buildSizeOptions later falls back to sizeGuide and priceText, so this
				// step must come first.
				style.setSizeGuide(price.optString("discounted"));

				price.optString("mrp");
				style.setPriceText(price.optString("mrp"));
				style.setMaterial(price.optString("mrp"));

				JSONObject discount = price.optJSONObject("discount");
				if (discount != null) {
					// Only discount type 1 sets the percent and label; any other type clears
					// deliveryInfo and leaves description as it was.
					if (discount.optInt("type") == 1) {
						style.setDeliveryInfo(discount.optString("discountPercent"));
						style.setDescription(discount.optString("label"));

					} else {
						style.setDeliveryInfo("");
					}
					style.setPrice(discount.optDouble("futureDiscountedPrice", 0d));
					// The reveal message is set only when formatting futureDiscountStartDate
					// yields non-blank text; "EORS Price" is used when the configuration has no
					// "price_reveal" message.
					if (!StringHelper.isBlank(AppHelper.formatTimestampDate(discount.optString("futureDiscountStartDate")))) {
						style.setShippingInfo(MobileAppsConfig.getMobileAppsStorage().getString("messages",
								"price_reveal", "EORS Price"));
					}
					style.setSponsored(false);
				}
			}
			JSONObject brand = data.optJSONObject("brand");
			if (brand != null) {
				style.setDiscount(brand.optString("name"));
				style.setWeight(brand.optString("image"));
			} else {
				// Without a brand object the brand-name slot falls back to "Storefront" and weight
				// is left untouched; this name also feeds the share id below.
				style.setDiscount("Storefront");
			}

			JSONObject media = data.optJSONObject("media");

			JSONArray albumJson = media.optJSONArray("albums");

			JSONArray imageArray = null;
			// labelCategory collects the gallery images and videos, and its setName result becomes
			// the first tagline value.
			Category labelCategory = new Category(AppHelper.getPdpSizeChartPosition());
			if (albumJson != null && albumJson.length() > 0) {
				// Only the first album's images are used, and the same array feeds both the
				// gallery labels and the main image URL.
				imageArray = albumJson.getJSONObject(0).optJSONArray("images");
				ArrayList<Label> item = buildImages(imageArray);
				labelCategory.setItems(item);
				style.setLabels(item);
				style.setSubtitle(buildMainImageUrl(imageArray));
			}

			JSONArray videoArray = media.optJSONArray("videos");
			ArrayList<ProductVideo> tags = buildVideos(videoArray);
			labelCategory.setTags(tags);
			style.setTags(tags);

			// The "sizes" array is read once and shared by the seller lookup, buildSizeChart and
			// buildSizeOptions.
			JSONArray jsonArray = data.optJSONArray("sizes");

			if (jsonArray != null && jsonArray.length() > 0) {

				SellerInfo info = new SellerInfo();
				// The seller comes from the first size entry only.
				if (jsonArray.getJSONObject(0) != null) {
					info.setSeller(jsonArray.getJSONObject(0).optString("seller"));
					style.setSizeChart(info);
				}
			}

			JSONObject sizechart = data.optJSONObject("sizechart");

			String sizeRepresentationUrl = sizechart.optString("sizeRepresentationUrl");
			// sizeRepresentationUrl is preferred; when it is blank, sizeChartUrl is used and
			// selected is false, so selected records which URL was used.
			if (StringHelper.isBlank(sizeRepresentationUrl)) {
				sizeRepresentationUrl = sizechart.optString("sizeChartUrl");
				style.setSelected(false);
			} else {
				style.setSelected(true);
			}
			// buildSizeChart returns an empty ItemDetail for a missing or empty array, so detail
			// is never null here.
			ItemDetail detail = buildSizeChart(jsonArray);
			detail.setTitle(sizeRepresentationUrl);
			detail.setCode(data.optString("id"));
			style.setAvailability(detail);
			style.setTagline(labelCategory.setName(style.getAvailability()));

			ArrayList<Option> options = buildSizeOptions(style, jsonArray);
			style.setOptionItems(options);
			detail.setOptionItems(options);

			JSONObject flags = data.optJSONObject("flags");
			Promotion2 promotion = new Promotion2();
			// Flags are stored as "1"/"0" text: link is exchangeable, description is returnable
			// and imageUrl is codEnabled.
			promotion.setLink(flags.optBoolean("exchangeable") ? "1" : "0");
			promotion.setDescription(flags.optBoolean("returnable") ? "1" : "0");
			promotion.setImageUrl(flags.optBoolean("codEnabled") ? "1" : "0");
			style.setNew(flags.optBoolean("outOfStock"));

			JSONObject service = data.optJSONObject("serviceability");
			if (service != null) {
				JSONObject payload = service.optJSONObject("payload");
				if (payload != null) {
					// The whole serviceability payload is kept as JSON text in name.
					style.setName(payload.toString());
					JSONObject option = payload.optJSONObject("options");
					if (option != null) {
						// When the payload has options, their return period and flags replace the
						// top-level flag values; the keys here are "isExchangeable" and
						// "isReturnable".
						promotion.setValidity(String.valueOf(option.optInt("returnPeriod")));
						flags = option.optJSONObject("flags");
						promotion.setLink(flags.optBoolean("isExchangeable") ? "1" : "0");
						promotion.setDescription(flags.optBoolean("isReturnable") ? "1" : "0");
						promotion.setImageUrl(flags.optBoolean("codEnabled") ? "1" : "0");

					}
				}
			}

			style.setPromotion(promotion);
			StringBuilder stringBuilder = new StringBuilder();
			JSONArray descriptorJsonArray = data.optJSONArray("descriptors");
			for (int i = 0; i < descriptorJsonArray.length(); i++) {
				JSONObject descriptors = descriptorJsonArray.optJSONObject(i);
				if (descriptors != null) {
					// A "size_fit_desc" descriptor becomes sizeText, and every other descriptor
					// adds its configured title, a newline and its description. For example,
					// "materials"/"Cotton" with title "Material" followed by an untitled "Slim"
					// give "Material\nCotton\nSlim".
					if (descriptors.optString("title").equalsIgnoreCase("size_fit_desc")) {
						style.setSizeText(descriptors.optString("description"));
					} else {
						String mobileStorage = MobileAppsConfig.getMobileAppsStorage().getString("messages",
								descriptors.optString("title"), "");
						if (mobileStorage != null) {
							stringBuilder.append(mobileStorage).append("\n");
						}
						stringBuilder.append(descriptors.optString("description"));
					}
				}
			}
			style.setTagline(stringBuilder.toString());

			// buildColours returns null when there are no colours, and shippingRules then keeps
			// its previous value.
			ItemBundle bundle = buildColours(data.optJSONArray("colours"), style);

			if (bundle != null) {
				style.setShippingRules(bundle);
			}

			JSONObject analyticsData = data.optJSONObject("analytics");

			// articleType and gender are stored here and again inside ItemDetails.
			style.setProductId(analyticsData.optString("articleType"));
			style.setBrand(analyticsData.optString("gender"));
			ItemDetails details = buildAnalytics(analyticsData);
			style.setItemDetails(details);

			ArrayList<Link> items = buildCrossLinks(data);
			style.setGallery(items);

			// The share id joins brand and model with hyphens in place of spaces, then drops the
			// listed punctuation. For example, "Acme Co." and "Blue Tee (S)" become
			// "Acme-Co.-Blue-Tee-(S)" and then "Acme-Co-Blue-Tee-S".
			String shareidString = style.getDiscount().replace(" ", "-") + "-" + style.getModel().replace(" ", "-");
			shareidString = shareidString.replaceAll("[&/\\\\#,+()$~%.'\":*?<>{}]", "");

			String shareurlStr = MobileAppsConfig.getMobileAppsStorage().getString("configuration", "jb_share_url",
					"http://www.storefront.example/{BRAND_SKU}.htm");

			// {BRAND_SKU} becomes the share id, a hyphen and the product id (for example
			// "Acme-Co-Blue-Tee-S-123"), and {SKU} becomes the id alone.
			style.setWarranty(shareurlStr
					.replace("{BRAND_SKU}", shareidString + "-" + style.getId()).replace("{SKU}", style.getId()));

			style.setDeliveryText(buildComboText(data));

			// Offers are split by type into four lists; each is null when "offers" is absent and
			// empty when nothing matches.
			style.setSizes(buildOffers(data, "BANK"));
			style.setImages(buildOffers(data, "GIFT"));
			style.setColors(buildOffers(data, "COMBO"));
			style.setExtras(buildOffers(data, "EARLYBIRD"));

			style.setQuantity(parseUrgency(data));

			style.setUrl(data.optString("countryOfOrigin"));
			style.setSku(data.optString("manufacturer"));

			ArrayList<Attribute> attributes = buildAttributes(data, style);
			style.setVariants(attributes);

			// Related styles are read only when the "color_picker_on" configuration is "1", and it
			// defaults to "0".
			String colorPickerVar = MobileAppsConfig.getMobileAppsStorage().getString("configuration", "color_picker_on", "0");

			if (colorPickerVar.equals("1")) {
				JSONArray option = data.optJSONArray("relatedStyles");

				if (option != null && option.length() > 0) {
					ArrayList<Variant> variants = new ArrayList<Variant>();
					for (int j = 0; j < option.length(); j++) {
						JSONObject option2 = option.optJSONObject(j);
						if (option2 != null) {
							Variant relatedProdObj = new Variant();
							relatedProdObj.setSize(option2.optString("styleId"));
							relatedProdObj.setBarcode(option2.optString("imageUrl"));
							relatedProdObj.setColor(option2.optString("displayText"));
							// A related style is kept only when its display text, image URL and
							// style id are all non-blank and not NA; the one whose id matches this
							// style (ignoring case) is marked available.
							if (!StringHelper.isBlankOrNa(relatedProdObj.getColor()) && !StringHelper.isBlankOrNa(relatedProdObj.getBarcode())
									&& !StringHelper.isBlankOrNa(relatedProdObj.getSize())) {
								if (!StringHelper.isBlankOrNa(style.getId()) && style.getId().equalsIgnoreCase(relatedProdObj.getSize())) {
									relatedProdObj.setAvailable(true);
								}
								variants.add(relatedProdObj);
							}
						}
					}
					style.setColourOptions(variants);
				}
			}
		} catch (JSONException e) {
			// After logging, the style is returned with whatever fields were set before the
			// failure.
			Logger.error(e.toString());
		}
		return style;
	}

	private ArrayList<Attribute> buildAttributes(JSONObject data, Product2 product) {
		// Attribute order follows the key iteration order of "articleAttributes"; a missing object
		// gives an empty list without the product-code row.
		ArrayList<Attribute> attributes = new ArrayList<>();

		JSONObject articleAttr = data.optJSONObject("articleAttributes");
		if (articleAttr == null){
			return attributes;
		}
		Iterator<String> keys = articleAttr.keys();

		// A key is shown only when the preference "articleAttributes_<key>" is "1"; the default
		// "0" hides keys never enabled.
		SharedPreferences specificationPreference = Valvavo.getInstance().getSharedPreferences("articleAttrsShredPref", Context.MODE_PRIVATE);
		while (keys.hasNext()) {

			Attribute attribute = new Attribute();
			String key = keys.next();
			attribute.setName(key);

			String value = articleAttr.optString(key, "NA");


			// optString defaults to "NA", so missing values and values equal to NA in any case are
			// skipped.
			if (value.toUpperCase().equalsIgnoreCase("NA")
					|| !specificationPreference.getString("articleAttributes_" + key, "0").equalsIgnoreCase("1"))
				continue;
			attribute.setValue(value);

			attributes.add(attribute);
		}

		// When "enable_pc" is "1" (the default) and the id is non-blank, a product-code row
		// holding the id is appended last.
		if(MobileAppsConfig.getMobileAppsStorage().getString("configuration", "enable_pc", "1").equalsIgnoreCase("1") && !StringHelper.isBlank(product.getId())) {
			Attribute skuAttribute = new Attribute();
			skuAttribute.setName(MobileAppsConfig.getMobileAppsStorage().getString("messages", "product_code"
					, "Product Code"));
			skuAttribute.setValue(product.getId());
			attributes.add(skuAttribute);
		}
		return attributes;
	}

	private int parseUrgency(JSONObject data) {

		// Only the first urgency entry's "value" is used; a missing array or entry, or text such
		// as "12 left", gives 0.
		JSONArray urgencyJsonArray = data.optJSONArray("urgency");
		if (urgencyJsonArray != null) {
			JSONObject urgencyObject = urgencyJsonArray.optJSONObject(0);
			if (urgencyObject != null) {
				String text = urgencyObject.optString("value");
				try {
					return Integer.parseInt(text);
				} catch (NumberFormatException e) {
					Logger.error(e.toString());
				}
			}
		}

		return 0;
	}

	private String buildComboText(JSONObject data) {
		// Joins the description of every COMBO offer, in any case, with "<br/>" between them, so
		// combos "A" and "B" give "A<br/>B" and no offers give "".
		JSONArray jsonArray = data.optJSONArray("offers");
		StringBuilder sb = new StringBuilder();
		if (jsonArray == null) {
			return sb.toString();
		}
		boolean flag = false;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			if (obj != null) {
				if (obj.optString("type").equalsIgnoreCase("COMBO")) {
					if (flag) {
						sb.append("<br/>");
					}
					sb.append(obj.optString("description"));
					flag = true;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Gallery images of the style
	 */
	private ArrayList<Label> buildImages(JSONArray imageArray) {
		// Builds one Label per object entry, with its text sized by buildImageUrl; non-object
		// entries are skipped, and null input gives an empty list.
		ArrayList<Label> items = new ArrayList<Label>();

		if (imageArray != null && imageArray.length() > 0) {
			for (int i = 0; i < imageArray.length(); i++) {
				JSONObject item = imageArray.optJSONObject(i);

				if (item != null) {
					Label label = new Label();
					String imageUrl = item.optString("src");
					label.setText(buildImageUrl(imageUrl));

					items.add(label);
				}
			}
			return items;
		}
		return items;
	}

	private String buildMainImageUrl(JSONArray imageArray) {
		if (imageArray != null && imageArray.length() > 0) {
			for (int i = 0; i < imageArray.length(); i++) {
				JSONObject item = imageArray.optJSONObject(i);

				if (item != null) {
					String imgUrl = item.optString("src");
					// Only the first object entry is used. With a 1080 px wide system display,
					// pdpMultiplier is 324 and the other size is 324 / 0.729805, cut to 443.
					int pdpMultiplier = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.3f);
					return AppHelper.buildImageUrl(imgUrl, (int) (pdpMultiplier / 0.729805f), pdpMultiplier);
				}
			}
			return "";
		} else {
			return "";
		}
	}

	public static String buildImageUrl(String imageUrl) {
		// Passes 80% of the system display height and 0, so a 2000 px tall display gives 1600.
		int mediagallaryimage = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.8f);
		return AppHelper.buildImageUrl(imageUrl, mediagallaryimage, 0);
	}

	/*
	 * link
	 */
	private ArrayList<Link> buildCrossLinks(JSONObject data) {

		// Each object entry of "crossLinks" gives one Link; non-object entries are skipped and a
		// missing array gives an empty list.
		ArrayList<Link> items = new ArrayList<Link>();

		JSONArray jsonArray = data.optJSONArray("crossLinks");

		if (jsonArray == null) {
			return items;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			Link link = new Link();
			if (jsonArray.optJSONObject(i) != null) {
				link.setUrl(jsonArray.optJSONObject(i).optString("title"));
				link.setTitle(jsonArray.optJSONObject(i).optString("url"));
				items.add(link);
			}
		}
		return items;
	}

	/**
	 * Size chart built from the sizes array
	 */
	private ItemDetail buildSizeChart(JSONArray jsonArray) {
		// sizes becomes the header row and each size entry adds one Tags row. The header is a
		// blank cell, then the first entry's matching size names, its other size names, then its
		// measurement names. Each row holds the matching sizeValues, the other sizeValues, then
		// the measurement values. For example, label "M", sizes (Brand, M) and (UK, 10), and
		// measurement (Chest, 40) give header ["", Brand, UK, Chest] and row [M, 10, 40].
		ItemDetail detail = new ItemDetail();

		if (jsonArray == null || jsonArray.length() == 0)
			return detail;

		ArrayList<String> sizes = new ArrayList<String>();
		ArrayList<String> brandSizes = new ArrayList<String>();
		sizes.add("");
		ArrayList<Tags> variants = new ArrayList<Tags>();

		JSONObject sizelabel = jsonArray.optJSONObject(0);

		JSONArray allsizesList = sizelabel.optJSONArray("allSizesList");

		// quantity is the length of the first entry's allSizesList, or 0 when it is absent.
		detail.setQuantity(allsizesList == null ? 0 : allsizesList.length());

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject sizeChart = jsonArray.optJSONObject(i);

			JSONArray measurements = sizeChart.optJSONArray("measurements");
			JSONArray sizeVariants = sizeChart.optJSONArray("allSizesList");

			Tags tag = new Tags();
			ArrayList<String> attributes = new ArrayList<String>();
			ArrayList<String> brandSizeList = new ArrayList<String>();

			for (int j = 0; j < (sizeVariants == null ? 0 : sizeVariants.length()); j++) {
				if (sizeVariants.optJSONObject(j) != null) {
					String sizeString = sizeVariants.optJSONObject(j).optString("size", "");
					if (sizeVariants.optJSONObject(j).optString("sizeValue").equalsIgnoreCase(sizeChart.optString("label"))) {
						// Headers come only from the first entry, so rows from later entries line
						// up with them only when they list values in the same order.
						if (i == 0) {
							sizes.add(sizeString);
						}
						attributes.add(sizeVariants.optJSONObject(j).optString("sizeValue"));
					} else {
						if (i == 0) {
							brandSizes.add(sizeString);
						}
						brandSizeList.add(sizeVariants.optJSONObject(j).optString("sizeValue"));
					}
				}
			}
			if (i == 0) {
				sizes.addAll(brandSizes);
			}
			attributes.addAll(brandSizeList);

			for (int j = 0; j < (measurements == null ? 0 : measurements.length()); j++) {
				if (measurements.optJSONObject(j) != null) {
					if (i == 0) {

						String measurementsString = measurements.optJSONObject(j).optString("name", "");
						// Both unit flags are rewritten for each measurement, so the first entry's
						// last measurement decides them.
						detail.setWishlisted(measurements.optJSONObject(j).optString("unit").equalsIgnoreCase("Inches"));
						detail.setSelected(measurements.optJSONObject(j).optString("unit").equalsIgnoreCase("cm"));
						sizes.add(measurementsString);
					}
					attributes.add(measurements.optJSONObject(j).optString("value"));
				}
			}

			tag.setTags(attributes);
			variants.add(tag);
		}
		detail.setVariants(variants);
		detail.setReturnable(false);
		detail.setAvailable(true);
		detail.setSizes(sizes);
		return detail;
	}

	/**
	 * Size Options
	 */

	private ArrayList<Option> buildSizeOptions(Product2 product, JSONArray simples) {

		// Builds one Option per object entry. A zero, missing or non-numeric price falls back to
		// the product's priceText, and a zero discountedPrice falls back to sizeGuide. For
		// example, price 0 with MRP "1999" gives "1999", while price 1499 gives "1499".
		if (simples == null || simples.length() <= 0)
			return new ArrayList<Option>();

		ArrayList<Option> items = new ArrayList<Option>();

		for (int i = 0; i < simples.length(); i++) {

			JSONObject object = simples.optJSONObject(i);

			if (object != null) {
				Option option = new Option();
				option.setCode(object.optString("styleId"));
				option.setDescription(object.optString("skuId"));
				option.setLabel(object.optString("label"));
				option.setQuantity(object.optInt("inventory"));
				option.setPrice(object.optInt("price") == 0 ? product.getPriceText() : "" + object.optInt("price"));
				option.setOriginalPrice(object.optInt("discountedPrice") == 0 ? product.getSizeGuide() : ""
						+ object.optInt("discountedPrice"));
				items.add(option);
			}
		}

		return items;
	}

	private ArrayList<ProductVideo> buildVideos(JSONArray videos1) {

		if (videos1 == null || videos1.length() <= 0)
			return new ArrayList<ProductVideo>();

		ArrayList<ProductVideo> items = new ArrayList<ProductVideo>();

		for (int i = 0; i < videos1.length(); i++) {

			JSONObject object = videos1.optJSONObject(i);

			if (object != null) {

				ProductVideo video = new ProductVideo();

				// Videos with a blank id are dropped, and each kept URL is the configured base
				// plus the id plus "-l.mp4".
				String videoId = object.optString("id");
				if (!StringHelper.isBlank(videoId)) {
					video.setUrl(MobileAppsConfig.getMobileAppsStorage().getString("configuration", "video_base_url",
							"https://videos.storefront.example/") + videoId + "-l.mp4");
					items.add(video);
				}
			}
		}

		return items;
	}

	private ItemBundle buildColours(JSONArray colours, Product2 product) {

		// Returns null for a missing or empty array. Otherwise it returns a bundle with one
		// Address2 per other colour, holding street as the label, zip as the configured message
		// for that label or "", city as the image and country as the style id.
		ItemBundle bundle = null;
		if (colours == null || colours.length() <= 0)
			return bundle;
		bundle = new ItemBundle();
		for (int i = 0; i < colours.length(); i++) {
			JSONObject colourObj = colours.optJSONObject(i);
			if (colourObj != null) {
				String styleId = colourObj.optString("styleId");
				// An entry with a blank style id, or this product's own id, sets the product's
				// category to its color_code instead of adding an item.
				if (!StringHelper.isBlank(styleId) && !product.getId().equalsIgnoreCase(styleId)) {
					Address2 address = new Address2();
					address.setStreet(colourObj.optString("label"));
					String colourKey = MobileAppsConfig.getMobileAppsStorage()
							.getString("messages", colourObj.optString("label"), "");
					if (colourKey == null) {
						colourKey = "";
					}
					address.setZip(colourKey);
					address.setCity(colourObj.optString("image"));
					address.setCountry(styleId);
					bundle.getItems().add(address);
				} else {
					product.setCategory(colourObj.optString("color_code"));
				}
			}
		}
		return bundle;
	}

	// analytics
	private ItemDetails buildAnalytics(JSONObject data) {
		// Copies six analytics fields into the generic ItemDetails slots.
		ItemDetails details = new ItemDetails();
		details.setTitle(data.optString("articleType"));
		details.setSubtitle(data.optString("subCategory"));
		details.setImage(data.optString("masterCategory"));
		details.setUrl(data.optString("gender"));
		details.setPrice(data.optString("brand"));
		details.setCurrency(data.optString("colourHexCode"));
		return details;
	}

	private ArrayList<Contact> buildOffers(JSONObject jo, String type) {
		JSONArray jsonArray = jo.optJSONArray("offers");

		ArrayList<Contact> contactList = new ArrayList<Contact>();
		if (jsonArray == null) {
			// A missing "offers" array gives null rather than an empty list; the type match
			// ignores case and is null-safe.
			return null;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			StringBuilder sbString = new StringBuilder();
			Contact contact = new Contact();
			JSONObject obj = jsonArray.optJSONObject(i);
			if (obj != null) {
				String offerType = obj.optString("type");
				if (StringHelper.equalsIgnoreCaseNullSafe(offerType, type)) {
					contact.setFirstName(offerType);
					contact.setMobile(obj.optString("action"));
					contact.setLastName(obj.optString("title"));
					contact.setEmail(sbString.append(obj.optString("description")).toString());
					contactList.add(contact);
				}
			}
		}
		return contactList;
	}
}
