/*
 * Tool tip for the catalog screen. It inflates the tip layout and lets both the cross image and
 * the layout around it close the tip through the back action. It puts an optional header from the
 * launching intent into the header text. Valvavo.isLargeScreen then picks which group of hints
 * stays visible. Four favourite-shop and filter hints are hidden on every screen size.
 */
package com.valvavo.android.view.activity.tooltip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;

public class CatalogToolTipActivity extends BaseActivity {
    private ImageView crossImage;
    private int state = 0;
    /**
     * Header taken from the "header" extra of the launching intent; it stays null when the intent
     * has no extras.
     */
    private String header;

    /**
     * Shows the catalog tool tip layout, with an optional header from the intent, and hides the options that do not
     * apply to the current screen size.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_tool_tip);

        crossImage = (ImageView) findViewById(R.id.img_cross);
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The wrapping layout gets the same back action as the cross image, so a tap anywhere in
        // that area closes the tip.
        findViewById(R.id.linear_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                header = getIntent().getStringExtra("header");
                // A blank or missing header leaves the layout's own header text in place.
                if (!StringHelper.isBlank(header)) {
                    CustomFontTextView headerText = (CustomFontTextView) findViewById(R.id.text_tool_header);
                    headerText.setText(header);
                }
            }
        }
        // If tablet then grid switch option is hidden.
        if (Valvavo.isLargeScreen) {
            findViewById(R.id.text_tool_see).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_tool_bigger).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_tool_images).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_tool_bigger).setVisibility(View.INVISIBLE);
            findViewById(R.id.linear_view_switcher).setVisibility(View.INVISIBLE);

        } else {
            // On smaller screens the header text is hidden as well, so the header set from the
            // intent above shows only on large screens.
            findViewById(R.id.text_tool_find).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_tool_specific).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_tool_categories).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_header_down).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_tool_header).setVisibility(View.INVISIBLE);

        }
        // These hints are hidden after the size-based branch, whatever its result.
        findViewById(R.id.linear_fav_switcher).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_tool_apply_filters).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_tool_fav_shops).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_tool_save_favshop).setVisibility(View.INVISIBLE);
    }
}
