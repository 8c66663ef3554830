/*
 * Home page tool tip screen. It inflates its layout, sets up the bottom tab bar and the toolbar,
 * then finds the two close views and registers the activity as their click listener. A click on
 * either view closes the tip through the back action. The options menu is rebuilt from a tool tip
 * menu chosen by AppHelper.isJuiceEnabled.
 */
package com.valvavo.android.view.activity.tooltip;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.activity.BaseActivity;

public class HomePageToolTipActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout bottomBar;
    private ImageView crossButton;
    private LinearLayout crossLayout;
    private int state = 0;

    /**
     * Shows the home page tool tip layout with its bottom bar and binds the close buttons.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_tool_tip);
        this.bottomBar = (LinearLayout) findViewById(R.id.render_bottombar);
        NavigationHelper.setupBottomTab(this, bottomBar, 1, true, null);
        initToolbar();
        // onDone must run before bindListeners, because bindListeners sets listeners on the views
        // that onDone finds; if the order were reversed, crossButton would still be null.
        onDone();
        bindListeners();
    }

    /**
     * Finds the close button views.
     */
    private void onDone() {
        crossButton = (ImageView) findViewById(R.id.img_cross);
        crossLayout = (LinearLayout) findViewById(R.id.linear_cross);

    }

    /**
     * Binding Listener to the ToolTip
     */
    private void bindListeners() {
        crossButton.setOnClickListener(this);
        crossLayout.setOnClickListener(this);
    }

    /***
     * Inflates the tool tip menu matching the juice setting.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that only the chosen tool tip menu is shown, with no items
        // left from an earlier inflation.
        menu.clear();
        if (AppHelper.isJuiceEnabled(this)) {
            getMenuInflater().inflate(R.menu.menu_with_search_tool_tip, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_home_tool_tip_without_juice, menu);
        }
        // The inflated menu is kept in BaseActivity's menu field for later use by the base class.
        super.menu = menu;
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close views fall through to the same case, so each one triggers the back
            // action.
            case R.id.img_cross:
            case R.id.linear_cross: {
                onBackPressed();
            }
            break;
        }
    }
}
