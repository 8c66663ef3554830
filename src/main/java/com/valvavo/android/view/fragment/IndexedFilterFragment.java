/*
 * Shows one refine facet as a sticky-header list. Options matching the facet's sub-options come
 * first as header rows, then every other option key grouped into first-letter sections with a
 * tappable side index, plus a search box and removable bubbles for enabled options. setFacet must
 * run before the view is created; on restore onCreateView rebuilds the same state from the saved
 * facet. Both the adapter's check callback and bubble taps go through updateSelection, which
 * changes the facet's value names, the option's enabled flag and the adapter. searching decides
 * whether the adapter and new bubbles read itemMap or filteredItems.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.activity.callbacks.PositionListener;
import com.valvavo.android.view.adapter.StickyMultiselectAdapter;
import com.valvavo.android.view.widget.BubbleScrollView;
import com.valvavo.android.view.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class IndexedFilterFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, StickyMultiselectAdapter.OnOptionCheckedListener {

    /**
     * Option key to option, in the order setFacet builds: sub-option matches first, then the rest.
     * Options with a blank key are left out.
     */
    public LinkedHashMap<String, FilterOption> itemMap;
    /**
     * Keys of the facet's sub-options; setupListView makes each one a row above the lettered
     * sections.
     */
    public ArrayList<String> itemNames = null;
    /**
     * Search result, rebuilt on each non-blank query. Its values are the same objects as in
     * itemMap, so enabling one through either map shows in both.
     */
    public LinkedHashMap<String, FilterOption> filteredItems = null;
    /**
     * Static, so it is shared by every instance and outlives this fragment. It holds the first
     * visible row of the categories list, stored on each selection and used when the list is set
     * up again.
     */
    private static int savedScrollPosition;
    private String filterName;
    private String selectedFacet;
    private StickyListHeadersListView listView;
    private ViewGroup rootView;
    private LayoutInflater inflater;
    private FlowLayout bubbleLayout;
    private StickyMultiselectAdapter adapter;
    private BubbleScrollView bubbleScrollView;
    private PositionListener host;
    /**
     * The Position of the fragment
     */
    private int position;
    private RefineAttribute facet;

    private boolean searching = false;
    /**
     * One entry per run of keys with the same first letter: {label, first row, last row}, with
     * null as the last row of the final run. buildSideIndex draws its labels from this list.
     */
    private List<Object[]> sectionIndex = new ArrayList<Object[]>();
    /**
     * Label to the adapter row where its run starts. Every label in sectionIndex has an entry here
     * with the same upper-case text, so updateSideIndexHighlight can unbox the lookup.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Built by setFacet and then set as the facet's option list.
     */
    private ArrayList<FilterOption> orderedItems = new ArrayList<FilterOption>();
    private LinearLayout sideIndexLayout;
    private GestureDetector gestureDetector;
    /**
     * touchX and touchY are static and shared by all instances. The side index touch listener sets
     * them, and ScrollGestureListener moves them by scroll distances.
     */
    private static float touchX;
    private static float touchY;
    private int layoutHeight;
    private int sectionCount;

    /**
     * Example: options [Zara, Nike, Puma] with sub-options [Nike] become [Nike, Zara, Puma].
     * itemNames is then [Nike], and itemMap keeps that order.
     */
    public void setFacet(RefineAttribute f, int pos) {
        facet = new RefineAttribute(f);
        filterName = facet.getTitle();
        itemMap = new LinkedHashMap<>();
        selectedFacet = StringHelper.joinSelectedNames(facet);
        itemNames = new ArrayList<>();
        for (FilterOption filterOption : facet.getSubOptions()) {
            itemNames.add(filterOption.getKey());
        }
        // Moves every option whose key equals a sub-option key into orderedItems, in sub-option
        // order. j-- keeps the inner loop on the element that slid into slot j after the removal.
        if (itemNames != null && itemNames.size() > 0) {
            for (int i = 0; i < itemNames.size(); i++) {
                for (int j = 0; j < facet.getOptions().size(); j++) {
                    if (itemNames.get(i).equals(facet.getOptions().get(j).getKey())) {
                        orderedItems.add(facet.getOptions().get(j));
                        facet.getOptions().remove(j);
                        j--;
                    }
                }
            }
        }
        // Unmatched options follow the matches and keep their relative order.
        orderedItems.addAll(facet.getOptions());
        facet.setOptions(orderedItems);
        for (FilterOption filterOption : orderedItems) {
            // A key that appears twice keeps one map entry: the later option at the earlier slot.
            if (filterOption != null && !StringHelper.isBlank(filterOption.getKey())) {
                itemMap.put(filterOption.getKey(), filterOption);
            }
        }
        position = pos;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement PositionListener, because requestFacetRefresh reports to it.
            // Any other activity makes attach fail with a ClassCastException naming the interface.
            host = (PositionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement" + PositionListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that requestFacetRefresh does nothing once the fragment is detached.
        host = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (outState != null) {
            // Only the facet is saved. onCreateView derives filterName, itemNames, selectedFacet
            // and itemMap from it again.
            outState.putParcelable("facet", facet);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        isReady();
        if (savedInstanceState != null) {
            facet = savedInstanceState.getParcelable("facet");
            filterName = facet.getTitle();
            itemNames = new ArrayList<>();
            for (FilterOption filterOption : facet.getSubOptions()) {
                itemNames.add(filterOption.getKey());
            }
            selectedFacet = StringHelper.joinSelectedNames(facet);
            itemMap = new LinkedHashMap<>();
            // On restore the map is rebuilt from the restored facet's options, which setFacet
            // already put in order.
            for (FilterOption filterOption : facet.getOptions()) {
                if (filterOption != null && !StringHelper.isBlank(filterOption.getKey())) {
                    itemMap.put(filterOption.getKey(), filterOption);
                }
            }
        }
        // Kept for addBubble, which inflates bubbles long after creation.
        this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_multiselection_indexer_filter, container, false);
        bubbleLayout = (FlowLayout) rootView.findViewById(R.id.multiSelectionFlowlayout);
        bubbleScrollView = (BubbleScrollView) rootView.findViewById(R.id.bubble_scroll_view);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.multiselectionListView);
        LinearLayout linearLayoutForHeight = (LinearLayout) rootView.findViewById(R.id.layout_top_multi);
        sideIndexLayout = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        // Each layout pass of the top area calls onGlobalLayout to refresh the bubble scroll view.
        // onDestroyView removes this listener again.
        linearLayoutForHeight.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // setupListView creates the adapter that filterItems and updateSelection use later.
        setupListView();
        // Restores a bubble for every option that is already enabled.
        addSelectedBubbles(itemMap);
        setupSearchBar();
        return (rootView);
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView.findViewById(R.id.layout_top_multi).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        super.onDestroyView();
    }

    private void setupSearchBar() {
        EditText editSearch = (EditText) rootView.findViewById(R.id.search_bar);
        editSearch.setHint("Search " + filterName);
        // Every text change re-runs filterItems with the whole text, so emptying the box restores
        // the full list.
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterItems(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    private void setupListView() {

        // This fragment is passed as the adapter's option-checked listener, so row checks arrive
        // in onOptionChecked.
        adapter = new StickyMultiselectAdapter(this, getActivity(), false, itemMap, itemNames);

        gestureDetector = new GestureDetector(getActivity(), new ScrollGestureListener());

        // Takes keys from index itemNames.size() onward, which are the options after the
        // sub-option matches at the front of itemMap. This count holds only when each sub-option
        // name matched exactly one option.
        List<String> itemKeys = new ArrayList<>();
        for (int i = itemNames.size(); i < itemMap.size(); i++) {
            itemKeys.add(((FilterOption) itemMap.values().toArray()[i]).getKey());
        }
        // A first character that is a digit is filed under "#".
        Pattern p = Pattern.compile("[0-9]");
        List<StickyMultiselectAdapter.ListRow> items = new ArrayList<>();
        // Sub-option rows are added first, so lettered rows start at index itemNames.size().
        for (String headerName : itemNames) {
            StickyMultiselectAdapter.HeaderRow headerRow = new StickyMultiselectAdapter.HeaderRow(headerName);
            items.add(headerRow);
        }
        sectionIndex.clear();
        int size = 0;
        String currentSection = null;
        // Sections are runs of equal first letters, so keys must arrive grouped by letter; a
        // letter seen again later gets a second entry and overwrites its position. Example with
        // itemNames [Top] and keys [Adidas, Asics, Bata]: Adidas records A at 0, since the first
        // run always starts at row 0, above Top. Bata closes {A, 0, 2}, sets size to 3 and records
        // B at 3, where the Bata row is then added.
        for (String optionName : itemKeys) {
            String section = optionName.substring(0, 1).toUpperCase();
            if (p.matcher(section).matches()) {
                section = "#";
            }
            // On a letter change, the previous run is closed at the last row added so far, and
            // size moves to the row about to be added.
            if (currentSection != null && (!section.equalsIgnoreCase
                    (currentSection))) {
                sectionIndex.add(new Object[]{currentSection.toUpperCase(), size, items.size() - 1});
                size = items.size();
            }
            // equalsIgnoreCase returns false for a null currentSection, so the first key also
            // records its letter.
            if (!section.equalsIgnoreCase(currentSection)) {
                sectionPositions.put(section.toUpperCase(), size);
            }
            StickyMultiselectAdapter.HeaderRow optionRow = new StickyMultiselectAdapter.HeaderRow
                    (optionName);
            items.add(optionRow);
            currentSection = section;
        }
        // add final item
        if (currentSection != null) {
            sectionIndex.add(new Object[]{currentSection
                    .toUpperCase(), size, null});
        }
        adapter.setRows(items);
        listView.setAdapter(adapter);
        buildSideIndex();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long rowid) {

            }
        });
        // The shared scroll row is restored only for the categories facet. The bound check
        // compares against the number of keys, not the number of rows.
        if (savedScrollPosition < itemMap.keySet().size() && (filterName.equalsIgnoreCase("categories")))
            listView.setSelection(savedScrollPosition);
    }

    /**
     * Non-blank text switches to search mode with a case-insensitive substring match on keys.
     * Blank text leaves search mode, shows itemMap again and hides the cross icon.
     */
    public void filterItems(String filterString) {
        if (!StringHelper.isBlank(filterString)) {
            rootView.findViewById(R.id.cross_icon).setVisibility(View.VISIBLE);
            // The cross icon empties the box. That fires onTextChanged, which re-enters this
            // method through the blank branch.
            rootView.findViewById(R.id.cross_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText) rootView.findViewById(R.id.search_bar)).setText("");
                }
            });
            searching = true;
            filteredItems = null;
            buildFilteredItems(filterString);
            // An empty result is still handed to the adapter, so the list empties, and a toast
            // says that nothing matched.
            if (filteredItems.size() > 0) {
                adapter.updateOptions(false, filteredItems, itemNames);
            } else {
                adapter.updateOptions(false, filteredItems, itemNames);
                Toast.makeText(getActivity(), "No Result Found", Toast.LENGTH_SHORT).show();
            }
        } else {
            searching = false;
            adapter.updateOptions(false, itemMap, itemNames);
            rootView.findViewById(R.id.cross_icon).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void addSelectedBubbles(LinkedHashMap<String, FilterOption> optionsMap) {
        if (optionsMap == null) return;
        // Bubbles are added in map order, and only for enabled options.
        for (Map.Entry<String, FilterOption> option : optionsMap.entrySet()) {
            if (option.getValue().isEnabled())
                addBubble(option.getValue());

        }
    }

    private void addBubble(FilterOption option) {

        View bubbleView = inflater.inflate(R.layout.selected_bubble, null);

        ((CustomFontTextView) bubbleView.findViewById(R.id.txtv_bubble)).setText(option.getKey());
        // The option key is the tag; removeBubble and the click handler use it to find the option
        // again.
        bubbleView.setTag(option.getKey());
        // Tapping a bubble removes it and hides the bubble area when it was the last one. It then
        // deselects the option through updateSelection.
        bubbleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // remove bubble
                bubbleLayout.removeView(v);
                if (bubbleLayout.getChildCount() == 0) {
                    bubbleScrollView.setVisibility(View.GONE);
                }

                // deselect list item
                updateSelection((String) v.getTag(), false, true);
            }
        });
        bubbleLayout.addView(bubbleView);
        bubbleScrollView.setVisibility(View.VISIBLE);
        // Keeps the newest bubble in view.
        scrollBubblesToEnd();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) return;
        // Clears every item of the menu before the superclass runs.
        menu.clear();
        int size = menu.size();
        for (int i = 0; i < size; i++)
            menu.getItem(i).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Removes only the first bubble whose tag equals key, ignoring case. A key with no bubble
     * changes nothing.
     */
    private void removeBubble(String key) {
        for (int i = 0; i < bubbleLayout.getChildCount(); i++) {
            View view = bubbleLayout.getChildAt(i);
            if (((String) view.getTag()).equalsIgnoreCase(key)) {
                bubbleLayout.removeView(view);
                if (bubbleLayout.getChildCount() == 0) {
                    bubbleScrollView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * value is the new enabled flag, and apply decides whether the adapter is refreshed. The
     * value-name step below does not read value: a key is added when absent and removed when
     * present.
     */
    private void updateSelection(String key, boolean value, boolean apply) {
        ((RefineActivity) getActivity()).toggleBottomLayout(true);
        // For categories, the first visible row goes into the static field so that a later
        // setupListView can return to it.
        if ((filterName.equalsIgnoreCase("categories")))
            savedScrollPosition = listView.getFirstVisiblePosition();

        ArrayList<String> valueNames = facet.getValueNames();
        if (!valueNames.contains(key))
            valueNames.add(key);
        else if (valueNames.contains(key))
            valueNames.remove(key);

        // The option is looked up by key in both maps; when the key is in both, filteredItems
        // holds the same object, so its flag is simply set again.
        FilterOption filterOption = itemMap.get(key);
        if (filterOption != null) {
            filterOption.setEnabled(value);
        }

        if (filteredItems != null) {
            FilterOption option = filteredItems.get(key);
            if (option != null) {
                option.setEnabled(value);
            }
        }

        // While searching, the adapter keeps showing the filtered map.
        if (apply) {
            adapter.updateOptions(false, !searching ? itemMap : filteredItems, itemNames);
        }

        // Only the categories facet asks the host to reload at once.
        if ((filterName.equalsIgnoreCase("categories")))
            requestFacetRefresh();

    }

    @Override
    public void onOptionChecked(String value, boolean isEnabled) {
        updateSelection(value, isEnabled, true);
        if (!searching) {
            if (isEnabled)
                addBubble(itemMap.get(value));
            else
                if (filterName.equals("Brand")) {
                    removeBubble(value);
                } else {
                    removeBubble(value);
                }
        } else {
            if (isEnabled)
                addBubble(filteredItems.get(value));
            else
                if (filterName.equals("Brand")) {
                    removeBubble(value);
                } else {
                    removeBubble(value);
                }
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        // no concrete implementation necessary
    }

    /**
     * Compares this fragment's facet with the one at position in mFacets. If they differ, it locks
     * the adapter, puts this facet into the list in place of the old one, passes both to the
     * activity's applyFilter and returns true. An unchanged facet returns false and leaves
     * everything as it was.
     */
    public boolean replaceFacet(SearchFilters mFacets, int position) {
        RefineAttribute f = mFacets.getFilters().get(position);
        if (facet.differsFrom(f)) {
            adapter.setLocked(true);
            listView.setEnabled(true);
            // The old facet is copied before its slot is overwritten, so applyFilter receives
            // both.
            RefineAttribute old = new RefineAttribute(f);
            mFacets.getFilters().set(position, facet);
            ((RefineActivity) getActivity()).applyFilter(facet, old);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only while attached. It shows a loading dialog and locks the adapter before handing the
     * facet and this fragment's position to the host.
     */
    private void requestFacetRefresh() {
        if (host != null) {
            showDialog("Loading", true);
            adapter.setLocked(true);
            listView.setEnabled(true);
            host.onPositionChanged(facet, position);
        }
    }

    /**
     * Example: the query "ad" on keys [Adidas, Nike, Reebok] keeps only Adidas, because keys and
     * query are both lower-cased. The result follows itemMap's order.
     */
    private void buildFilteredItems(String filterString) {
        filteredItems = new LinkedHashMap<>();
        for (String itemName : itemMap.keySet()) {
            if (itemName.toLowerCase().contains(filterString.toLowerCase())) {
                filteredItems.put(itemName, itemMap.get(itemName));
            }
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

    /**
     * Turns scroll distances into a touch position. GestureDetector reports distances as old minus
     * new, so subtracting them follows the finger. The highlight updates only while both
     * coordinates stay non-negative.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            touchX -= distanceX;
            touchY -= distanceY;
            if (touchX >= 0 && touchY >= 0) {
                updateSideIndexHighlight();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public void updateSideIndexHighlight() {
        layoutHeight = sideIndexLayout.getHeight();
        // Maps touchY onto a drawn label by equal height per label. Example: height 400 and 20
        // labels give 20 px each, so touchY 130 selects label 6. If no label is drawn the
        // division by zero gives infinity in double arithmetic.
        double heightPercentageForEachItem = (double) layoutHeight / (double) sideIndexLayout.getChildCount();
        double selectedItemPosition = (double) touchY / heightPercentageForEachItem;

        int position = (int) selectedItemPosition;

        for (int i = 0; i < sideIndexLayout.getChildCount(); i++) {
            if (i == position) {
                ((TextView) sideIndexLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.color_F1A385));
            } else {
                ((TextView) sideIndexLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.text_color_99));
            }
        }
        // The label's text is its section letter, so the list jumps to the section of the
        // highlighted label even when labels are thinned.
        if (position < sideIndexLayout.getChildCount()) {
            String label = ((TextView) sideIndexLayout.getChildAt(position)).getText().toString();
            int sectionPosition = sectionPositions.get(label);
            listView.setSelection(sectionPosition);
        }
    }

    /**
     * Draws one label per section unless labels would be closer than 20 px. In that case the count
     * is halved until it fits, and every increment-th section is drawn. Example: 26 sections in
     * 300 px give maxCount 15; 26 halves to 13, the increment is 2, and sections 1, 3, … 25 are
     * drawn. A height of 0, as before the first layout pass, halves the count down to 0, so the
     * increment is 1 and every section is drawn.
     */
    public void buildSideIndex() {
        sideIndexLayout.removeAllViews();
        sectionCount = sectionIndex.size();
        if (sectionCount < 1) {
            return;
        }
        int maxCount = (int) Math.floor(sideIndexLayout.getHeight() / 20);
        int newSectionCount = sectionCount;
        while (newSectionCount > maxCount) {
            newSectionCount /= 2;
        }
        // sectionCount / newSectionCount is integer division, so the step is always a whole
        // number.
        double increment = (newSectionCount > 0) ? (sectionCount / newSectionCount) : 1;
        for (double i = 1; i <= sectionCount; i += increment) {
            Object[] section = sectionIndex.get((int) i - 1);
            String sectionIndexText = section[0].toString();
            CustomFontTextView tv = new CustomFontTextView(getContext());
            tv.setText(sectionIndexText);
            tv.setTextColor(getContext().getResources().getColor(R.color.text_color_99));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(11);
            // Each label has a fixed width and weight 1, so the strip's spare height is spread
            // evenly among the labels.
            int width = getContext().getResources().getDimensionPixelOffset(R.dimen.margin_12);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams
                    .WRAP_CONTENT, 1f);
            tv.setLayoutParams(layoutParams);
            sideIndexLayout.addView(tv);
        }

        layoutHeight = sideIndexLayout.getHeight();
        // Each touch on the strip stores its position, then highlights a label and jumps to its
        // section. Returning false lets the view's own touch handling run as well.
        sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                updateSideIndexHighlight();
                return false;
            }
        });
    }

}
