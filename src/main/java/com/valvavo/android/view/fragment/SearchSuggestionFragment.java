/*
 * Shows search suggestions in a vertical RecyclerView backed by a RecentSearchAdapter. The
 * suggestions, display options and listener can arrive before or after the view exists: the
 * setters store them in fields and update any adapter already built, and onViewCreated builds a
 * fresh adapter from those fields. Entering transitions fade in with a custom animation.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valvavo.android.R;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.adapter.RecentSearchAdapter;

import java.util.LinkedHashSet;

public class SearchSuggestionFragment extends BaseFragment {

    /**
     * Insertion-ordered set without duplicates; setSuggestions keeps the caller's instance rather
     * than a copy.
     */
    private LinkedHashSet<SearchSuggestion> suggestions = new LinkedHashSet<>();
    private RecentSearchAdapter.RecentSearchListener listener;
    private String query;
    private RecentSearchAdapter adapter;
    private boolean expanded;
    private int maxCount;
    private RecyclerView suggestionList;

    /**
     * May run before onViewCreated; the adapter built here is then replaced by the one
     * onViewCreated creates from the same fields.
     */
    public void setSuggestions(LinkedHashSet<SearchSuggestion> suggestions, boolean expanded, int maxCount, String query) {
        if (this.suggestions == null) {
            this.suggestions = new LinkedHashSet<>();
        }
        // The previous set is cleared first, unless the caller passes the same set again.
        if (this.suggestions != suggestions) {
            // clear() empties the old set in place, so any other holder of that set sees it
            // emptied too.
            this.suggestions.clear();
        }
        this.suggestions = suggestions;
        this.expanded = expanded;
        this.query = query;
        this.maxCount = maxCount;
        if (adapter != null) {
            adapter.updateItems(suggestions, expanded, this.maxCount, this.query);
        }
        else {
            adapter = new RecentSearchAdapter(getContext(), listener, this.suggestions, expanded, this.maxCount, this.query);
            if (suggestionList != null) {
                suggestionList.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBlock(ResponseHolder holder) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_suggestion, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        suggestionList = (RecyclerView) view.findViewById(R.id.list_suggestion);
        // The list height is overridden with the full screen height.
        suggestionList.getLayoutParams().height = AppHelper.getScreenHeight(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionList.setLayoutManager(manager);

        adapter = new RecentSearchAdapter(getContext(), listener, suggestions, expanded, maxCount, query);
        suggestionList.setAdapter(adapter);

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.search_sugg_fade_in);
            return animation;
        }
        return null;
    }

    /**
     * The listener is kept for adapters created later and passed at once to the current one.
     */
    public void setSuggestionListener(RecentSearchAdapter.RecentSearchListener listener){
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

}
