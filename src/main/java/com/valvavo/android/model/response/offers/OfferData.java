/*
 * Collects offers into named tab segments, each split into categories, and tracks when the
 * earliest offer's cached data lapses. addOffer first rejects expired offers and empty tab or
 * category names. It then lazily creates the storage together with a catch-all segment named by
 * getCurrentTab(). Each offer goes into its own tab, or into every listed tab when the tab is
 * "Common", and also into the catch-all segment. tabOrder records segment names in insertion
 * order. The static currentTab is shared by all instances and keys the catch-all segment both when
 * building it and when reading from a Parcel.
 */
package com.valvavo.android.model.response.offers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.ParcelableLinkedHashMap;
import com.valvavo.android.utils.ParcelableMap;
import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class OfferData implements Parcelable {

	private ParcelableLinkedHashMap<String, OffersSegment> segments;

	private static String currentTab;
	private OffersSegment allSegment;
	private ArrayList<String> tabOrder;
	private long lastUpdated = 0;
	/**
	 * Starts at Long.MAX_VALUE so the first accepted offer always lowers it.
	 */
	private long nextExpiry = Long.MAX_VALUE;
	private boolean refreshed = false;
	private int httpStatus = 200;
	private long cacheDurationMs = 0L;
	private LinkedHashMap extras = new LinkedHashMap();
	private ParcelableMap<String, String> params =
			new ParcelableMap<String, String>();
	/**
	 * Creates segments and tabOrder on first use and registers the catch-all segment before any
	 * other, so it leads tabOrder.
	 */
	private void ensureInitialized() {
		if (segments == null) {
			segments = new ParcelableLinkedHashMap<>();
		}
		if (tabOrder == null) {
			tabOrder = new ArrayList<>();
		}
		if (allSegment == null) {
			allSegment = new OffersSegment(getCurrentTab());
			segments.put(getCurrentTab(), allSegment);
			tabOrder.add(getCurrentTab());
		}
	}

	public void addSegment(String tab) {
		if (!TextUtils.isEmpty(tab)) {
			ensureInitialized();
			// put replaces any segment already stored under the same name, and the name is
			// appended to tabOrder again, so callers check containsKey before calling.
			segments.put(tab, new OffersSegment(tab));
			tabOrder.add(tab);
		}
	}

	public void addOffer(Offer offer, String tabName, String category, JSONArray tabOrder) {
		if (!isValidExpiry(offer.getExpiryTime())
				|| TextUtils.isEmpty(tabName)
				|| TextUtils.isEmpty(category)) {
			return;
		}
		ensureInitialized();
		addOfferToSegments(offer, tabName, category, tabOrder);
		// Keeps the minimum of expiry minus cache duration. For example, expiry 1,000,000 with a
		// 60-second cache (60,000 ms) gives 940,000, which replaces Long.MAX_VALUE.
		// setCacheDuration must be called before offers are added, because earlier values are not
		// recomputed.
		if ((offer.getExpiryTime() - cacheDurationMs) < nextExpiry) {
			nextExpiry = offer.getExpiryTime() - cacheDurationMs;
		}

	}

	private boolean isValidExpiry(long expiryTime) {
		// A zero or negative expiry is rejected, as is one not later than the current epoch
		// milliseconds.
		return (expiryTime > 0) && (System.currentTimeMillis() < expiryTime);
	}

	private void addOfferToSegments(Offer offer, String tabName, String category,
			JSONArray tabOrder) {
		// "Common" offers fan out to every tab named in the JSON array, skipping empty names and
		// the "Common" and "tab_order" entries.
		if (!tabName.equals("Common")) {
			if (!segments.containsKey(tabName)) {
				addSegment(tabName);
			}
			segments.get(tabName).addOffer(offer, category);
		} else {
			String key;
			for (int i = 0; i < tabOrder.length(); i++) {
				key = tabOrder.optString(i);
				if ((!TextUtils.isEmpty(key)) && (!key.equals("Common")) && (
						!key.equals("tab_order"))) {
					if (!segments.containsKey(key)) {
						addSegment(key);
					}
					segments.get(key).addOffer(offer, category);
				}
			}
		}
		// Runs after both branches, so every accepted offer also lands in the catch-all segment.
		addToAllSegment(offer, category);
	}

	private void addToAllSegment(Offer offer, String category) {
		// Recreates the catch-all segment if it has been removed from the map, and adds its name
		// to tabOrder only when it is not already present.
		if (!segments.containsKey(OfferData.getCurrentTab())) {
			allSegment = new OffersSegment(OfferData.getCurrentTab());
			segments.put(OfferData.getCurrentTab(), allSegment);
			if (!tabOrder.contains(OfferData.getCurrentTab())) {
				tabOrder.add(OfferData.getCurrentTab());
			}
		}
		allSegment.addOffer(offer, category);
	}

	public ArrayList<String> getTabOrder() {
		return tabOrder;
	}

	public OffersSegment getSegment(String name) {
		return (segments == null) ? null : segments.get(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor. allSegment is not written; it is
		// looked up again by name when reading.
		out.writeParcelable(segments, 1);
		out.writeList(tabOrder);
		out.writeLong(lastUpdated);
		out.writeLong(nextExpiry);
		out.writeInt(httpStatus);
		out.writeInt(refreshed ? 1 : 0);
		out.writeLong(cacheDurationMs);
		out.writeParcelable(params, 1);
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<OfferData> CREATOR = new Creator<OfferData>() {

		public OfferData[] newArray(int size) {
			return new OfferData[size];
		}

		public OfferData createFromParcel(Parcel in) {
			return new OfferData(in);
		}
	};

	public OfferData() {
	}

	public OfferData(Parcel in) {
		segments = (ParcelableLinkedHashMap<String, OffersSegment>) in
				.readParcelable(getClass().getClassLoader());
		// Re-derives allSegment from the restored map using the current static tab name.
		allSegment = (segments == null) ? null : segments.get(getCurrentTab());
		tabOrder = new ArrayList<>();
		in.readList(tabOrder, getClass().getClassLoader());
		lastUpdated = in.readLong();
		nextExpiry = in.readLong();
		httpStatus = in.readInt();
		refreshed = in.readInt() == 1;
		cacheDurationMs = in.readLong();
		params = (ParcelableMap<String, String>) in.readParcelable(getClass().getClassLoader());
	}

	public LinkedHashMap<String, String> getExtras() {
		return extras;
	}

	public void setExtras(LinkedHashMap extras) {
		this.extras = extras;
	}

	public void setCacheDuration(long seconds) {
		// For example, 30 seconds becomes 30,000 ms.
		cacheDurationMs = seconds * 1000L;
	}

	public boolean isRefreshed() {
		return refreshed;
	}

	public void setRefreshed(boolean refreshed) {
		this.refreshed = refreshed;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public long getNextExpiry() {
		return nextExpiry;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

  public static String getCurrentTab(){
    // Falls back to "All Offers" when currentTab is empty.
    return (StringUtils.isEmpty(currentTab) ? "All Offers" : currentTab);
  }

	public void removeSegment(String name) {
		// Removes only the map entry, and only when a name is given, the map exists and tabOrder
		// is non-empty; tabOrder itself is left unchanged. A removed catch-all segment is rebuilt
		// by the next addOffer.
		if (!StringUtils.isEmpty(name) && (segments != null) && !AppUtils.isEmpty(tabOrder)) {
			segments.remove(name);
		}
	}

	public ParcelableMap<String, String> getParams() {
		return params;
	}

	public void setParams(ParcelableMap<String, String> params) {
		this.params = params;
	}
}
