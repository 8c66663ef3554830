/*
 * Holds the current sort field and order of a listing plus the options on offer, and picks the
 * SortOption that Refine.buildQuery turns into sort parameters. writeToParcel and the Parcel
 * constructor must keep the same field order, with an option count written before the list.
 */
package com.valvavo.android.model.response.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Model for sortedBy json response to a bean of type {@link SortedBy}
 * 
 * 
 */
public class SortedBy implements Parcelable {

	/**
	 * Used when sortBy is empty in getSelectedOption, and when a copied sortBy is "false".
	 */
	private String					defaultSortBy	= "popularity";
	private String					sortBy			= "";
	private String					sortOrder		= "";
	private boolean					active;
	private ArrayList<SortOption>	sortOptions		= new ArrayList<SortOption>();

	public SortedBy() {

	}

	public SortedBy(Parcel in) {
		defaultSortBy = in.readString();
		sortBy = in.readString();
		sortOrder = in.readString();
		active = (in.readByte() != 0);
		// The count is written before the list, so a null or empty list is written as 0 and read
		// back as an empty list with no list data read.
		int N = in.readInt();
		sortOptions = new ArrayList<SortOption>();

		if (N > 0)
			in.readTypedList(sortOptions, SortOption.CREATOR);

	}

	public SortedBy(SortedBy x) {

		// Any-case "false" is replaced by the default sort. defaultSortBy itself is not copied and
		// stays "popularity". Each option is copied through the SortOption copy constructor.
		if (x.getSortBy().equalsIgnoreCase("false")) {
			sortBy = defaultSortBy;
		} else {
			sortBy = x.getSortBy();
		}
		sortOrder = x.getSortOrder();
		active = x.isActive();
		if (x.getSortOptions() != null) {
			for (SortOption opt : x.getSortOptions()) {
				sortOptions.add(new SortOption(opt));
			}
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(defaultSortBy);
		dest.writeString(sortBy);
		dest.writeString(sortOrder);
		dest.writeByte((byte) (active ? 1 : 0));
		if (sortOptions != null && !sortOptions.isEmpty()) {
			dest.writeInt(sortOptions.size());
			dest.writeTypedList(sortOptions);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator	CREATOR	= new Parcelable.Creator<SortedBy>() {
														public SortedBy createFromParcel(Parcel in) {
															return new SortedBy(in);
														}

														public SortedBy[] newArray(int size) {
															return new SortedBy[size];
														}
													};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the sortBy
	 */
	public String getSortBy() {
		return sortBy;
	}

	/**
	 * @param sortBy
	 *            the sortBy to set
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * @return the sortOrder
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the sortOptions
	 */
	public ArrayList<SortOption> getSortOptions() {
		return sortOptions;
	}

	/**
	 * @return the option matching the current sort and order, falling back to
	 *         the default sort and "desc"; null if none matches
	 */
	public SortOption getSelectedOption() {
		// Writes the defaults back into the fields, so getSortBy and getSortOrder return them
		// afterwards.
		if (StringUtils.isEmpty(sortBy))
			sortBy = defaultSortBy;

		if (StringUtils.isEmpty(sortOrder))
			sortOrder = "desc";

		// Matches case-insensitively and returns the first hit; for example, an empty sortBy and
		// sortOrder find the option with sortBy "popularity" and order "desc".
		for (SortOption x : getAllOptions()) {
			if (x.getSortOrder().equalsIgnoreCase(sortOrder) && x.getSortBy().equalsIgnoreCase(sortBy))
				return x;
		}

		return null;
	}

	/**
	 * @return the allOptions
	 */
	public ArrayList<SortOption> getAllOptions() {
		return sortOptions;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
}
