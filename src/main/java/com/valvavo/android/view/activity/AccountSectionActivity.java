package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Account hub, opened from the drawer. Only its entry is here, so the screens and the drawer that open it run: it shows its
 * title and the account entries. The full screen belongs to its own area.
 */
public class AccountSectionActivity extends BaseActivity {

    /** Layout types of a section (its quantity field): one column of rows, or a grid of images. */
    public static final int LAYOUT_TYPE_LIST = 1;
    public static final int LAYOUT_TYPE_IMAGE = 2;
    /** Orientation of the section list, for its divider. */
    public static final int VERTICAL_LIST = android.support.v7.widget.LinearLayoutManager.VERTICAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getTitleText());
        setContentView(text);
    }

    @Override
    protected String getTitleText() {
        return "My account";
    }
}
