/*
 * Holds one page of catalog or search results: the products, sort and filter settings,
 * identifiers, title pieces and paging values that are set by a parser and read by screens. It
 * travels as a Parcelable whose writer and Parcel constructor share one fixed field order. Each
 * optional object is preceded by a marker string that tells the reader whether to decode it. A
 * copy constructor builds new Sort, label map, filter and identifier objects from a source
 * response but shares its product list. getFullTitle joins prefix, middle, suffix and sort key
 * into the heading text.
 */
package com.valvavo.android.model.response.catalog;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.CatalogIdentifiers;
import com.valvavo.android.model.response.ReadOnlyTextPair;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogResponse implements Parcelable {
    private String trackingLabel;
    private String correctedTerm;
    private String searchMessage;
    private String spellCheck;
    private String highlightColor;
    private String offerText;
    private boolean filtersOpenFlag;
    private boolean refineOpen;
    private String trackingInfo;
    private String couponCode;
    private String selectedGender;
    private String appliedParams;
    private Map<String,ArrayList<String>> appliedFilters;
    private String appliedFilter;
    private String pageTitle;
    /**
     * totalCount, pageNumber and offset are parcelled. pageCount, which setPageSize fills, is not,
     * so it returns to 0 after a round trip.
     */
    private int totalCount = 0, pageNumber, pageCount, offset;

    private String query, sortKey;

    private String correctedQuery;

    private JSONObject metadata;

    /**
     * displayName, heading, description, footer and the title pieces start as "" rather than null,
     * so a fresh response returns "" from their getters.
     */
    private String displayName = "";

    private String url;

    private String storeName, searchTerm;

    private String trackingId;

    private Map<String, ArrayList<String>> filterMap;

    private String heading = "";

    private String description = "";

    private String footer = "";

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Starts empty and is only ever replaced by the Parcel constructor. getFullTitle appends the
     * sort key only when this holds at least one tag.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    private String prefix = "", suffix = "", middle = "", categoryName = "";

    public String getSortKey() {
        return sortKey;
    }

    public ReadOnlyTextPair getPageInfo() {
        return pageInfo;
    }

    private ReadOnlyTextPair pageInfo;

    private SearchFilters refineData;

    /**
     * Starts as an empty Sort, so getSortSettings returns an object until setSortSettings or
     * setSort passes null.
     */
    private Sort sortSettings = new Sort();

    /**
     * Starts empty. setProducts and the copy constructor store the caller's list object itself.
     */
    private ArrayList<CatalogProduct> products = new ArrayList<CatalogProduct>();

    private CatalogIdentifiers identifiers;

    /**
     * Only the copy constructor fills this map, and it is not parcelled.
     */
    private HashMap<Integer, String> labels;

    public CatalogResponse() {
    }

    /**
     * Reads in writeToParcel's order. Each marker string is checked against the expected word. Any
     * other value, such as the writer's absent-case markers, skips that object and leaves the
     * field at its default: an empty products list, a new Sort, or null.
     */
    public CatalogResponse(final Parcel in) {
        this.totalCount = in.readInt();

        if (in.readString().equalsIgnoreCase("products")) {
            this.products = new ArrayList<CatalogProduct>();

            // readTypedList fills the fresh list through CatalogProduct.CREATOR, one product per
            // entry the writer put out.
            in.readTypedList(this.products, CatalogProduct.CREATOR);
        }

        if (in.readString().equalsIgnoreCase("sortedBy")) {
            // Sort reads its own fields straight from this parcel, so they are consumed before
            // pageNumber is read.
            this.sortSettings = (Sort) Sort.CREATOR.createFromParcel(in);
        }

        this.pageNumber = in.readInt();
        this.storeName = in.readString();
        this.prefix = in.readString();
        this.suffix = in.readString();
        this.middle = in.readString();
        this.footer = in.readString();
        this.searchTerm = in.readString();
        this.sortKey = in.readString();

        // A new list is needed because readStringList fills an existing list rather than returning
        // one.
        this.tags = new ArrayList<String>();

        in.readStringList(this.tags);

        if (in.readString().equalsIgnoreCase("refineData")) {
            this.refineData = (SearchFilters) SearchFilters.CREATOR.createFromParcel(in);
        }

        this.displayName = in.readString();

        if (in.readString().equalsIgnoreCase("identifiers")) {
            this.identifiers = CatalogIdentifiers.CREATOR.createFromParcel(in);
        }

        this.url = in.readString();
        // A null metadata was written as "". new JSONObject("") throws JSONException, which is
        // caught here, so metadata stays null and reading goes on with correctedQuery.
        try {
            this.metadata = new JSONObject(in.readString());
        } catch (final JSONException e) {

            e.printStackTrace();
        }
        this.correctedQuery = in.readString();
        this.query = in.readString();
        this.offset = in.readInt();
    }

    /**
     * Copies another response. On null it logs, but only while SessionFlags.sessionActive is set,
     * and returns with every field at its declared default. Fields not assigned below, such as
     * query, prefix, tags and pageCount, keep their defaults in the copy.
     */
    public CatalogResponse(final CatalogResponse response) {
        if (response == null) {

            if (SessionFlags.sessionActive) {
                Log.d("JB", "Handled case of catalog copy constructor with null value passed");
            }

            return;
        }

        this.totalCount = response.getTotalCount();
        this.storeName = response.getStoreName();

        // The copy always gets a Sort object distinct from the source's, and a missing source sort
        // becomes a new empty Sort.
        if (response.getSortSettings() != null) {
            this.sortSettings = new Sort(response.getSortSettings());
        } else {
            this.sortSettings = new Sort();
        }

        this.searchTerm = response.getSearchTerm();

        // This is the source's own ArrayList, not a copy: adding or removing products through
        // either response changes both.
        this.products = response.getProducts();

        this.pageNumber = response.getPageNumber();

        // Entries are copied one by one into a new HashMap, and a null source map leaves this one
        // null.
        if (response.labels != null) {
            final Iterator<Map.Entry<Integer, String>> data = response.labels.entrySet().iterator();
            this.labels = new HashMap<Integer, String>();

            while (data.hasNext()) {
                final Map.Entry<Integer, String> obj = data.next();
                this.labels.put(obj.getKey(), obj.getValue());
            }
        }

        // The copied filters take the source's query.
        this.refineData = new SearchFilters(response.getRefineData(), response.getQuery());
        // Identifiers and refine data are always built through their copy constructors, even when
        // the source's getters return null.
        this.identifiers = new CatalogIdentifiers(response.getIdentifiers());
        this.offset = response.getOffset();
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public String getCorrectedQuery() {
        return this.correctedQuery;
    }

    public void setCorrectedQuery(final String correctedQuery) {
        this.correctedQuery = correctedQuery;
    }

    /**
     * True when prefix or suffix is not blank; middle is tested separately by hasMiddle.
     */
    public boolean hasExtraText() {
        if (!StringHelper.isBlank(this.getPrefix())) {
            return true;
        }

        if (!StringHelper.isBlank(this.getSuffix())) {
            return true;
        }

        return false;
    }

    public boolean hasMiddle() {
        if (!StringHelper.isBlank(this.getMiddle())) {
            return true;
        }

        return false;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(final String storeIn) {
        this.storeName = storeIn;
    }

    public Sort getSortSettings() {
        return this.sortSettings;
    }

    public void setSortSettings(final Sort sort) {
        this.sortSettings = sort;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(final int count) {
        this.totalCount = count;
    }

    public ArrayList<CatalogProduct> getProducts() {
        return this.products;
    }

    public void setProducts(final ArrayList<CatalogProduct> prods) {
        this.products = prods;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(final int pageCount) {
        this.pageNumber = pageCount;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public SearchFilters getRefineData() {
        return this.refineData;
    }

    public void setRefineData(final SearchFilters refineData) {
        this.refineData = refineData;
    }

    /**
     * Returns null when no refine data was set or parcelled, otherwise the SearchFilters' category
     * filter.
     */
    public RefineAttribute getRefineAttribute() {
        return this.refineData != null ? this.refineData.getCategoryFilter() : null;
    }

    public CatalogIdentifiers getIdentifiers() {
        return this.identifiers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each optional object goes out as a marker string followed by its own fields. The absent-case
     * markers only need to differ from the words the reader checks for.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.totalCount);

        if (this.products != null) {
            dest.writeString("products");
            // writeTypedList writes each CatalogProduct through its own writeToParcel, ItemList
            // part included.
            dest.writeTypedList(this.products);
        } else {
            dest.writeString("no_producst");
        }

        if (this.sortSettings != null) {
            dest.writeString("sortedBy");
            this.sortSettings.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_sortedBy");
        }

        dest.writeInt(this.pageNumber);
        dest.writeString(this.storeName);
        dest.writeString(this.prefix);
        dest.writeString(this.suffix);
        dest.writeString(this.middle);
        dest.writeString(this.footer);
        dest.writeString(this.searchTerm);
        dest.writeString(this.sortKey);

        dest.writeStringList(this.tags);

        if (this.refineData != null) {
            dest.writeString("refineData");
            this.refineData.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_refineData");
        }

        dest.writeString(this.displayName);

        if (this.identifiers != null) {
            dest.writeString("identifiers");
            this.identifiers.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_identifiers");
        }

        dest.writeString(this.url);
        // A null metadata goes out as "", which the reader turns back into null.
        dest.writeString(this.metadata != null ? this.metadata.toString() : "");
        dest.writeString(this.correctedQuery);
        dest.writeString(this.query);
        dest.writeInt(this.offset);
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHeading() {
        return this.heading;
    }

    public String getUrl() {
        return this.url;
    }

    public Map<String, ArrayList<String>> getFilterMap() {
        return this.filterMap;
    }

    public void setFilterMap(final Map<String, ArrayList<String>> filterMap) {
        this.filterMap = filterMap;
    }

    public void setTrackingId(final String trackingId) {
        this.trackingId = trackingId;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getMiddle() {
        return this.middle;
    }

    /**
     * With prefix "Shoes", suffix "Men" and a blank middle, the title is "Shoes Men". A middle of
     * "Red" gives "Shoes  Red  Men", with two spaces on each side. A non-blank sort key such as
     * "Popular" is appended ("Shoes Men Popular") only when tags is non-empty.
     */
    public String getFullTitle() {
        String sortedBy = "";
        String fullTitle = "";

        if (!StringHelper.isBlank(this.getMiddle())) {
            fullTitle = this.getPrefix() + "  " + this.getMiddle() + "  " + this.getSuffix();
        } else {
            fullTitle = this.getPrefix() + " " + this.getSuffix();
        }

        if (!StringHelper.isBlank(this.getSortKey()) && this.getTags().size() > 0) {
            sortedBy = this.getSortKey();
            fullTitle = fullTitle + " " + sortedBy;
        }

        return fullTitle;
    }

    public String getSearchTerm() {
        return this.searchTerm;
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
        public CatalogResponse fromParcel(final Parcel in) {
            return new CatalogResponse(in);
        }

        public CatalogResponse[] newArrayOf(final int nbSpamces) {
            return new CatalogResponse[nbSpamces];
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

    /** The parser hands the filters in under this name; the screens read them as the refine data. */
    public void setSearchFilters(SearchFilters searchFilters) {
        this.refineData = searchFilters;
    }

    /** The parser's sort options: the sort settings the listing and its sort sheet read. */
    public void setSort(Sort sort) {
        setSortSettings(sort);
    }

    /** The parser's page size: the products a page holds, which paging reads as the page count. */
    public void setPageSize(int pageSize) {
        setPageCount(pageSize);
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setAppliedFilter(String appliedFilter) {
        this.appliedFilter = appliedFilter;
    }

    public void setAppliedFilters(Map<String,ArrayList<String>> appliedFilters) {
        this.appliedFilters = appliedFilters;
    }

    public void setAppliedParams(String appliedParams) {
        this.appliedParams = appliedParams;
    }

    public void setSelectedGender(String selectedGender) {
        this.selectedGender = selectedGender;
    }

    public SearchFilters getFilters() {
        return refineData;
    }

    public Sort getSort() {
        return getSortSettings();
    }

    public String getFooter() {
        return footer;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public boolean isRefineOpen() {
        return refineOpen;
    }

    public boolean isFiltersOpenFlag() {
        return filtersOpenFlag;
    }

    /**
     * True when StringHelper.isBlank reports couponCode not blank.
     */
    public boolean hasCouponCode() {
        return !StringHelper.isBlank(couponCode);
    }

    public String getOfferText() {
        return offerText;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public String getSpellCheck() {
        return spellCheck;
    }

    public String getSearchMessage() {
        return searchMessage;
    }

    public String getCorrectedTerm() {
        return correctedTerm;
    }

    public String getTrackingLabel() {
        return trackingLabel;
    }
}
