/*
 * Lets the user pay by net banking within the PaymentMethodFragment flow. The bank lists come from
 * a JSON argument parsed once in onViewCreated, or from getSavedState and restoreState when the
 * fragment is recreated. The chosen bank is stored in default SharedPreferences under
 * "previously_selected_bank_id", and the index into banks, the title, the popular-banks highlight
 * and the info panel are all derived from it. A bank can be chosen in a dialog (id 1012, forwarded
 * as event 216) or from the popular-banks grid through onErrorMessage. The pay button posts the
 * checkout form with request id 50, and onBlock opens the returned HTML payment page.
 */
package com.valvavo.android.view.fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.model.response.PaymentOptions;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.parser2.PaymentOptionsParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ErrorListener;
import com.valvavo.android.view.adapter.BankListAdapter;
import com.valvavo.android.view.adapter.ChoiceAdapter;
import com.valvavo.android.view.dialog.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetBankingFragment extends PaymentMethodFragment
		implements ErrorListener {

	private ArrayList<BankDetails> banks;
	private ArrayList<BankDetails> popularBanks;
	private HashMap<String, HashMap<String, Boolean>> bankGroups;
	/**
	 * -1 means no bank is chosen. The pay button then shows an error instead of posting, and the
	 * title reads "Select a Bank".
	 */
	private int selectedBankIndex = -1;

	private CustomFontTextView spinnerBanks;
	private BankListAdapter topBanksAdapter;
	private View bankInfoLayout;
	private TextView bankInfoText;
	private int gridColumnWidth;
	private int gridItemHeight;

	@Override
	protected Object getSavedState() {
		// The order of this list is the format restoreState reads: banks, popular banks, index,
		// groups. Change both methods together.
		ArrayList<Object> stateObject = new ArrayList<>();

		stateObject.add(banks);
		stateObject.add(popularBanks);
		stateObject.add(selectedBankIndex);
		stateObject.add(bankGroups);
		return stateObject;
	}

	@Override
	protected void restoreState(Object savedState) {
		ArrayList<Object> stateObject = (ArrayList<Object>)savedState;
		// An empty or missing state leaves the fields as they are, so onViewCreated then parses
		// the JSON argument.
		if (stateObject != null && stateObject.size() > 0) {
			banks = (ArrayList<BankDetails>)stateObject.get(0);
			popularBanks = (ArrayList<BankDetails>)stateObject.get(1);
			selectedBankIndex = ((Integer)stateObject.get(2)).intValue();
			bankGroups = (HashMap<String, HashMap<String, Boolean>>)stateObject.get(3);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate because it needs the attached activity's display, and the sizes must be
		// ready before setupPopularBanks hands them to the grid adapter.
		computeGridSizes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_net_banking, container, false);

		spinnerBanks = (CustomFontTextView)rootView.findViewById(R.id.spinner_banks);
		bankInfoLayout = rootView.findViewById(R.id.bank_info_layout);
		bankInfoText = (TextView)bankInfoLayout.findViewById(R.id.bank_info_txt);
		TextView payButton = (TextView)rootView.findViewById(R.id.btn_pay);

		if (getArguments() != null) {
			String payableAmount = getArguments().getString("product_total_amount");
			// The pay button only gets its click listener when arguments are present. Without
			// them, taps on it do nothing.
			payButton.setText(getText(R.string.pay_rs) + payableAmount);
			payButton.setOnClickListener(this);
		}

		// The bank text is not clickable, so taps reach layout_bank, which opens the bank dialog.
		spinnerBanks.setClickable(false);
		rootView.findViewById(R.id.layout_bank).setOnClickListener(this);

		loadArguments();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A restored bank list is redrawn instead of parsing the JSON again. A parse failure is
		// only printed, which leaves banks null and the bank views never filled.
		if (banks == null || banks.size() == 0) {
			String jsonOptions = "";
			if (getArguments() != null) {
				jsonOptions = getArguments().getString("payment_option_json");
			}
			if (!StringHelper.isBlankOrNa(jsonOptions)) {
				PaymentOptionsParser parser = new PaymentOptionsParser();

				try {
					PaymentOptions options = parser.parseBankList(new JSONObject(jsonOptions));
					applyBankOptions(options);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			refreshBankViews();
		}
		// This must come after refreshBankViews, which enables the whole view, so when offline the
		// view ends up disabled.
		if (!AppHelper.isNetworkConnected(getActivity())) {
			setViewEnabled(getView(), false);
		}
	}

	@Override
	protected void setPaymentViewVisible(boolean show) {
		// Only the hide case does anything. The view is re-enabled, and then the payment form is
		// swapped for the not-available text.
		if (!show) {
			setViewEnabled(rootView, true);

			rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
		}
	}


	public void handleBankPaymentResponse(ResponseHolder responseHolder) {
		int pageId = responseHolder.getPageIndex();
		// Only responses with page index 50, the same number the pay request is tagged with at
		// execute time, are treated as the HTML payment page.
		if (pageId == 50 && responseHolder != null && responseHolder.getRawData() != null) {
			String htmlString = responseHolder.getRawData().toString();
			openHtmlPayment(htmlString, responseHolder.getRequestId());

		}
	}

	@Override
	public void onBlock(ResponseHolder responseHolder) {
		super.onBlock(responseHolder);
		handleBankPaymentResponse(responseHolder);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_pay:
				// Index 0 is a valid bank, so the test is >= 0 and not > 0.
				if (selectedBankIndex >= 0) {
					showDialog("Loading...", false);

					final HashMap<String, String> paymentInfo = new HashMap<>();
					// The bank id is sent under the key "netBankingCards". The two gift-card keys
					// are added only when a gift card was applied.
					paymentInfo.put("netBankingCards", banks.get(selectedBankIndex).getBankId());
					if (giftCardApplied) {
						paymentInfo.put("auto_giftcard_used", "true");
						paymentInfo.put("giftcard_type", "autoGiftcard");
					}

					CacheRouter.getInstance().postFormRequestAlt(getContext(), AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(), userId, csrfToken,
							"netbanking", paymentInfo, AppHelper.getUserEmail(getContext()), userEmail), formSubmitUrl, getClassName()).setCallback(this).setRequestId(50).execute();

					if (AppHelper.isPartialPayment(getContext())) {
						AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
					}

					AnalyticsTracker.onPromotion("choosePayment", "paymentMethod", "NetBanking");
					AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3", "PaymentOption", "NetBanking", null);
					AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "Netbanking | " + banks.get(selectedBankIndex).getBankName());
					if (banks != null && banks.get(selectedBankIndex) != null) {
						EcommerceTracker.pushPaymentCheckout(banks.get(selectedBankIndex).getBankName(), "Netbanking");
					}
				} else {
					showErrorAndFocus(getString(R.string.msg_no_bank), rootView.findViewById(R.id.layout_bank));
				}
				break;

			case R.id.layout_bank:
				onLoad();
				break;
		}
	}

	private void onLoad() {
		// 1012 is the id onDialogListItemClick checks to recognise this dialog.
		DialogParams dialogParams = new DialogParams(1012, getString(R.string.select_locality)
				, null
				, null);
		dialogParams.setTitle(getResources().getString(R.string.select_bank));

		// create adapter
		ChoiceAdapter adapter = new ChoiceAdapter<>(getActivity(), banks);
		// Selected position -1 leaves no row checked when no bank has been chosen yet.
		adapter.setSelectedPosition(selectedBankIndex);
		dialogParams.setAdapter(adapter);

		SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(dialogParams);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), dialogParams.getDialogTag());
	}

	@Override
	public void onDialogListItemClick(int dialogId, android.support.v4.app.DialogFragment dialogFragment,
			AdapterView<?> adapterView, View view, int which, long id) {
		if (dialogId == 1012) {
			ChoiceAdapter adapter = (ChoiceAdapter)adapterView.getAdapter();
			adapter.setSelectedPosition(which);
			adapter.notifyDataSetChanged();
			// The dialog reports a 1-based choice as text and onIndexedEvent subtracts 1. For
			// example, row 0 is sent as "1" and becomes index 0 again.
			onIndexedEvent(216, String.valueOf(which + 1));
		}
		// The parent class is called for every dialog id, including 1012 after it has been handled
		// here.
		super.onDialogListItemClick(dialogId, dialogFragment, adapterView, view, which, id);
	}

	private void applyBankOptions(PaymentOptions options) {
		// getCards fills the popular banks and getInstallments fills the bank groups used by the
		// info panel.
		banks = options.getBanks();
		popularBanks = options.getCards();
		bankGroups = options.getInstallments();

		// The index is found from the saved bank id, so a bank chosen on an earlier visit is
		// selected again if it is still in the list.
		selectedBankIndex = findSelectedBankIndex();
		refreshBankViews();
	}

	private void refreshBankViews() {
		updateBankTitle();
		setupPopularBanks();
		showBankInfo(getSavedBankId());
		setViewEnabled(getView(), true);
	}

	private void setupPopularBanks() {
		if (popularBanks.size() > 0) {
			// A saved id that is not among the popular banks gives -1, so no grid cell is
			// highlighted.
			int selCardIndex = findPopularBankIndex(getSavedBankId());

			rootView.findViewById(R.id.popular_bank_layout).setVisibility(View.VISIBLE);
			topBanksAdapter = new BankListAdapter(getActivity(), this, popularBanks);
			topBanksAdapter.setSelectedPosition(selCardIndex);
			topBanksAdapter.onDimensionsChanged(gridColumnWidth, gridItemHeight);
			((GridView)rootView.findViewById(R.id.top_banks_grid_view)).setAdapter(topBanksAdapter);
		} else {
			rootView.findViewById(R.id.popular_bank_layout).setVisibility(View.GONE);
		}
	}


	private int findPopularBankIndex(String bankId) {
		if (!StringHelper.isBlank(bankId)) {
			for (int i = 0; i < popularBanks.size(); i++) {
				// Ids are compared without regard to case. A blank id or no match gives -1.
				if (popularBanks.get(i).getBankId().equalsIgnoreCase(bankId)) {
					return i;
				}
			}
		}
		return -1;
	}

	private int findSelectedBankIndex() {
		String bankId = getSavedBankId();
		if (!StringHelper.isBlank(bankId)) {
			for (int i = 0; i < banks.size(); i++) {
				if (banks.get(i).getBankId().equalsIgnoreCase(bankId)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void onIndexedEvent(int dialogId, Object result) {
		if (dialogId == 216) {
			// The text is the 1-based row number, so "3" selects banks.get(2). The id is saved
			// before updateSelection, which reads it back.
			selectedBankIndex = Integer.parseInt((String)result) - 1;
			saveSelectedBank(banks.get(selectedBankIndex).getBankId());
			updateSelection();
		}
		super.onIndexedEvent(dialogId, result);
	}


	@Override
	public void onErrorMessage(String bankId) {
		saveSelectedBank(bankId);
		selectedBankIndex = findSelectedBankIndex();
		updateSelection();
	}

	private void updateSelection() {
		updateBankTitle();
		String bankId = getSavedBankId();
		if (topBanksAdapter != null) {
			topBanksAdapter.setSelectedPosition(findPopularBankIndex(bankId));
			topBanksAdapter.notifyDataSetChanged();
		}

		showBankInfo(bankId);
	}

	/**
	 * The panel is shown only when the id belongs to a group and RemoteConfig has non-empty text
	 * for that group. In every other case, including a null id, it is hidden.
	 */
	private void showBankInfo(String bankId) {
		boolean showInfo = false;
		if (bankId != null) {
			String bankGroup = findBankGroup(bankId);
			if (bankGroup != null) {
				String infoText = getBankInfoText(bankGroup);
				if (!TextUtils.isEmpty(infoText)) {
					bankInfoText.setText(infoText);
					bankInfoLayout.setVisibility(View.VISIBLE);
					showInfo = true;
				}
			}
		}

		if (!showInfo) {
			bankInfoLayout.setVisibility(View.GONE);
		}
	}

	private void updateBankTitle() {
		if (selectedBankIndex > -1) {
			spinnerBanks.setText(banks.get(selectedBankIndex).getBankName());
			spinnerBanks.setTextColor(getResources().getColor(R.color.text_color_33));
		} else {
			spinnerBanks.setText("Select a Bank");
		}
	}

	/**
	 * commit() writes synchronously, so a getSavedBankId call right after this returns the new id.
	 */
	private void saveSelectedBank(String bankId) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putString("previously_selected_bank_id", bankId);
		prefsEditor.commit();
	}

	private String getSavedBankId() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Returns "" when no bank was ever saved. Both lookups treat that as blank and return -1.
		return sharedPreferences.getString("previously_selected_bank_id", "");
	}

	private void computeGridSizes() {
		Resources r = getResources();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		float fItemsPerRow = r.getInteger(R.integer.top_bank_grid_max_col);
		float marginLeft = r.getDimension(R.dimen.generic_page_margin_left);
		// The width left for cells is the screen width minus both page margins and one pixel per
		// gap between columns. For example, 1080 px wide, 4 columns and a 16 px margin give 32 + 3
		// = 35, so (1080 - 35) / 4 = 261.25, stored as 261.
		float totalMargin = 2 * marginLeft + fItemsPerRow - 1;

		gridColumnWidth = (int)((int)(screenWidth - totalMargin) / fItemsPerRow);
		// Cell height is 1.45 times the width, so a 261 px column gives 378 px after truncation.
		gridItemHeight = (int)(gridColumnWidth * 1.45);
	}

	private String getBankInfoText(String group) {
		return RemoteConfig.getInstance(getActivity()).getMessages().getCommonDataValue(group);
	}

	private String findBankGroup(String bankId) {
		if (bankGroups != null) {
			// The groups are iterated in HashMap order, which is unspecified. If a bank id appears
			// in more than one group, which group is returned is not defined.
			for (String group : bankGroups.keySet()) {
				HashMap<String, Boolean> groupingBanks = bankGroups.get(group);
				if (groupingBanks != null && groupingBanks.containsKey(bankId)) {
					return group;
				}
			}
		}
		return null;
	}
}
