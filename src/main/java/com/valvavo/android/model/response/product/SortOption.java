package com.valvavo.android.model.response.product;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link SortOption} has various sorting options by and order
 * 
 */
public class SortOption implements Parcelable {

	/**
	 * Fields start as empty strings so the getters return non-null values unless a setter passes
	 * null.
	 */
	private String	sortOrder	= "";
	private String	sortValue	= "";
	private String	sortBy		= "";
	private String	label		= "";

	public SortOption() {

	}

	public SortOption(SortOption x) {
		sortOrder = x.sortOrder;
		sortValue = x.sortValue;
		sortBy = x.sortBy;
		label = x.label;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them: order, value, by, label.
	 */
	public SortOption(Parcel in) {
		sortOrder = in.readString();
		sortValue = in.readString();
		sortBy = in.readString();
		label = in.readString();
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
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
	 * @return the sortValue
	 */
	public String getSortValue() {
		return sortValue;
	}

	/**
	 * @param sortValue
	 *            the sortValue to set
	 */
	public void setSortValue(String sortValue) {
		this.sortValue = sortValue;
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

	public static final Parcelable.Creator	CREATOR	= new Parcelable.Creator<SortOption>() {
														public SortOption createFromParcel(Parcel in) {
															return new SortOption(in);
														}

														public SortOption[] newArray(int size) {
															return new SortOption[size];
														}
													};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are written as empty strings, so a parceled and restored option never has
		// null fields.
		dest.writeString(sortOrder == null ? "" : sortOrder);
		dest.writeString(sortValue == null ? "" : sortValue);
		dest.writeString(sortBy == null ? "" : sortBy);
		dest.writeString(label == null ? "" : label);
	}

}
