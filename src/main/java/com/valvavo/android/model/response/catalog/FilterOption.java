/*
 * Holds one selectable value of a search filter, such as a colour or price choice, with its
 * display text, fallback value, selection and enabled state, and a product count. The parser fills
 * it through setId, setName and the String form of setCount. SearchFilters later reads key,
 * fallbackValue, suffix and extra to write URL filter parameters. Instances move between
 * components as Parcelables, so the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The copy constructor gives screens a duplicate whose selection can
 * change without touching the source.
 */
package com.valvavo.android.model.response.catalog;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filter option for search request (color/price etc.,)
 */

public class FilterOption implements Parcelable {
    private int productCount;
    private boolean expanded;
    private int level;
    private String urlFilter;
    private boolean hasChildrenInfo;
    private boolean leafFound;
    private int childrenFlag;
    private String meta;
    private String rangeValue;
    private String name;

  private String key;
  private String value;
  private boolean enabled;
  private boolean selected;

  private String label;
  private String fallbackValue;
  private String group;

  private int count;
  //to specify variable based properties
  private String extra;
  public boolean visible;
  private boolean multiSelect;
  private String prefix;
  private String suffix;
  private String extraData;

  /**
   * Reads fifteen values in the same order writeToParcel writes them; a field added to one side
   * and not the other shifts every later read. Fields not read here, such as level or rangeValue,
   * keep their defaults in the rebuilt object.
   */
  protected FilterOption(Parcel in) {
    key = in.readString();
    value = in.readString();
    enabled = in.readByte() != 0;
    label = in.readString();
    fallbackValue = in.readString();
    group = in.readString();
    selected = in.readByte() != 0;
    count = in.readInt();
    extra = in.readString();
    multiSelect = in.readByte() != 0;
    prefix = in.readString();
    suffix = in.readString();
    extraData = in.readString();
    visible = in.readByte() != 0;
    name = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeString(value);
    // Booleans travel as one byte, 1 for true and 0 for false, matching the != 0 test when read
    // back.
    dest.writeByte((byte) (enabled ? 1 : 0));
    dest.writeString(label);
    dest.writeString(fallbackValue);
    dest.writeString(group);
    dest.writeByte((byte) (selected ? 1 : 0));
    dest.writeInt(count);
    dest.writeString(extra);
    dest.writeByte((byte) (multiSelect ? 1 : 0));
    dest.writeString(prefix);
    dest.writeString(suffix);
    dest.writeString(extraData);
    dest.writeByte((byte) (visible ? 1 : 0));
    dest.writeString(name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Parcelable requires this; readTypedList and similar calls use it to rebuild FilterOption
   * objects and arrays.
   */
  public static final Creator<FilterOption> CREATOR = new Creator<FilterOption>() {

    @Override
    public FilterOption createFromParcel(Parcel parcel) {
      return new FilterOption(parcel);
    }

    @Override
    public FilterOption[] newArray(int i) {
      return new FilterOption[i];
    }
  };

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean s) {
    this.selected = s;
  }

  public String getGroup() {
    return group;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public String getDisplayValue() {
    return fallbackIfBlank(value);
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getFallbackValue() {
    return fallbackValue;
  }

  public void setFallbackValue(String fallbackValue) {
    this.fallbackValue = fallbackValue;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public FilterOption() {
  }

  /**
   * Copy constructor
   */
  public FilterOption(FilterOption that) {
    // Copies field references from the source; since Strings are immutable, the copy can be
    // re-selected or relabelled without affecting the source.
    this.key = that.getKey();
    this.value = that.getValue();
    this.enabled = that.isEnabled();
    this.label = that.getLabel();
    this.fallbackValue = that.getFallbackValue();
    this.group = that.getGroup();
    this.selected = that.selected;
    this.count = that.getCount();
    this.extra = that.getExtra();
    this.prefix = that.getPrefix();
    this.suffix = that.getSuffix();
    this.visible = that.isVisible();
    this.name = that.getName();
  }

  /**
   * Null passes through as null, and only the empty string switches to fallbackValue, so a value
   * of spaces such as "  " is returned unchanged.
   */
  private String fallbackIfBlank(String value) {
    if (value == null) {
      return null;
    }
    return value.equalsIgnoreCase("") ? getFallbackValue() : value;
  }

  /**
   * Returns the url-encoded value, or the fallback value when the value is empty
   */
  public String getEncodedValue() {
    if (value == null) {
      return null;
    }
    // For example, value "red shoes" gives "red%20shoes", while an empty value returns the
    // fallback without encoding it.
    return value.equalsIgnoreCase("") ? getFallbackValue() : Uri.encode(this.value);
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

    /**
     * The parser sets an option's key as its id and its product count, as text, as its label (the
     * count the filter rows show); the name is the option's display name.
     */
    public String getId() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.key = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the raw text as label and its parsed number as count: " 12 " gives label " 12 " and
     * count 12, while "n/a" gives count 0. A null argument throws NullPointerException from trim,
     * which this catch does not handle.
     */
    public void setCount(String count) {
        this.label = count;
        try {
            this.count = Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            this.count = 0;
        }
    }

    public void setRangeValue(String rangeValue) {
        this.rangeValue = rangeValue;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setChildrenFlag(int childrenFlag) {
        this.childrenFlag = childrenFlag;
    }

    public void setLeafFound(boolean leafFound) {
        this.leafFound = leafFound;
    }

    public void setHasChildrenInfo(boolean hasChildrenInfo) {
        this.hasChildrenInfo = hasChildrenInfo;
    }

    public void setUrlFilter(String urlFilter) {
        this.urlFilter = urlFilter;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getProductCount() {
        return productCount;
    }
}
