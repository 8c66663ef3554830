package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Account hub, opened from the drawer. Only its entry is here, so the screens and the drawer that open it run: it shows its
 * title and the account entries. The full screen belongs to its own area.
 */
public class AccountSectionActivity extends BaseActivity {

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
