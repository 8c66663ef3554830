/*
 * A clickable frame showing the menu item's title, with a red badge hidden until showBadge; this
 * stub offers no progress display.
 */
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the RefreshActionItem library (not served): a menu action view that shows the
 * item's title and a count badge, and reports taps to its listener.
 */
public class RefreshActionItem extends FrameLayout implements View.OnClickListener {

    public interface RefreshActionListener {
        void onRefreshButtonClick(RefreshActionItem sender);
    }

    private final TextView label;
    private final TextView badge;
    private MenuItem menuItem;
    private RefreshActionListener listener;

    public RefreshActionItem(Context context) {
        this(context, null);
    }

    public RefreshActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        badge = new TextView(context);
        badge.setBackgroundColor(0xFFD32F2F);
        badge.setTextColor(0xFFFFFFFF);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(this);
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        setId(menuItem.getItemId());
        label.setText(menuItem.getTitle());
    }

    public void setRefreshActionListener(RefreshActionListener listener) {
        this.listener = listener;
    }

    public void showBadge(String text) {
        badge.setText(text);
        badge.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onRefreshButtonClick(this);
        }
    }
}
