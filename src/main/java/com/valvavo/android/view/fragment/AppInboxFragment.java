/*
 * Loads inbox notifications from the API into a RecyclerView. A loading view shows while the
 * request runs, and an empty view shows when nothing comes back or the request fails.
 * onViewCreated creates the adapter with this fragment as its callback, then starts the ApiClient
 * request with this fragment as the ListCallback. onLoaded fills the adapter, stores the unread
 * count on Valvavo and calls refresh. refresh redraws the list and forwards to the host when it
 * implements NotificationCallback, so refreshes from the adapter and newly loaded data both reach
 * the host.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.view.adapter.NotificationsAdapter;
import com.valvavo.callback.ListCallback;
import com.valvavo.network.ApiClient;
import com.valvavo.notification2.Notification2;

import java.util.ArrayList;

public class AppInboxFragment extends BaseDialogFragment implements NotificationsAdapter.NotificationCallback, ListCallback{

	private RecyclerView inboxList;
	private NotificationsAdapter inboxAdapter;
	private View emptyView, interstitialView;
	/**
	 * Set only when the attaching context implements the callback. Otherwise it stays null and
	 * refresh skips forwarding.
	 */
	private NotificationsAdapter.NotificationCallback listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof NotificationsAdapter.NotificationCallback) {
			listener = (NotificationsAdapter.NotificationCallback) context;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views looked up here are used later by onViewCreated and by the request callbacks.
		View root = inflater.inflate(R.layout.pushkar_inbox, container, false);
		inboxList = (RecyclerView) root.findViewById(R.id.pushkarInboxList);
		emptyView = root.findViewById(R.id.emptyBox);
		interstitialView = root.findViewById(R.id.interestial_view);
 		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
 		super.onViewCreated(view, savedInstanceState);
		// The adapter is created before the request starts, so onLoaded and refresh always have an
		// adapter to update.
		inboxAdapter = new NotificationsAdapter(getContext(), this);
		inboxList.setAdapter(inboxAdapter);
		inboxList.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The loading view stays visible until onLoaded or onError hides it.
		interstitialView.setVisibility(View.VISIBLE);
		ApiClient.get(ApiEndpoint.getInboxNotification.getApiUrl(getContext()), CommonParams.buildApiHeaders(getContext()), this);
 	}

	@Override
	public void onLoaded(ArrayList<Notification2> notifications) {
		interstitialView.setVisibility(View.GONE);
 		// An empty result keeps whatever the adapter already held and shows the empty view. The
 		// unread count is still updated, becoming 0.
 		if (notifications.size() > 0) {
			emptyView.setVisibility(View.GONE);
			inboxAdapter.setNotifications(notifications);
			inboxAdapter.notifyDataSetChanged();
		} else {
			interstitialView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		updateUnreadCount(notifications);
	}

	/**
	 * Counts the notifications whose isRead() is false and stores that total on Valvavo.
	 */
	private void updateUnreadCount(ArrayList<Notification2> notifications) {
		int count = 0;
 		for (Notification2 notification : notifications) {
			if (!notification.isRead())
				count++;
		}
		// For example, 5 notifications with 2 unread stores 2. refresh then redraws the list and
		// notifies the host.
		Valvavo.setUnreadCount(count);
		refresh();
	}

	@Override
	public void onEmpty() {
 	}

	@Override
	public void onError(String error) {
		// On failure the loading view is replaced by the empty view, and the adapter keeps its
		// previous items.
		interstitialView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
 	}

	@Override
	public void refresh() {
		// Redraws every row, because no specific change is known.
		inboxAdapter.notifyDataSetChanged();
		if (listener != null) {
			listener.refresh();
		}
	}
}
