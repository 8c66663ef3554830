/*
 * Shows one refine facet as a flat checkable list through MultiselectAdapter, with a removable
 * bubble for each enabled option. setFacet must run before the view is created; the values it
 * derives are also written to the saved state and read back in onCreateView. Bubbles are tagged
 * with the option's list position, not its key. The adapter's toggle callback and bubble taps both
 * go through updateSelection, which changes the facet's value names, sets the option's enabled
 * flag and refreshes the adapter. replaceFacet hands a changed facet to the activity.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.activity.callbacks.PositionListener;
import com.valvavo.android.view.activity.callbacks.ToggleListener;
import com.valvavo.android.view.adapter.MultiselectAdapter;
import com.valvavo.android.view.widget.BubbleScrollView;
import com.valvavo.android.view.widget.FlowLayout;

import java.util.ArrayList;

public class MultiSelectionFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, ToggleListener {
    /**
     * The facet's option list as returned by getOptions. Its positions are the ones used by
     * onToggle, the bubble tags and updateSelection.
     */
    public ArrayList<FilterOption> mapResults = null;
    private String filterName;
    /**
     * Taken from the facet's multi-select flag and passed to the adapter on creation and on every
     * update.
     */
    private boolean colorFilter;
    private String selectedFacet;
    private ListView listView;
    private ViewGroup rootView;
    private LayoutInflater inflater;
    private FlowLayout bubbleLayout;
    private MultiselectAdapter adapter;
    private PositionListener listener;
    /**
     * The Position of the fragment
     */
    private int position;
    private RefineAttribute facet;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement PositionListener; any other activity makes attach fail with
            // a ClassCastException.
            listener = (PositionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement" + PositionListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void setFacet(RefineAttribute f, int pos) {
        // colorFilter, mapResults and selectedFacet all come from the new RefineAttribute built
        // from f, not from f itself.
        facet = new RefineAttribute(f);
        filterName = facet.getTitle();
        colorFilter = facet.isMultiSelect();
        mapResults = facet.getOptions();
        selectedFacet = StringHelper.joinSelectedNames(facet);
        position = pos;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The derived values are saved along with the facet, so onCreateView can rebuild the view
        // without another setFacet call.
        if (outState != null) {
            outState.putString("filterName", filterName);
            outState.putBoolean("isColorFilter", colorFilter);
            outState.putParcelableArrayList("mapResList", mapResults);
            outState.putString("selectedFacetString", selectedFacet);
            outState.putParcelable("facet", facet);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        isReady();
        if (savedInstanceState != null) {
            filterName = savedInstanceState.getString("filterName");
            colorFilter = savedInstanceState.getBoolean("isColorFilter");
            mapResults = savedInstanceState.getParcelableArrayList("mapResList");
            selectedFacet = savedInstanceState.getString("selectedFacetString");
            facet = savedInstanceState.getParcelable("facet");
        }
        this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_multiselection_filter, container, false);
        bubbleLayout = (FlowLayout) rootView.findViewById(R.id.multiSelectionFlowlayout);
        listView = (ListView) rootView.findViewById(R.id.multiselectionListView);
        LinearLayout linearLayoutForHeight = (LinearLayout) rootView.findViewById(R.id.layout_top_multi);
        // Each layout pass of the top area refreshes the bubble scroll view. onDestroyView removes
        // this listener again.
        linearLayoutForHeight.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setupAdapter();
        // Restores a bubble for every option that is already enabled.
        addSelectedBubbles(mapResults);

        return (rootView);
    }

    @Override
    public void onDestroyView() {
        rootView.findViewById(R.id.layout_top_multi).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDestroyView();
    }

    private void setupAdapter() {
        adapter = new MultiselectAdapter(this, getActivity(), colorFilter, mapResults);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long rowid) {

            }
        });
    }

    private void addSelectedBubbles(ArrayList<FilterOption> mapResults) {
        if (mapResults == null) return;
        for (int pos = 0; pos < mapResults.size(); pos++) {
            if (mapResults.get(pos).isEnabled()) {
                addBubble(pos, mapResults.get(pos));
            }
        }

    }

    private void addBubble(final int position, FilterOption item) {

        // The divider and the bubble area appear with a bubble. The removal paths hide them again
        // when the last bubble goes.
        rootView.findViewById(R.id.divider_top_listview).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bubble_scroll_view).setVisibility(View.VISIBLE);
        View bubbleView = inflater.inflate(R.layout.selected_bubble, null);

        ((CustomFontTextView) bubbleView.findViewById(R.id.txtv_bubble)).setText(item.getKey());

        // The handler keeps the position this bubble was made for and deselects that option when
        // tapped.
        bubbleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // remove bubble
                bubbleLayout.removeView(v);
                if (bubbleLayout.getChildCount() == 0) {
                    rootView.findViewById(R.id.bubble_scroll_view).setVisibility(View.GONE);
                    rootView.findViewById(R.id.divider_top_listview).setVisibility(View.GONE);
                }
                // deselect list item
                updateSelection(position, false, true);
            }
        });
        bubbleLayout.addView(bubbleView);
        // The tag is the list position; removeBubble parses it back to an int.
        bubbleView.setTag(position);
        scrollBubblesToEnd();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) return;
        menu.clear();
        int size = menu.size();
        for (int i = 0; i < size; i++)
            menu.getItem(i).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Removes the first bubble tagged with position. If none is found, nothing changes.
     */
    private void removeBubble(int position) {
        for (int i = 0; i < bubbleLayout.getChildCount(); i++) {
            View view = bubbleLayout.getChildAt(i);
            if (Integer.parseInt(view.getTag().toString()) == position) {
                bubbleLayout.removeView(view);
                if (bubbleLayout.getChildCount() == 0) {
                    rootView.findViewById(R.id.divider_top_listview).setVisibility(View.GONE);
                    rootView.findViewById(R.id.bubble_scroll_view).setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Only a position inside the facet's options changes the value names: the key is added when
     * absent and removed when present, without reading value.
     */
    private void updateSelection(int position, boolean value, boolean apply) {
        // Update Facet
        if (position < facet.getOptions().size()) {
            String o = facet.getOptions().get(position).getKey();
            ArrayList<String> valueNames = facet.getValueNames();
            if (!valueNames.contains(o))
                valueNames.add(o);
            else if (valueNames.contains(o))
                valueNames.remove(o);
        }

        if (getActivity() != null && getActivity() instanceof RefineActivity) {
            ((RefineActivity) getActivity()).toggleBottomLayout(true);
            // A Gender facet is finished at once through the activity's onDone after each change.
            if (facet.getType().equalsIgnoreCase("Gender"))
                ((RefineActivity) getActivity()).onDone();
        }

        // An empty list or an out-of-range position stops here, after the value names and the
        // activity have already been updated.
        if (mapResults == null || mapResults.size() == 0 || position >= mapResults.size()) return;
        FilterOption option = mapResults.get(position);
        option.setEnabled(value);
        mapResults.set(position, option);
        if (apply) {
            adapter.updateItems(colorFilter, mapResults);
        }
    }

    @Override
    public void onToggle(final int position, final boolean isEnabled) {
        updateSelection(position, isEnabled, true);
        if (isEnabled)
            addBubble(position, mapResults.get(position));
        else
            removeBubble(position);
    }

    /**
     * When the facet at position differs from this fragment's facet, it locks the adapter and
     * swaps this facet into mFacets. A copy of the old facet goes to the activity's applyFilter,
     * and the method returns true; otherwise it returns false.
     */
    public boolean replaceFacet(SearchFilters mFacets, int position) {
        RefineAttribute f = mFacets.getFilters().get(position);
        if (facet.differsFrom(f)) {
            adapter.setLocked(true);
            listView.setEnabled(true);
            RefineAttribute old = new RefineAttribute(f);
            mFacets.getFilters().set(position, facet);
            ((RefineActivity) getActivity()).applyFilter(facet, old);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onGlobalLayout() {
        refreshBubbleScroll();
    }

    private void scrollBubblesToEnd() {
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.bubble_scroll_view);
        // Posting runs the scroll later on the UI thread, after the current work that added the
        // bubble.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void refreshBubbleScroll() {
        if (rootView != null && rootView.findViewById(R.id.bubble_scroll_view) != null) {
            ((BubbleScrollView) rootView.findViewById(R.id.bubble_scroll_view)).refreshLayout();
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        // no concrete implementation necessary
    }

}
