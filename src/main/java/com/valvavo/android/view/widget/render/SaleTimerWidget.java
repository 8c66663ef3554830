/*
 * A countdown bar for a timed sale with two phases: from start to active time it counts down to
 * the active time, and from active to end time it counts down to the end time. A TickViewModel
 * scoped to the activity or fragment flips a Boolean LiveData once a second, and each change makes
 * the widget recompute its text. A bindTo call with the sale item starts observing; it returns
 * false, and stops any earlier observation, when a time is zero or the current time is outside
 * both phases. Once past both phases the widget calls its TimerExpiredListener, so the listener
 * should be set before binding.
 */
package com.valvavo.android.view.widget.render;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.model.ProductItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;

public class SaleTimerWidget extends LinearLayout implements Observer<Boolean> {

    private TextView timerView;
    private TextView startText;
    private ProductItem saleTimerItem;
    /**
     * ViewModelProviders returns one instance per owner and class, so every widget bound to the
     * same activity or fragment shares a single ticker.
     */
    SaleTimerWidget.TickViewModel tickViewModel;
    TimerExpiredListener timerExpiredListener;

    /**
     * The value itself is ignored; each delivery only triggers a text refresh, and LiveData also
     * delivers the current value once a started owner begins observing.
     */
    @Override
    public void onChanged(Boolean s) {
        updateTimerText();
    }

    /**
     * Observing with the activity as lifecycle owner pauses updates while it is not started and
     * drops the observer when it is destroyed.
     */
    public boolean bindToActivity(FragmentActivity activity,ProductItem saleTimerItem) {
        this.saleTimerItem = saleTimerItem;
        if (saleTimerItem != null && saleTimerItem.getActiveTime() != 0l && saleTimerItem.getStartTime() != 0l && saleTimerItem.getEndTime() != 0l &&
                (NavigationHelper.isWithinOffer(getContext(), saleTimerItem.getStartTime(), saleTimerItem.getActiveTime()) ||
                        NavigationHelper.isWithinOffer(getContext(), saleTimerItem.getActiveTime(), saleTimerItem.getEndTime()))) {
            tickViewModel = ViewModelProviders.of(activity).get(SaleTimerWidget.TickViewModel.class);
            tickViewModel.getTickState().observe(activity, this);
            return true;
        } else {
            if (tickViewModel != null && tickViewModel.getTickState() != null)
                tickViewModel.getTickState().removeObserver(this);
            return false;
        }
    }

    /**
     * Like bindToActivity, the failing branch removes an existing observer.
     */
    public boolean bindToFragment(Fragment fragment,ProductItem saleTimerItem) {
        this.saleTimerItem = saleTimerItem;
        if (saleTimerItem != null && saleTimerItem.getActiveTime() != 0l && saleTimerItem.getStartTime() != 0l && saleTimerItem.getEndTime() != 0l &&
                (NavigationHelper.isWithinOffer(getContext(), saleTimerItem.getStartTime(), saleTimerItem.getActiveTime()) ||
                        NavigationHelper.isWithinOffer(getContext(), saleTimerItem.getActiveTime(), saleTimerItem.getEndTime()))) {
            tickViewModel = ViewModelProviders.of(fragment).get(SaleTimerWidget.TickViewModel.class);
            tickViewModel.getTickState().observe(fragment, this);
            return true;
        } else {
            if (tickViewModel != null && tickViewModel.getTickState() != null)
                tickViewModel.getTickState().removeObserver(this);
            return false;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the ViewModel,
     * which is the thread calling bindTo. That thread must be the main thread, because
     * LiveData.setValue requires it.
     */
    public static class TickViewModel extends ViewModel {

        MutableLiveData<Boolean> tickState = new MutableLiveData<>();
        private Handler tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The first tick after a null value sets true; after that the value alternates
                // each second.
                if (msg.what == 1) {
                    if (tickState.getValue() == null) {
                        tickState.setValue(true);
                    } else {
                        tickState.setValue(!tickState.getValue());
                    }
                    // Rescheduling from inside the handler keeps a 1000 ms loop running until
                    // onCleared.
                    scheduleTick();
                }
            }
        };

        private void scheduleTick() {
            Message message = new Message();
            message.what = 1;
            if (null != tickHandler) {
                tickHandler.sendMessageDelayed(message, 1000);
            }
        }

        /**
         * Removing pending ticks and nulling the handler ends the loop, and the null check in
         * scheduleTick stops any further post.
         */
        @Override
        protected void onCleared() {
            super.onCleared();
            if (null != tickHandler) {
                tickHandler.removeMessages(1);
                tickHandler = null;
            }
        }

        /**
         * Starts at false and schedules the first tick, so ticking begins as soon as the owner
         * first creates the ViewModel.
         */
        public TickViewModel() {
            tickState.setValue(false);
            scheduleTick();
        }

        public LiveData<Boolean> getTickState() {
            return tickState;
        }

    }

