/*
 * Groups a segment's offers into named categories held in a map, with categoryOrder recording the
 * order in which categories were added. addOffer files an offer under its given category and,
 * through addToGroupCategory, also under a category named by the offer's description.
 * sortCategories reorders categoryOrder against a caller-supplied set of lowercase names. The
 * Parcel form is name, category map, then order list, and the Parcel constructor reads them back
 * in that sequence.
 */
package com.valvavo.android.model.response.offers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvavo.android.utils.ParcelableMap;
import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class OffersSegment implements Parcelable {

	private ParcelableMap<String, OffersCategory> categories;
	private ArrayList<String> categoryOrder;

	private String name = "";

	public OffersSegment() {
	}

	public OffersSegment(Parcel in) {
		name = in.readString();
		categories = in.readParcelable(getClass().getClassLoader());
		categoryOrder = new ArrayList<>();
		in.readList(categoryOrder, getClass().getClassLoader());
	}

	/**
	 * Only categories is created here; categoryOrder is created by ensureInitialized on the first
	 * addCategory call.
	 */
	public OffersSegment(String name) {
		this.name = name;
		categories = new ParcelableMap<>();
	}

	public String getName() {
		return name;
	}

	public OffersCategory getCategory(String key) {
		return (categories == null) ? null : categories.get(key);
	}

	public void ensureInitialized() {
		if (categories == null) {
			categories = new ParcelableMap<>();
		}
		if (categoryOrder == null) {
			categoryOrder = new ArrayList<>();
		}
	}

	public void addCategory(String category) {
		if (!TextUtils.isEmpty(category)) {
			ensureInitialized();
			// put replaces an existing category of the same name and the name is appended again,
			// which is why addOffer checks containsKey first.
			categories.put(category, new OffersCategory(category));
			categoryOrder.add(category);
		}
	}

	public void addOffer(Offer offer, String category) {
		if (TextUtils.isEmpty(category)) {
			return;
		}
		if (!categories.containsKey(category)) {
			addCategory(category);
		}
		categories.get(category).addOffer(offer);
		addToGroupCategory(offer, category);
	}

	private void addToGroupCategory(Offer offer, String category) {
		/*
		* The offer description also serves as an extra category for the offer.
		*/
		String offerGroup = offer.getDescription();
		// For example, category "Food" with description "Weekend" places the offer in both
		// categories. A description of "food" matches "Food" when case is ignored, so that offer
		// is added only once.
		if (!StringUtils.isEmpty(offerGroup) && !category.equalsIgnoreCase(offerGroup)) {
			if (!categories.containsKey(offerGroup)) {
				addCategory(offerGroup);
			}
			categories.get(offerGroup).addOffer(offer);
		}
	}

	public ArrayList<String> getCategoryOrder() {
		return categoryOrder;
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<OffersSegment> CREATOR = new Creator<OffersSegment>() {
		@Override public OffersSegment[] newArray(int size) {
			return new OffersSegment[size];
		}

		@Override public OffersSegment createFromParcel(Parcel in) {
			return new OffersSegment(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeParcelable(categories, 1);
		out.writeList(categoryOrder);
	}

	public void sortCategories(Set<String> s) {
		// The set's iteration order becomes the priority order used by the comparator.
		ArrayList<String> orderedNames = new ArrayList<>(s);
		Comparator<String> categoryComparator = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return comparStrings(lhs, rhs);
			}

			public int comparStrings(String tab1, String tab2) {
				// Category names are lowercased before lookup, so the set must hold lowercase
				// entries to match. Categories found in the set come before those not in it. Two
				// unmatched names compare equal and keep their relative order, since
				// Collections.sort is stable. For example, set order [food, travel] turns [Travel,
				// Misc, Food] into [Food, Travel, Misc].
				if (!orderedNames.contains(tab1.toLowerCase())) {
					return orderedNames.contains(tab2.toLowerCase()) ? 1 : 0;
				}
				if (!orderedNames.contains(tab2.toLowerCase())) {
					return -1;
				}
				return orderedNames.indexOf(tab1.toLowerCase()) - orderedNames.indexOf(tab2.toLowerCase());
			}
		};

		if (categoryOrder == null) {
			return;
		}
		Collections.sort(categoryOrder, categoryComparator);

	}
}
