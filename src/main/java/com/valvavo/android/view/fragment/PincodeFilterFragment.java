/*
 * Shows one refine attribute as a single-choice list and, for the delivery_time attribute, makes
 * that list depend on a saved pincode. The host passes the attribute through setFilter before the
 * view is built. Taps and pincode checks edit this fragment's copy and report it, with
 * selectedIndex, to the PositionListener host. replaceFilterItem later writes the copy into
 * SearchFilters and asks RefineActivity to apply it. The attribute survives recreation through the
 * saved_data Bundle entry.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.activity.callbacks.PositionListener;
import com.valvavo.android.view.adapter.FilterSpinnerAdapter;

import java.util.ArrayList;

public class PincodeFilterFragment extends BaseFragment {

    /**
     * Working attribute. onCreateView uses it without a null check, so setFilter or saved state
     * must have set it first.
     */
    private RefineAttribute filter;
    private PositionListener listener;
    /**
     * Index passed back with every onPositionChanged call; setFilter is its only writer.
     */
    private int selectedIndex;
    private ListView listView;
    private View pincodeContainer, checkPincodeLayout, showPincodeLayout;
    private EditText pincodeEdit;
    private TextView pincodeText;
    private Button checkPincodeButton;
    private Button changePincodeButton;
    private View pincodeErrorLayout;
    private TextView pincodeErrorText;
    private View rootView = null;

    public PincodeFilterFragment() {
        super();
    }

    /**
     * Stores a new RefineAttribute built from the argument rather than the caller's object, so
     * replaceFilterItem can compare the two later.
     */
    public void setFilter(RefineAttribute filter, int selectedIndex) {
        this.filter = new RefineAttribute(filter);
        this.selectedIndex = selectedIndex;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.single_selection_filter_fragment_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.spinnerListView);
        pincodeContainer = rootView.findViewById(R.id.pincode_container);
        checkPincodeLayout = rootView.findViewById(R.id.check_pincode_layout);
        showPincodeLayout = rootView.findViewById(R.id.show_pincode_layout);
        pincodeEdit = (EditText) rootView.findViewById(R.id.edit_pincode);
        pincodeText = (TextView) rootView.findViewById(R.id.text_pincode);
        checkPincodeButton = (Button) rootView.findViewById(R.id.btn_check_pincode);
        changePincodeButton = (Button) rootView.findViewById(R.id.btn_change_pincode);
        pincodeErrorLayout = rootView.findViewById(R.id.pincode_error_filter_layout);
        pincodeErrorText = (TextView) rootView.findViewById(R.id.pincode_error_txtv);

        isReady();

        listView.setDividerHeight(0);
        // A saved attribute replaces the one given to setFilter, which keeps selections made
        // before recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_data")) {
            filter = savedInstanceState.getParcelable("saved_data");
        }

        // setupList must come before updatePincodeView, which casts the list adapter and checks
        // the option list that setupList may have emptied.
        setupList();
        updatePincodeView();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_data", filter);
    }

    /**
     * Only delivery_time shows the pincode area. With no saved pincode the entry form shows and
     * list items are disabled. With a saved pincode it is displayed, and items are enabled if
     * options exist. If there are none, the remote error message appears, or the local string when
     * the remote one is absent, and the saved pincode is removed, so the next build shows the
     * entry form again. The two button listeners are attached for every attribute.
     */
    private void updatePincodeView() {
        if (filter.getAttribute().equalsIgnoreCase("delivery_time")) {
            pincodeContainer.setVisibility(View.VISIBLE);

            if (StringHelper.isBlank(AppPreferences.getInstance(getActivity()).getString("pincode"))) {
                checkPincodeLayout.setVisibility(View.VISIBLE);
                showPincodeLayout.setVisibility(View.GONE);

                ((FilterSpinnerAdapter) listView.getAdapter()).setAllItemsEnabled(false);
                pincodeErrorLayout.setVisibility(View.GONE);

            } else {
                checkPincodeLayout.setVisibility(View.GONE);
                showPincodeLayout.setVisibility(View.VISIBLE);

                pincodeText.setText(formatPincode(AppPreferences.getInstance(getActivity()).getString("pincode")));
                if (filter != null && filter.getOptions() != null && filter.getOptions().size() > 0) {
                    ((FilterSpinnerAdapter) listView.getAdapter()).setAllItemsEnabled(true);
                    pincodeErrorLayout.setVisibility(View.GONE);

                } else {
                    pincodeErrorLayout.setVisibility(View.VISIBLE);
                    pincodeErrorText.setText(MobileAppsConfig.getMobileAppsStorage().getValue("messages",
                            "delivery_time_error_msg", getString(R.string.pincode_nondeliverable_msg)));
                    AppPreferences.getInstance(getActivity()).remove("pincode");
                }
            }
        } else {
            pincodeContainer.setVisibility(View.GONE);
        }
        // Change returns to the entry form, disables the list items, focuses the field and toggles
        // the keyboard.
        changePincodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPincodeLayout.setVisibility(View.VISIBLE);
                showPincodeLayout.setVisibility(View.GONE);
                ((FilterSpinnerAdapter) listView.getAdapter()).setAllItemsEnabled(false);
                pincodeEdit.requestFocus();
                pincodeErrorLayout.setVisibility(View.GONE);
                AppHelper.toggleKeyboard(getContext());

            }
        });

        checkPincodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppHelper.isPincodeLength6 accepts the text, the pincode is saved and shown
                // and the items are enabled. The first enabled option is then cleared along with
                // the value names, and the host is notified.
                if (AppHelper.isPincodeLength6(pincodeEdit.getText().toString())) {
                    AppHelper.savePincode(getContext(), pincodeEdit.getText().toString());
                    checkPincodeLayout.setVisibility(View.GONE);
                    showPincodeLayout.setVisibility(View.VISIBLE);
                    pincodeText.setText(formatPincode(pincodeEdit.getText().toString()));
                    ((FilterSpinnerAdapter) listView.getAdapter()).setAllItemsEnabled(true);
                    if (filter != null) {
                        // The loop stops at the first enabled option found, and the value names
                        // are reset only when such an option exists.
                        for (int i = 0; i < filter.getOptions().size(); i++) {
                            if (filter.getOptions().get(i).isEnabled()) {
                                filter.getOptions().get(i).setEnabled(false);
                                filter.setValueNames(new ArrayList<String>());
                                break;
                            }
                        }
                    }
                    notifyFilterChanged();
                } else {
                    // Rejected text leaves the form unchanged and shows a short Snackbar.
                    Snackbar.make(rootView, "Please enter a valid Pincode", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Prefixes a space and styles the whole result: for '560001' the string is ' 560001' and the
     * span covers indices 0 to 7.
     */
    private SpannableString formatPincode(String pincode) {
        SpannableString spannable = new SpannableString(" " + pincode);
        spannable.setSpan(new CustomTypefaceSpan(2), 0, pincode.length() + 1, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void setupList() {
        // A lone option whose fallback value is '0-0' is treated as no options at all. For
        // delivery_time this makes updatePincodeView show the non-deliverable error.
        if (filter.getOptions().size() == 1) {
            if (filter.getOptions().get(0).getFallbackValue().equals("0-0")) {
                filter.setOptions(new ArrayList<FilterOption>());
            }
        }
        listView.setAdapter(new FilterSpinnerAdapter(getActivity(), filter.getOptions()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((RefineActivity) getActivity()).toggleBottomLayout(true);

                // Tapping the option that is already enabled does nothing more. Otherwise the
                // first enabled option is cleared and the tapped one becomes the only value. With
                // A enabled, tapping B disables A, sets the value names to [B's key] and enables
                // B.
                if ((filter != null) && !(filter.getOptions().get(position).isEnabled())) {
                    for (int i = 0; i < filter.getOptions().size(); i++) {
                        if (filter.getOptions().get(i).isEnabled()) {
                            filter.getOptions().get(i).setEnabled(false);
                            break;
                        }
                    }
                    ArrayList<String> selectedFilterValues = new ArrayList<>();
                    selectedFilterValues.add(filter.getOptions().get(position).getKey());
                    filter.setValueNames(selectedFilterValues);
                    filter.getOptions().get(position).setEnabled(true);

                    // Refreshes the rows so the changed enabled states are drawn.
                    if (parent.getAdapter() != null && parent.getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    }
                    notifyFilterChanged();
                }
            }
        });
    }

    /**
     * Returns false and changes nothing when differsFrom reports no difference. Otherwise the
     * entry at position is replaced with a copy of the working attribute.
     * RefineActivity.applyFilter then receives the working attribute and a copy of the replaced
     * entry.
     */
    public boolean replaceFilterItem(SearchFilters filters, int position) {
        RefineAttribute item = filters.getFilters().get(position);
        if (filter.differsFrom(item)) {
            RefineAttribute previousFilter = new RefineAttribute(item);
            filters.getFilters().set(position, new RefineAttribute(filter));
            ((RefineActivity) getActivity()).applyFilter(filter, previousFilter);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when detached; otherwise re-enables the list view and passes the attribute and
     * selectedIndex to the host.
     */
    private void notifyFilterChanged() {
        if (listener != null) {
            listView.setEnabled(true);
            listener.onPositionChanged(filter, selectedIndex);
        }
    }

    @Override
    public void onAttach(Activity newactivity) {
        super.onAttach(newactivity);
        // The host activity must implement PositionListener, or attaching fails with a
        // ClassCastException naming the activity.
        try {
            listener = (PositionListener) newactivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(newactivity.toString()
                    + "must implement" + PositionListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onBlock(ResponseHolder response) {

    }
}