    public SaleTimerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaleTimerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout directly, so rootView is this widget.
        View rootView = inflater.inflate(R.layout.sale_timer, this);

        timerView = (TextView) rootView.findViewById(R.id.timerView);
        startText = (TextView) rootView.findViewById(R.id.start_text);
        this.setBackgroundResource(R.color.white);

    }

    public interface TimerExpiredListener {
        void onTimerExpired();
    }

    public void setTimerExpiredListener(TimerExpiredListener timerExpiredListener) {
        this.timerExpiredListener = timerExpiredListener;
    }

    /**
     * Before the active time, the timer shows the time left until activeTime and the item's
     * pre-start text, or the RemoteConfig default when that is empty. During the active phase, it
     * counts down to endTime with the pre-end text. Both times are divided by 1000 before
     * getRemainingTime. Past both phases, the listener is notified and observation stops.
     */
    public void updateTimerText() {
        if (timerView != null && saleTimerItem != null) {
            if (saleTimerItem.getActiveTime() != 0l && saleTimerItem.getStartTime() != 0l && saleTimerItem.getEndTime() != 0l) {
                if (NavigationHelper.isWithinOffer(getContext(), saleTimerItem.getStartTime(), saleTimerItem.getActiveTime())) {
                    timerView.setText(AppHelper.formatDurationHms(NavigationHelper.getRemainingTime(getContext(), saleTimerItem.getActiveTime() / 1000)));
                    startText.setText(TextUtils.isEmpty(saleTimerItem.getPreStartText()) ? RemoteConfig.getInstance(getContext()).getSalePreStart() : saleTimerItem.getPreStartText());
                } else if (NavigationHelper.isWithinOffer(getContext(), saleTimerItem.getActiveTime(), saleTimerItem.getEndTime())) {
                    timerView.setText(AppHelper.formatDurationHms(NavigationHelper.getRemainingTime(getContext(), saleTimerItem.getEndTime() / 1000)));
                    startText.setText(TextUtils.isEmpty(saleTimerItem.getPreEndText()) ? RemoteConfig.getInstance(getContext()).getSalePreEnd() : saleTimerItem.getPreEndText());
                } else {
                    timerExpiredListener.onTimerExpired();
                    if (tickViewModel != null && tickViewModel.getTickState() != null)
                        tickViewModel.getTickState().removeObserver(this);
                }
            } else {
                // When a time is zero, the values are only logged; the text stays as it was and
                // observation continues.
                AnalyticsTracker.trackException("active time :" + saleTimerItem.getActiveTime() + " starttime :" + saleTimerItem.getStartTime() + " endtime :" + saleTimerItem.getEndTime(), new String[]{""});
            }
        } else {
            // A missing timer view or item is handled as an expired sale.
            timerExpiredListener.onTimerExpired();
            if (tickViewModel != null && tickViewModel.getTickState() != null)
                tickViewModel.getTickState().removeObserver(this);
        }
    }


    public ProductItem getSaleTimerItem() {
        return saleTimerItem;
    }

}
