/*
 * Lists the options of a Sort object in a container that slides up when created, and reports taps
 * to the host activity. The host hands in the Sort through setSelectedSort before the view is
 * built, or it is restored from the sorted_by Bundle entry. The adapter is built around that same
 * object. A tap updates the Sort in place and sends it, with the chosen option, to
 * OnSortByFragmentInteractionListener. The close icon or the outer layout pops the back stack.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.response.catalog.SortOption;
import com.valvavo.android.view.adapter.SelectionListAdapter;

public class SortByFragment extends BaseDialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private OnSortByFragmentInteractionListener mListener;
    /**
     * Shared with the adapter and changed in place by onItemClick, so the object passed to
     * setSelectedSort is the one that gets modified.
     */
    private Sort selectedSort;
    private SelectionListAdapter adapter;
    private ListView listView;
    private LinearLayout container;
    private ImageView closeButton;
    private RelativeLayout headerLayout;
    private View sortByLayout;

    public SortByFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sort_by, container, false);

        this.container = (LinearLayout) rootView.findViewById(R.id.container_sortby);
        closeButton = (ImageView) rootView.findViewById(R.id.close_sort_by);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.sort_header_layout);
        sortByLayout = rootView.findViewById(R.id.sort_by_layout);
        listView = (ListView) rootView.findViewById(R.id.spinnerListViewSortBy);
        listView.setOnItemClickListener(this);
        // Saved state overrides any Sort set through setSelectedSort.
        if (savedInstanceState != null) {
            selectedSort = savedInstanceState.getParcelable("sorted_by");
        }

        adapter = new SelectionListAdapter(getActivity(), selectedSort);
        listView.setAdapter(adapter);
        closeButton.setOnClickListener(this);
        sortByLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        // The container slides in from the bottom each time the view is created, including after
        // recreation.
        startEntryAnimation();
        return rootView;
    }

    private void startEntryAnimation() {
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slide_in_up);
        container.startAnimation(bottomUp);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException.
        if (context instanceof OnSortByFragmentInteractionListener) {
            mListener = (OnSortByFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSortByFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position indexes getAllOptions directly. The chosen option's value and name
        // are stored, the Sort is marked expanded, and the adapter is refreshed before the host is
        // told.
        SortOption sortOption = selectedSort.getAllOptions().get(position);
        selectedSort.setSelectedSort(sortOption.getSortValue());
        selectedSort.setSortParam(sortOption.getSortName());
        selectedSort.setExpanded(true);
        adapter.setHeader(selectedSort);
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            // The host receives the header as read back from the adapter.
            mListener.onSortSelected(adapter.getHeader(), sortOption);
        }


    }

    @Override
    public void onClick(View v) {
        // Closing pops the activity's back stack. Header taps reach here but match no case, so
        // they do nothing.
        switch (v.getId()) {

            case R.id.close_sort_by:
            case R.id.sort_by_layout:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    public void setSelectedSort(Sort selectedSort) {
        this.selectedSort = selectedSort;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("sorted_by", selectedSort);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnSortByFragmentInteractionListener {
        /**
         * Receives the updated Sort and the option the user tapped.
         */
        public void onSortSelected(Sort sort, SortOption selectedOption);
    }
}
