/*
 * Shows one countdown tile for a catalog node whose extras hold startTime, activeTime and endTime
 * in seconds. bindItem picks which set of views to draw into and stores the node and its section;
 * renderItemView then starts a loop on a Handler in which each refresh message recomputes the
 * phase, redraws the countdown, label and image, and queues the next refresh 500 ms later while a
 * time window holds. Missing times or a moment outside both windows send the expiry message to the
 * listener instead. The phase kept in state decides what a click opens, and hiding the window
 * stops the refresh loop.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.RenderableWidget;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

public class TimerWidgetItem extends RenderWidgetItem implements RenderableWidget<CatalogNode> {

    private CatalogNode item;
    /**
     * Starts as INACTIVE, so a click before the first refresh is handled like the pre-start phase.
     */
    private TimerState state = TimerState.INACTIVE;
    private TextView timerView;
    private TextView startText;
    private ImageView thumbnailView;
    private OnTimerExpireListener timerExpireListener;
    private OnTimerWidgetClickListener clickListener;
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoEventListener2;
    private Product2 widgetData;
    private int packCount;

    /**
     * INACTIVE is the pre-start phase counting down to activeTime, ACTIVE counts down to endTime,
     * and INVALID covers missing times or a moment outside both windows; only the first two
     * navigate on click.
     */
    private enum TimerState {
        ACTIVE, INACTIVE, INVALID;
    }

    // what == 1 refreshes the countdown, what == 2 reports an expired or invalid timer
    private Handler timerHandler = new Handler() {
        // Created with the no-argument constructor, the handler runs on the looper of the thread
        // that builds this view. A refresh message reaches setupClickListener, which queues its
        // own follow-up, so one message keeps a tick chain alive until the phase ends or
        // removeMessages(1) runs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    setupClickListener();
                }
                break;
                case 2: {
                    // Without an expiry listener the message is dropped; with one, the listener
                    // receives the node last stored in item.
                    if (timerExpireListener != null) {
                        timerExpireListener.onTimerExpired(item);
                    }
                }
                break;
            }
        }
    };

    public TimerWidgetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerWidgetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Kept as given; the same reference goes to the event builder and to deep-link navigation on
     * click.
     */
    @Override
    public void setMynacoEventListener(WeakReference listener) {
        mynacoEventListener2 = listener;
    }

    public void setmTimerWidgetClicked(OnTimerWidgetClickListener mTimerWidgetClicked) {
        this.clickListener =  mTimerWidgetClicked;
    }

    public void setOnTimerExpireListener(OnTimerExpireListener timerExpireListener) {
        this.timerExpireListener = timerExpireListener;
    }

    @Override
    public void bindItem(final Product2 widgetData, final int count, final CatalogNode item) {

        // A null node leaves the previous binding in place. Out-of-stock nodes draw into the
        // card_view set, in-stock nodes into the normal_layout_item set with the _t ids, and the
        // three view fields are reassigned so later refreshes draw into the visible set.
        if (item == null) return;
        if (!item.isInStock()) {
            findViewById(R.id.normal_layout_item).setVisibility(View.GONE);
            findViewById(R.id.card_view).setVisibility(View.VISIBLE);
            timerView = (TextView) findViewById(R.id.timerView);
            startText = (TextView) findViewById(R.id.start_text);
            thumbnailView  = (ImageView) findViewById(R.id.thumbnail);
        } else {
            findViewById(R.id.card_view).setVisibility(View.GONE);
            findViewById(R.id.normal_layout_item).setVisibility(View.VISIBLE);
            timerView = (TextView) findViewById(R.id.timerView_t);
            startText = (TextView) findViewById(R.id.start_text_t);
            thumbnailView  = (ImageView) findViewById(R.id.thumbnail_t);
        }
        this.item = item;
        NavigationHelper.applyViewHeightSimple(getContext(), widgetData.getQuantity(), widgetData.getPrice(), widgetData
                .getReviewCount(), widgetData.getRating(), thumbnailView, widgetData.getPackSize(),item.getColor());
        // The section object gets this item's pack count, and packCount keeps the same value for
        // click events.
        this.widgetData = widgetData;
        this.widgetData.setPackCount(count);
        this.packCount = count;
    }

    @Override
    public void applyItemSpacing(int sectionType, int spacing, RecyclerView.Adapter holder, int position, View
            widgetView, int topSpacing, int bottomSpacing) {
        super.applyItemSpacing(sectionType, spacing, holder, position, widgetView, topSpacing, bottomSpacing);
    }

    @Override
    public void setmWidgetType(int mWidgetType) {
        super.setmWidgetType(mWidgetType);
    }

    private void setupClickListener() {
        // Refreshes do nothing until bindItem has chosen the views and a node is stored.
        if (timerView == null || item == null) return;
        // The three times are read again on every tick; a zero result for any of them is logged
        // with all three values, marks the item INVALID and sends the expiry message without
        // queuing another refresh.
        long activeTime = AppHelper.parseLongSafe(item.getExtra("activeTime"));
        long startTime = AppHelper.parseLongSafe(item.getExtra("startTime"));
        long endTime = AppHelper.parseLongSafe(item.getExtra("endTime"));

        if (activeTime == 0 || startTime == 0 || endTime == 0) {
            AnalyticsTracker.trackException("active time :"+activeTime+" starttime :"+startTime+" endtime :"+endTime, new String[]{""});
            state = TimerState.INVALID;
            Message msg2 = new Message();
            msg2.what = 2;
            timerHandler.sendMessage(msg2);
            return;
        }

        // times are in seconds, the checks expect milliseconds
        if (NavigationHelper.isWithinOffer(getContext(), startTime * 1000, activeTime * 1000)) {
            // In the startTime to activeTime window the tile is in its pre-start phase: the
            // countdown targets activeTime, the inactiveImageUrl image and "Starts in" are shown,
            // and the next refresh is queued after 500 ms.
            state = TimerState.INACTIVE;
            NavigationHelper.showCountdown(getContext(),
                    NavigationHelper.getRemainingTime(getContext(), activeTime), timerView);

            String url = (String) item.getExtraObject("inactiveImageUrl");
            loadImage(thumbnailView, url);
            startText.setText("Starts in");
            Message msg = new Message();
            msg.what = 1;
            timerHandler.sendMessageDelayed(msg, 500);
        } else if (NavigationHelper.isWithinOffer(getContext(), activeTime * 1000, endTime * 1000)) {
            // In the activeTime to endTime window the tile is live: the countdown targets endTime,
            // the node's own URL is the image, the label reads "Ends in", and another refresh
            // follows in 500 ms.
            state = TimerState.ACTIVE;
            String url = item.getUrl();
            NavigationHelper.showCountdown(getContext(),
                    NavigationHelper.getRemainingTime(getContext(), endTime), timerView);
            loadImage(thumbnailView, url);
            startText.setText("Ends in");
            Message msg = new Message();
            msg.what = 1;
            timerHandler.sendMessageDelayed(msg, 500);
        } else {
            // Outside both windows no refresh is queued, which ends the tick chain, and the expiry
            // listener is told at once.
            state = TimerState.INVALID;
            Message msg2 = new Message();
            msg2.what = 2;
            timerHandler.sendMessage(msg2);
        }
    }

    private void loadImage(ImageView thumbnailView, String url) {
        // The view's tag holds the URL last loaded into it, so the 500 ms refreshes skip reloading
        // the same image and only a phase change, e.g. from inactiveImageUrl to the node URL,
        // starts a new load. A blank URL keeps whatever image is already showing.
        String tag = (String) thumbnailView.getTag();
        if (StringHelper.isBlank(url) || url.equals(tag)) return;
        String imageString = NavigationHelper
                .resolveSource(url, thumbnailView, item.getColor(), getContext());
        ImageLoader2.load(ImageLoader2.requestManager(this), thumbnailView, imageString);
        thumbnailView.setTag(url);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible starts a tick at once; any other visibility clears every pending
        // refresh message so no countdown runs while hidden, while queued expiry messages stay.
        if (visibility == View.VISIBLE) {
            if (timerHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }
        } else {
            if (timerHandler != null) {
                timerHandler.removeMessages(1);
            }
        }
    }

    @Override
    public void refreshItemView(CatalogNode item) {
    }

    @Override
    public void renderItemView(CatalogNode item) {
        // Stores the node and refreshes right away, then also sends a refresh message through the
        // handler; each refresh that finds an open window queues its own follow-up.
        if (item == null) return;
        this.item = item;
        setupClickListener();
        Message msg = new Message();
        msg.what = 1;
        timerHandler.sendMessage(msg);
    }


    @Override
    public int getWidgetSpan(float orientation) {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onItemUpdated(CatalogNode item) {

    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    private void handleClick(View view){
        MynacoEvent event=null;
        // Before activation a click opens the node's inactiveUrl extra, while active it opens the
        // node's name as the link; both branches clear pending refreshes first. An INVALID item
        // navigates nowhere but still reaches the tracking below.
        if (state == TimerState.INACTIVE) {
            timerHandler.removeMessages(1);
            String url = (String) item.getExtraObject("inactiveUrl");
            // The click event is built only when section data was bound; otherwise navigation
            // receives a null event.
            if(widgetData!=null){
                event = MynacoEventTracker.buildBannerClickEvent(mynacoEventListener2, widgetData.getDescription(), widgetData.getMinQuantity(), widgetData.getShareUrl(), widgetData.getImageUrl(), packCount, url, widgetData.getQuantity(), widgetData.getBrand(), widgetData.getBarcode());
            }
            NavigationHelper.openDeepLinkWithEvent(getContext(), item.getDescription(), url, mynacoEventListener2, event);
        } else if (state == TimerState.ACTIVE) {
            timerHandler.removeMessages(1);
            if(widgetData!=null){
                event = MynacoEventTracker.buildBannerClickEvent(mynacoEventListener2, widgetData.getDescription(), widgetData.getMinQuantity(), widgetData.getShareUrl(), widgetData.getImageUrl(), packCount, item.getName(), widgetData.getQuantity(), widgetData.getBrand(), widgetData.getBarcode());
            }
            NavigationHelper.openDeepLinkWithEvent(getContext(), item.getDescription(), item.getName(), mynacoEventListener2, event);
        }
        if(clickListener!=null){
            // The promotion label is the rating score with "1" appended as text, so a score of 4
            // gives "41" and a missing rating gives "01"; a blank slug is sent as "NA". Tracking
            // and the listener call happen only when a click listener is set, and the listener
            // gets item.getName() in every phase.
            int label = item.getRating() == null ? 0 : item.getRating().score;
            String slug = (StringHelper.isBlank(item.getSlug())) ? "NA" : item.getSlug();

            EcommerceTracker.pushPromotionClick(item, Integer.toString(label) + "1", slug);

            clickListener.onTimerWidgetClicked(view, item.getName());
        }

    }

    /**
     * Receives the node whenever a refresh finds missing times or the time outside both windows.
     */
    public interface OnTimerExpireListener {
        void onTimerExpired(CatalogNode item);
    }

    /**
     * Called on each click, after promotion tracking, with the node's name passed as the deep-link
     * URL.
     */
    public interface OnTimerWidgetClickListener{
        void onTimerWidgetClicked(View view, String deeplinkUrl);
    }
}
