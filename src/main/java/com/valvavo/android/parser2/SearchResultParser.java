/*
 * Turns a catalog search JSON response into a CatalogResponse holding products, the total count,
 * filter groups, sort options and the applied-filter state. parseResponse resets the per-parse
 * state and builds each product. Unless filtersOnly is set, it then runs parseFilters before
 * buildSortOptions, because parseFilters stores the applied sort and the applied filter values
 * that the later steps read. Those applied values and the sort live in static fields, so every
 * instance shares them and each full parse overwrites what the previous one left. Each filter
 * group passes through parseFilterGroup and buildFilterGroup, which call buildFilterValue for each
 * value and mark values selected against the applied list. Groups and sort options are then
 * reordered by comma lists read from the messages configuration.
 */
package com.valvavo.android.parser2;

import android.text.Html;

import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.response.catalog.SortOption;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to parse search result
 */
public class SearchResultParser extends BaseResponseParser {
    /**
     * Rebuilt at the start of each parseResponse call. parseFilterGroup reads its filter map and
     * records the selected gender on it, so it must be created before any filters are parsed.
     */
    private CatalogResponse response;
    /**
     * Flat list of the applied values from appliedParams, read by the static mark helpers to
     * decide which values are selected. Because it is static it is shared across instances.
     * parseResponse replaces it with an empty list, and parseFilters fills it again when
     * appliedParams is present.
     */
    private static ArrayList<FilterOption> appliedFilterValues = new ArrayList<>();

    /**
     * Holds "id:value" for a gender filter applied with exactly one value, for example
     * "gender:men". It is reset to empty on each parse and copied to the response at the end.
     */
    private String appliedFilter = "";

    /**
     * Applied sort value taken from appliedParams.sort. It is static like appliedFilterValues, is
     * cleared by parseFilters and is read afterwards by buildSortOptions.
     */
    private static String sortParam;

    /**
     * This method is used to build sort object which is used for parsing sort
     * option
     *
     * @param body
     *            {@link JSONObject}
     * @return {@link Sort}
     */

    private static Sort buildSortOptions(JSONObject body) {
        if (body == null) {
            return null;
        }
        Sort sort = new Sort();

        // sortParam is static, cleared for each full parse and set when appliedParams is present,
        // so a blank value falls back to "Relevance" here.
        if (StringHelper.isBlank(sortParam)) {
            sortParam = "Relevance";
        }

        sort.setSelectedSort(sortParam);

        JSONArray array = null;
        SortOption option = null;
        array = body.optJSONArray("sortOptions");

        // A synthetic Relevance entry leads the list, but only when the response carries a
        // non-empty sortOptions array. With no array, no options are added here and only the
        // selected sort name is set.
        if (array != null && array.length() > 0) {

            option = new SortOption();
            option.setSortName("Relevance");
            option.setSortLabel("Relevance");
            option.setSortValue("Relevance");
            option.setSortOrder("Relevance");

            sort.getSortOptions().add(option);
            String key = null;
            for (int i = 0; i < array.length(); i++) {
                // Each entry is read as a plain string key.
                key = array.optString(i);


                // delivery_time keys, in any letter case, never become sort options. The same id
                // names the geo group that parseFilters builds.
                if (!key.equalsIgnoreCase("delivery_time")) {
                    option = new SortOption();
                    if (!StringHelper.isBlank(key)) {
                        option.setSortName(key);
                    }
                    if (!StringHelper.isBlank(key)) {
                        // The label is looked up in the messages section by the key, with the key
                        // itself passed as the fallback.
                        option.setSortLabel(MobileAppsConfig.getMobileAppsStorage()
                                .getSectionString("messages", key, key));
                    }
                    if (!StringHelper.isBlank(key)) {
                        option.setSortValue(key);
                    }
                    // The sort order is set to the raw key even when it is blank, while name,
                    // label and value stay unset for a blank key.
                    option.setSortOrder(key);
                    sort.getSortOptions().add(option);
                }
            }
        }
        // Options are reordered by the fct_sort list. With the default list, the options present
        // come out as Relevance, popularity, new, discount, price_asc, price_desc, and any key not
        // listed keeps its relative place after them.
        if (sort.getAllOptions() != null && sort.getSortOptions().size() > 0) {
            String sortOrder = MobileAppsConfig.getMobileAppsStorage()
                    .getSectionString("messages", "fct_sort",
                            "Relevance,popularity,new,discount,price_asc,price_desc");
            String sortOptions[] = sortOrder.split(",");
            sort.setSortOptions(reorderSortOptions(sort.getAllOptions(), sortOptions));
        }

        return sort;
    }

