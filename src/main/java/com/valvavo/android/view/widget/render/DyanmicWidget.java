/*
 * Shows a section's catalog nodes as a horizontally scrolling RecyclerView row, either plain or
 * inside a card, and only for a logged-in user. bindSection(Product2) does the whole setup on
 * every call, including a new layout manager and a new DynamicWidgetAdapter. Of the RenderWidget
 * entry points, only bindWidget reaches it. Touch interception steers the parent: drags within 70
 * degrees of horizontal stop the parent from intercepting, and steeper ones let it intercept.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.adapter.DynamicWidgetAdapter;

import java.lang.ref.WeakReference;

public class DyanmicWidget extends LinearLayout
    implements RenderWidget {

    /**
     * The row chosen by the last bind; null until a section with nodes is bound for a logged-in
     * user.
     */
    private RecyclerView recyclerView;
    /**
     * Start of the current gesture; set on ACTION_DOWN and reset on any action other than a move.
     */
    private float touchStartX, touchStartY;
    private WeakReference<AnalyticsTracker> mynacoEventListener;

    @Override
    public void setMynacoEventListener(WeakReference wre) {
        this.mynacoEventListener = wre;
    }

    public DyanmicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindSection(Product2 section) {
        // With no nodes or no logged-in user, the widget is hidden and its height is also set to
        // 0; the other branch restores WRAP_CONTENT when the widget is shown again.
        if (section.getCatalogNodes() == null || section.getCatalogNodes().size() == 0 || !
            AppHelper.isLoggedIn(getContext())) {
            setVisibility(GONE);
            this.getLayoutParams().height = 0;
        } else {
            this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setVisibility(VISIBLE);
            if (!StringHelper.isBlank(section.getBrand())) {
                findViewById(R.id.render_section_title).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.render_section_title).findViewById(R.id
                    .section_title)).setText(section.getBrand());
            } else {
                findViewById(R.id.render_section_title).setVisibility(GONE);
            }
            // Plain rows adjust the RecyclerView's own params and carded rows adjust the card's
            // params; both get centred, and the cast needs a LinearLayout parent.
            LayoutParams params;
            if (section.isAvailable()) {
                findViewById(R.id.card_view).setVisibility(GONE);
                recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                params = (LayoutParams) recyclerView.getLayoutParams();
            } else {
                findViewById(R.id.card_view).setVisibility(VISIBLE);
                findViewById(R.id.recycler_view).setVisibility(GONE);
                recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
                params = (LayoutParams) findViewById(R.id.card_view).getLayoutParams();
            }
            params.gravity = Gravity.CENTER;
            // Vertical scrolling is switched off, so the row only scrolls sideways.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(mLayoutManager);
            // Without a brand, a section whose params already hold left 0 and this top margin is
            // left alone; otherwise the params become (0, topMargin, 0, 0).
            int topMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
            // With a brand title present, the check fires on a nonzero top margin, and the margin
            // is then reset to zero.
            if (needsMarginUpdate(section.getBrand(), topMargin, 0, params, section.getQuantity())) {
                if (StringHelper.isBlank(section.getBrand())) {
                    params.setMargins(0, topMargin, 0, 0);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
            }

            // A new adapter on every bind, so the row always shows the section passed in now.
            DynamicWidgetAdapter adapter = new DynamicWidgetAdapter(getContext(), section);
            recyclerView.setAdapter(adapter);
            // With nested scrolling off, the row does not pass its scroll to a nested-scrolling
            // parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Compares only left and top. leftMargin is passed as 0, so any existing left margin triggers
     * a reset; the target top is 0 when a brand is set and topMargin otherwise.
     */
    private boolean needsMarginUpdate(String brand, int topMargin, int leftMargin, LayoutParams
        params, int qty) {
        if (!StringHelper.isBlank(brand)) {
            return leftMargin != params.leftMargin || params.topMargin != 0;
        }
        return leftMargin != params.leftMargin || topMargin != params.topMargin;
    }

    @Override
    public int convertDpToPx(float widthInDp) {
        return 0;
    }

    public void onSectionChanged(Product2 section) {}

    public void onSectionRefreshed(Product2 product){}

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bindItem(Object product) {
        // bindItem and bindSection(Object) land in empty methods; only bindWidget does any
        // binding.
        onSectionRefreshed((Product2) product);
    }

    @Override
    public void bindSection(Object product) {
        onSectionChanged((Product2) product);
    }

    @Override
    public void bindWidget(Object product) {
        bindSection((Product2) product);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction keeps the pointer index bits, so secondary pointer down and up events fall
        // through to default.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                float deltaX = Math.abs(currentX - touchStartX) * 2.7474f;
                //Tangent of 70 degrees is ~2.75
                float deltaY = Math.abs(currentY - touchStartY);
                //touch was in left/right direction, trying move
                if (deltaX >= deltaY) {
                    // Horizontal travel is weighted by 2.7474, so a drag within 70 degrees of
                    // horizontal blocks the parent. For example, dx 10 and dy 25 give 27.5 >= 25,
                    // so the parent is blocked, while dy 30 lets the parent intercept.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                // Up, cancel and any other action reset the start point and release the parent.
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
        }
        // This view's own interception stays the LinearLayout default; only the parent is steered
        // here.
        return super.onInterceptTouchEvent(ev);
    }
}
