/*
 * Holds the refine state of a catalog search and turns it into a catalog API path with query
 * parameters. The state covers the filter groups, extra filter groups, an optional category
 * filter, sort field, page and row count. buildUrl is the main path: it reads rf and geoF values
 * already in the request and appends fixed rows, an offset and the chosen sort. It then gathers
 * each group's selected values into f, rf or geoF through the private append helpers and stores
 * the result in url. The copy constructor gives a screen its own group list, and the Parcel
 * methods carry filters, sort field, category filter, page and row count.
 */
package com.valvavo.android.model.response.catalog;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.model.SearchRequest;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search filter model class
 */
public class SearchFilters implements Parcelable {

  private String sortField;
  private RefineAttribute categoryFilter;
  /**
   * Starts as an empty list, so a parceled object that had no filters still returns a list, and
   * the copy constructor can add to it directly.
   */
  private ArrayList<RefineAttribute> filters = new ArrayList<>();
  private ArrayList<RefineAttribute> extraFilters;
  private String baseQuery;
  private String url;
  private int page;
  private int rowCount;

  /**
   * Only filters, sortField, categoryFilter, page and rowCount are read back, in writeToParcel's
   * order; extraFilters, baseQuery and url keep their defaults. When the marker string is not
   * "filters", filters stays the empty list from its initializer.
   */
  public SearchFilters(Parcel in) {
    if (in.readString().equalsIgnoreCase("filters")) {
      filters = new ArrayList<>();
      in.readTypedList(filters, RefineAttribute.CREATOR);
    }
    sortField = in.readString();
    categoryFilter = in.readParcelable(RefineAttribute.class.getClassLoader());
    page = in.readInt();
    rowCount = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    // A marker string goes first so the reader knows whether a list follows; a null list is
    // written as "no_filters" and comes back as an empty list.
    if (filters != null) {
      dest.writeString("filters");
      dest.writeTypedList(filters);
    } else {
      dest.writeString("no_filters");
    }
    dest.writeString(sortField);
    dest.writeParcelable(categoryFilter, 0);
    dest.writeInt(page);
    dest.writeInt(rowCount);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator CREATOR = new Creator() {

    @Override
    public SearchFilters createFromParcel(Parcel parcel) {
      return new SearchFilters(parcel);
    }

    @Override
    public SearchFilters[] newArray(int i) {
      return new SearchFilters[i];
    }
  };

  public SearchFilters() {
  }

  public ArrayList<RefineAttribute> getExtraFilters() {
    // A null field yields a fresh empty list on each call, so adding to that result stores
    // nothing.
    return extraFilters == null ? new ArrayList<RefineAttribute>() : extraFilters;
  }

  public void setExtraFilters(ArrayList<RefineAttribute> extraFilters) {
    this.extraFilters = extraFilters;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setBaseQuery(String baseQuery) {
    this.baseQuery = baseQuery;
  }

  public ArrayList<RefineAttribute> getFilters() {
    return filters;
  }

  public void setFilters(ArrayList<RefineAttribute> filters) {
    this.filters = filters;
  }

  public String getSortField() {
    return sortField;
  }

  public void setSortField(String sortField) {
    this.sortField = sortField;
  }

  public RefineAttribute getCategoryFilter() {
    return categoryFilter;
  }

  public int getPage() {
    return page;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public int getRowCount() {
    return rowCount;
  }

  public void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }

  /**
   * Copy constructor
   */
  public SearchFilters(SearchFilters that, String baseQuery) {
    // Each source group is wrapped in a new RefineAttribute built from it, so changes to this
    // object's list do not reach the source's list. extraFilters and url are not carried over, and
    // baseQuery comes from the argument.
    for (int i = 0; i < that.getFilters().size(); i++) {
      RefineAttribute attribute = new RefineAttribute(that.getFilters().get(i));
      this.filters.add(attribute);
    }
    this.sortField = that.getSortField();
    if (that.getCategoryFilter() != null) {
      this.categoryFilter = new RefineAttribute(that.getCategoryFilter());
    }
    this.page = that.getPage();
    this.rowCount = that.getRowCount();
    this.baseQuery = baseQuery;
  }

  /**
   * builds category based api url
   */
  public String buildUrl(Context context, int page, boolean byPass, Sort sort, SearchRequest
      searchRequest, String urlRequest) {
    StringBuffer urlBuffer = new StringBuffer("");
    // rf and geoF filters already present in the request url, keyed by attribute key
    HashMap<String, String> requestFiltersMap = new HashMap<String, String>();
    String urlRequestTemp;
    try {
      // rf and geoF values already in the request are gathered as key:value pairs split on "::". A
      // pair with an empty value makes split return one element, which throws; the catch then
      // keeps urlRequest without its query, as below.
      if (urlRequest.contains("?")) {
        // The catalog base URL is prefixed only so Uri can parse the query; getQueryParameter
        // returns rf and geoF decoded.
        Uri uri = Uri.parse(ApiEndpoint.getCatalogUrlCreation.getApiUrl(context) + urlRequest);
        String rf = uri.getQueryParameter("rf");
        String geoF = uri.getQueryParameter("geoF");
        if (!StringHelper.isBlank(rf)) {
          if (rf.contains("::")) {
            String[] str = rf.split("::");
            for (String s : str) {
              if (s.contains(":")) {
                String[] filter = s.split(":");
                requestFiltersMap.put(filter[0], filter[1]);
              }
            }
          } else {
            if (rf.contains(":")) {
              String[] filter = rf.split(":");
              requestFiltersMap.put(filter[0], filter[1]);
            }
          }
        }
        if (!StringHelper.isBlank(geoF)) {
          if (geoF.contains("::")) {
            String[] str = geoF.split("::");
            for (String s : str) {
              if (s.contains(":")) {
                String[] filter = s.split(":");
                requestFiltersMap.put(filter[0], filter[1]);
              }
            }
          } else {
            if (geoF.contains(":")) {
              String[] filter = geoF.split(":");
              requestFiltersMap.put(filter[0], filter[1]);
            }
          }
        }
        // Everything from the last '?' on is dropped, since the rf and geoF pairs kept in
        // requestFiltersMap are re-added further down for unselected price, discount and delivery
        // groups.
        urlRequestTemp = urlRequest.substring(0, urlRequest.lastIndexOf('?'));
      } else {
        urlRequestTemp = urlRequest;
      }
    } catch (Exception e) {
      Logger.logException(e);
      urlRequestTemp = urlRequest.contains("?") ? urlRequest.substring(0, urlRequest.lastIndexOf(
          '?')) : urlRequest;
    }
    boolean isFirst;
    if (urlRequestTemp.contains("?")) {
      // appendParam returns true for any non-blank key, so isFirst is true from here on and every
      // later parameter is joined with '&'. This first parameter carries its own '?' or '&',
      // depending on whether the path still holds a '?'.
      isFirst = appendParam(urlBuffer, "&rows", "24", false);
    } else {
      isFirst = appendParam(urlBuffer, "?rows", "24", false);
    }
    // The offset is the page times the fixed 24 rows: page 2 gives o=48, while page 0 or a
    // negative page gives o=0.
    isFirst = page > 0 ? appendParam(urlBuffer, "o", "" + (page * 24), isFirst) : appendParam
        (urlBuffer, "o", "0", isFirst);
    //check for selected sort option
    if (sort != null) {
      SortOption sortOption = sort.getSelectedOption();
      String sortParamName = RemoteConfig.getInstance(context).getSortParamName();
      // Relevance is Sort's default, so it adds no parameter; the parameter name comes from remote
      // config.
      if (sortOption != null && !sortOption.getSortValue().equalsIgnoreCase("Relevance")) {
        isFirst = appendParam(urlBuffer, sortParamName, sortOption.getSortValue(), isFirst);
      }
    }
    //filter preparation will be skipped if byPass is true
    if (!byPass) {
      StringBuilder fBuffer = new StringBuilder("");
      StringBuilder rfBuffer = new StringBuilder("");
      StringBuilder geoFBuffer = new StringBuilder("");
      //for query specific filter
      if (!StringHelper.isBlank(baseQuery)) {
        fBuffer.append(baseQuery);
      }
      int filterCount = filters.size();
      //extra filter count for parsing
      int extraFilterCount = extraFilters == null ? 0 : extraFilters.size();
      for (int i = 0; i < filterCount + extraFilterCount; i++) {
        RefineAttribute attribute = i < filterCount ? filters.get(i) : extraFilters.get(i -
            filterCount);
        ArrayList<String> values = attribute.getSelectedValues();
        // A group takes part when it has selected values, or when it is multi-select even with an
        // empty list. Price and discount groups go to rf with suffixes, delivery groups to geoF,
        // and every other group to f.
        if (values != null && (values.size() > 0 || attribute.isMultiSelect())) {
          if (attribute.isPriceAttribute() || attribute.isDiscountAttribute()) {
            rfBuffer = appendVariantFilter(rfBuffer, attribute, values);
          } else if (attribute.isDeliveryAttribute()) {
            geoFBuffer = appendPlainFilter(geoFBuffer, attribute, values);
          } else {
            fBuffer = appendFilter(fBuffer, attribute, values);
          }
        } else {
          // A group with no selection can still carry over its value from the incoming request.
          // Only the first key the map's iterator yields is compared with this group's key, and a
          // match is appended and removed so the next group sees the next key. For example,
          // request rf=price:100-200 and an unselected group keyed "price" give rf=price:100-200
          // again.
          if (attribute.isPriceAttribute() || attribute.isDiscountAttribute()) {
            if (requestFiltersMap.keySet().size() > 0) {
              Iterator<String> key = requestFiltersMap.keySet().iterator();
              if (key.hasNext()) {
                String keyValue = key.next();
                if (keyValue.equalsIgnoreCase(attribute.getKey())) {
                  if (!StringHelper.isBlank(rfBuffer.toString())) {
                    rfBuffer.append("::");
                  }
                  rfBuffer.append(keyValue + ":" + requestFiltersMap.get(keyValue));
                  requestFiltersMap.remove(keyValue);
                }
              }
            }
          } else if (attribute.isDeliveryAttribute()) {
            if (requestFiltersMap.keySet().size() > 0) {
              Iterator<String> key = requestFiltersMap.keySet().iterator();
              if (key.hasNext()) {
                String keyValue = key.next();
                if (keyValue.equalsIgnoreCase(attribute.getKey())) {
                  if (!StringHelper.isBlank(geoFBuffer.toString())) {
                    geoFBuffer.append("::");
                  }
                  geoFBuffer.append(keyValue + ":" + requestFiltersMap.get(keyValue));
                  requestFiltersMap.remove(keyValue);
                }
              }
            }
          }
        }
      }
      JSONObject jsonObject = new JSONObject();
      //append filter value in jsonobject for category filters
      if (categoryFilter != null) {
        // The option index is the group's count unless a minIndex of zero or more was set; that
        // minIndex is used once and reset to -1, and an index outside the option list adds
        // nothing.
        int index = categoryFilter.getCount();
        if (categoryFilter.getMinIndex() >= 0) {
          index = categoryFilter.getMinIndex();
          //reset once used
          categoryFilter.setMinIndex(-1);
        }
        if (index >= 0 && index < categoryFilter.getOptions().size()) {
          String value = categoryFilter.getOptions().get(index).getValue();
          putJsonValue(jsonObject, categoryFilter.getType(), value);
        }
      }
      // Groups inside each buffer are joined with "::", as in f=brand:a,b::size:m. When baseQuery
      // is set, it forms the start of f.
      if (!StringHelper.isBlank(fBuffer.toString())) {
        if (isFirst) {
          urlBuffer.append("&f=");
        } else {
          urlBuffer.append("f=");
        }
        urlBuffer.append(fBuffer.toString());
      }

      if (!StringHelper.isBlank(rfBuffer.toString())) {
        if (isFirst) {
          urlBuffer.append("&rf=");
        } else {
          urlBuffer.append("rf=");
        }
        urlBuffer.append(rfBuffer.toString());
      }

      if (!StringHelper.isBlank(geoFBuffer.toString())) {
        if (isFirst) {
          urlBuffer.append("&geoF=");
        } else {
          urlBuffer.append("geoF=");
        }
        urlBuffer.append(geoFBuffer.toString());
      }

    }

    //api url formation
    String urlStr = "";
    // A blank request path yields an empty URL with no parameters. A leading '/' is stripped, so
    // "/catalog/shoes" on page 2 with no selection and the default sort becomes
    // "catalog/shoes?rows=24&o=48", which is also kept in url.
    if (!StringHelper.isBlank(urlRequestTemp)) {
      urlStr = urlRequestTemp + urlBuffer.toString();
    }
    if (urlStr.startsWith("/")) {
      setUrl(urlStr.substring(1));
      return url = urlStr.substring(1);
    } else {
      setUrl(urlStr);
      return url = urlStr;
    }
  }

  public boolean hasActiveFilters() {
    boolean active = false;
    for (RefineAttribute attribute : filters) {
      // A group counts as active when joinSelected gives a non-null result; the category filter is
      // checked only when no other group is active.
      if (attribute.joinSelected("") != null) {
        active = true;
        break;
      }
    }
    if (!active) {
      active = categoryFilter != null && (categoryFilter != null && categoryFilter.joinSelected("")
          != null);
    }
    return active;
  }

  /**
   * Appends filters (key:val) to supplied string buffer
   */
  private StringBuilder appendFilter(StringBuilder fBuffer, RefineAttribute attribute,
      ArrayList<String> values) {
    // Writes key:v1,v2 with each value URL-encoded, adding "::" first when the builder already
    // holds a group. The final deleteCharAt drops the trailing comma; with an empty list it drops
    // the colon after the key instead. An exception for one value is printed and that value's
    // comma is not added.
    if (!StringHelper.isBlank(fBuffer.toString())) {
      fBuffer.append("::");
    }
    fBuffer.append(attribute.getKey() + ":");

    for (String value : values) {
      try {
        String encoded = Uri.encode(value, "utf-8");
        if (attribute.isColorAttribute()) {
          // color values carry the matching option's extra; unmatched ones append nothing
          for (FilterOption option : attribute.getOptions()) {
            if (option.getKey().equalsIgnoreCase(value)) {
              fBuffer.append(encoded + "_" + option.getExtra());
              break;
            }
          }
        } else {
          fBuffer.append(encoded);
        }
        fBuffer.append(",");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    fBuffer.deleteCharAt(fBuffer.length() - 1);

    return fBuffer;
  }

  /**
   * Appends price/discount filters (suffix_value) to the supplied builder
   */
  private StringBuilder appendVariantFilter(StringBuilder fBuffer, RefineAttribute attribute,
      ArrayList<String> values) {
    // For each selected value, every option whose fallbackValue matches it, ignoring case, is
    // written as suffix_encodedFallback. An option with suffix "s" and fallback "10-20" gives
    // "s_10-20". Matching uses fallbackValue, not key, and several matching options are written
    // back to back.
    if (!StringHelper.isBlank(fBuffer.toString())) {
      fBuffer.append("::");
    }
    fBuffer.append(attribute.getKey() + ":");
    for (String value : values) {
      try {
        for (FilterOption option : attribute.getOptions()) {
          String fallback = Uri.encode(option.getFallbackValue(), "utf-8");
          if (option.getFallbackValue().equalsIgnoreCase(value)) {
            fallback = option.getSuffix() + "_" + fallback;
            fBuffer.append(fallback);
          }
        }
        fBuffer.append(",");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    fBuffer.deleteCharAt(fBuffer.length() - 1);
    return fBuffer;
  }

  /**
   * Appends delivery filters to the supplied builder
   */
  private StringBuilder appendPlainFilter(StringBuilder fBuffer, RefineAttribute attribute,
      ArrayList<String> values) {
    // Matches options the same way as the price helper, but writes only the encoded fallbackValue,
    // with no suffix.
    if (!StringHelper.isBlank(fBuffer.toString())) {
      fBuffer.append("::");
    }
    fBuffer.append(attribute.getKey() + ":");
    for (String value : values) {
      try {
        for (FilterOption option : attribute.getOptions()) {
          String str = Uri.encode(option.getFallbackValue(), "utf-8");
          if (option.getFallbackValue().equalsIgnoreCase(value)) {
            fBuffer.append(str);
          }
        }
        fBuffer.append(",");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    fBuffer.deleteCharAt(fBuffer.length() - 1);
    return fBuffer;
  }

  /**
   * Json wrapper with String array value
   */
  private void putJsonValue(JSONObject jsonObject, String key, CharSequence value) {
    try {
      JSONArray array = new JSONArray();
      // A blank value still puts the key, mapped to an empty array.
      if (!StringHelper.isBlank(value.toString())) {
        array.put(value);
      }
      jsonObject.put(key, array);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Appends a url param
   */
  private boolean appendParam(StringBuffer urlBuffer, String key, CharSequence value, boolean
      isFirst) {
    // Returns false and appends nothing for a blank key; otherwise writes key=value, preceded by
    // '&' when isFirst is true, and returns true.
    if (!StringHelper.isBlank(key)) {
      if (isFirst) {
        urlBuffer.append("&");
        urlBuffer.append(key);
        urlBuffer.append("=");
        urlBuffer.append(value);
        return true;
      } else {
        urlBuffer.append(key);
        urlBuffer.append("=");
        urlBuffer.append(value);
        return true;
      }
    } else {
      return false;
    }
  }

    /** The parser's filter groups, in their configured order: the filters the screens read. */
    public void setRefineAttributes(ArrayList<RefineAttribute> refineAttributes) {
        setFilters(refineAttributes);
    }
}
