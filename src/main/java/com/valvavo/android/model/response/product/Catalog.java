/*
 * Holds one page of catalog results: the product list, the sort object, refine data, an
 * identifier, and the brand, product and type text used to build a display title. It moves between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor agree on a fixed
 * field order, and each optional object is preceded by a marker string saying whether its data
 * follows. The copy constructor builds a new Catalog from another for the fields it assigns, and
 * plain getters and setters carry the rest of the state.
 */
package com.valvavo.android.model.response.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.Identifier;
import com.valvavo.android.model.response.ResponseInfo;
import com.valvavo.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Catalog implements Parcelable {

    /**
     * Each instance is rebuilt through the Parcel constructor, so unparceling follows the same
     * read order that writeToParcel writes.
     */
    public static final Creator CREATOR = new Creator() {
        public Catalog createFromParcel(Parcel source) {
            return new Catalog(source);
        }

        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };
    private ResponseInfo responseInfo;
    private int resultCount = 0;
    private String catalogId;
    private SortedBy sortedBy = new SortedBy();
    private ArrayList<CatalogItem> products = new ArrayList<>();
    private int offset = 0;
    /**
     * These text fields start as empty strings rather than null, so on a new Catalog the display
     * title and the has... checks work from empty text.
     */
    private String brand = "", productName = "", productType = "", categoryName = "", sizeName = "", genderName = "";
    private String productCode = "";
    private ArrayList<String> appliedFilters = new ArrayList<>();
    private Refine refine;
    private String seoPath, categoryPath;
    private boolean paginated;
    private String language = "";
    private Identifier identifier;
    private String searchQuery;
    private int pageIndex;
    private int totalCount;
    private HashMap<Integer, String> attributes;

    /**
     * A null source leaves every field at its initializer. sortedBy, appliedFilters, attributes,
     * refine and identifier each get a new object. products, however, is the same list object as
     * the source's, so adding or removing items through either Catalog changes both. Fields not
     * assigned here keep their initial values.
     */
    public Catalog(Catalog catalog) {
        if (catalog != null) {
            resultCount = catalog.getResultCount();
            catalogId = catalog.getCatalogId();
            if (catalog.getSortedBy() != null) {
                sortedBy = new SortedBy(catalog.getSortedBy());
            } else {
                sortedBy = new SortedBy();
            }
            seoPath = catalog.getSeoPath();
            products = catalog.getProducts();
            offset = catalog.getOffset();
            brand = catalog.getBrand();
            productName = catalog.getProductName();
            productType = catalog.getProductType();
            // A null filter list stays null in the copy instead of becoming an empty list.
            appliedFilters = catalog.getAppliedFilters() != null ? new ArrayList<>(catalog.getAppliedFilters()) : null;
            language = catalog.language;
            // Entries are put one by one into a fresh map, so adding or removing entries later
            // affects only one of the two maps. The keys and values themselves are the same
            // objects.
            if (catalog.attributes != null) {
                Iterator<Map.Entry<Integer, String>> iterator = catalog.attributes.entrySet().iterator();
                attributes = new HashMap<Integer, String>();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> mEntry = iterator.next();
                    attributes.put(mEntry.getKey(), mEntry.getValue());
                }
            }

            refine = new Refine(catalog.getRefine());

            identifier = new Identifier(catalog.getIdentifier());
        }
    }

    public ArrayList<String> getAppliedFilters() {
        return appliedFilters;
    }

    public void setAppliedFilters(ArrayList<String> appliedFilters) {
        this.appliedFilters = appliedFilters;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public String getProductCode() {
        return productCode;
    }


    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public HashMap<Integer, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<Integer, String> attributes) {
        this.attributes = attributes;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * True when either the brand or the product name is non-empty according to
     * StringUtils.isEmpty.
     */
    public boolean hasBrandOrProductName() {
        return !StringUtils.isEmpty(getBrand()) || !StringUtils.isEmpty(getProductName());
    }

    /**
     * Decides on productType, not categoryName: it returns true when productType is non-empty
     * according to StringUtils.isEmpty.
     */
    public boolean hasCategoryName() {
        return !StringUtils.isEmpty(getProductType());
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Stores the value trimmed. A null argument throws NullPointerException from trim(), so
     * callers must pass a string; the productName and productType setters below have the same
     * rule.
     */
    public void setBrand(String brand) {
        this.brand = brand.trim();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName.trim();
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType.trim();
    }

    /**
     * With a product type, parts are joined by two spaces; without one, by a single space. For
     * example, brand "Acme", type "Shoes" and name "Runner" give "Acme  Shoes  Runner", while an
     * empty type gives "Acme Runner".
     */
    public String getDisplayTitle() {
        String displayTitle;
        if (!StringUtils.isEmpty(getProductType())) {
            displayTitle = (getBrand() + "  " + getProductType()) + "  " + getProductName();
        } else {
            displayTitle = getBrand() + " " + getProductName();
        }
        // The category path is appended only when it is non-empty and at least one filter is
        // applied. For example, path "Men/Shoes" with one filter turns "Acme Runner" into "Acme
        // Runner Men/Shoes".
        if (!StringUtils.isEmpty(getCategoryPath()) && getAppliedFilters().size() > 0) {
            displayTitle = displayTitle + " " + getCategoryPath();
        }
        return displayTitle;
    }

    public String getSeoPath() {
        return seoPath;
    }

    public void setSeoPath(String seoPath) {
        this.seoPath = seoPath;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing a read or write on
     * only one side shifts every later value. Field initializers run first. When a marker shows
     * products or sortedBy were absent, they therefore stay as an empty list and a new SortedBy,
     * while refine and identifier stay null.
     */
    public Catalog(Parcel parcel) {
        this.resultCount = parcel.readInt();

        // Optional parts are preceded by a marker string
        String valueForChek = parcel.readString();
        // Any marker other than the expected name, compared case-insensitively, means the part was
        // not written, and nothing more is read for it.
        if (valueForChek.equalsIgnoreCase("products")) {
            products = new ArrayList<CatalogItem>();
            parcel.readTypedList(products, CatalogItem.CREATOR);
        }

        valueForChek = parcel.readString();
        if (valueForChek.equalsIgnoreCase("sortedBy")) {
            sortedBy = (SortedBy) SortedBy.CREATOR.createFromParcel(parcel);
        }

        this.offset = parcel.readInt();

        this.catalogId = parcel.readString();

        this.brand = parcel.readString();

        this.productName = parcel.readString();

        this.productType = parcel.readString();

        this.productCode = parcel.readString();
        seoPath = parcel.readString();
        categoryPath = parcel.readString();
        appliedFilters = new ArrayList<String>();
        parcel.readStringList(appliedFilters);

        valueForChek = parcel.readString();
        if (valueForChek.equalsIgnoreCase("refineData")) {
            refine = (Refine) Refine.CREATOR.createFromParcel(parcel);
        }
        language = parcel.readString();

        valueForChek = parcel.readString();
        if (valueForChek.equalsIgnoreCase("identifiers")) {
            identifier = Identifier.CREATOR.createFromParcel(parcel);
        }

    }

    public Catalog() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields not written here, such as paginated, pageIndex, totalCount, attributes, searchQuery,
     * responseInfo, categoryName, sizeName and genderName, come back at their initial values after
     * a round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(resultCount);

        // Each optional object is preceded by a marker so the reader knows whether its data
        // follows; the fallback strings only need to differ from the expected names.
        if (products != null) {
            parcel.writeString("products");
            parcel.writeTypedList(products);
        } else {
            parcel.writeString("no_producst");
        }
        if (sortedBy != null) {
            parcel.writeString("sortedBy");
            sortedBy.writeToParcel(parcel, flags);
        } else {
            parcel.writeString("no_sortedBy");
        }
        parcel.writeInt(offset);
        parcel.writeString(catalogId);

        parcel.writeString(brand);
        parcel.writeString(productName);
        parcel.writeString(productType);
        parcel.writeString(productCode);
        parcel.writeString(seoPath);
        parcel.writeString(categoryPath);
        parcel.writeStringList(appliedFilters);

        if (refine != null) {
            parcel.writeString("refineData");
            refine.writeToParcel(parcel, flags);
        } else {
            parcel.writeString("no_refineData");
        }

        parcel.writeString(language);

        if (identifier != null) {
            parcel.writeString("identifiers");
            identifier.writeToParcel(parcel, flags);
        } else {
            parcel.writeString("no_identifiers");
        }
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public SortedBy getSortedBy() {
        return sortedBy;
    }

    public void setSortedBy(SortedBy sortedBy) {
        this.sortedBy = sortedBy;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public ArrayList<CatalogItem> getProducts() {
        return products;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Refine getRefine() {
        return refine;
    }

    /**
     * Returns null when there is no refine data; otherwise it returns whatever Refine reports as
     * its selected facet.
     */
    public Facet getFacet() {
        return refine != null ? refine.getSelectedFacet() : null;
    }

    public void setRefine(Refine refine) {
        this.refine = refine;
    }

    public boolean isPaginated() {
        return paginated;
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

}