    /**
     * Moves each option whose value matches a name in the given order to the front, in that order,
     * then appends the unmatched ones in their existing order. Example: options [Relevance,
     * price_desc, rating, new] with the order
     * Relevance,popularity,new,discount,price_asc,price_desc give [Relevance, new, price_desc,
     * rating]. Matched entries are removed from allOptions, so the caller's list is left holding
     * only the unmatched options.
     */
    private static ArrayList<SortOption> reorderSortOptions(ArrayList<SortOption> allOptions, String[] sortOptionsInOriginalOrder) {

        int nResultOrder = 0;
        // Sizing the array to the input works because each option is placed exactly once: either
        // by a match that removes it, or by the final loop.
        final SortOption[] resultArray = new SortOption[allOptions.size()];

        for (int iOrderedAttr = 0;
                 iOrderedAttr < sortOptionsInOriginalOrder.length;
                 iOrderedAttr++) {

            // A name absent from the options, such as popularity when the response lacks it, gives
            // -1 and is skipped without using a slot.
            int nPos = indexOfSortOption(allOptions, sortOptionsInOriginalOrder[iOrderedAttr]);
            if (nPos != -1) {
                resultArray[nResultOrder] = allOptions.get(nPos);
                allOptions.remove(nPos);
                nResultOrder++;
            }
        }
        for (SortOption option : allOptions) {
            resultArray[nResultOrder] = option;
            nResultOrder++;
        }
        return new ArrayList<>(Arrays.asList(resultArray));

    }

    /**
     * Linear search that compares each option's sort value to the name, ignoring case. It returns
     * the first hit or -1.
     */
    private static int indexOfSortOption(ArrayList<SortOption> allOptions, String mLabel) {

        int nPos = -1;
        for (int i = 0; i < allOptions.size(); i++) {
            if (allOptions.get(i).getSortValue().equalsIgnoreCase(mLabel)) {
                return i;
            }
        }
        return nPos;
    }

