/*
 * Shows a profile tab that lists saved cards. They are fetched only while cards is null, either
 * when the tab becomes visible or when the view is created while already visible. Responses from
 * both ChainedRequest and TrackedRequest pass the handleResponse gate and then go to onBlock.
 * onBlock switches on page index: 153 loads the list and 156 handles a delete, reloading the list
 * on success. Deleting goes through a tap on the card's delete icon, then a MessageDialog aimed
 * back at this fragment, then onDialogPositiveClick and deleteCard. The list is kept across
 * recreation through getSavedState and restoreState.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.SavedCardsAdapter;
import com.valvavo.android.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedCardFragment extends BaseFragment implements
		View.OnClickListener, ChainedRequest.ResultCallback2 {

	private View rootView;
	/**
	 * Null means the list was never loaded, while an empty list means it loaded with no cards;
	 * showCards shows the empty view for both.
	 */
	private ArrayList<CartItemInfo> cards;
	/**
	 * Remembers the last visibility hint, because the hint can arrive before the view exists.
	 */
	private boolean userVisible;
	/**
	 * Set from the tapped delete view's tag and read when the confirmation dialog's positive
	 * button is pressed.
	 */
	CartItemInfo selectedCard;

	@Override
	public void executeResult(BaseRequest request) {
		handleTrackedResult((TrackedRequest) request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_profile_saved_card_layout, container, false);
		setViewEnabled(rootView, true);
		// Catches a visibility hint that arrived before the view existed, when setUserVisibleHint
		// skipped fetching because rootView was null.
		if (userVisible && cards == null) {
			fetchCards(null);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows cached cards or the empty state right away; a running fetch updates the list later
		// through onBlock.
		showCards();
	}

	private void showCards() {
		ListView saveCardListView = (ListView) rootView.findViewById(R.id.saved_card_list_view);
		if (cards == null || cards.size() == 0) {
			rootView.findViewById(R.id.main_card_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.saved_card_empty_view).setVisibility(View.VISIBLE);
		} else {
			// The adapter gets this fragment as its click listener, so delete taps reach onClick.
			saveCardListView.setAdapter(new SavedCardsAdapter(getActivity(), cards, this));
			rootView.findViewById(R.id.main_card_view).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.saved_card_empty_view).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBlock(ResponseHolder result) {
		// The view is re-enabled for every response, whatever its page index.
		setViewEnabled(rootView, true);
		int pndx = result.getPageIndex();

		switch (pndx) {
		case 153:
			dismissProgress();
			switch (result.getStatusCode()) {
			case 6:
				// Unchecked cast: for status 6 the raw data must be an ArrayList of CartItemInfo.
				cards = (ArrayList<CartItemInfo>) result.getRawData();
				showCards();
				break;
			case 5:
				showError(result.getMessage());
				break;
			default:
				showError(null);
				break;
			}
			// A String extra is shown as a toast whatever the status code.
			if (result.getExtra() != null
					&& result.getExtra() instanceof String) {
				showToast((String) result.getExtra());
			}
			break;
		case 156:
			// On success the progress stays up, because the reload fetch takes over. Status 5
			// shows the first warning, or nothing if there are none, and status 4 shows the error
			// text.
			if (result.getStatusCode() == 6) {
				// reload the list once the card is deleted
				fetchCards(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.card_delete_msg)
						: result.getMessage());
			} else if (result.getStatusCode() == 5) {
				dismissProgress();
				showToast(result.getWarnings() != null && result.getWarnings().size() > 0 ? result.getWarnings().get(
						0) : null);
			} else if (result.getStatusCode() == 4) {
				dismissProgress();
				showToast(result.getErrorText());
			}
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		if (isVisibleToUser) {

			// Before onCreateView, rootView is null and the fetch is left to onCreateView through
			// userVisible.
			if (cards == null && rootView != null) {
				// fetch cards from server
				fetchCards(null);
			}
		}
	}

	@Override
	protected Object getSavedState() {
		// The base class stores this list, and restoreState casts it back to the same type.
		return cards;
	}

	@Override
	protected void restoreState(Object object) {
		cards = (ArrayList<CartItemInfo>) object;
	}

	private void fetchCards(Object params) {
		// With network, the view is disabled and the progress shown until onBlock handles request
		// 153. Without network, an error is shown and nothing is requested.
		if (AppHelper.isNetworkConnected(getContext())) {
			CacheRouter.getInstance().getSavedCards(getContext(), null, getClassName()).setCallback(this)
					.setRequestId(153).execute();
			setViewEnabled(rootView, false);
			setProgressVisible(rootView, true);
		} else {
			setViewEnabled(rootView, true);
			dismissProgress();
			showError(getString(R.string.error_internet_not_working));
		}

	}

	@Override
	public void handleTrackedResult(TrackedRequest trackedRequest) {
		// handleResponse returning false means the screen is going away, so the response is not
		// passed on.
		if (!handleResponse(trackedRequest.getResponse()))
			return;
		onBlock(trackedRequest.getResponse());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_delete:
			selectedCard = (CartItemInfo) v.getTag();
			DialogParams dialogParams = new DialogParams(
					1020,
					"Delete!",
					null,
					RemoteConfig
							.getInstance(getContext())
							.getMessages()
							.getCommonDataValue(
									"delete_card_message",
									getString(R.string.dialog_delete_card_default)));
			dialogParams.setPositiveButton(getString(R.string.ok));
			dialogParams.setNegativeButton(getString(R.string.cancel));
			dialogParams.setThemeId(3);
			MessageDialog messageDialog = MessageDialog
					.newInstance(dialogParams);
			// Makes the dialog report its button clicks back to this fragment.
			messageDialog.setTargetFragment(this, -1);
			messageDialog.show(getFragmentManager(),
					dialogParams.getDialogTag());
			break;
		}
	}

	private void deleteCard(CartItemInfo cartItem) {
		// The footer serves as the card's identifier for the delete request, so a null card or a
		// blank footer does nothing.
		if (cartItem == null || StringHelper.isBlank(cartItem.getFooter())) {
			return;
		}

		showDialog("Deleting", false);
		setViewEnabled(rootView, false);
		ChainedRequest chainedRequest = CacheRouter.getInstance().deleteSavedCard(
				getContext(), cartItem.getFooter(), getClassName());
		// When the router returns no request, the progress and the disabled state are undone at
		// once.
		if (chainedRequest != null) {
			chainedRequest.setCallback(this).setRequestId(156).execute();
		} else {
			dismissProgress();
			setViewEnabled(rootView, true);
			showToast("Could not delete card");
		}
	}

	@Override
	public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment fragment,
			View dialogView) {
		// The delete starts before the base class handles the click.
		deleteCard(selectedCard);
		super.onDialogPositiveClick(requestCode, fragment, dialogView);
	}

	@Override
	public void onDialogNegativeClick(int requestCode, android.support.v4.app.DialogFragment fragment, View dialogView) {
		super.onDialogNegativeClick(requestCode,fragment,dialogView);
	}

	@Override
	public void executeResult(ChainedRequest request) {
		// The same gate as handleTrackedResult: if handleResponse returns false, the response is
		// not passed on to onBlock.
		if (!handleResponse(request.getResponse()))
			return;
		onBlock(request.getResponse());
	}
}
