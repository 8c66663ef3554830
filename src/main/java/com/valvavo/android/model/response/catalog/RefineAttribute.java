/*
 * Describes one filter group in a catalog's refine data: its identifying strings, its options and
 * sub-options as FilterOption lists, selection indexes and chosen value names. Setters such as
 * setParam and setFilterValues fill it. Screens then ask what kind of group it is through the
 * is...Attribute tests on attribute, and read the choices through getSelectedValues and
 * joinSelected. It is parcelled in a fixed order and can be deep-copied, though groupName, param,
 * view, display, topBrands and minIndex are carried by neither.
 */
package com.valvavo.android.model.response.catalog;

import java.util.Collection;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RefineAttribute implements Parcelable {
    private boolean selected;
    private ArrayList<FilterOption> topBrands;
    private int display;
    private String view;
    private String param;
    private String groupId;
    private String groupName;

    private String title, code, type, attribute, group, subtype, key;

    private ArrayList<FilterOption> options = new ArrayList<FilterOption>();

    private ArrayList<FilterOption> subOptions = new ArrayList<FilterOption>();

    private int count = -1;

    /**
     * minIndex, maxIndex, selectedIndex and lastIndex start at -1 and level at 0. All but minIndex
     * are parcelled and copied.
     */
    private int level, minIndex = -1, maxIndex = -1, selectedIndex = -1, lastIndex = -1;

    /**
     * Starts non-null. The Parcel constructor fills this existing list with readStringList, and
     * differsFrom compares two of these lists.
     */
    private ArrayList<String> valueNames = new ArrayList<String>();

    private boolean multiSelect;

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public RefineAttribute() {
        this.multiSelect = false;
    }

    /**
     * Reads in the order writeToParcel writes: seven strings, the two option lists, five ints, the
     * value names, then multiSelect as an int.
     */
    public RefineAttribute(final Parcel in) {
        this.multiSelect = false;

        // Must stay at seven to match the writer's array, since readStringArray requires equal
        // lengths. Nulls were written as "", so none of these strings restore as null.
        String[] strings = new String[7];
        in.readStringArray(strings);

        this.title = strings[0];
        this.code = strings[1];
        this.type = strings[2];
        this.attribute = strings[3];
        this.group = strings[4];
        this.subtype = strings[5];
        this.key = strings[6];

        this.options = new ArrayList<FilterOption>();
        in.readTypedList(this.options, FilterOption.CREATOR);
        this.subOptions = new ArrayList<FilterOption>();
        in.readTypedList(this.subOptions, FilterOption.CREATOR);
        // minIndex is not in the parcel and stays at -1.
        this.count = in.readInt();
        this.level = in.readInt();
        this.maxIndex = in.readInt();
        this.selectedIndex = in.readInt();
        this.lastIndex = in.readInt();
        in.readStringList(this.valueNames);
        // multiSelect was written as 1 or 0, and only 1 restores as true.
        this.multiSelect = (in.readInt() == 1);
    }

    /**
     * Builds new lists holding new String and FilterOption objects made from orig's, and leaves a
     * default instance when orig is null. orig's valueNames, options and subOptions must be
     * non-null, since their sizes are read directly.
     */
    public RefineAttribute(final RefineAttribute orig) {
        this.multiSelect = false;

        if (orig == null) {
            return;
        }

        this.valueNames = new ArrayList<String>();
        for (int i = 0; i < orig.getValueNames().size(); i++) {
            this.valueNames.add(new String(orig.getValueNames().get(i)));
        }

        this.key = orig.getKey();
        this.title = orig.getTitle();
        this.code = orig.getCode();
        this.type = orig.getType();
        this.attribute = orig.getAttribute();
        this.group = orig.getGroup();
        this.subtype = orig.getSubtype();
        this.count = orig.getCount();

        // this.options and this.subOptions are still the empty lists from the field initializers,
        // so the copies are appended to fresh lists.
        for (int i = 0; i < orig.getOptions().size(); i++) {
            this.options.add(new FilterOption(orig.getOptions().get(i)));
        }

        for (int i = 0; i < orig.getSubOptions().size(); i++) {
            this.subOptions.add(new FilterOption(orig.getSubOptions().get(i)));
        }

        // minIndex is not copied and stays at -1.
        this.level = orig.level;
        this.maxIndex = orig.maxIndex;
        this.selectedIndex = orig.getSelectedIndex();
        this.lastIndex = orig.getLastIndex();

        this.multiSelect = orig.isMultiSelect();
    }

    public ArrayList<FilterOption> getOptions() {
        return this.options;
    }

    public void setOptions(final ArrayList<FilterOption> options) {
        this.options = options;
    }

    public ArrayList<FilterOption> getSubOptions() {
        return this.subOptions;
    }

    public void setSubOptions(final ArrayList<FilterOption> options) {
        this.subOptions = options;
    }

    public ArrayList<String> getValueNames() {
        return this.valueNames;
    }

    public void setValueNames(final ArrayList<String> options) {
        this.valueNames = options;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getAttribute() {
        return this.attribute;
    }

    public void setAttribute(final String attribute) {
        this.attribute = attribute;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(final String group) {
        this.group = group;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public void setSubtype(final String subtype) {
        this.subtype = subtype;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public int getMinIndex() {
        return this.minIndex;
    }

    public void setMinIndex(final int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMaxIndex() {
        return this.maxIndex;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    /**
     * Compares value names without regard to order. A size difference counts as a change;
     * otherwise each of attr's names must appear in this list. ["S","M"] against ["M","S"] is no
     * change. Duplicates are not counted, so ["S","S"] against ["S","M"] also reports none. attr
     * must be non-null.
     */
    public boolean differsFrom(final RefineAttribute attr) {
        if (attr.getValueNames().size() != this.getValueNames().size()) {
            return true;
        }

        for (int i = 0; i < attr.getValueNames().size(); i++) {
            if (!this.getValueNames().contains(attr.getValueNames().get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects getFallbackValue of every enabled option, in option order, and returns an empty
     * list when none is enabled; subOptions are not consulted.
     */
    public ArrayList<String> getSelectedValues() {
        final ArrayList<String> items = new ArrayList<String>();

        for (final FilterOption opt : this.options) {
            if (opt.isEnabled()) {
                items.add(opt.getFallbackValue());
            }
        }

        return items;
    }

    /**
     * Joins the keys of enabled options with separator, then trims the trailing one. For example,
     * keys "red" and "blue" with "," build "red,blue," (9 chars), which is cut to 8, "red,blue".
     * Returns null, not an empty buffer, when nothing was appended.
     */
    public StringBuffer joinSelected(final String separator) {
        final StringBuffer items = new StringBuffer();

        for (final FilterOption opt : this.options) {
            if (opt.isEnabled()) {
                items.append(opt.getKey());
                items.append(separator);
            }
        }

        final int len = items.length();
        if (len > 0) {
            items.setLength(len - separator.length());
        } else {
            return null;
        }

        return items;
    }

    /**
     * Exact case-insensitive match against four names, so "SIZE" matches but "Shoe Size" does not.
     * Expects a non-null attribute.
     */
    public boolean isSizeAttribute() {
        return (this.attribute.equalsIgnoreCase("Size") || this.attribute.equalsIgnoreCase("sizes") || this.attribute.equalsIgnoreCase("Global Size") || this.attribute.equalsIgnoreCase("Global sizes"));
    }

    /**
     * Substring test on the lower-cased attribute, so "Top Brands" matches. Expects a non-null
     * attribute.
     */
    public boolean isBrandAttribute() {
        return this.attribute.toLowerCase().contains("brand");
    }

    /**
     * This and the tests below return false for a null attribute and otherwise match a lower-cased
     * substring. They can overlap: "Discounted Price" passes both isPriceAttribute and
     * isDiscountAttribute.
     */
    public boolean isColorAttribute() {
        if (this.attribute != null) {
            return this.attribute.toLowerCase().contains("color");
        }
        return false;
    }

    public boolean isCategoryAttribute() {
        if (this.attribute != null) {
            return this.attribute.toLowerCase().contains("categ");
        }
        return false;
    }

    public boolean isPriceAttribute() {
        if (this.attribute != null) {
            return this.attribute.toLowerCase().contains("price");
        }
        return false;
    }

    public boolean isDiscountAttribute() {
        if (this.attribute != null) {
            return this.attribute.toLowerCase().contains("disc");
        }
        return false;
    }

    public boolean isDeliveryAttribute() {
        if (this.attribute != null) {
            return this.attribute.toLowerCase().contains("delivery");
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written as "" so the seven-entry array reads back whole; the rest follows
     * the Parcel constructor's order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final String[] strings = new String[] { this.title == null ? "" : this.title, this.code == null ? "" : this.code, this.type == null ? "" : this.type, this.attribute == null ? "" : this.attribute, this.group == null ? "" : this.group,
                this.subtype == null ? "" : this.subtype, this.key == null ? "" : this.key

        };

        dest.writeStringArray(strings);

        dest.writeTypedList(this.options);
        dest.writeTypedList(this.subOptions);
        dest.writeInt(this.count);
        dest.writeInt(this.level);
        dest.writeInt(this.maxIndex);
        dest.writeInt(this.selectedIndex);
        dest.writeInt(this.lastIndex);
        dest.writeStringList(this.valueNames);
        dest.writeInt(this.multiSelect ? 1 : 0);
    }

    /**
     * Raw Creator whose createFromParcel and newArray delegate to the typed fromParcel and
     * newArrayOf helpers.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() { // CREATOR
                                                                                // must
                                                                                // be
                                                                                // a
                                                                                // static
        // filed name;
        public RefineAttribute fromParcel(final Parcel in) {
            return new RefineAttribute(in);
        }

        public RefineAttribute[] newArrayOf(final int nbSpamces) {
            return new RefineAttribute[nbSpamces];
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** The parser fills a group's values under this name; the screens read them as its options. */
    public ArrayList<FilterOption> getFilterValues() {
        return options;
    }

    /** The server's field name of the group (brand, size, price, ...): the attribute the screens test. */
    public void setParam(String param) {
        this.param = param;
        this.attribute = param;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setView(String view) {
        this.view = view;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public ArrayList<FilterOption> getTopBrands() {
        return topBrands;
    }

    /**
     * setFilterValues and setOptions replace the same options list that getFilterValues and
     * getOptions return.
     */
    public void setFilterValues(ArrayList<FilterOption> filterValues) {
        this.options = filterValues;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void markSelected(int selectedIndex) {
    }

    /** The group's name as the screens show it (its title): the listing's visual filter asks about it. */
    public String getLabel() {
        // Falls back to groupName only when title is null; an empty title is returned as it is.
        return title != null ? title : groupName;
    }
}
