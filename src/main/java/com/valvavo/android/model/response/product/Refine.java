/*
 * Holds the facet filters, price filter, page and limit of a product listing, and turns them,
 * together with a sort choice and an identifier, into a URL query string. buildQuery first appends
 * plain parameters through appendParam, passing along a hasAppended flag so that only the first
 * parameter goes without "&". It then fills JSON objects through putValue, putStrings and
 * putCategories, URL-encodes them, and appends them as boost, identifiers and filters. The Parcel
 * constructor must read the fields in the same order writeToParcel writes them. buildQuery also
 * clears the selected facet's position, so calling it changes state.
 */
package com.valvavo.android.model.response.product;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.ApiConfig;
import com.valvavo.android.model.Identifier;
import com.valvavo.android.model.IdentifierCategory;
import com.valvavo.android.util.Logger;
import com.valvavo.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for refine json response to a bean of type {@link Refine}
 * 
 */
public class Refine implements Parcelable {
	/**
	 * Starts as an empty list, so buildQuery and hasSelectedFacets can loop over it without a null
	 * check unless setFacets stores null.
	 */
	private ArrayList<Facet>	facets		= new ArrayList<Facet>();
	private String				priceFilter;
	private int					page;
	private int					limit;
	private Facet				selectedFacet;

	public Refine() {

	}

	/**
	 * Builds a new Facet from each source facet and from a non-null selected facet, so the copy
	 * does not share those Facet objects with the source; the other fields are copied directly.
	 */
	public Refine(Refine refine) {

		for (int i = 0; i < refine.getFacets().size(); i++) {
			Facet f = new Facet(refine.getFacets().get(i));
			facets.add(f);
		}

		priceFilter = refine.getPriceFilter();
		if (refine.getSelectedFacet() != null)
			selectedFacet = new Facet(refine.getSelectedFacet());

		page = refine.getPage();
		limit = refine.getLimit();
	}

	public Refine(Parcel in) {
		// A marker string tells whether a typed facet list follows; with "no_filters" the field
		// keeps its default empty list, so a null list written out comes back as an empty one.
		if (in.readString().equalsIgnoreCase("filters")) {
			facets = new ArrayList<Facet>();
			in.readTypedList(facets, Facet.CREATOR);
		}
		priceFilter = in.readString();
		// writeParcelable writes a null marker for a null selected facet, and readParcelable turns
		// that marker back into null.
		selectedFacet = in.readParcelable(Facet.class.getClassLoader());
		page = in.readInt();
		limit = in.readInt();
	}

	/**
	 * @return the facets
	 */
	public ArrayList<Facet> getFacets() {
		return facets;
	}

	/**
	 * @param facets
	 *            the facets to set
	 */
	public void setFacets(ArrayList<Facet> facets) {
		this.facets = facets;
	}

	/**
	 * @return the priceFilter
	 */
	public String getPriceFilter() {
		return priceFilter;
	}

	/**
	 * @param priceFilter
	 *            the priceFilter to set
	 */
	public void setPriceFilter(String priceFilter) {
		this.priceFilter = priceFilter;
	}

	public static final Parcelable.Creator	CREATOR	= new Parcelable.Creator<Refine>() {
														public Refine createFromParcel(Parcel in) {
															return new Refine(in);
														}

														public Refine[] newArray(int size) {
															return new Refine[size];
														}
													};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (facets != null) {
			dest.writeString("filters");
			dest.writeTypedList(facets);
		} else {
			dest.writeString("no_filters");
		}

		dest.writeString(priceFilter);
		dest.writeParcelable(selectedFacet, 0);
		dest.writeInt(page);
		dest.writeInt(limit);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * @return the selectedFacet
	 */
	public Facet getSelectedFacet() {
		return selectedFacet;
	}

	/**
	 * @param selectedFacet
	 *            the selectedFacet to set
	 */
	public void setSelectedFacet(Facet selectedFacet) {
		this.selectedFacet = selectedFacet;
	}

