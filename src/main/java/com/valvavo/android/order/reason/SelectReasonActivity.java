/*
 * Shows the reason fragment under a toolbar whose title comes from the launching intent; the
 * fragment reads its item from the same intent and uses the title to tell exchange flows apart.
 */
package com.valvavo.android.order.reason;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseActivity;

public class SelectReasonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            String title = getIntent().getStringExtra("title");
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.cross_white);
        }
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            ReasonFragment fragment = new ReasonFragment();
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "selectReason").commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cross up button closes the screen without setting a result, so the caller gets no
        // OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
