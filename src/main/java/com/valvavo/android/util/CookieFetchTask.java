package com.valvavo.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvavo.android.model.response.TimingInfo;
import com.valvavo.android.model.response.TimingHolder;
import com.valvavo.android.parser.TimeSlotParser;
import com.valvavo.android.view.widget.EORSCommunitcationBlock;
import com.valvavo.network3.PersistentCookieJar;

import java.util.List;

import okhttp3.Cookie;

/**
 * The class that does the async fetching of the Cookie.
 */
class CookieFetchTask implements Runnable {
	/**
	 * The interface for the listener.
	 */
	public interface FetchListener {
		/**
		 * Invokes the listener.
		 */
		void onResult(Context ctx, TimingInfo timingInfo);
	}

	/**
	 * The Fetch listener.
	 */
	private FetchListener listener;

	/**
	 * Handler.
	 */
	private Handler handler;

	/**
	 * Context.
	 */
	private Context context;

	/**
	 * Construct the task.
	 *
	 * @param context
	 */
	public CookieFetchTask(Context context) {
		// The handler is bound to the main looper, so the listener runs on the UI thread even
		// though run executes on a background thread.
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (listener != null) {
					listener.onResult(CookieFetchTask.this.context, (TimingInfo) msg.obj);
				}
			}
		};
		this.context = context;
	}

	/**
	 * Start the task.
	 *
	 * @param listener
	 */
	public void start(FetchListener listener) {
		this.listener = listener;

		// Each start spawns a new thread; SaleModeManager starts only one task at a time.
		new Thread(this).start();
	}

	/**
	 * Find the Cookie.
	 *
	 * @param ctx
	 * @return the "stp" cookie or null
	 */
	public Cookie findStpCookie(Context ctx) {

		PersistentCookieJar jar = PersistentCookieJar.getInstance(ctx);
		List<Cookie> cookies = jar.getValidCookies();
		for (Cookie cookie : cookies) {
			// The cookie name is compared ignoring case and the first match wins.
			if ("stp".equalsIgnoreCase(cookie.name())) {
				return cookie;
			}
		}

		return null;
	}

	/**
	 * Execute the task.
	 */
	@Override
	public void run() {

		Cookie cookie = findStpCookie(context);
		Message m = new Message();

		// A logged in user without the cookie, and any guest, gets only a communication type in
		// the count, with no timing details.
		if (cookie != null && AppHelper.isLoggedIn(context)) {
			TimeSlotParser parser = new TimeSlotParser();
			// Only slot 0 of the cookie value is used.
			TimingHolder timingHolder = parser.parseSlot(0, cookie.value());
			timingHolder = applyPrioritySlot(timingHolder);
			m.obj = timingHolder.getTiming();
		} else if (AppHelper.isLoggedIn(context)) {
			m.obj = createResponse(EORSCommunitcationBlock.CommunicationType.LOGGEDIN_USER.ordinal());
		} else {
			m.obj = createResponse(EORSCommunitcationBlock.CommunicationType.GUEST_USER.ordinal());
		}

		handler.sendMessage(m);
	}

	private TimingInfo createResponse(int count) {
		TimingInfo timingInfo = new TimingInfo();
		timingInfo.setCount(count);
		return timingInfo;
	}

	private TimingHolder applyPrioritySlot(TimingHolder timingHolder) {
		TimingInfo timingInfo = timingHolder.getTiming();
		long timeStamp = 0;
		/**
		 * Inside the priority slot the timing is marked active and the message
		 * depends on the minutes left; before the slot it depends on the
		 * minutes until it starts; after the slot a separate message is used.
		 */
		if (NavigationHelper.isWithinOffer(context, timingInfo.getStartTime(), timingInfo.getEndTime())) {
			timeStamp = NavigationHelper.getRemainingSeconds(context, timingInfo.getEndTime());
			// The remaining value is divided by 60000, so it is treated as milliseconds despite
			// the name; 600000 gives 10 and still counts as the last minutes.
			if (timeStamp / (1000 * 60) <= 10) {
				timingInfo.setCount(EORSCommunitcationBlock.CommunicationType.LOGGEDIN_PRIORITY_USER__MINUTES_REMAINING_DURING_PRIORITY_SLOT.ordinal());
			} else {
				timingInfo.setCount(EORSCommunitcationBlock.CommunicationType.LOGGEDIN_PRIORITY_USER_DURING_PRIORITY_SLOT.ordinal());
			}
			timingInfo.setActive(true);
		} else {
			timingInfo.setActive(false);
			timeStamp = NavigationHelper.getRemainingSeconds(context, timingInfo.getStartTime());
			// A start time that has passed, with the slot not current, means the slot is over.
			if (timeStamp > 0) {
				// Within 30 minutes (1800000) before the start the "minutes before" message is
				// used.
				if (timeStamp / (1000 * 60) <= 30) {
					timingInfo.setCount(EORSCommunitcationBlock.CommunicationType.LOGGEDIN_PRIORITY_USER_MINUTES_BEFORE_PRIORITY_SLOT.ordinal());
				} else {
					timingInfo.setCount(EORSCommunitcationBlock.CommunicationType.LOGGEDIN_PRIORITY_USER_BEFORE_PRIORITY_SLOT.ordinal());
				}
			} else {
				timingInfo.setCount(EORSCommunitcationBlock.CommunicationType.LOGGEDIN_PRIORITY_USER_AFTER_PRIORITY_SLOT.ordinal());
			}
		}
		// Holds the time left to the end inside the slot, otherwise the time to the start, which
		// can be zero or negative after the slot.
		timingInfo.setTimestamp(timeStamp);
		timingHolder.setTiming(timingInfo);

		return timingHolder;
	}
}