	/**
	 * Build query string from model
	 */
	public String buildQuery(Context context, int pageParam, boolean reset_filter, SortedBy sortedBy, Identifier identifier) {
		StringBuffer sb = new StringBuffer("");
		// The limit parameter is always sent as "24", and the key is non-empty, so hasAppended is
		// true from here on. With pageParam 2 and no other input, the result starts
		// "limit=24&page=2".
		boolean hasAppended = appendParam(sb, "limit", "24", false);

		// A zero or negative page is left out of the query.
		if (pageParam > 0) {
			hasAppended = appendParam(sb, "page", pageParam + "", hasAppended);
		}
		if (reset_filter)
			hasAppended = appendParam(sb, "resetFilter", "1", hasAppended);
		if (identifier != null) {
			if (!StringUtils.isEmpty(identifier.getAdvertisingId())) {
				try {
					hasAppended = appendParam(sb, "q", URLEncoder.encode(identifier.getAdvertisingId(), "utf-8"), hasAppended);
				} catch (UnsupportedEncodingException e1) {
					Logger.error(e1.getMessage(), e1);
				}
			}
			if (!StringUtils.isEmpty(identifier.getUserId())) {
				// putValue stores the user id as a one-element array, so the boost value is the
				// encoded form of {"campaign":["<id>"]}.
				JSONObject jsonObjcampain = new JSONObject();
				putValue(jsonObjcampain, "campaign", identifier.getUserId());
				String userID;

				try {

					if (jsonObjcampain != null && jsonObjcampain.keys() != null && jsonObjcampain.keys().hasNext())
						userID = jsonObjcampain.toString();
					else
						userID = "";

					userID = URLEncoder.encode(userID, "utf-8");
					if (!StringUtils.isEmpty(userID)) {
						if (hasAppended) {
							sb.append("&boost=");
						} else {
							sb.append("boost=");
						}
						sb.append(userID);
						hasAppended = true;
					}
				} catch (UnsupportedEncodingException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}

		if (null != sortedBy) {
			SortOption option = sortedBy.getSelectedOption();
			// The parameter names for sort field and order come from ApiConfig. getSelectedOption
			// may write default values into sortedBy as a side effect.
			String sortbyKey = ApiConfig.getInstance(context).getSortByKey();
			String sortOrderKey = ApiConfig.getInstance(context).getSortOrderKey();

			// When no option matches the current sort, no sort parameters are added.
			if (null != option) {
				hasAppended = appendParam(sb, sortbyKey, option.getSortBy(), hasAppended);
				hasAppended = appendParam(sb, sortOrderKey, option.getSortOrder(), hasAppended);
			}

		}

		// Extra values go in as string arrays. Categories go in as arrays of id/name/urlKey
		// objects, except the "discounted", "types" and "brands" keys, which are flattened to
		// plain strings.
		if (identifier != null) {
			JSONObject jsonObjindentifier = new JSONObject();
			if (identifier.getExtraValues() != null && identifier.getExtraValues().size() > 0) {
				Iterator<String> keyset = identifier.getExtraValues().keySet().iterator();
				while (keyset.hasNext()) {
					String key = keyset.next();

					ArrayList<String> vals = identifier.getExtraValues().get(key);
					putStrings(jsonObjindentifier, key, vals);

				}
			}

			if (identifier.getCategories() != null && identifier.getCategories().size() > 0) {
				Iterator<String> keyset = identifier.getCategories().keySet().iterator();
				while (keyset.hasNext()) {
					String key = keyset.next();

					if (!key.equalsIgnoreCase("discounted") && !key.equalsIgnoreCase("types") && !key.equalsIgnoreCase("brands")) {
						ArrayList<IdentifierCategory> vals = identifier.getCategories().get(key);
						putCategories(jsonObjindentifier, key, vals);
					} else {
						ArrayList<IdentifierCategory> arr = identifier.getCategories().get(key);

						ArrayList<String> vals = new ArrayList<String>();

						for (IdentifierCategory x : arr) {
							// Uses the id, or the name when the id is empty; for example, a
							// category with id "" and name "Shoes" gives "Shoes".
							vals.add(!StringUtils.isEmpty(x.getId()) ? x.getId() : x.getName());
						}

						putStrings(jsonObjindentifier, key, vals);
					}

				}
			}
			String jsn;

			try {

				// An object with no keys becomes an empty string, which encodes to an empty
				// string, so the parameter is skipped.
				if (jsonObjindentifier != null && jsonObjindentifier.keys() != null && jsonObjindentifier.keys().hasNext())
					jsn = jsonObjindentifier.toString();
				else
					jsn = "";

				jsn = URLEncoder.encode(jsn, "utf-8");

				if (!StringUtils.isEmpty(jsn)) {
					if (hasAppended) {
						sb.append("&identifiers=");
					} else {
						sb.append("identifiers=");
					}
					sb.append(jsn);
					hasAppended = true;
				}
			} catch (UnsupportedEncodingException e) {
				Logger.error(e.getMessage(), e);
			}
		}

		JSONObject jsonObj = new JSONObject();

		for (Facet f : facets) {
			ArrayList<String> vals = f.getSelectedValues();

			// The price facet sends the priceFilter string instead of its selected values; if it
			// is enabled but priceFilter is empty, it sends an empty array. Other facets are sent
			// when they have selected values or are enabled, which can also give an empty array; a
			// null value list skips the facet.
			if (f.getFacetId().equalsIgnoreCase("facet_price") && (!StringUtils.isEmpty(priceFilter) || f.isEnabled())) {
				putValue(jsonObj, f.getCode(), priceFilter);
			} else if (vals != null && (vals.size() > 0 || f.isEnabled())) {
				putStrings(jsonObj, f.getCode(), vals);
			}
		}

		// The selected facet is put after the facet loop, so JSONObject.put replaces any entry
		// already stored under the same code.
		if (selectedFacet != null) {
			int optionIndex = selectedFacet.getDisplayOrder();
			// A non-negative position overrides displayOrder once and is then reset to -1. For
			// example, with position 2 and three options, this call sends the third option's
			// value, and the next call falls back to displayOrder.
			if (selectedFacet.getPosition() >= 0) {
				optionIndex = selectedFacet.getPosition();
				selectedFacet.setPosition(-1);
			}
			// An index outside the options list adds nothing to the filters.
			if (optionIndex < 0 || optionIndex >= selectedFacet.getOptions().size()) {
				// DO NOTHING
			} else {
				String value = selectedFacet.getOptions().get(optionIndex).getValue();
				putValue(jsonObj, selectedFacet.getCode(), value);
			}
		}

		String jsn;

		try {

			if (jsonObj != null && jsonObj.keys() != null && jsonObj.keys().hasNext())
				jsn = jsonObj.toString();
			else
				jsn = "";

			jsn = URLEncoder.encode(jsn, "utf-8");

			if (!StringUtils.isEmpty(jsn)) {
				if (hasAppended) {
					sb.append("&filters=");
				} else {
					sb.append("filters=");
				}
				sb.append(jsn);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String query = sb.toString();
		if (query.startsWith("/"))
			query = query.substring(1);
		return query;
	}

	/**
	 * @return whether any facet or the selected facet has a selected option
	 */
	public boolean hasSelectedFacets() {
		// Returns true at the first facet whose joinSelectedOptions("") is non-null; after that,
		// only the selected facet is checked.
		for (Facet f : facets) {

			if (f.joinSelectedOptions("") != null)
				return true;
		}

		if (selectedFacet == null) {
			return false;
		} else {
			if (selectedFacet != null && selectedFacet.joinSelectedOptions("") != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Puts the categories under the key as an array of id, name and urlKey objects.
	 */
	private void putCategories(JSONObject jsonObj, String key, ArrayList<IdentifierCategory> vals) {

		// vals must be non-null. On a JSONException the stack trace is printed and the key is left
		// out.
		JSONArray array;
		try {
			array = new JSONArray();
			for (int k = 0; k < vals.size(); k++) {
				IdentifierCategory categorie = vals.get(k);
				JSONObject jsonValue = new JSONObject();
				jsonValue.put("id", categorie.getId());
				jsonValue.put("name", categorie.getName());
				jsonValue.put("urlKey", categorie.getUrlKey());
				array.put(jsonValue);
			}
			jsonObj.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the values under the code as a string array.
	 */
	private void putStrings(JSONObject jsonObj, String code, ArrayList<String> vals) {
		// Same contract as putCategories, but for a list of strings.
		JSONArray array;
		try {
			array = new JSONArray();
			for (int k = 0; k < vals.size(); k++) {
				array.put(vals.get(k));
			}
			jsonObj.put(code, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts a single value under the code as an array; an empty value gives an
	 * empty array.
	 */
	private void putValue(JSONObject jsonObj, String code, CharSequence charSequence) {
		// The value is put as a one-element array, or an empty array when it is empty or null.
		JSONArray array;
		try {
			array = new JSONArray();
			if (!StringUtils.isEmpty(charSequence)) {
				array.put(charSequence);
			}
			jsonObj.put(code, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends key=query, prefixed with "&" when something was appended
	 * before. Returns false without appending if the key is empty.
	 */
	private boolean appendParam(StringBuffer sb, String key, CharSequence query, boolean hasAppended) {
		if (StringUtils.isEmpty(key)) {
			return false;
		}
		if (hasAppended) {
			sb.append("&").append(key).append("=").append(query);
		} else {
			sb.append(key).append("=").append(query);
		}
		hasAppended = true;
		return hasAppended;
	}
}
