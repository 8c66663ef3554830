/*
 * Hosts the reason list for one returned item. It reads the item and its list position from the
 * activity intent or from saved state, gives the primary and secondary reasons to a ReasonAdapter,
 * and acts as that adapter's listener. Choices are kept in fields as the adapter reports them. A
 * selected leaf reason or a selected sub reason ends the activity with RESULT_OK and the updated
 * item. Sub reasons come from a copy of the parent for exchanges, from a static map otherwise, or
 * from request callbacks, and each path passes them to insertSubReasons.
 */
package com.valvavo.android.order.reason;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.ProductDetails2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.view.activity.InitiateReturnActivity;

import java.util.ArrayList;

/**
 *
 * Fragment to show reason options
 *
 */
public class ReasonFragment extends BaseDialogFragment implements RequestListener<BaseRequest>,
        ChainedRequest.ResultCallback2, ReasonAdapter.ReasonSelectionListener {

    private RecyclerView mList;

    private ReasonAdapter mAdapter;

    private ArrayList<ChoiceOption> mPrimaryReasons = new ArrayList<ChoiceOption>();

    private ArrayList<ChoiceOption> mSecondaryReasons = new ArrayList<ChoiceOption>();

    /**
     * Last reported choices; null means nothing is chosen at that level.
     */
    private ChoiceOption mPrimaryReasonSelected = null;

    private ChoiceOption mSecondaryReasonSelected = null;

    private ProductDetails2 mItem;

    /**
     * Item index given by the caller and sent back unchanged with the result.
     */
    private int position;

    private ChoiceOption mParentReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPrimaryReasonSelected = savedInstanceState.getParcelable("primaryReasonSelected");
            mSecondaryReasonSelected = savedInstanceState.getParcelable("secondaryReasonSelected");
            mItem = savedInstanceState.getParcelable("item");
            mPrimaryReasons = mItem.getItems();
            mSecondaryReasons = mItem.getAlternateItems();
            position = savedInstanceState.getInt("position");
            // Restored choices are matched to list entries by reference, not by equals.
            if (mPrimaryReasonSelected != null) {
                for (ChoiceOption option : mPrimaryReasons) {
                    if (option == mPrimaryReasonSelected) {
                        option.setSelected(true);
                    }
                }
            }
            if (mSecondaryReasonSelected != null) {
                for (ChoiceOption option : mSecondaryReasons) {
                    if (option == mSecondaryReasonSelected) {
                        option.setSelected(true);
                    }
                }
            }
        } else {
            // First start: the item comes from the activity intent; without it both reason lists
            // stay empty.
            mItem = getActivity().getIntent().getParcelableExtra("returnItem");
            position = getActivity().getIntent().getIntExtra("position", 0);
            if (mItem != null) {
                mPrimaryReasons = mItem.getItems();
                mSecondaryReasons = mItem.getAlternateItems();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_reason, container, false);
        mList = (RecyclerView) v.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ReasonAdapter(mActivity);
        // The listener must be set before setReasons, which reports a restored expansion to it.
        mAdapter.setListener(this);
        mAdapter.setReasons(mPrimaryReasons, mSecondaryReasons);
        mList.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("primaryReasonSelected", mPrimaryReasonSelected);
        outState.putParcelable("secondaryReasonSelected", mSecondaryReasonSelected);
        // Stores the currently loaded sub reasons in the item so that they come back with it.
        mItem.setAlternateItems(mSecondaryReasons);
        outState.putParcelable("item", mItem);
        outState.putInt("position", position);
    }

    @Override
    public ArrayList<ChoiceOption> getSecondaryReasons() {
        return mSecondaryReasons;
    }

    @Override
    public void onPrimaryReasonSelected(ChoiceOption choice) {
        mPrimaryReasonSelected = choice;
        // Only a selected reason with text is final; expandable reasons just record the parent.
        if (mPrimaryReasonSelected == null || !mPrimaryReasonSelected.hasText() || !mPrimaryReasonSelected.isSelected())
            return;
        returnResult();
    }

    @Override
    public void onSecondaryReasonSelected(ChoiceOption choice) {
        mSecondaryReasonSelected = choice;
        if (mSecondaryReasonSelected == null || !mSecondaryReasonSelected.isSelected())
            return;
        returnResult();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The two choices travel back in the item's main and hover image fields.
        mItem.setMainImage(mPrimaryReasonSelected);
        mItem.setHoverImage(mSecondaryReasonSelected);
        mItem.setAlternateItems(mSecondaryReasons);
        intent.putExtra("item", mItem);
        intent.putExtra("position", position);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void loadSubReasons(ChoiceOption option, int posn) {
        String url = ApiEndpoint.getReturnSecondaryUrl.getApiUrl(mActivity) + "?context=FULL_ORDER_CANCELLATION";
        mParentReason = option;
        // Exchange flows are recognised by the toolbar title that SelectReasonActivity sets from
        // its intent.
        if (((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString().contains("Exchange")) {
            // For an exchange the only sub reason is a copy of the chosen reason
            ArrayList<ChoiceOption> dupChoiceList = new ArrayList<>();
            ChoiceOption choiceOption = new ChoiceOption();
            choiceOption.setEnabled(false);
            choiceOption.setLabel(mParentReason.getLabel());
            choiceOption.setText(mParentReason.getText());
            choiceOption.setKey(getResources().getString(R.string.duplicate_reason_id));
            dupChoiceList.add(choiceOption);
            mSecondaryReasons = dupChoiceList;

            if (mAdapter != null)
                mAdapter.insertSubReasons(dupChoiceList, posn);

        } else {
            // Other flows look up sub reasons by the parent's key; if there is no entry, nothing
            // is inserted.
            mSecondaryReasons = InitiateReturnActivity.reasonsByCategory.get(mParentReason.getKey());
            if (mAdapter != null && mSecondaryReasons != null)
                mAdapter.insertSubReasons(mSecondaryReasons, posn);
        }
    }


    @Override
    public void executeResult(BaseRequest request) {
        if (isFinishingOrDestroying())
            return;

        ResponseHolder responseHolder = request.getResponse();

        // With status code 6 the raw data holds the sub reason list and the extra holds the target
        // position.
        if (responseHolder.getStatusCode() == 6) {
            mSecondaryReasons = (ArrayList<ChoiceOption>) responseHolder.getRawData();
            int pos = (Integer) responseHolder.getExtra();
            if (mAdapter != null && mSecondaryReasons != null)
                mAdapter.insertSubReasons(mSecondaryReasons, pos);
        }
    }

    @Override
    public void executeResult(ChainedRequest chainedRequest) {
        if (isFinishingOrDestroying())
            return;

        if (chainedRequest.getResponse().getStatusCode() == 6) {
            if (mAdapter != null && mSecondaryReasons != null) {
                // This path inserts the stored sub reason list at position 0.
                mAdapter.insertSubReasons(mSecondaryReasons, 0);
            }
        }
    }
}
