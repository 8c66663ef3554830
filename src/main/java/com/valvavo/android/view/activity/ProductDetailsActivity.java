package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Product detail screen, opened with the product's sku or style under "url". Only its entry is here, so the screens and the drawer that open it run: it shows its
 * title and the product it was opened for. The full screen belongs to its own area.
 */
public class ProductDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getTitleText() + "\n" + getIntent().getStringExtra("url"));
        setContentView(text);
    }

    @Override
    protected String getTitleText() {
        return "Product";
    }
}
