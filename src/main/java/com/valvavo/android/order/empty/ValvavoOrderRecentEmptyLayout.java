/*
 * Empty recent-orders screen that uses the subtitle layout type, so the TabLayout is hidden, and
 * shows a start-shopping center button that opens the home screen. Each refresh registers that
 * action again before the base bindContent runs.
 */
package com.valvavo.android.order.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.util.NavigationHelper;

public class ValvavoOrderRecentEmptyLayout extends BaseEmptyLayout {

    public ValvavoOrderRecentEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValvavoOrderRecentEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Triggers a second refresh, and this one hides the TabLayout.
        setmLayoutType(LayoutType.TYPE_SUBTITLE);
    }

    @Override protected void refresh() {
        setCenterAction(R.string.start_shopping, new OnActionClickListener() {
            @Override public void onAction(View view) {
                NavigationHelper.openHome(getContext());
            }
        });
        super.refresh();
    }
}
