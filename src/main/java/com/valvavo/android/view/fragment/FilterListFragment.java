/*
 * Lists the refine filters of a search response in a RecyclerView and reports taps to the host
 * activity through FilterListener. The fragment keeps the SearchFilters, saves it in instance
 * state and builds a FilterAdapter in onCreateView; bindFilter swaps new data into the adapter
 * later. The adapter shows at most six filters plus a view-more row that reveals the rest. The
 * selected filter's index and title live in static fields, shared by every instance of the
 * fragment and its adapters. Each tap asks the listener to confirm the change before the callback
 * for the filter's subtype fires.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.util.StringHelper;

/**
 * Display filters.
 */
public class FilterListFragment extends android.support.v4.app.Fragment {

    /**
     * Title of the filter at selectedPosition. It is updated on each filter tap and when an
     * adapter is built with a valid selection, and resetSelection sets it to null.
     */
    private static String selectedFilterName;

    /**
     * Receives the previous non-blank selectedFilterName each time a new title replaces it.
     */
    private static String previousFilterName;

    /**
     * An index into getFilters(), not an adapter row. It is -1 after resetSelection, which matches
     * no row, and being static it outlives fragment instances.
     */
    private static int selectedPosition;
    /**
     * Row to jump to when the view is next created. It is used only when it is larger than 5.
     */
    private int scrollPosition;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Search filters.
     */
    private SearchFilters filterResponse;


    /**
     * Filter adapter.
     */
    private FilterAdapter adapter;

    /**
     * Filter listener.
     */
    private FilterListener listener;

    /**
     * Set scroll position value.
     * @param scrollPosition Set scroll position.
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Get selected positon.
     * @return selected p osition.
     */
    public static int getSelectedPosition() {
        return selectedPosition;
    }

    public static String getSelectedFilterName() {
        return selectedFilterName;
    }

    /**
     * Reset Selected position.
     * @param filterResponse Filter Response.
     */
    public static void resetSelection(SearchFilters filterResponse) {
        // A value of -1 matches no row, so every facet renders unselected and the adapter
        // constructor skips its title lookup.
        selectedPosition = -1;
        selectedFilterName = null;
    }

