/*
 * Shows the user's favourite shops in a bottom sheet over FavShopActivity, built from two
 * parcelable lists passed as arguments. The sheet opens at half the screen height. Dismissing it,
 * dragging it to hidden or tapping close all finish the host activity. An edit button toggles the
 * adapter between view and edit modes, and the adapter reports back through the FavShopCallback
 * methods, which hide the edit button, show the empty view or close the limit-exceeded banner.
 */
package com.valvavo.android.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog.SearchSuggestion;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.FavShopActivity;
import com.valvavo.android.view.adapter.FavShopAdapter;

import java.util.ArrayList;

public class FavShopBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, FavShopAdapter.FavShopCallback {

    private FavShopAdapter favShopAdapter;
    private ArrayList<SearchSuggestion> favShops,nonApplicableFavShops;
    private ImageView closeButton;
    private CustomFontTextView editButton,noSavedFilterView;
    private RecyclerView recyclerView;
    private LinearLayout limitExceededLayout;
    private View contentView;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Reaching the hidden state dismisses the dialog, which in turn finishes the activity
            // through onDismiss.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Without arguments, nothing is inflated or wired up.
        if(getArguments()!=null) {
            favShops = getArguments().getParcelableArrayList("favshop_arrayList");
            nonApplicableFavShops = getArguments().getParcelableArrayList("non_applicable_favshops");
            favShopAdapter = new FavShopAdapter(getContext());
            //inflate top part layout
            contentView = View.inflate(getContext(), R.layout.favshop_expanded_frag, null);
            closeButton = (ImageView) contentView.findViewById(R.id.close);
            editButton = (CustomFontTextView) contentView.findViewById(R.id.edit_btn);
            limitExceededLayout = (LinearLayout)contentView.findViewById(R.id.limit_exceeded_layout);
            closeButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
            // The adapter starts in view mode (false), and nonApplicableFavShops is passed
            // alongside the main list.
            favShopAdapter.setItems(favShops, false,nonApplicableFavShops);
            // The host activity must be a FavShopActivity; it receives the adapter's actions.
            favShopAdapter.setActions((FavShopActivity)getActivity());
            favShopAdapter.setCallback(this);
            RecyclerView.LayoutManager gridLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(favShopAdapter);
            dialog.setContentView(contentView);
            // Reads the parent that setContentView placed contentView in, so this must come after
            // that call. The parent's behaviour is the bottom sheet behaviour that gets the peek
            // height.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            noSavedFilterView = (CustomFontTextView) contentView.findViewById(R.id.noSavedFilter);
            // Falls back to 1000 pixels when the height reads 0, giving a 500-pixel peek and empty
            // view.
            int screenHeight = displaymetrics.heightPixels != 0 ? displaymetrics.heightPixels : 1000;
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
                ((BottomSheetBehavior) behavior).setPeekHeight(screenHeight / 2);
            }
            // The empty view is sized to the same half height as the peek.
            noSavedFilterView.getLayoutParams().height = screenHeight / 2;
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close && getActivity()!=null){
            getActivity().finish();
        }else if(v.getId() == R.id.edit_btn){
            // The mode is chosen by the button's current text. While it shows the edit label, the
            // adapter switches to edit mode and the label becomes done; otherwise the reverse
            // happens.
            if(StringHelper.equalsIgnoreCaseNullSafe(editButton.getText().toString(), getString(R.string.edit_caps))){
                favShopAdapter.setItems(favShops, true, nonApplicableFavShops);
                editButton.setText(getString(R.string.done_caps));
            }else {
                favShopAdapter.setItems(favShops, false, nonApplicableFavShops);
                editButton.setText(getString(R.string.edit_caps));
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal finishes the host activity, so the sheet never closes on its own.
        if(getActivity()!=null)
        getActivity().finish();
    }

    public void showLimitExceeded(){
        // Shows the banner and sets its close control to hide it again.
        limitExceededLayout.setVisibility(View.VISIBLE);
        limitExceededLayout.findViewById(R.id.lmt_exc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitExceededLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemRemoved() {
        // Removing an item hides the limit banner if it is showing.
        if(limitExceededLayout.getVisibility() == View.VISIBLE){
            limitExceededLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApplicableEmpty() {
        // Hides editing when the applicable list is empty, while the list itself stays.
        editButton.setVisibility(View.GONE);
    }

    @Override
    public void onAllEmpty() {
        // With nothing left at all, the empty-state view is shown and editing is hidden.
        contentView.findViewById(R.id.noSavedFilter).setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
    }
}