    /**
     * Marks the value selected when some applied entry has an id equal to the group's key and a
     * name equal to this value's name, both ignoring case. Example: an applied entry {id "Color",
     * name "Red"} selects the value "Red" in a group keyed "color". It stops at the first match
     * and leaves the flag untouched when nothing matches.
     */
    private static void markSelectedInGroup(FilterOption filter, RefineAttribute refineAttribute) {
        if (appliedFilterValues != null && appliedFilterValues.size() > 0) {
            for (FilterOption filterOption : appliedFilterValues) {
                if (refineAttribute.getKey().equalsIgnoreCase(filterOption.getId())) {
                    if (filter.getName().equalsIgnoreCase(filterOption.getName())) {
                        filter.setSelected(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Matches on id alone, which suits range entries. parseFilterValues stores a range value's own
     * id as the id and the group id as the name, so comparing ids here finds the applied range.
     */
    private static void markSelected(FilterOption filter) {
        if (appliedFilterValues != null && appliedFilterValues.size() > 0) {
            for (FilterOption filterOption : appliedFilterValues) {
                if (filter.getId().equalsIgnoreCase(filterOption.getId())) {
                    filter.setSelected(true);
                    return;
                }
            }
        }
    }


    /**
     * These key checks are case-insensitive substring tests, so for example "Discount" or
     * "price_range" match. isSizeKey and isDeliveryTimeKey instead require the whole string to
     * match.
     */
    private static boolean isDiscountKey(String id) {
        if (id.toLowerCase().contains("disc")) {
            return true;
        }
        return false;
    }

    private static boolean isPriceKey(String id) {
        if (id.toLowerCase().contains("price")) {
            return true;
        }
        return false;
    }

    private static boolean isGenderKey(String id) {
        if (id.toLowerCase().contains("gender")) {
            return true;
        }
        return false;
    }

    private static boolean isBrandKey(String id) {
        if (id.toLowerCase().contains("brand")) {
            return true;
        }
        return false;
    }

    private static boolean isSizeKey(String id) {
        // Matches only "size", "sizes" and "global sizes", in any letter case. The lowercasing
        // before equalsIgnoreCase does not change the result.
        if (id.toLowerCase().equalsIgnoreCase("Size") ||
                id.toLowerCase().equalsIgnoreCase("sizes") ||
                id.toLowerCase().equalsIgnoreCase("Global Sizes") ||
                id.toLowerCase().equalsIgnoreCase("Global sizes")) {
            return true;
        }
        return false;
    }

    private static boolean isDeliveryTimeKey(String id) {
        if (id.equalsIgnoreCase("delivery_time")) {
            return true;
        }
        return false;
    }

    /**
     * This method is used to build FilterValue object which is used for parsing
     * FilterValues
     *
     * @param object       {@link JSONObject}
     * @param fromRange    {@link Boolean} true to also parse the child and url
     *                     filter data
     * @param refineGroup  {@link RefineAttribute}
     * @return {@link FilterOption}
     * @see #markSelectedInGroup(FilterOption, RefineAttribute)
     */
    private static FilterOption buildFilterValue(JSONObject object,
                                                 boolean fromRange, RefineAttribute refineGroup) {
        // Name, id and fallback all start as the raw id, so a value with no special handling below
        // displays its id.
        FilterOption filterOption = new FilterOption();
        filterOption.setId(object.optString("id"));
        filterOption.setFallbackValue(object.optString("id"));
        filterOption.setCount(object.optString("count"));
        filterOption.setName(object.optString("id"));
        // Selection is checked against the raw id before any renaming, since applied entries carry
        // the value as the server sent it.
        markSelectedInGroup(filterOption, refineGroup);

        // Price and discount ranges get a readable label
        if (isPriceKey(refineGroup.getKey()) || isDiscountKey(refineGroup.getKey())) {

            // The range splitter comes from configuration and defaults to "TO". String.split
            // treats it as a regular expression.
            String splitterChar = MobileAppsConfig.getMobileAppsStorage().getSectionString("messages", "splitter_range", "TO");

            if (object.optString("id").contains(splitterChar)) {

                String range[] = object.optString("id").split(splitterChar);

                // split drops trailing empty parts, so an id such as "500 TO" yields one part and
                // keeps its raw id as the name.
                if (range.length > 1) {
                    // For a price id "500 TO 1000" the parts are "500 " and " 1000", giving the
                    // name "₹500 TO ₹1000" with rupee signs and the rangeValue "500_1000". For a
                    // discount id "20 TO 100" the name is "20%" followed by the discount_suffix
                    // string, by default "20% and higher".
                    filterOption.setName(isDiscountKey(refineGroup.getKey()) ? range[0].trim() + "%" + MobileAppsConfig.getMobileAppsStorage().getString("discount_suffix", " and higher") : "\u20B9" + range[0].trim() + " " + splitterChar + " \u20B9" + range[1].trim());
                    filterOption.setRangeValue(range[0].trim() + "_" + range[1].trim());
                    filterOption.setId(object.optString("id"));
                    // Range entries are checked again by id only, because applied range values do
                    // not carry the group key as their id.
                    markSelected(filterOption);
                } else {
                    filterOption.setName(object.optString("id"));
                }
            }
        }

        // Delivery time format
        if (isDeliveryTimeKey(refineGroup.getKey())) {
            // Delivery-time values carry their own nested filterValues. Only the first nested
            // entry is read, and its num replaces the count.
            JSONArray filters = object.optJSONArray("filterValues");
            if (filters != null && filters.length() > 0) {
                JSONObject filter = filters.optJSONObject(0);
                if (filter != null) {
                    int minDays = filter.optInt("minDays");
                    int maxDays = filter.optInt("maxDays");
                    filterOption.setCount(String.valueOf(filter.optInt("num")));

                    // A maxDays above zero is used as the bound: maxDays 3 gives "Within 3 days"
                    // and maxDays 1 gives "Within 1 day". Otherwise minDays is used, so minDays 5
                    // gives "More than 5 days", and the placeholder added in parseFilters, with
                    // both set to zero, gives "More than 0 days".
                    if (maxDays > 0) {
                        filterOption.setName("Within " + maxDays + (maxDays == 1 ? " day" : " days"));
                    } else {
                        filterOption.setName("More than " + minDays + (minDays == 1 ? " day" : " days"));
                    }
                }
            }
        }

        filterOption.setMeta(object.optString("meta"));

        // Every call in this class passes false, so only the value is set, and the children, leaf
        // and url fields stay unset.
        if (fromRange) {
            filterOption.setValue(object.optString("id"));
            filterOption.setChildrenFlag(object.optBoolean("hasChildren") ? 1 : 0);
            filterOption.setLeafFound(object.optBoolean("leafFound"));
            filterOption.setHasChildrenInfo(object.has("hasChildren"));
            filterOption.setUrlFilter(object.optString("urlFilter"));
        } else {
            filterOption.setValue(object.optString("id"));
        }

        return filterOption;
    }

    /**
     * This method is used to build Product object which is used for parsing
     * Product
     *
     * @param object {@link JSONObject}
     * @return {@link CatalogProduct}
     */
    private static CatalogProduct buildProduct(JSONObject object) {
        // Missing fields come back as empty strings or zero from optString and optInt, so a sparse
        // product still yields an object.
        CatalogProduct productItem = new CatalogProduct();
        productItem.setBrand(object.optString("brand"));
        productItem.setName(object.optString("productName"));
        productItem.setProductId(object.optString("productId"));
        // the listing opens, previews and adds a product by its sku: the style id
        productItem.setSku(object.optString("productId"));
        productItem.setImageUrl(object.optString("searchImage"));
        productItem.setCategory(object.optString("category"));

        productItem.setMrp(object.optString("mrp"));
        productItem.setPrice(object.optString("price"));
        // the listing's clicks and quick add read the price as the price text
        productItem.setPriceText(object.optString("price"));
        // the listing and its preview show the selling price as the special price
        productItem.setSpecialPrice(object.optString("price"));
        productItem.setDiscount(object.optInt("discount"));

        // A blank discountType or type "1" counts as a plain discount and fills only the display
        // label. Any other type marks a special discount and uses the same label for both discount
        // fields. Html.fromHtml strips the markup, so "<b>20% OFF</b>" becomes "20% OFF".
        if (StringHelper.isBlank(object.optString("discountType"))
                || object.optString("discountType").equalsIgnoreCase("1")) {
            if (!StringHelper.isBlank(object.optString("discountDisplayLabel"))) {
                productItem.setDiscountDisplayLabel(Html.fromHtml(
                        object.optString("discountDisplayLabel")).toString());
            }
        } else {
            if (!StringHelper.isBlank(object.optString("discountDisplayLabel"))) {

                String discountLabel = Html.fromHtml(
                        object.optString("discountDisplayLabel")).toString();

                productItem.setDiscountLabel(discountLabel);
                productItem.setHasSpecialDiscount(true);
                productItem.setSpecialDiscountLabel(discountLabel);
            }
        }

        // Defaults to 0 when the key is absent or not numeric.
        productItem.setFutureDiscountedPrice(object.optDouble("futureDiscountedPrice", 0));

        // The biddable flag is set only when the key exists, leaving the product's default
        // otherwise.
        if (object.has("isBiddable")) {
            productItem.setBiddable(object.optBoolean("isBiddable"));
        }

        // Every product gets the same configured label, whatever its JSON holds.
        productItem.setPriceRevealLabel(MobileAppsConfig.getMobileAppsStorage()
                .getSectionString("messages", "price_reveal", "EORS Price"));

        productItem.setListViews(object.optInt("listViews"));

        // Each inventory entry becomes an Option tied to the parent productId, and non-object
        // entries are skipped. The inventory is left unset when the array is missing or empty.
        JSONArray jsonArraySku = object.optJSONArray("inventoryInfo");
        if (jsonArraySku != null && jsonArraySku.length() > 0) {
            ArrayList<Option> skuList = new ArrayList<>();
            for (int i = 0; i < jsonArraySku.length(); i++) {
                JSONObject jsonObject = jsonArraySku.optJSONObject(i);
                if (jsonObject != null) {
                    Option skuItem = new Option();
                    skuItem.setProductId(object.optString("productId"));
                    skuItem.setSkuId(jsonObject.optString("skuId"));
                    // the quick add sends the size by its code
                    skuItem.setCode(jsonObject.optString("skuId"));
                    skuItem.setLabel(jsonObject.optString("label"));
                    skuList.add(skuItem);
                }
            }
            productItem.setInventory(skuList);
        }

        return productItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object parseResponse(JSONObject jsonResponse, Object object) {
        // The second argument is ignored, and filtersOnly is passed as false, so this entry point
        // parses products, filters and sort.
        return parseResponse(jsonResponse, false);
    }

    /**
     * The reset must come first, or the static applied values would carry the previous search's
     * selections into the mark methods. When filtersOnly is true, products are still parsed while
     * filters and sort are skipped. A null jsonResponse returns an empty CatalogResponse.
     */
    public CatalogResponse parseResponse(JSONObject jsonResponse, boolean filtersOnly) {
        response = new CatalogResponse();
        appliedFilter = "";
        appliedFilterValues = new ArrayList<>();

        if (jsonResponse != null) {

            if (jsonResponse != null) {

                // Products keep the order of the array, and totalCount defaults to 0 when absent.
                if (jsonResponse.has("products")) {
                    JSONArray productList = jsonResponse
                            .optJSONArray("products");

                    if (productList != null && productList.length() > 0) {
                        for (int i = 0; i < productList.length(); i++) {
                            JSONObject object = productList.optJSONObject(i);
                            response.getProducts().add(buildProduct(object));
                        }
                    }
                }

                response.setTotalCount(jsonResponse.optInt("totalCount"));

                // parseFilters must run before buildSortOptions because it clears sortParam and
                // then sets it from appliedParams.
                if (!filtersOnly) {
                    SearchFilters searchFilters = new SearchFilters();
                    parseFilters(response, searchFilters, jsonResponse);
                    response.setSearchFilters(searchFilters);
                    response.setSort(buildSortOptions(jsonResponse));
                }

            }

            // The page size is fixed at 24, not read from the response.
            response.setPageSize(24);
            response.setPageTitle(jsonResponse
                    .optString("pageTitle"));

            // appliedFilter is set only inside parseFilterValues. It stays empty unless a full
            // parse found a gender filter applied with a single value.
            response.setAppliedFilter(appliedFilter);
        }
        return response;
    }

    /**
     * Groups the values of appliedParams.filters by lowercased filter id, merging repeated ids
     * into one list. Example: [{id "Brand", values ["A","B"]}, {id "brand", values ["C"]}] gives
     * {"brand": ["A","B","C"]}. Range and geo entries are not included, and filters with no values
     * add no key.
     */
    private Map<String, ArrayList<String>> parseAppliedFilters(
            JSONObject object) {
        Map<String, ArrayList<String>> appliedFilter = new HashMap<>();
        JSONArray filtersEntry = object.optJSONArray("filters");

        if (filtersEntry != null && filtersEntry.length() > 0) {
            for (int i = 0; i < filtersEntry.length(); i++) {
                // The parameter is reused as the loop variable. The filters array was already read
                // from it, so the loop is unaffected.
                object = filtersEntry.optJSONObject(i);
                if (object != null) {
                    JSONArray valueArray = object.optJSONArray("values");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int j = 0; j < valueArray.length(); j++) {
                            String key = object.optString("id")
                                    .toLowerCase();
                            final String value = valueArray.optString(j);
                            if (appliedFilter.containsKey(key)) {
                                appliedFilter.get(key).add(value);
                            } else {
                                // The first value for a key starts a new list, an anonymous
                                // ArrayList subclass that already holds that value.
                                appliedFilter.put(key,
                                        new ArrayList<String>() {
                                            {
                                                add(value);
                                            }
                                        });
                            }

                        }
                    }
                }
            }
        }
        return appliedFilter;

    }

    /**
     * Flattens appliedParams into FilterOption entries from three sections. filters and geoFilters
     * give id = group id and name = value. rangeFilters reverse this, giving id = the value
     * object's id and name = the range group id. markSelectedInGroup relies on this layout to
     * match the group key and value name, and markSelected to match the range value id.
     */
    private ArrayList<FilterOption> parseFilterValues(JSONObject object) {

        // The local list shadows the static field. parseFilters assigns the returned list to that
        // field.
        ArrayList<FilterOption> appliedFilterValues = new ArrayList<>();
        JSONArray filtersEntry = object.optJSONArray("filters");
        FilterOption filterValue = null;

        if (filtersEntry != null && filtersEntry.length() > 0) {
            for (int i = 0; i < filtersEntry.length(); i++) {
                JSONObject filterObject = filtersEntry.optJSONObject(i);
                if (filterObject != null) {
                    JSONArray valueArray = filterObject.optJSONArray("values");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int j = 0; j < valueArray.length(); j++) {
                            filterValue = new FilterOption();
                            filterValue.setId(filterObject.optString("id"));
                            filterValue.setName(valueArray.optString(j));
                            appliedFilterValues.add(filterValue);

                            // A gender group with exactly one applied value records "id:value" in
                            // appliedFilter. If several such groups appear, the last one processed
                            // wins.
                            if (isGenderKey(filterValue.getId())
                                    && valueArray.length() == 1) {
                                appliedFilter = filterValue.getId() + ":"
                                        + filterValue.getName();
                            }
                        }
                    }
                }
            }
        }

        // Range filter parsing
        JSONArray rangeEntry = object.optJSONArray("rangeFilters");
        if (rangeEntry != null && rangeEntry.length() > 0) {
            for (int i = 0; i < rangeEntry.length(); i++) {
                JSONObject rangeObject = rangeEntry.optJSONObject(i);
                if (rangeObject != null) {
                    JSONArray valueArray = rangeObject.optJSONArray("values");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int j = 0; j < valueArray.length(); j++) {
                            // Range values must be JSON objects, so a string entry gives null and
                            // is skipped.
                            JSONObject valueObject = valueArray.optJSONObject(j);
                            if (valueObject != null) {

                                filterValue = new FilterOption();
                                filterValue.setId(valueObject.optString("id"));
                                filterValue.setName(rangeObject.optString("id"));
                                appliedFilterValues.add(filterValue);

                            }

                        }
                    }
                }
            }
        }

        //geo filter changes
        JSONArray geoFiltersEntry = object.optJSONArray("geoFilters");
        if (geoFiltersEntry != null && geoFiltersEntry.length() > 0) {
            for (int i = 0; i < geoFiltersEntry.length(); i++) {
                JSONObject geoObject = geoFiltersEntry.optJSONObject(i);
                if (geoObject != null) {
                    JSONArray valueArray = geoObject.optJSONArray("values");
                    if (valueArray != null && valueArray.length() > 0) {
                        for (int j = 0; j < valueArray.length(); j++) {
                            filterValue = new FilterOption();
                            filterValue.setId(geoObject.optString("id"));
                            filterValue.setName(valueArray.optString(j));
                            appliedFilterValues.add(filterValue);

                        }
                    }
                }
            }
        }

        return appliedFilterValues;
    }

    /**
     * This method is used to parse the filters
     * <p/>
     * JSON parsing starts. Values of JSON object are parsed one by one.
     *
     * @param response       {@link CatalogResponse}
     * @param currentFilters {@link SearchFilters}
     * @param searchResponse {@link JSONObject}
     */

    private void parseFilters(CatalogResponse response,
                              SearchFilters currentFilters, JSONObject searchResponse) {
        ArrayList<RefineAttribute> refineAttributeList = new ArrayList<>();

        ArrayList<String> allProperties = new ArrayList<>();

        // Cleared first so that a response without appliedParams, or with no sort in it, makes
        // buildSortOptions fall back to Relevance instead of reusing the previous search's sort.
        sortParam = null;
        JSONObject appliedParams = searchResponse.optJSONObject("appliedParams");
        if (appliedParams != null) {
            // Applied values are parsed before any group so that buildFilterValue can mark
            // selections. Parsed after the groups, they would leave every value unselected.
            appliedFilterValues = parseFilterValues(appliedParams);
            response.setAppliedFilters(parseAppliedFilters(appliedParams));
            sortParam = appliedParams.optString("sort");
            response.setAppliedParams(appliedParams.toString());
        }

        JSONObject filterObject = searchResponse.optJSONObject("filters");

        if (filterObject != null) {

            // Parse primary filters
            JSONArray primaryFilterArray = filterObject
                    .optJSONArray("primaryFilters");
            // Primary, secondary and range groups are parsed with type "1" and the geo group with
            // "0". Groups append to refineAttributeList in this order before the final reordering.
            if (primaryFilterArray != null
                    && primaryFilterArray.length() > 0) {
                for (int i = 0; i < primaryFilterArray.length(); i++) {
                    JSONObject refineGroupObject = primaryFilterArray.optJSONObject(i);
                    if (refineGroupObject != null) {
                        String upperCaseProperty = parseFilterGroup(currentFilters,
                                refineAttributeList, refineGroupObject, "1");
                        if (!StringHelper.isBlank(upperCaseProperty)) {
                            allProperties.add(upperCaseProperty);
                        }
                    }
                }
            }

            // Parse Secondary filters
            JSONArray secondaryFilterArray = filterObject
                    .optJSONArray("secondaryFilters");
            if (secondaryFilterArray != null
                    && secondaryFilterArray.length() > 0) {
                for (int i = 0; i < secondaryFilterArray.length(); i++) {
                    JSONObject refineGroupObject = secondaryFilterArray.optJSONObject(i);
                    if (refineGroupObject != null) {
                        String upperCaseProperty = parseFilterGroup(currentFilters,
                                refineAttributeList, refineGroupObject, "1");
                        if (!StringHelper.isBlank(upperCaseProperty)) {
                            allProperties.add(upperCaseProperty);
                        }
                    }
                }
            }

            if (AppHelper.isGeoFilterEnabled()) {
                // Parse geo filters
                JSONArray geoFilterArray = filterObject
                        .optJSONArray("geoFilters");

                if (geoFilterArray != null) {
                    try {

                        JSONArray laReworked = null;

                        if (geoFilterArray.length() > 0) {
                            // The geo array becomes the filterValues of one synthetic group with
                            // id delivery_time. buildFilterGroup therefore titles it "Delivery
                            // Time", and buildFilterValue reads each entry's nested minDays,
                            // maxDays and num.
                            String rootGeo = "[{\"id\":\"delivery_time\",\"filterValues\":" + geoFilterArray.toString() + "}]";
                            laReworked = new JSONArray(rootGeo);

                        }


                        // With no geo entries but a stored pincode, one placeholder entry with
                        // zero days and a zero count is appended, so the delivery time group still
                        // appears, labelled "More than 0 days". This put also changes the array
                        // inside the response JSON. Without a pincode an empty array yields no geo
                        // group.
                        if (!StringHelper.isBlank(AppPreferences.getInstance().getString("pincode")) && geoFilterArray.length() == 0) {

                            JSONObject ob = new JSONObject("{\"id\":\"0-0\",\"filterValues\":[{\"minDays\":0,\"maxDays\":0,\"num\":0}]}");

                            geoFilterArray.put(ob);

                            String rootGeo = "[{\"id\":\"delivery_time\",\"filterValues\":" + geoFilterArray.toString() + "}]";
                            laReworked = new JSONArray(rootGeo);
                        }


                        if (laReworked != null) {
                            for (int i = 0; i < laReworked.length(); i++) {
                                JSONObject refineGroupObject = laReworked.optJSONObject(i);
                                if (refineGroupObject != null) {
                                    String upperCaseProperty = parseFilterGroup(currentFilters,
                                            refineAttributeList, refineGroupObject, "0");
                                    if (!StringHelper.isBlank(upperCaseProperty)) {
                                        allProperties.add(upperCaseProperty);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

            }
            // Range filter parsing
            JSONArray rangeFilterArray = filterObject
                    .optJSONArray("rangeFilters");
            if (rangeFilterArray != null && rangeFilterArray.length() > 0) {

                for (int i = 0; i < rangeFilterArray.length(); i++) {
                    JSONObject refineGroupObject = rangeFilterArray.optJSONObject(i);
                    if (refineGroupObject != null) {
                        String upperCaseProperty = parseFilterGroup(currentFilters,
                                refineAttributeList, refineGroupObject, "1");
                        if (!StringHelper.isBlank(upperCaseProperty)) {
                            allProperties.add(upperCaseProperty);
                        }
                    }
                }
            }
        }


        // Change order of refine list
        String order = MobileAppsConfig.getMobileAppsStorage()
                .getSectionString("messages", "fct_order",
                        "Gender,Categories,Brand,Size,Color");
        String arr[] = order.split(",");
        currentFilters.setRefineAttributes(reorderFilterGroups(refineAttributeList, arr));
    }

    /**
     * Uses the same steps as reorderSortOptions, keyed on group name. Matched groups move to the
     * front in list order and are removed from allOptions, and unmatched ones follow in their
     * original order.
     */
    private ArrayList<RefineAttribute> reorderFilterGroups(ArrayList<RefineAttribute> allOptions, String[] filterGroupsInOriginalOrder) {

        int nResultOrder = 0;
        final RefineAttribute[] resultArray = new RefineAttribute[allOptions.size()];

        for (int iOrderedAttr = 0;
                 iOrderedAttr < filterGroupsInOriginalOrder.length;
                 iOrderedAttr++) {

            int nPos = indexOfFilterGroup(allOptions, filterGroupsInOriginalOrder[iOrderedAttr]);
            if (nPos != -1) {
                resultArray[nResultOrder] = allOptions.get(nPos);
                allOptions.remove(nPos);
                nResultOrder++;
            }
        }

        for (RefineAttribute option : allOptions) {
            resultArray[nResultOrder] = option;
            nResultOrder++;
        }
        return new ArrayList<>(Arrays.asList(resultArray));

    }

    private int indexOfFilterGroup(ArrayList<RefineAttribute> allOptions, String mLabel) {

        int nPos = -1;
        for (int i = 0; i < allOptions.size(); i++) {
            if (allOptions.get(i).getGroupName().equalsIgnoreCase(mLabel)) {
                return i;
            }
        }
        return nPos;
    }


    /**
     * This Method is used to parse the Filters
     *
     * @param currentFilters   {@link SearchFilters}
     * @param refileAttributes {@link ArrayList} of {@link RefineAttribute}
     * @param filter           {@link JSONObject}
     * @param type             {@link String}
     * @return {@link String}
     */
    private String parseFilterGroup(SearchFilters currentFilters,
                                    ArrayList<RefineAttribute> refileAttributes, JSONObject filter, String type) {
        String groupId = "";
        RefineAttribute refineAttribute = null;

        if (response.getFilterMap() == null
                || response.getFilterMap().size() == 0) {
            currentFilters.setExtraFilters((ArrayList) null);
        }


        if (filter != null) {
            groupId = filter.optString("id");

            refineAttribute = buildFilterGroup(filter, type);

            // Paging and sort fields are overwritten by each group, so the values kept are those
            // of the last group parsed. Missing keys give 0 or an empty string.
            currentFilters.setPage(filter.optInt("start"));
            currentFilters.setRowCount(filter.optInt("end"));
            currentFilters.setSortField(filter.optString("selectedRange"));

            refineAttribute.setGroupId(groupId);

            // A group with no values is dropped, and null is returned instead of its id.
            if (refineAttribute.getFilterValues() != null
                    && refineAttribute.getFilterValues().size() == 0) {
                return null;
            }

            // A gender group narrowed to one value is taken out of the main list. Its only value's
            // name becomes the response's selected gender, the group goes to the extra filters,
            // and null is returned. With several values it stays in the main list.
            if (isGenderKey(refineAttribute.getKey())) {
                boolean addelement = false;
                if (refineAttribute.getFilterValues() != null
                        && refineAttribute.getFilterValues().size() == 1) {
                    response.setSelectedGender(refineAttribute.getFilterValues().get(0)
                            .getName());
                    ArrayList<RefineAttribute> refineByAttribute = currentFilters
                            .getExtraFilters();
                    refineByAttribute.add(refineAttribute);
                    currentFilters.setExtraFilters(refineByAttribute);
                    addelement = true;
                }

                if (addelement) {
                    return null;
                } else {
                    refileAttributes.add(refineAttribute);
                }
            } else if (isBrandKey(refineAttribute.getKey())) {

                boolean addelement = false;
                if (refineAttribute.getFilterValues() != null
                        && refineAttribute.getFilterValues().size() == 1) {
                    ArrayList<RefineAttribute> refineByAttribute = currentFilters
                            .getExtraFilters();
                    refineByAttribute.add(refineAttribute);
                    currentFilters.setExtraFilters(refineByAttribute);

                    addelement = true;
                }

                if (addelement) {
                    return null;
                } else {
                    refileAttributes.add(refineAttribute);
                }
            } else {

                refileAttributes.add(refineAttribute);
            }
        }

        // Returns the group id for groups kept in the main list, or an empty string when filter is
        // null.
        return groupId;
    }

    /**
     * Builds a RefineAttribute from one group object: title, key, type, values, top brands and a
     * flag set when any value is selected. The key must be set before the values are built, since
     * buildFilterValue reads it to choose price, discount or delivery-time formatting and to match
     * applied selections.
     */
    private RefineAttribute buildFilterGroup(JSONObject object, String type) {

        RefineAttribute refineGroup = new RefineAttribute();
        // The title is the messages entry for the id, or the id itself. Size titles skip
        // AppHelper.formatTitle while all others pass through it, and delivery_time is then
        // retitled "Delivery Time".
        if (isSizeKey(MobileAppsConfig.getMobileAppsStorage().getSectionString("messages", object.optString("id"), object.optString("id")))) {
            refineGroup.setTitle(MobileAppsConfig.getMobileAppsStorage().getSectionString("messages", object.optString("id"), object.optString("id")));
        } else {
            refineGroup.setTitle(AppHelper.formatTitle(MobileAppsConfig.getMobileAppsStorage().getSectionString("messages", object.optString("id"), object.optString("id"))));
        }

        if (isDeliveryTimeKey(object.optString("id"))) {
            refineGroup.setTitle("Delivery Time");
        }

        // Key and group name both hold the raw id. The group name is what the fct_order matching
        // compares.
        refineGroup.setKey(object.optString("id"));
        refineGroup.setParam(object.optString("param"));
        refineGroup.setGroupName(object.optString("id"));

        refineGroup.setView(object.optString("view"));
        refineGroup.setType(type);
        refineGroup.setSubtype(type);

        refineGroup.setDisplay(object.optInt("display", 0));

        if (object.optString("facetSearch").equalsIgnoreCase("facet_brand")) {
            JSONArray array = object.optJSONArray("topBrandID");
            if (array != null && array.length() > 0) {
                HashMap<String, Integer> topBrandMap = new HashMap<String, Integer>();
                for (int i = 0; i < array.length(); i++) {
                    topBrandMap.put(array.optString(i), i);
                }
            }

        }

        // Top brands are built the same way as ordinary values and kept in their own list.
        // Non-object entries are skipped.
        JSONArray subArray = object.optJSONArray("topBrands");

        if (subArray != null && subArray.length() > 0) {
            for (int i = 0; i < subArray.length(); i++) {
                if (AppHelper.isJsonObject(subArray.opt(i))) {
                    FilterOption filterOption = buildFilterValue(subArray.optJSONObject(i), false, refineGroup);
                    refineGroup.getTopBrands().add(filterOption);
                }
            }
        }

        boolean selected = false;
        if (isGenderKey(refineGroup.getKey())) {

            subArray = object.optJSONArray("filterValues");

            String filterDependency;

            if (subArray != null && subArray.length() > 0) {

                FilterOption filterOption = null;

                String menCount = "";
                String womenCount = "";
                // The filter_dependency setting must have at least two comma-separated parts. With
                // the default, those parts are "men women" and "boys girls".
                filterDependency = MobileAppsConfig.getMobileAppsStorage()
                        .getSectionString("messages", "filter_dependency",
                                "men women,boys girls");
                String filterArray[] = filterDependency.split(",");


                for (int i = 0; i < subArray.length(); i++) {
                    filterOption = null;
                    if (AppHelper.isJsonObject(subArray.opt(i))) {
                        // An entry whose id equals the first combined id, for example "men women",
                        // is not kept as a value; its count goes to womenCount. An entry matching
                        // the second combined id goes to menCount. All other entries become
                        // values.
                        if (subArray.optJSONObject(i).optString("id")
                                .equalsIgnoreCase(filterArray[0])) {
                            womenCount = subArray.optJSONObject(i).optString(
                                    "count");
                        } else if (subArray.optJSONObject(i).optString("id")
                                .equalsIgnoreCase(filterArray[1])) {
                            menCount = subArray.optJSONObject(i).optString(
                                    "count");

                        } else {
                            filterOption = buildFilterValue(
                                    subArray.optJSONObject(i), false, refineGroup);
                        }
                        if (filterOption != null) {
                            refineGroup.getFilterValues().add(filterOption);
                        }
                    }
                }
                // Each remaining value whose id is contained in a combined id absorbs that count.
                // With values men (10) and women (20) and a combined "men women" count of 5, men
                // becomes id "men,men women" with count 15 and women becomes "women,men women"
                // with count 25. A non-numeric combined count makes Integer.parseInt throw
                // NumberFormatException, which is not caught here.
                if (!StringHelper.isBlank(womenCount) || !StringHelper.isBlank(menCount)) {

                    for (int i = 0; i < refineGroup.getFilterValues().size(); i++) {
                        if (filterArray[0].contains(refineGroup.getFilterValues().get(
                                i).getId())) {

                            refineGroup.getFilterValues().get(i)
                                    .setId(refineGroup.getFilterValues().get(i).getId()
                                                    + ","
                                                    + filterArray[0]
                                    );

                            int count = refineGroup.getFilterValues()
                                    .get(i).getCount();

                            if (!StringHelper.isBlank(womenCount)) {
                                count = count + Integer.parseInt(womenCount);
                            }

                            refineGroup.getFilterValues().get(i).setCount(count);

                        } else if (filterArray[1].contains(refineGroup
                                .getFilterValues().get(i).getId())) {
                            refineGroup.getFilterValues().get(i)
                                    .setId(refineGroup.getFilterValues().get(i).getId()
                                                    + ","
                                                    + filterArray[1]
                                    );
                            int count = refineGroup.getFilterValues()
                                    .get(i).getCount();

                            if (!StringHelper.isBlank(menCount)) {
                                count = count + Integer.parseInt(menCount);
                            }

                            refineGroup.getFilterValues().get(i).setCount(count);
                        }
                    }
                }
            }

        } else {

            subArray = object.optJSONArray("filterValues");
            if (subArray != null && subArray.length() > 0) {

                FilterOption filterOption = null;
                for (int i = 0; i < subArray.length(); i++) {
                    if (AppHelper.isJsonObject(subArray.opt(i))) {
                        filterOption = buildFilterValue(subArray.optJSONObject(i), false, refineGroup);
                        if (filterOption != null) {
                            refineGroup.getFilterValues().add(filterOption);
                        }
                    }
                }
            }
        }

        // Merge top brands in filters

        if (isBrandKey(refineGroup.getKey())) {
            ArrayList<FilterOption> newOptions = new ArrayList<>();

            if (refineGroup.getTopBrands() != null && refineGroup.getTopBrands().size() > 0) {

                newOptions.addAll(refineGroup.getTopBrands());
            }

            if (refineGroup.getFilterValues() != null && refineGroup.getFilterValues().size() > 0) {
                Collections.sort(refineGroup.getFilterValues(), new com.valvavo.android.util.ProductNameComparator());
                newOptions.addAll(refineGroup.getFilterValues());
            }

            if (newOptions.size() > 0) {
                refineGroup.setFilterValues(newOptions);
            }
        }
        // The group counts as selected when any of its values is marked selected, which for brand
        // groups includes the merged top brands.
        if (refineGroup.getFilterValues() != null
                && refineGroup.getFilterValues().size() > 0) {
            for (FilterOption option : refineGroup.getFilterValues()) {
                if (option != null && option.isSelected()) {
                    selected = true;
                    break;
                }
            }
        }
        refineGroup.setSelected(selected);
        return refineGroup;
    }
}
