/*
 * Shows a horizontal, cursor-backed list for a section, with a title, an action button and a drag
 * rule that keeps mostly horizontal swipes inside the widget. populateSection reads the item count
 * stored in AppPreferences under COUNT_ plus the section description. With no items the widget
 * collapses to zero height. Otherwise it picks the plain or card recycler view and attaches a new
 * GridCursorAdapter. The adapter's cursor is closed before each rebuild and when the view leaves
 * the window, and tapping the button sends a tracking event and opens the section's deep link.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.adapter.GridCursorAdapter;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

public class DbGridWidget extends LinearLayout implements View.OnClickListener, RenderWidget {

    /**
     * Whichever recycler view the last bind chose.
     */
    private RecyclerView recyclerView;
    private Product2 section;
    private CustomFontTextView button;

    /**
     * bindItem forwards to the empty onSectionChanged, while bindSection and bindWidget both run a
     * full populateSection.
     */
    @Override
    public void bindItem(Object bindeableItem) {
        onSectionChanged((Product2) bindeableItem);
    }

    @Override
    public void bindSection(Object bindeableItem) {
        Product2 section = (Product2) bindeableItem;
        refreshSection(section);
    }

    @Override
    public void bindWidget(Object bindeableItem) {
        populateSection((Product2) bindeableItem);
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoListener) {
        this.mynacoListener = mynacoListener;
    }

    public void onSectionChanged(Product2 section) {
    }

    private WeakReference<AnalyticsTracker> mynacoListener;

    /**
     * Start of the current gesture, reset on down and on every action other than move.
     */
    private float touchStartX, touchStartY;

    private GridCursorAdapter adapter;

    public DbGridWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = motionEvent.getX();
                touchStartY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move of 10 px across and 25 px down gives 27.47 >= 25, so the parent
                // is asked not to intercept. A move of 10 across and 30 down lets the parent take
                // the gesture.
                float deltaX = Math.abs(motionEvent.getX() - touchStartX);
                float deltaY = Math.abs(motionEvent.getY() - touchStartY);
                // mostly horizontal drags stay with this widget
                if ((deltaX * 2.7474f) >= deltaY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            // Up, cancel and other actions reset the start point and hand interception back to the
            // parent.
            default:
                touchStartX = motionEvent.getX();
                touchStartY = motionEvent.getY();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
        }
        // The widget never claims the gesture itself here; it only steers the parent.
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void populateSection(Product2 section) {
        this.section = section;
        LinearLayout.LayoutParams params;
        // Available sections use the plain recycler view. Other sections show the card and use its
        // recycler view, with margins applied to the card.
        if (section.isAvailable()) {
            findViewById(R.id.card_view).setVisibility(View.GONE);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        } else {
            findViewById(R.id.card_view).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler_view).setVisibility(View.GONE);
            recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
            params = (LinearLayout.LayoutParams) findViewById(R.id.card_view).getLayoutParams();
        }
        // A missing key counts as 0 items, which hides the widget below.
        int count = AppPreferences.getInstance(getContext()).getIntOrDefault("COUNT_" + section.getDescription(), 0);
        // The previous adapter's cursor is closed before any replacement, including when the
        // widget is about to be hidden.
        if (adapter != null) {
            adapter.closeCursor();
            adapter = null;
        }

        if (count > 0) {
            setVisibility(VISIBLE);
            this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        } else {
            // With no items the adapter is detached and the widget takes no space. The title,
            // button and margins are left as they were.
            recyclerView.setAdapter(null);
            setVisibility(GONE);
            this.getLayoutParams().height = 0;
            return;
        }

        if (!StringHelper.isBlank(section.getBrand())) {
            findViewById(R.id.render_section_title).setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title);
            title.setText(section.getBrand());
        } else
            findViewById(R.id.render_section_title).setVisibility(View.GONE);

        button = (CustomFontTextView) findViewById(R.id.button);
        button.setOnClickListener(this);

        // Without a price label the button keeps its existing text.
        if(!StringHelper.isBlank(section.getPriceLabel()))
        button.setText(section.getPriceLabel());

        params.gravity = Gravity.CENTER;

        setupLayoutManager(getContext(), recyclerView, section.getQuantity(), section.getPackSize());

        // Top margin in dp comes from deliveryDays and is applied only when there is no section
        // title. With a title, a nonzero top margin is reset to zero.
        int marginPx = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
        int left = 0;
        // Example: with a blank brand, marginPx 16 and params at (0, 0), needsTopMargin is true
        // and the margins become (0, 16, 0, 0). The next bind with the same values finds nothing
        // to change.
        if (needsTopMargin(section.getBrand(), marginPx, left, params, section.getQuantity())) {
            if (StringHelper.isBlank(section.getBrand()))
                params.setMargins(left, marginPx, left, 0);
            else
                params.setMargins(left, 0, left, 0);
        }
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new GridCursorAdapter(getContext(), section, count);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void refreshSection(Product2 section) {
        populateSection(section);
    }

    /**
     * Returns true when the current left or top margin differs from the target. The top target is
     * marginPx without a brand and 0 with one.
     */
    private boolean needsTopMargin(String brand, int marginPx, int left, LinearLayout.LayoutParams params, int quantity) {
        if (StringHelper.isBlank(brand)) {
            return left != params.leftMargin || marginPx != params.topMargin;
        } else {
            return left != params.leftMargin || params.topMargin != 0;
        }
    }

    private void setupLayoutManager(Context context, RecyclerView recyclerView, int quantity, int packSize) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The banner click event is sent before the deep link at the section description opens, and
     * the same event object goes along with that navigation. A fixed Home category is then logged.
     */
    @Override
    public void onClick(View v) {
        MynacoEvent trackingEvent = MynacoEventTracker
            .buildBannerClickEvent(mynacoListener, section.getDescription(), section.getMinQuantity(),
                section.getShareUrl(),
                section.getImageUrl(), 1, section.getUnit(), section.getQuantity(),
                section.getBrand(), section.getBarcode());
        MynacoEventTracker.sendEvent(trackingEvent,
            getContext());
        NavigationHelper.openDeepLinkWithEvent(getContext(), section.getDescription(),
            section.getUnit(), mynacoListener, trackingEvent);
        String labelName= "Home";
        com.valvavo.android.analytics.AnalyticsTracker.trackEvent(null, labelName, "Cart_Widget", "Widget_clicked", null);
    }

    /**
     * Closes the adapter's cursor when the view leaves the window; the adapter itself stays
     * attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null)
            adapter.closeCursor();
    }

    @Override
    public int convertDpToPx(float dp) {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }
}