    /**
     * Set selected position.
     * @param selectedPosition selected postion.
     */
    public static void setSelectedPosition(int selectedPosition) {
        FilterListFragment.selectedPosition = selectedPosition;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FilterListener, or this cast throws ClassCastException. Both
        // overloads assign the same field, so whichever one the framework calls sets it.
        listener = (FilterListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (FilterListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Update filter.
     * @param response filter response.
     * @param selectedBrowsePosition position selected.
     */
    public void updateFilter(SearchFilters response, int selectedBrowsePosition) {
        // Only stores the data and the selection. Nothing is redrawn until an adapter is next
        // built in onCreateView or bindFilter runs.
        filterResponse = response;
        selectedPosition = selectedBrowsePosition;
    }

    /**
     * Bind filter.
     * @param response filter response.
     */
    public void bindFilter(SearchFilters response) {

        filterResponse = response;

        // Reuses the adapter when there is one. getItemCount recomputes from the new response on
        // each call, so notifyDataSetChanged is enough to resize the list.
        if (adapter != null) {
            adapter.update(response, getActivity(), listener);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FilterAdapter(filterResponse, getActivity(), listener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SearchFilters is stored as a Parcelable under "refine" and read back in onCreateView.
        outState.putParcelable("refine", filterResponse);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // try restoring from saved instance state.
        if (null != savedInstanceState) {
            filterResponse = savedInstanceState.getParcelable("refine");
        }

        rootView = inflater.inflate(R.layout.fragment_filter_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.all_filter_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new adapter is built on every view creation. Its constructor re-derives
        // selectedFilterName from the static selectedPosition each time.
        adapter = new FilterAdapter(filterResponse, getActivity(), listener);
        recyclerView.setAdapter(adapter);
        // Scrolls only when the remembered row lies beyond positions 0 to 5.
        if (scrollPosition > 5) {
            recyclerView.scrollToPosition(scrollPosition);
        }

        return rootView;
    }

    /**
     * Logs one FilterTab analytics event carrying the filter title.
     */
    private static void trackFilter(String filterName) {
        AnalyticsTracker.trackEvent(null, "FilterTab",
                filterName);
    }


    /**
     *  Filter Adapter.
     */
    public static class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row types: 0 for a filter row and 1 for the view-more toggle row.
         */
        private int itemViewType = 0;
        private int viewMoreViewType = itemViewType + 1;
        /**
         * Number of filter rows shown while the list is collapsed. The toggle row sits at adapter
         * position 6, and any filters after it shift down by one position.
         */
        private int visibleLimit = 6;
        /**
         * Controls whether the rows past the toggle are shown. Only the toggle's click listener
         * flips it.
         */
        private boolean expanded = false;
        private Context context;
        private FilterListener listener;
        private SearchFilters filterResponse;
        /**
         * computeItemCount replaces this value each time getItemCount runs, so the value set in
         * the constructor is not kept.
         */
        private int itemCount;

        FilterAdapter(SearchFilters filterResponse, Context context, FilterListener listener) {
            this.filterResponse = filterResponse;
            this.context = context;
            this.listener = listener;

            // countItems() includes one extra slot for the toggle, so countItems() - 1 is the
            // filter count. For example, 10 filters give 7 rows (six filters plus the toggle),
            // while 4 filters give 4 rows.
            if (countItems() - 1 > visibleLimit) {
                itemCount = visibleLimit + 1;
            } else {
                itemCount = countItems() - 1;
            }
            if (filterResponse != null) {
                if (filterResponse.getFilters() != null) {
                    if (filterResponse.getFilters().size() > 0 && selectedPosition >= 0) {
                        // Needs selectedPosition to be a valid index here. After resetSelection it
                        // is -1, so the lookup is skipped.
                        String filterName = filterResponse.getFilters().get(selectedPosition).getTitle();
                        // Keeps the earlier non-blank title before overwriting it, the same way
                        // the click handlers do.
                        if (!StringHelper.isBlank(selectedFilterName)) {
                            previousFilterName = selectedFilterName;
                        }
                        selectedFilterName = filterName;
                    }
                }
            }
        }

        /**
         * Replaces the data and callbacks but leaves expanded as it was. The caller has to trigger
         * the refresh.
         */
        public void update(SearchFilters response, Context context, FilterListener listener) {
            this.filterResponse = response;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            RecyclerView.ViewHolder holder;
            // viewType comes from getItemViewType, so only position 6 gets the view-more layout.
            if (viewType == itemViewType) {
                view = inflater.inflate(R.layout.multiselection_filter_component, parent, false);
                holder = new FacetViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.view_more_filter_row, parent, false);
                holder = new ViewMoreViewHolder(view);
            }
            return holder;
        }

        /**
         * Get item view type
         * @param position position
         * @return item type
         */
        @Override
        public int getItemViewType(int position) {
            // Position 6 always maps to the toggle type. That row exists only with more than six
            // filters, because with six or fewer the item count stops at the filter count.
            if (position == visibleLimit) {
                return viewMoreViewType;
            } else {
                return itemViewType;
            }
        }

        /**
         * Count no. of items
         * @return count
         */
        private int countItems() {
            // Returns the filter count plus one for the toggle, or 0 when the response or its
            // filter list is null.
            if (filterResponse != null) {
                if (filterResponse.getFilters() != null) {
                    return filterResponse.getFilters().size() + 1;
                }
            }
            return 0;
        }

        private int computeItemCount() {
            // For example, with 10 filters countItems() is 11: expanded shows 11 rows (ten filters
            // plus the toggle) and collapsed shows 7. Math.max keeps the result at 0 when
            // countItems() is 0.
            if (expanded && countItems() - 1 > visibleLimit) {
                itemCount = countItems();
            } else {
                if (countItems() - 1 > visibleLimit) {
                    itemCount = visibleLimit + 1;
                } else {
                    itemCount = Math.max(countItems() - 1, 0);
                }
            }
            return itemCount;
        }

        @Override
        public int getItemCount() {
            return computeItemCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Every position other than 6 is a filter row.
            if (position != visibleLimit) {

                FacetViewHolder facetViewHolder = (FacetViewHolder) holder;

                // Rows after the toggle map back to filter indices by subtracting one, so adapter
                // position 7 binds filter 6. From here on, position is a filter index; it is
                // compared with selectedPosition and stored in the row's tag.
                if (position > visibleLimit) {
                    position = position - 1;

                }
                // The selected filter gets typeface 0 on bg_btn_white, and the others get typeface
                // 3 on bg_btn_f7.
                if (selectedPosition == position) {
                    facetViewHolder.titleView.setTypeface(FontLoader.instance.getTypeface(0));
                    facetViewHolder.container.setBackgroundResource(R.drawable.bg_btn_white);
                } else {
                    facetViewHolder.titleView.setTypeface(FontLoader.instance.getTypeface(3));
                    facetViewHolder.container.setBackgroundResource(R.drawable.bg_btn_f7);
                }

                RefineAttribute filterAttribute = filterResponse.getFilters().get(position);
                // Subtype "0" splits into the price facet (attribute facet_price) and check
                // facets, "1" is a count facet and "2" a plain one. Any other subtype gets only
                // the styling above.
                if (filterAttribute.getSubtype().equalsIgnoreCase("0")) {
                    if (filterAttribute.getAttribute().equals("facet_price")) {
                        bindPriceFacet(filterAttribute, facetViewHolder, position);
                    } else {
                        bindCheckFacet(filterAttribute, facetViewHolder, position);
                    }
                } else if (filterAttribute.getSubtype().equalsIgnoreCase("1")) {
                    bindCountFacet(filterAttribute, facetViewHolder, position);
                } else if (filterAttribute.getSubtype().equalsIgnoreCase("2")) {
                    bindPlainFacet(filterAttribute, facetViewHolder, position);
                }

            } else {
                final ViewMoreViewHolder moreHolder = (ViewMoreViewHolder) holder;
                // The label follows the current expanded state on every bind, and the click
                // handler also flips it directly.
                if (expanded) {

                    moreHolder.label.setText(R.string.view_less_filter);
                } else {
                    moreHolder.label.setText(R.string.view_more_filter);
                }
                moreHolder.label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expanded) {
                            moreHolder.label.setText(context.getString(R.string.view_more_filter));
                            expanded = false;
                            // Removes or inserts the rows after the toggle. For 10 filters that is
                            // 11 - 6 - 1 = 4 rows starting at position 7. expanded is flipped
                            // first, so getItemCount already matches the new size.
                            notifyItemRangeRemoved(visibleLimit + 1, countItems() - visibleLimit - 1);
                        } else {
                            moreHolder.label.setText(context.getString(R.string.view_less_filter));
                            expanded = true;
                            notifyItemRangeInserted(visibleLimit + 1, countItems() - visibleLimit - 1);
                        }

                    }
                });
            }
        }

        /**
         * Bind plain facet.
         * @param filterAttribute filter attribute.
         * @param holder view holder.
         * @param position position.
         */
        private void bindPlainFacet(final RefineAttribute filterAttribute,
                                    final FacetViewHolder holder,
                                    final int position) {
            holder.titleView.setText(filterAttribute.getTitle());
            final FilterTag tag = new FilterTag();
            tag.position = position;
            tag.facet = filterAttribute;
            // The facet and filter index travel in the title view's tag. The listener therefore
            // reads the values from the most recent bind, even when the holder has been reused.
            holder.titleView.setTag(tag);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterTag tag = (FilterTag) v.getTag();
                    // Tapping the filter that is already selected does nothing.
                    if (selectedPosition == tag.position) {
                        return;
                    }
                    // The old position is kept to pass to confirmSelectionChange. The static
                    // selection and titles are updated before the listener is asked.
                    int tmp = selectedPosition;
                    selectedPosition = tag.position;
                    String filterName = tag.facet.getTitle();
                    if (!StringHelper.isBlank(selectedFilterName)) {
                        previousFilterName = selectedFilterName;
                    }
                    selectedFilterName = filterName;
                    if (listener != null) {
                        // The adapter fires the subtype callback and redraws only when the
                        // listener returns false, which moves the highlight. When it returns true
                        // neither happens here, although the static selection has already changed.
                        if (!listener.confirmSelectionChange(tmp)) {
                            listener.onFiltersReset();
                            notifyDataSetChanged();
                        }
                    }
                    // Tracking runs whether or not the listener confirmed, and also when there is
                    // no listener.
                    trackFilter(selectedFilterName);
                }
            });
        }

        /**
         * Get selected Facet option count.
         * @param facet facet value.
         * @return  count.
         */
        public int countSelected(RefineAttribute facet) {
            // Counts the options whose isEnabled() is true; for example, five options with two
            // enabled give 2. getOptions() must not be null.
            int count = 0;
            for (int i = 0; i < facet.getOptions().size(); i++) {
                FilterOption option = facet.getOptions().get(i);
                if (option.isEnabled()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Bind count facet.
         * @param filterAttribute filter attribute.
         * @param holder view holder.
         * @param position position.
         */
        private void bindCountFacet(final RefineAttribute filterAttribute,
                                    final FacetViewHolder holder,
                                    final int position) {
            int selected = countSelected(filterAttribute);
            // A new FontLoader is built on each bind to fetch typeface 2 for the count badge.
            Typeface typeface = new FontLoader(context).getTypeface(2);
            holder.countView.setTypeface(typeface);
            // With no option enabled the badge is made INVISIBLE rather than GONE, so it keeps its
            // space in the row.
            if (selected > 0) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(selected));
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(filterAttribute.getTitle());
            final FilterTag tag = new FilterTag();
            tag.facet = filterAttribute;
            tag.position = position;
            holder.titleView.setTag(tag);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterTag tag = (FilterTag) v.getTag();
                    if (selectedPosition == tag.position) {
                        return;
                    }
                    int tmp = selectedPosition;
                    selectedPosition = tag.position;
                    String filterName = tag.facet.getTitle();
                    if (!StringHelper.isBlank(selectedFilterName)) {
                        previousFilterName = selectedFilterName;
                    }
                    selectedFilterName = filterName;
                    if (listener != null) {
                        if (!listener.confirmSelectionChange(tmp)) {
                            // Count facets report onFacetSelected together with the filter index.
                            listener.onFacetSelected(tag.facet, position);
                            notifyDataSetChanged();
                        }
                    }
                    trackFilter(selectedFilterName);
                }
            });
        }

        private void bindCheckFacet(final RefineAttribute filterAttribute,
                                    final FacetViewHolder holder,
                                    final int position) {
            int selected = countSelected(filterAttribute);
            Typeface typeface = new FontLoader(context).getTypeface(2);
            holder.countView.setTypeface(typeface);
            if (selected > 0) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(selected));
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(filterAttribute.getTitle());
            final FilterTag tag = new FilterTag();
            tag.position = position;
            tag.facet = filterAttribute;
            holder.titleView.setTag(tag);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterTag tag = (FilterTag) v.getTag();
                    if (selectedPosition == tag.position) {
                        return;
                    }
                    int tmp = selectedPosition;
                    selectedPosition = tag.position;
                    String filterName = tag.facet.getTitle();
                    if (!StringHelper.isBlank(selectedFilterName)) {
                        previousFilterName = selectedFilterName;
                    }
                    selectedFilterName = filterName;
                    if (listener != null) {
                        if (!listener.confirmSelectionChange(tmp)) {
                            // Check facets report onFacetToggled. Apart from that callback, this
                            // binding matches bindCountFacet.
                            listener.onFacetToggled(tag.facet, position);
                            notifyDataSetChanged();
                        }
                    }
                    trackFilter(selectedFilterName);
                }
            });
        }

        private void bindPriceFacet(final RefineAttribute filterAttribute,
                                    final FacetViewHolder holder,
                                    final int position) {
            holder.titleView.setText(filterAttribute.getTitle());
            final FilterTag filterTag = new FilterTag();
            filterTag.facet = filterAttribute;
            filterTag.position = position;
            holder.titleView.setTag(filterTag);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterTag tag = (FilterTag) v.getTag();
                    if (selectedPosition == tag.position) {
                        return;
                    }
                    // Price taps log an extra "Price" event before the FilterTab event with the
                    // title that is logged at the end.
                    AnalyticsTracker.trackEvent(null,
                            "FilterTab",
                            "Price");
                    int tmp = selectedPosition;
                    selectedPosition = tag.position;
                    String filterName = tag.facet.getTitle();
                    if (!StringHelper.isBlank(selectedFilterName)) {
                        previousFilterName = selectedFilterName;
                    }
                    selectedFilterName = filterName;
                    if (listener != null) {
                        if (!listener.confirmSelectionChange(tmp)) {
                            // Only the facet is passed; a price selection carries no position.
                            listener.onPriceSelected(filterTag.facet);
                            notifyDataSetChanged();
                        }
                    }
                    trackFilter(selectedFilterName);
                }
            });
        }
    }

    /**
     *  View holder.
     */
    public static class FacetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views from multiselection_filter_component: the title, the badge with the enabled-option
         * count, and the container whose background marks the selection.
         */
        private final CustomFontTextView titleView;
        private final CustomFontTextView countView;
        private final RelativeLayout container;

        public FacetViewHolder(View view) {
            super(view);

            titleView = (CustomFontTextView) view.findViewById(R.id.txtv_filter_type);
            countView = (CustomFontTextView) view.findViewById(R.id.filter_selected_count);
            container = (RelativeLayout) view.findViewById(R.id.filter_facet_container);
        }
    }

    /**
     *  Filter Tag.
     */
    private static class FilterTag {
        /**
         * Attached to a title view at bind time and read back in its click listener.
         */
        RefineAttribute facet;
        int position;
    }

    /**
     * View more view holder.
     */
    public static class ViewMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Toggle text, switched between the view-more and view-less strings.
         */
        private TextView label;

        public ViewMoreViewHolder(View view) {
            super(view);

            label = (TextView) view.findViewById(R.id.view_more_filter);
        }
    }

    /**
     *  Filter listener.
     */
    public interface FilterListener {
        /**
         * Callback on toggle facet.
         * @param facet Facet.
         * @param position position.
         */
        void onFacetToggled(RefineAttribute facet, int position);

        /**
         * Callback on facet selection
         * @param facet facet.
         * @param position position.
         */
        void onFacetSelected(RefineAttribute facet, int position);

        /**
         * Interface callback on price selected.
         * @param facet facet
         */
        void onPriceSelected(RefineAttribute facet);

        /**
         *  Interface callback confirm when selection change.
         * @param positionSelected selected position.
         */
        boolean confirmSelectionChange(int positionSelected);

        /**
         * Interface callback on when filter reset.
         */
        void onFiltersReset();
    }
}
