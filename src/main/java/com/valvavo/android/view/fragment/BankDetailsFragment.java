/*
 * Shows the user's saved bank accounts as a selectable list, with a form for adding a new account,
 * and hands the chosen or new account back to the host activity through setResult and finish.
 * onActivityCreated takes the account list from saved state or arguments, binds the views and then
 * does one of three things: it shows the list, fetches the list through CacheRouter, or opens the
 * form. Each network request is tagged with a request id (43, 137, 138, 139 or 235). Its response
 * comes back through handleTrackedResult or executeResult into onBlock, which switches on the
 * response's page index. The flipped flag records which panel is showing. Form values are written
 * to default SharedPreferences on pause and read back each time the form is opened.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.ProductSpec;
import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.model.response.PaymentOptions;
import com.valvavo.android.model.response.ProductTile;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BankDetailsActivity;
import com.valvavo.android.view.activity.callbacks.ErrorListener;
import com.valvavo.android.view.activity.callbacks.SelectionListener;
import com.valvavo.android.view.activity.callbacks.TapListener;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.android.view.widget.RecyclerViewEmptySupport;
import com.valvavo.android.view.widget.SavedBankAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the user's saved bank accounts and a form for adding a new one.
 */
public class BankDetailsFragment extends BaseFragment
        implements View.OnClickListener, RequestListener, TapListener, ErrorListener,
                   SelectionListener, ChainedRequest.ResultCallback2 {
    //to check IFSC code is validated or not
    private boolean ifscValid;
    private RadioGroup accountTypeGroup;

    //Input Fields
    private FloatLabelEditText bankNameEdit,accountHolderEdit, accountNumberEdit, confirmAccountEdit;
    private FloatLabelEditText ifscEdit, branchNameEdit;
    /**
     * Bank catalogue filled by request 43 in onBlock. findSelectedBankIndex searches it by bankId.
     */
    private ArrayList<BankDetails> bankList;
    /**
     * Index into bankList, or -1 for none. It is saved under "bank_selected" on pause, read back
     * in restoreFormPrefs, and recomputed in onErrorMessage.
     */
    private int selectedBankIndex = -1;
    /**
     * Saved accounts shown by the adapter. An entry's title is what deleteBankDetails receives. An
     * entry's badge ("1" or "0") marks which account is handed back to the activity. It may be
     * null until arguments, saved state or request 137 supply it.
     */
    private ArrayList<ProductTile> bankItems;

    //UI Views
    private View rootView;
    private LinearLayout savedBankCard;
    private RelativeLayout saveButtonLayout;
    private RecyclerViewEmptySupport bankRecycler;

    //Validation messages
    private MessagesModel messagesModel;

    //Adapters
    private SavedBankAdapter savedBankAdapter;

    //Source Settings
    private boolean fromAccount, flipped, userVisible;

    //Selected Bank Id
    private int selectedBankId = -1, deletePosition = -1;
    private CustomFontTextView confirmSubmissionText, confirmPromotionText;
    private CheckBox confirmSubmissionCheckBox;
    private CheckBox confirmPromotionCheckBox;
    private CustomFontTextView saveButtonText;

    /**
     * The cast makes TrackedRequest a precondition; any other BaseRequest subtype throws
     * ClassCastException here.
     */
    @Override
    public void executeResult(BaseRequest r) {
        handleTrackedResult((TrackedRequest) r);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the view itself. Every
        // later findViewById goes through this rootView, so bindViews must not run before this.
        rootView = inflater.inflate(R.layout.profile_bank_details_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setProgressVisible(rootView, true);

        // Saved state takes precedence over arguments, so after a rotation the list, the selection
        // and the panel (flipped) come from the bundle written in onSaveInstanceState.
        if(savedInstanceState != null) {
            fromAccount = savedInstanceState.getBoolean("is_from_account", true);
            // onSaveInstanceState only writes "bankId" when an adapter existed. Without it getInt
            // yields 0, and showSavedBankList then applies 0 as the selected position.
            selectedBankId = savedInstanceState.getInt("bankId");
            bankItems = savedInstanceState.getParcelableArrayList("bank_list");
            flipped = savedInstanceState.getBoolean("flip");
        } else {
            // fromAccount defaults to true both with no arguments and when the argument key is
            // missing.
            fromAccount = true;
            Bundle argument = getArguments();
            if(argument != null) {
                bankItems = argument.getParcelableArrayList("bank_list");
                fromAccount = argument.getBoolean("is_from_account", true);
            }
        }

        // Order matters. bindViews fills the fields that setupClickListeners, setupInputFilters
        // and setupRecycler dereference, and setupRecycler must create bankRecycler before any
        // adapter is attached.
        bindViews();
        setupClickListeners();
        setupInputFilters();
        setupRecycler();

        // Three outcomes. A non-empty list is shown straight away. An empty list with fromAccount
        // set is fetched, but only if the fragment is visible now. An empty list without
        // fromAccount opens the add form.
        if(!AppHelper.isListEmpty(bankItems)) {
            showSavedBanks();
        } else if(fromAccount) {
            // When not yet visible, the load is deferred; setUserVisibleHint starts it once the
            // fragment becomes visible and rootView exists.
            if(userVisible) {
                loadBankList();
            }
        } else {
            showNewBankForm();
        }
    }

    /**
     * Request 137 is answered in onBlock case 137, which decides between the list, the empty view
     * and the form.
     */
    private void loadBankList() {
        if(AppHelper.isNetworkConnected(getContext())) {
            CacheRouter
                    .getInstance()
                    .fetchBankDetails(getContext(), (java.util.HashMap<String, String>) null, getClassName())
                    .setListener(this).setRequestId(137)
                    .execute();

            // The progress and enabled state are set right after execute() is called, not when the
            // response arrives.
            setProgressVisible(rootView, false);
            setViewEnabled(rootView, true);
        } else {
            // Offline, no request is made; the error message is shown and the list stays unloaded
            // until the next visibility change calls loadBankList again.
            setProgressVisible(rootView, true);
            showError("Internet not available. Please check your network settings.");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The hint can arrive before onCreateView, so rootView is checked. The empty-list check
        // stops a refetch once bankItems is already filled.
        if(isVisibleToUser && rootView != null && AppHelper.isListEmpty(bankItems)) {
            loadBankList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's selected position is stored under "bankId" and read back into
        // selectedBankId; without an adapter the key is simply absent.
        if(savedBankAdapter != null)
            outState.putInt("bankId", savedBankAdapter.getSelectedPosition());
        outState.putParcelableArrayList("bank_list", bankItems);
        outState.putBoolean("flip", flipped);
        outState.putBoolean("is_from_account", fromAccount);
    }

    @Override
    public void onPause() {
        // Saving before super.onPause keeps whatever the user typed, so restoreFormPrefs can
        // refill the form the next time it is shown.
        saveFormPrefs();
        super.onPause();
    }

    /**
     * Requires bindViews to have run, since every field is dereferenced. The string keys must
     * match those read in restoreFormPrefs. commit() writes synchronously on the calling thread.
     */
    private void saveFormPrefs() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString("account_name", accountHolderEdit.getText().toString().trim());
        editor.putInt("bank_selected", selectedBankIndex);
        editor.putString("account_number", accountNumberEdit.getText().toString().trim());
        editor.putString("confirm_account_number", confirmAccountEdit.getText().toString().trim());
        editor.putString("ifsc", ifscEdit.getText().toString().trim());
        editor.putBoolean("save", confirmPromotionCheckBox.isChecked());
        editor.putBoolean("confirm", confirmSubmissionCheckBox.isChecked());
        editor.commit();
    }

    /**
     * The value sent to the server is the content description of the checked radio button.
     * "SAVINGS" is used when the group is absent, when nothing is checked (the id is -1), or when
     * the button has no description.
     */
    private String getAccountType() {
        if(accountTypeGroup != null) {
            int pos = accountTypeGroup.getCheckedRadioButtonId();
            if (pos >= 0) {
                RadioButton rab = (RadioButton) rootView.findViewById(pos);
                CharSequence key = rab.getContentDescription();
                return key == null ? "SAVINGS" : key.toString();
            }
            return "SAVINGS";
        }
        return "SAVINGS";
    }

    private void bindViews() {
        savedBankCard = (LinearLayout) rootView.findViewById(R.id.saved_bank_details_card);
        accountTypeGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_account_type);

        bankNameEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_bank_name);
        accountHolderEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_account_holder_name);
        accountNumberEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_account_number);
        confirmAccountEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_confirm_account_number);
        ifscEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_ifsc_code);
        branchNameEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_branch_name);

        saveButtonLayout = (RelativeLayout) rootView.findViewById(R.id.btn_save_cont_new_bank);

        confirmSubmissionText = (CustomFontTextView) rootView.findViewById(R.id.confirm_submission_tv);
        confirmPromotionText = (CustomFontTextView) rootView.findViewById(R.id.confirm_promotion_tv);
        saveButtonLayout = (RelativeLayout) rootView.findViewById(R.id.btn_save_cont_new_bank);

        accountHolderEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_account_holder_name);
        accountNumberEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_account_number);
        confirmAccountEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_confirm_account_number);
        ifscEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_ifsc_code);
        confirmSubmissionCheckBox = (CheckBox)rootView.findViewById(R.id.check_confirm_submission);
        confirmPromotionCheckBox  = (CheckBox)rootView.findViewById(R.id.checkbox_confirm_promotion);
        saveButtonText = (CustomFontTextView)rootView.findViewById(R.id.text_save_cont_new_bank);

        // messagesModel supplies the length limits, regex and messages used by setupInputFilters
        // and validateForm, so both fail if remote config has no messages.
        messagesModel = RemoteConfig.getInstance(getActivity()).getMessages();

        // btn_add_address confirms the selected saved bank in onClick; it is hidden when the
        // screen is opened from the account section.
        if(fromAccount) {
            rootView.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.btn_add_address).setVisibility(View.VISIBLE);
        }

        // The IFSC label starts with the info icon. Case 235 of onBlock swaps it for check_top or
        // ic_ifsc_wrong, and the watcher resets it to info.
        if(null!=ifscEdit.getmLabelInfoImageView()) {
            ifscEdit.getmLabelInfoImageView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.info));
            ifscEdit.getmLabelInfoImageView().refreshDrawableState();
            ifscEdit.getmLabelInfoImageView().invalidate();
        }
    }

    private void setupClickListeners() {
        savedBankCard.findViewById(R.id.newBankAccountLayout).setOnClickListener(this);
        saveButtonLayout.setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_address).setOnClickListener(this);

        // Bank and branch names are not typed by the user; they stay disabled until a successful
        // IFSC lookup (case 235) fills and enables them.
        branchNameEdit.setEnabled(false);
        bankNameEdit.setEnabled(false);
        setupIfscWatcher();
    }

    /**
     * Looks up the IFSC code each time the text reaches exactly 11 characters, the cap set by the
     * length filter. For example, typing the 11th character fires request 235, and deleting one
     * character clears ifscValid again.
     */
    private void setupIfscWatcher() {
        if (ifscEdit == null) {
            return;
        }
        ifscEdit.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = s.toString();
                // A full IFSC code has 11 characters; only then is it looked up
                if (!StringHelper.isBlank(code) && code.length()==11) {
                    // The request's result arrives in onBlock case 235, which sets ifscValid and
                    // fills the bank and branch names.
                    ChainedRequest cr = CacheRouter.getInstance()
                            .fetchIfscDetails(getActivity().getBaseContext(), code, getClassName())
                            .setListener(BankDetailsFragment.this).setRequestId(235);
                    if (cr != null) {
                        cr.execute();
                    }
                } else {
                    // Any edit away from 11 characters discards an earlier successful lookup. When
                    // AppHelper.isIfscValid() is true, validateForm then rejects the form until a
                    // fresh lookup succeeds.
                    ifscValid = false;
                    if(null!=ifscEdit.getmLabelInfoImageView()) {
                        ifscEdit.getmLabelInfoImageView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.info));
                        ifscEdit.getmLabelInfoImageView().refreshDrawableState();
                        ifscEdit.getmLabelInfoImageView().invalidate();
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupInputFilters() {
        // The third argument is the fallback text used when config storage has no value for the
        // key.
        confirmSubmissionText.setText(MobileAppsConfig.getMobileAppsStorage().getString("messages","customer_bank_save_confrim","I here by confirm that all the bank details provided are free of errors and Brightmart will not be liable for any loss because of any wrong details furnished"));
        confirmPromotionText.setText(MobileAppsConfig.getMobileAppsStorage().getString("messages","customer_bank_save_msg","I would like to save these details for further use"));
        // setFilters replaces any existing filters on the holder-name field. Each inserted chunk
        // is kept only if it is made entirely of letters and spaces. Otherwise the whole chunk is
        // dropped: pasting "Ann Lee" is accepted, while "Ann-Lee" inserts nothing.
        accountHolderEdit.getEditText().setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Deletions arrive as an empty source, and returning it lets them through
                // unchanged.
                if (source.equals("")) {
                    return source;
                }
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                return "";
            }
        }});

        // One array instance is shared by both account number fields, so both are capped at the
        // same remote-config maximum.
        InputFilter[] FilterArray = new InputFilter[1];
        int maxLength = messagesModel.getAccountNo().getValidation().getMaxLength();
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);

        accountNumberEdit.getEditText().setFilters(FilterArray);
        confirmAccountEdit.getEditText().setFilters(FilterArray);

       InputFilter[] FilterArrayIfsc=new InputFilter[1];
        // 11 matches the exact length the watcher waits for and the minimum that validateForm
        // enforces.
        FilterArrayIfsc[0]=new InputFilter.LengthFilter(11);
        ifscEdit.getEditText().setFilters(FilterArrayIfsc);

        // Block copy and paste on the account number fields
        confirmAccountEdit.getEditText().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false from onCreateActionMode stops the selection action bar from
                // opening, which removes cut, copy and paste for the confirmation field.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // The same callback on the first account field means the number cannot be copied from one
        // field into the other.
        accountNumberEdit.getEditText().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    public void onDialogPositiveClick(int id, DialogFragment dialogFragment, View dialog) {
        switch(id) {
            // 1020 is the id of the delete dialog built in onSelected. selectedBankId holds the
            // tapped position there, and the deletion is answered in onBlock case 138.
            case 1020:
                CacheRouter.getInstance()
                        .deleteBankDetails(getContext(), bankItems.get(selectedBankId).getTitle(), getClassName())
                        .setListener(BankDetailsFragment.this).setRequestId(138)
                        .execute();
                break;
        }

        // super runs for every dialog id, after the delete request has been started.
        super.onDialogPositiveClick(id, dialogFragment, dialog);
    }

    @Override
    public void onDialogNegativeClick(int id, DialogFragment dialogFragment, View dialog) {
        switch(id) {
            case 1020:
                // Cancelling the delete dialog clears the highlight that onSelected set on the
                // tapped entry.
                if (savedBankAdapter != null) {
                    savedBankAdapter.setSelectedPosition(-1);
                    savedBankAdapter.notifyDataSetChanged();
                }
                break;
        }

        super.onDialogNegativeClick(id, dialogFragment, dialog);
    }

    private void setupRecycler() {
        bankRecycler = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview_bank_empty_support);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        // Padding is removed only when the screen is not opened from the account section.
        if(!fromAccount) {
            bankRecycler.setPadding(0, 0, 0, 0);
        }

        // setHasFixedSize tells the recycler that content changes do not alter its own size.
        // list_empty is registered as the recycler's empty view.
        bankRecycler.setLayoutManager(llm);
        bankRecycler.setHasFixedSize(true);
        bankRecycler.setEmptyView(rootView.findViewById(R.id.list_empty));
    }

    private void showSavedBanks() {
        if(!AppHelper.isListEmpty(bankItems)) {
            // flipped may come from saved state, so a rotation while the add form is open reopens
            // the form rather than the list.
            if(flipped) {
                showNewBankForm();
            } else {
                AnalyticsTracker.trackScreenView(getArguments(), "BankDetails", getContext());
                showSavedBankList();
            }
        }
    }

    private void showSavedBankList() {
        // A new adapter is built on each call. It reapplies selectedBankId and reports taps to
        // onSelected and the add-account tap to onTap.
        savedBankAdapter = new SavedBankAdapter(bankItems, getActivity(), fromAccount);
        if(selectedBankId != -1) {
            savedBankAdapter.setSelectedPosition(selectedBankId);
        }
        savedBankAdapter.setBankSelectionListener(BankDetailsFragment.this);
        savedBankAdapter.setAddAccountListener(BankDetailsFragment.this);
        if(savedBankAdapter != null) {
            bankRecycler.setAdapter(savedBankAdapter);
        }
    }

    @Override
    public void onBlock(ResponseHolder response) {
        // Every response routed here turns progress on first, whatever its request id.
        setProgressVisible(rootView, true);
        // The page index equals the id given to setRequestId when the request was built: 137 list,
        // 138 delete, 139 add, 235 IFSC lookup, 43 bank catalogue.
        switch (response.getPageIndex()) {
            case 137:
                if (response.getMaxRetries() == 6) {
                    // The raw data is cast unchecked to an ArrayList of ProductTile. flipped is
                    // reset so showSavedBanks opens the list rather than the form.
                    bankItems = (ArrayList<ProductTile>) response.getRawData();
                    if (!AppHelper.isListEmpty(bankItems)) {
                        flipped = false;
                        showSavedBanks();
                    } else if (fromAccount) {
                        //show empty view
                        savedBankAdapter = new SavedBankAdapter(bankItems, getActivity(), fromAccount);
                        bankRecycler.setAdapter(savedBankAdapter);
                    } else {
                        showNewBankForm();
                    }
                } else {
                    // For any other outcome the same fallback applies: the form when not
                    // fromAccount, otherwise the empty list.
                    if (!fromAccount) {
                        showNewBankForm();
                    } else {
                        //show empty view
                        savedBankAdapter = new SavedBankAdapter(bankItems, getActivity(), fromAccount);
                        bankRecycler.setAdapter(savedBankAdapter);
                    }
                }
                break;

            case 138:
                // The adapter must exist, which holds because deletion can only start from an
                // adapter tap via onSelected.
                savedBankAdapter.setSelectedPosition(-1);

                if (response.getMaxRetries() == 6) {
                    if(deletePosition != -1) {
                        // deletePosition is the index tapped in onSelected; it is only removed
                        // from the local list when getMaxRetries() is 6.
                        bankItems.remove(deletePosition);
                    }
                    AppHelper.showToast(getActivity(), "Account deleted successfully");
                } else if (response.getMaxRetries() != 8) {
                    AppHelper.showToast(getActivity(), "Error is account deletion");
                }
                if(savedBankAdapter!=null){
                    // The adapter is rebound in every outcome so that the cleared selection is
                    // redrawn.
                    savedBankAdapter.setBankAccounts(bankItems);
                    savedBankAdapter.notifyDataSetChanged();
                }
                break;

            case 139:
                // Hides the save-button loader that submitNewBank showed.
                hideLoader();
                if (response.getMaxRetries() == 6) {
                    AppHelper.showToast(getActivity(), "Account added successfully");
                    // The new entry is rebuilt from the current form fields with badge "1", and
                    // its title is replaced by the string returned as raw data.
                    ProductTile productTile = buildBankItem(accountHolderEdit.getText().trim(),
                            bankNameEdit.getText().trim(),
                            accountNumberEdit.getText().trim(),
                            ifscEdit.getText().trim(),
                            "1","1");
                    productTile.setTitle((String)response.getRawData());
                    Intent intent = new Intent();
                    // With no saved banks the result intent carries no "bank_list" extra. With
                    // saved banks, the new entry is appended after every existing badge is set to
                    // "0".
                    if(null != bankItems && bankItems.size()>0) {
                        intent.putParcelableArrayListExtra("bank_list", appendBank(bankItems, productTile));
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // A message from the server takes precedence over the generic error text.
                    if (!StringHelper.isBlank(response.getMessage())) {
                        AppHelper.showToast(getActivity(), response.getMessage());
                    } else {
                        AppHelper.showToast(getActivity(), "Error in Adding account");
                    }
                }
                break;
            case 235:
                if(response.getMaxRetries() == 6) {
                    ProductSpec productSpec = (ProductSpec) response.getRawData();
                    if (productSpec != null) {
                        // The status is read from getSize() and compared ignoring case, so
                        // "SUCCESS" and "Success" both pass.
                        if (productSpec.getSize().toLowerCase().equalsIgnoreCase("success")) {
                            ifscValid = true;
                            // The description fills the branch and the name fills the bank; each
                            // field is enabled only when a value arrives, so blank values leave it
                            // disabled.
                            if(!StringHelper.isBlank(productSpec.getDescription())) {
                                branchNameEdit.setText(productSpec.getDescription());
                                branchNameEdit.setEnabled(true);
                            }
                            if(!StringHelper.isBlank(productSpec.getName())) {
                                bankNameEdit.setText(productSpec.getName());
                                bankNameEdit.setEnabled(true);
                            }

                            if(null!=ifscEdit.getmLabelInfoImageView()) {
                                ifscEdit.getmLabelInfoImageView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.check_top));
                                ifscEdit.getmLabelInfoImageView().refreshDrawableState();
                                ifscEdit.getmLabelInfoImageView().invalidate();
                            }
                        } else {
                            // The text comes from config storage with a built-in fallback; the
                            // toast is skipped if the result is blank.
                            String ifsc_incorrect = MobileAppsConfig.getMobileAppsStorage().getString(
                                    "messages", "ifsc_incorrect","Please double check if IFSC is correct");
                            if(!StringHelper.isBlank(ifsc_incorrect)) {
                                AppHelper.showToast(getActivity(),ifsc_incorrect);
                            }
                            ifscValid = false;
                            if(null!=ifscEdit.getmLabelInfoImageView()) {
                                ifscEdit.getmLabelInfoImageView().invalidate();
                                ifscEdit.getmLabelInfoImageView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_ifsc_wrong));
                                ifscEdit.getmLabelInfoImageView().refreshDrawableState();
                                ifscEdit.getmLabelInfoImageView().invalidate();
                            }
                        }
                    }
                } else {
                    // Any non-6 outcome of the lookup marks the code invalid and shows the
                    // wrong-code icon, without a toast.
                    ifscValid = false;
                    if(null!=ifscEdit.getmLabelInfoImageView()) {
                        ifscEdit.getmLabelInfoImageView().invalidate();
                        ifscEdit.getmLabelInfoImageView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_ifsc_wrong));
                        ifscEdit.getmLabelInfoImageView().refreshDrawableState();
                        ifscEdit.getmLabelInfoImageView().invalidate();
                    }
                }
                break;

            case 43:
                // The bank list fetched in onTap is the list onErrorMessage looks the picked bank
                // up in.
                if (response.getMaxRetries() == 6) {
                    bankList = ((PaymentOptions) response.getRawData()).getBanks();
                }
                break;

            default:
                break;
        }
    }

    private void resetForm() {
    }
    private void hideLoader() {
        // Loader embedded in the save button. submitNewBank shows it and case 139 hides it.
        ProgressBar loader = (ProgressBar) rootView.findViewById(R.id.in_page_loader_text_save_cont_new_bank);
        loader.setVisibility(View.GONE);
    }

    private void showLoader() {
        ProgressBar loader = (ProgressBar) rootView.findViewById(R.id.in_page_loader_text_save_cont_new_bank);
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Stored under the key that loadSelectedBankId reads; an empty string is read back as "nothing
     * selected".
     */
    private void saveSelectedBankId(String bankId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString("add_bank_selected_bank_id", bankId);
        editor.commit();
    }

    private String loadSelectedBankId() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("add_bank_selected_bank_id", "");
    }

    /******** Interface Implementation ********/
    @Override
    public void onSelected(String id, int pos, boolean status) {
        // The same position serves both as the selection (selectedBankId, used by the delete
        // request) and as the index removed after a successful delete (deletePosition).
        selectedBankId = pos;
        deletePosition = pos;
        savedBankAdapter.setSelectedPosition(selectedBankId);
        // status true opens the delete confirmation; otherwise the tap only moves the highlight.
        if(status) {
            DialogParams params =
                    new DialogParams(1020,
                            "Delete Bank", null, getActivity().getString(R.string.bank_delete_popup_message));
            // Not cancelable, so the dialog closes only through the Delete or Cancel handlers
            // above, which start the delete or clear the selection.
            params.setCancelable(false);
            params.setNegativeButton("Cancel");
            params.setPositiveButton("Delete");
            MessageDialog dialog = MessageDialog.newInstance(params);
            dialog.setListener(BankDetailsFragment.this);
            dialog.show(getActivity().getSupportFragmentManager(), params.getDialogTag());
        }
    }

    @Override
    public void onTap() {
        showNewBankForm();
        if(AppHelper.isListEmpty(bankList)) {
            fetchBankList();
        }
    }

    private void fetchBankList() {
        CacheRouter
                .getInstance()
                .fetchBankList(getContext(), (java.util.HashMap<String, String>) null, getClassName())
                .setListener(BankDetailsFragment.this).setRequestId(43)
                .execute();
    }

    private void showNewBankForm() {
        // Each opening of the form is tracked, including reopenings after rotation.
        AnalyticsTracker.trackEvent(getArguments(), "Return Initiation", "AddBankdetails");
        AnalyticsTracker.trackScreenView(getArguments(), "AddNewAccount", getContext());
        // flipped is saved in onSaveInstanceState, so the form survives recreation.
        flipped = true;
        // The two panels are exclusive: the saved-bank list is hidden and the form's scroll
        // container is shown. onClick reverses this.
        rootView.findViewById(R.id.relative_with_saved_bank).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerScrollView).setVisibility(View.VISIBLE);
        CustomFontTextView bankDetailsTextview = (CustomFontTextView)((LinearLayout)rootView.findViewById(R.id.saved_bank_text)).findViewById(R.id.saved_bank_details_title_textv);
        bankDetailsTextview.setText(getActivity().getString(R.string.add_new_address));
        saveButtonText.setText("ADD ACCOUNT");
        if (getActivity() instanceof BankDetailsActivity) ((BankDetailsActivity)getActivity()).setHeaderText(true);
        // With saved banks, the card becomes a back link, whose newBankAccountLayout click is
        // handled in onClick; with none, there is nothing to go back to, so it is hidden.
        if(!AppHelper.isListEmpty(bankItems)) {
            savedBankCard.setVisibility(View.VISIBLE);
            ImageView bankImage = (ImageView) savedBankCard.findViewById(R.id.img_card_button);
            bankImage.setImageResource(R.drawable.ic_back_orange);
            bankImage.refreshDrawableState();
            CustomFontTextView viewText = (CustomFontTextView) savedBankCard.findViewById(R.id.txt_card_button);
            viewText.setText(getActivity().getString(R.string.saved_bank_details));
        } else {
            savedBankCard.setVisibility(View.GONE);
        }

        // Refills the form with the values saved on the last pause.
        restoreFormPrefs();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.newBankAccountLayout:
                // Returns from the form to the list. flipped goes back to false, and the adapter
                // is rebuilt so the stored selection is reapplied.
                saveButtonText.setText("SAVE AND CONTINUE");
                if (getActivity() instanceof BankDetailsActivity) ((BankDetailsActivity)getActivity()).setHeaderText(false);
                flipped = false;
                rootView.findViewById(R.id.relative_with_saved_bank).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.containerScrollView).setVisibility(View.GONE);
                if(!AppHelper.isListEmpty(bankItems)) {
                    showSavedBankList();
                }
                break;
            case R.id.btn_save_cont_new_bank:
                // Nothing is submitted unless every check in validateForm passes. A checked save
                // box sends the account to the server (answered in case 139). Otherwise the
                // account is returned only to the activity, with an empty title.
                if(validateForm()) {
                    if(confirmPromotionCheckBox.isChecked()) {
                        submitNewBank();
                    }else{
                        ProductTile productTile = buildBankItem(accountHolderEdit.getText().toString().trim(),
                                bankNameEdit.getText(),
                                accountNumberEdit.getText().toString().trim(),
                                ifscEdit.getText().toString().trim(),
                                "1","1");
                        Intent intent = new Intent();
                        // appendBank sets the badge of every existing entry to "0". The new entry
                        // carries "1" from buildBankItem; with no saved banks it is handed back alone.
                        intent.putParcelableArrayListExtra("bank_list", appendBank(bankItems != null ? bankItems : new ArrayList<ProductTile>(), productTile));
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                    // Runs on both paths. On the server path it runs as soon as the request
                    // starts, not when case 139 answers.
                    AppHelper.clearAccountPrefs(getActivity());
                }
                break;

            case R.id.btn_add_address:
                // Returns the whole list with badge "1" on the selected entry and "0" on the rest.
                // Without a selection, a config message is shown and the screen stays open.
                if(savedBankAdapter.getSelectedPosition()!=-1) {

                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("bank_list", markSelectedBank(bankItems, savedBankAdapter.getSelectedPosition()));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }else {
                    AppHelper.showToast(getActivity(), messagesModel.getCustomerBankNotSelected());
                }
                break;
        }
    }

    /**
     * Bank and branch names are trimmed but the other values are sent as typed. The account type
     * is uppercased, so a description of "current" goes out as "CURRENT".
     */
    private void submitNewBank() {
        showLoader();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bank", bankNameEdit.getText().trim());
        params.put("branch", branchNameEdit.getText().trim());
        params.put("accountNumber", accountNumberEdit.getText());
        params.put("accountName", accountHolderEdit.getText());
        params.put("ifsc", ifscEdit.getText());
        params.put("accountType", getAccountType().toUpperCase());

        CacheRouter
                .getInstance()
                .addBankDetails(getContext(), params, getClassName())
                .setListener(this)
                .setRequestId(139)
                .execute();
    }

    private void restoreFormPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Blank stored values are skipped so existing text is not replaced with an empty string.
        if(!StringHelper.isBlank(sp.getString("account_name", ""))) {
            accountHolderEdit.setText(sp.getString("account_name", ""));
        }

        if(!StringHelper.isBlank(sp.getString("account_number", ""))) {
            accountNumberEdit.setText(sp.getString("account_number", ""));
        }

        if(!StringHelper.isBlank(sp.getString("confirm_account_number", ""))) {
            confirmAccountEdit.setText(sp.getString("confirm_account_number", ""));
        }

        if(!StringHelper.isBlank(sp.getString("ifsc", ""))) {
            ifscEdit.setText(sp.getString("ifsc", ""));
        }

        // -1 when nothing was stored.
        selectedBankIndex = sp.getInt("bank_selected", -1);
    }

    /**
     * Expects exactly six values in order: holder name, bank name, account number, IFSC, an
     * old-price value and the badge. These map onto subtitle, imageUrl, linkUrl, price, oldPrice
     * and badge; fewer than six throws ArrayIndexOutOfBoundsException. The title starts empty and
     * is set by the caller when needed.
     */
    private ProductTile buildBankItem(String... args) {
        ProductTile productTile = new ProductTile();
        productTile.setTitle("");
        productTile.setSubtitle(args[0]);
        productTile.setImageUrl(args[1]);
        productTile.setLinkUrl(args[2]);
        productTile.setPrice(args[3]);
        productTile.setOldPrice(args[4]);
        productTile.setBadge(args[5]);
        return productTile;
    }

    /******** Form Validation ********/
    private boolean validateForm() {
        // Checks run top to bottom and stop at the first failure, which shows its message, focuses
        // that field and returns false.
        String ifscCode = ifscEdit.getText().trim();
        int ifscLen = ifscCode.length();

        if (StringHelper.isBlank(accountHolderEdit.getText().trim())) {
                showErrorAndFocus(messagesModel.getAccountHolderName().getValidation().getRequiredMessage(), accountHolderEdit);
            return false;
        }

        if (StringHelper.isBlank(accountNumberEdit.getText().trim())) {
            showErrorAndFocus(messagesModel.getAccountNo().getValidation().getRequiredMessage(), accountNumberEdit);
            return false;
        }

        // Length bounds come from remote config and are compared on the trimmed name.
        if(accountHolderEdit.getText().trim().length() < messagesModel.getAccountHolderName().getValidation().getMinLength()) {
            showErrorAndFocus("Account Name should be  : Min "+ messagesModel.getAccountHolderName().getValidation().getMinLength()+ " characters", accountHolderEdit);
            return false;
        }

        if(accountHolderEdit.getText().trim().length() > messagesModel.getAccountHolderName().getValidation().getMaxLength()) {
            showErrorAndFocus("Account Name should be  : Max "+ messagesModel.getAccountHolderName().getValidation().getMaxLength() +" characters", accountHolderEdit);
            return false;
        }

        if (accountNumberEdit.getText().trim().length() < messagesModel.getAccountNo().getValidation().getMinLength()) {
            showErrorAndFocus("Account number should be  : Min "+messagesModel.getAccountNo().getValidation().getMinLength()+" characters", accountNumberEdit);
            return false;
        }

        if (accountNumberEdit.getText().toString().trim().length() > messagesModel.getAccountNo().getValidation().getMaxLength()) {
            showErrorAndFocus("Account number should be  : Max "+messagesModel.getAccountNo().getValidation().getMaxLength()+" characters", accountNumberEdit);
            return false;
        }

        if (StringHelper.isBlank(confirmAccountEdit.getText().trim())) {
            showErrorAndFocus("Please confirm your account number", confirmAccountEdit);
            return false;
        }

        // The account number is compared untrimmed against the trimmed confirmation, ignoring
        // case, so "12345 " against "12345" is a mismatch.
        if (!accountNumberEdit.getText().equalsIgnoreCase(confirmAccountEdit.getText().trim())) {
            showErrorAndFocus(messagesModel.getAccountNumberMismatchMessage(), confirmAccountEdit);
            return false;
        }

        if(StringHelper.isBlank(ifscEdit.getText().trim())) {
            showErrorAndFocus("Please enter IFSC code", ifscEdit);
            return false;
        }

        // The length filter caps the field at 11, so this only rejects shorter codes.
        if (ifscLen < 11) {
            showErrorAndFocus(RemoteConfig.getInstance(getActivity()).getMessages().getIfscCode().getDetail().getInvalidMessage(), ifscEdit);
            return false;
        }

        // A successful server lookup (ifscValid from case 235) is required only when
        // AppHelper.isIfscValid() returns true.
        if (AppHelper.isIfscValid()) {
            if (!ifscValid) {
                showErrorAndFocus(RemoteConfig.getInstance(getActivity()).getMessages().getIfscCode().getDetail().getInvalidMessage(), ifscEdit);
                return false;
            }
        }

        // The regex comes from remote config and must match the whole trimmed code, because
        // matches() anchors both ends; it is compiled on each call.
        Pattern pattern = Pattern.compile(messagesModel.getIfscCode().getValue().getRegex());
        Matcher matcher = pattern.matcher(ifscEdit.getText().trim());
        if(!matcher.matches()) {
            showErrorAndFocus(messagesModel.getIfscCode().getDetail().getInvalidMessage(), ifscEdit);
            return false;
        }

        if(!confirmSubmissionCheckBox.isChecked()) {
            showErrorAndFocus(messagesModel.getCustomerBankTacNotSelected(), confirmSubmissionCheckBox);
            return false;
        }

        // Bank and branch are normally filled by the IFSC lookup, so these checks catch a lookup
        // that returned no name or description.
        if(StringHelper.isBlank(bankNameEdit.getText().trim())) {
            showErrorAndFocus("Please enter Bank name", bankNameEdit);
            return false;
        }

        if(StringHelper.isBlank(branchNameEdit.getText().trim())) {
            showErrorAndFocus("Please enter Branch name", branchNameEdit);
            return false;
        }

        return true;
    }

    /**
     * Linear search for the stored bank id, comparing bankId ignoring case. It returns -1 when
     * nothing is stored or nothing matches. bankList must already be filled by request 43 once an
     * id is stored.
     */
    private int findSelectedBankIndex() {
        String selectedBankId = loadSelectedBankId();
        if(!StringHelper.isBlank(selectedBankId)) {
            for(int i=0; i<bankList.size(); i++) {
                if(bankList.get(i).getBankId().equalsIgnoreCase(selectedBankId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void onErrorMessage(String message) {
        // The message argument is used as a bank id: it is persisted, then resolved to its index
        // in bankList.
        saveSelectedBankId(message);
        selectedBankIndex = findSelectedBankIndex();
        resetForm();
    }

    /**
     * Mutates and returns the list it is given. Existing badges become "0" and the item is
     * appended, so badges ["1","0"] plus a new "1" become ["0","0","1"]. A null list returns null,
     * and the item is dropped.
     */
    private ArrayList<ProductTile> appendBank(ArrayList<ProductTile> list, ProductTile item) {
        if(list != null) {
            for(ProductTile productTile : list) {
                productTile.setBadge("0");
            }
            list.add(item);
        }
        return list;
    }
    /**
     * Mutates the list in place. Index 1 of three entries gives badges ["0","1","0"], and an index
     * outside the list leaves every badge "0".
     */
    private ArrayList<ProductTile> markSelectedBank(ArrayList<ProductTile> list, int index) {
        if(list != null) {
            for(int i=0; i<list.size(); i++) {
                if(i==index) {
                    list.get(i).setBadge("1");
                } else {
                    list.get(i).setBadge("0");
                }
            }
        }
        return list;
    }

    @Override
    public void handleTrackedResult(TrackedRequest r) {
        // The result goes to onBlock while the screen stays (onBlock shows its failures).
        if (handleResponse(r.getResponse())) {
            // onBlock runs only when handleResponse returns true for this response.
            onBlock(r.getResponse());
        }
    }

    /**
     * Chained requests pass through the same handleResponse gate and reach onBlock's dispatch on
     * page index.
     */
    @Override
    public void executeResult(ChainedRequest r) {
        if (handleResponse(r.getResponse())) {
            onBlock(r.getResponse());
        }
    }
}
