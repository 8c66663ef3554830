/*
 * Shows a product's size chart as an optional image plus a table with one radio button per size
 * row, and hands the chosen size back to the calling screen. onCreate reads the intent extras and
 * cell dimensions. onRequestResult then either renders a chart that already has content through
 * onRestoreReady, or requests it with request id 95, which onBlock matches before rendering.
 * onRestoreReady sets up the cm/inch switch and calls bindSizeChart, which builds a header row and
 * one row per variant through createSizeRow; taps on radio buttons or rows go through
 * highlightSelectedRow. Outside size selector mode a choice ends the activity at once; in that
 * mode an add-to-cart bar appears, and onClick returns the size with its style id.
 * findMatchingSize writes the shared field sizeLabel, and callers read it right after a true
 * result.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.details.ItemDetail;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Tags;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * SizingHelpActivity for displaying the activity_size_chart_layout with table contains information regarding size.
 *
 */
public class SizingHelpActivity extends BaseActivity implements View.OnClickListener, PendingCallback.ResultListener {

    /**
     * Toolbar title from the intent; it is applied only when not blank.
     */
    private String actionBarTitle;

    /**
     * Options for the product; each carries a label, a quantity, a description used as the sku,
     * and a code used as the style id.
     */
    private ArrayList<Option> sampleInstances;

    /**
     * Scratch value written only by findMatchingSize: the description of the option it last
     * matched. It is stale after a call that returned false.
     */
    private String sizeLabel;

    /**
     * Product sku; it is appended to the size chart request url and sent with analytics events.
     */
    private String sku;

    /**
     * Cell sizes in pixels, converted from dp in onCreate: 73dp wide and 50dp high for data cells,
     * 84dp for header cells, and 30 by 51dp for radio buttons.
     */
    private int cellWidth;

    private int radioWidth;

    private int cellHeight;

    private int headerCellHeight;

    private int radioHeight;

    /**
     * Number of value cells per data row: the larger of the header entry count and the longest
     * variant tag list, minus one when the chart is not returnable. bindSizeChart recomputes it on
     * each rebuild.
     */
    private int columnCount;

    /**
     * Padding, margin, text size and line spacing in pixels, read from dimension resources in
     * onDone.
     */
    private int smallPadding;

    private int largePadding;

    private int splitterMargin;

    private int textSize;

    private int lineSpacing;

    /**
     * Sku of the chosen size, taken from the checked radio button's tag and returned as
     * "selected_size"; it stays null until a size is chosen or preselected.
     */
    private String selectedSize = null;

    /**
     * Code of the option whose description equals selectedSize; it is returned as
     * "selected_style_id" from the cart bar.
     */
    private String selectedStyleId = null;

    /**
     * Bottom padding given to the scroll view once a size is chosen in selector mode, so that the
     * add-to-cart bar does not cover the last rows.
     */
    private int buyButtonHeight;

    private ScrollView contentScrollView;

    private RadioButton selectedRadioButton;

    /**
     * Radio column beside the table; each button's id is its variant index, so the checked id can
     * be used as a row index.
     */
    private RadioGroup sizeRadioGroup;

    private CatalogProduct catalogInstance;

    /**
     * When true, picking a size shows the add-to-cart bar instead of finishing at once with the
     * result.
     */
    private boolean isSizeSelector;

    /**
     * Sku to preselect when rows are built; on a fresh start it comes from the intent, and after
     * recreation from the saved selection.
     */
    private String addToCartSku;

    /**
     * Sku already in the bag; selecting the same sku turns the cart button into a go-to-bag
     * button.
     */
    private String previousSkuAdded;

    private boolean goToCart;

    /**
     * Unit for numeric cells and header suffixes: inches when true, cm when false. It is persisted
     * under "size_in_inches".
     */
    private boolean useInches = false;

    private LinearLayout addToCartLayout;

    /**
     * Chart data: header entries, variant rows, an image url in title or subtitle, and flags that
     * choose layout and unit conversion.
     */
    private ItemDetail sizeChart;

    private ImageView sizeChartImage;

    /**
     * Variant index of the last radio button checked through the group listener; -1 means none. It
     * lets a rebuild after a unit toggle highlight the same row again.
     */
    private int selectedIndex = -1;


    /**
     * Reads every input before the views are built. The pixel sizes and dimensions must be set
     * here, because createSizeRow uses them on each rebuild.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_chart_layout);
        sizeChart = getIntent().getParcelableExtra("size_chart_instance");
        sku = getIntent().getStringExtra("short_list_item_sku");
        isSizeSelector = getIntent().getBooleanExtra("is_size_selector", false);
        // The intent's preselected sku is read only on a fresh start; after recreation
        // restoreViewStates supplies it from the saved selection.
        if (savedInstanceState == null && getIntent().hasExtra("add_to_cart_sku")) {
            addToCartSku = getIntent().getStringExtra("add_to_cart_sku");
        }
        if (getIntent().hasExtra("previous_sku_added")) {
            previousSkuAdded = getIntent().getStringExtra("previous_sku_added");
        }
        if (getIntent().hasExtra("is_go_to_cart")) {
            goToCart = getIntent().getBooleanExtra("is_go_to_cart", false);
        }
        if (getIntent().hasExtra("catalog_instance")) {
            catalogInstance = getIntent().getParcelableExtra("catalog_instance");
        }
        // Initial unit preference; onRestoreReady reads it again with a default that depends on
        // the chart.
        useInches = AppPreferences.getInstance(this).getBooleanOrDefault("size_in_inches", false);
        sampleInstances = getIntent().getParcelableArrayListExtra("sample_instance");
        actionBarTitle = getIntent().getStringExtra("action_bar_header_value1");
        applyStatusBarColor(R.color.status_bar_color_dark_15181);
        // dpToPx scales by screen density, so on a 2x screen 73dp gives about 146 pixels.
        cellWidth = AppHelper.dpToPx(this, 73);
        radioWidth = AppHelper.dpToPx(this, 30);
        cellHeight = AppHelper.dpToPx(this, 50);
        headerCellHeight = AppHelper.dpToPx(this, 84);
        radioHeight = AppHelper.dpToPx(this, 51);
        // onDone must run before any rows are created, since createSizeRow reads the paddings,
        // margins and text size it sets.
        onDone();
        setupToolbar();
    }

    /**
     * setup toolbar.
     */
    @Override protected void setupToolbar() {
        // From API 21 on, the separate shadow view below the toolbar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.shadow).setVisibility(View.GONE);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!StringHelper.isBlank(actionBarTitle)) {
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText(actionBarTitle);
        }
        setSupportActionBar(toolbar);
        // The up button shows a cross icon, and onOptionsItemSelected treats it as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cross_white);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // android.R.id.home is the toolbar's up/cross button; it closes the screen the same way as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the dimensions used to lay out the size table.
     */
    private void onDone() {
        // getDimension returns pixels as a float; the int cast truncates, so 12.75px becomes 12.
        smallPadding = (int) getResources().getDimension(R.dimen.card_margin_8);
        largePadding = (int) getResources().getDimension(R.dimen.card_margin_12);
        splitterMargin = (int) getResources().getDimension(R.dimen.splitter_height);
        // setting the buyButtonHeight
        buyButtonHeight = (int) getResources().getDimension(R.dimen.Size_chart_buy_btn_height);
        textSize = (int) getResources().getDimension(R.dimen.text_size_13);
        lineSpacing = (int) getResources().getDimension(R.dimen.card_margin_4);
    }

    /**
     * When the chart already has content, from the intent or restored state, it is drawn with no
     * network call. Otherwise it is fetched from the size chart endpoint with the sku appended,
     * and the response comes back to onBlock tagged with request id 95.
     */
    @Override
    protected void onRequestResult(final int reqType, final Object payLoad) {

        super.onRequestResult(reqType, payLoad);
        setInterstitialVisible((View) null, true);
        if (canRestoreViews()) {
            onRestoreReady();
        } else {
            String url = ApiEndpoint.getSizeChart.getApiUrl(this) + sku;
            CacheRouter.getInstance().fetchSizeChart(this, url, getActivityKey()).setListener(this).setRequestId(95).execute();
        }
    }

    @Override
    protected boolean canRestoreViews() {
        // A chart counts as usable when it has an image url in title or subtitle, or at least one
        // variant row. A parceled chart with none of these is fetched again.
        return sizeChart != null && (!StringHelper.isBlank(sizeChart.getTitle()) || !StringHelper.isBlank(sizeChart.getSubtitle())
                || sizeChart.getVariants().size() > 0);
    }

    @Override
    protected void saveViewStates(final Bundle state) {
        state.putParcelable("size_chart_instance", sizeChart);
        // The current selection is saved under the key that restoreViewStates reads back into
        // addToCartSku, so it is preselected again after recreation.
        state.putString("sku_added_cart", selectedSize);
        super.saveViewStates(state);
    }

    @Override
    protected void restoreViewStates(final Bundle state) {
        super.restoreViewStates(state);
        // Reads back the keys written by saveViewStates; if no size had been chosen, addToCartSku
        // becomes null and nothing is preselected.
        addToCartSku = state.getString("sku_added_cart");
        sizeChart = state.getParcelable("size_chart_instance");
    }

    @Override
    protected void onRestoreReady() {
        setContentVisible(null, true);

        // The unit switch is shown only when the chart sets one of the two flags that formatSize
        // uses to decide on a cm/inch conversion.
        LinearLayout ll_switch = (LinearLayout) findViewById(R.id.ll_sizeSwitch);
        if (sizeChart != null && (sizeChart.isWishlisted() || sizeChart.isSelected())) {
            ll_switch.setVisibility(View.VISIBLE);
        } else {
            ll_switch.setVisibility(View.GONE);
        }
        // The unit toggle starts from the stored choice, or else from the unit the chart data is given in
        if (sizeChart.isWishlisted()) {
            useInches = AppPreferences.getInstance(this).getBooleanOrDefault("size_in_inches", true);
        } else {
            useInches = AppPreferences.getInstance(this).getBooleanOrDefault("size_in_inches", false);
        }
        Switch sw = (Switch) findViewById(R.id.swtc_sizeType);
        final TextView leftLabel = (TextView) findViewById(R.id.tv_left);
        final TextView rightLabel = (TextView) findViewById(R.id.tv_right);
        // The orange label marks the active unit: the left label for cm, the right label for
        // inches.
        if (useInches) {
            sw.setChecked(true);
            leftLabel.setTextColor(getResources().getColor(R.color.txt_color_333333));
            rightLabel.setTextColor(getResources().getColor(R.color.txt_color_orange));
        } else {
            sw.setChecked(false);
            leftLabel.setTextColor(getResources().getColor(R.color.txt_color_orange));
            rightLabel.setTextColor(getResources().getColor(R.color.txt_color_333333));
        }
        // Toggling stores the new unit and rebuilds the whole table, so that header suffixes and
        // converted values change together; selectedIndex carries the highlight over.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                useInches = isChecked;
                AppPreferences.getInstance(SizingHelpActivity.this).setBoolean("size_in_inches", useInches);
                if (useInches) {
                    leftLabel.setTextColor(getResources().getColor(R.color.txt_color_333333));
                    rightLabel.setTextColor(getResources().getColor(R.color.txt_color_orange));
                } else {
                    leftLabel.setTextColor(getResources().getColor(R.color.txt_color_orange));
                    rightLabel.setTextColor(getResources().getColor(R.color.txt_color_333333));
                }
                if (sizeChart != null) {
                    bindSizeChart(sizeChart);
                }
            }
        });

        // First build of the table for this chart.
        bindSizeChart(sizeChart);

    }

    @Override
    public void onBlock(final ResponseHolder rh) {
        super.onBlock(rh);
        findViewById(R.id.interestial_view).setVisibility(View.GONE);
        // Status 6 is handled as success, and page index 95 matches the request id set in
        // onRequestResult, so only the size chart response is rendered.
        if (rh.getStatusCode() == 6) {
            if (rh.getPageIndex() == 95) {
                sizeChart = (ItemDetail) rh.getRawData();
                if (sizeChart != null) {
                    onRestoreReady();
                }
            }
        } else {
            String error = null;
            // Warnings are joined with no separator, so ["Sold out.", "Retry."] gives "Sold
            // out.Retry."; with no warnings the error passed on is null.
            if (rh.getWarnings() != null && rh.getWarnings().size() > 0) {
                for (int i = 0; i < rh.getWarnings().size(); i++) {
                    if (error == null) {
                        error = (String) rh.getWarnings().get(i);
                    } else {
                        error += (String) rh.getWarnings().get(i);
                    }
                }
            }
            showErrorAndDismiss(error);
        }
    }

    /**
     * Builds or rebuilds the image and the table for a chart. It runs again on each unit toggle,
     * so it first clears the previous rows and radio buttons.
     */
    private void bindSizeChart(final ItemDetail sizeChart) {
        sizeChartImage = (ImageView) findViewById(R.id.sizeChartImgs);
        if (sizeChart != null) {

            // Example: 3 header entries and variant tag lists of 3 and 4 give columnCount 4; if
            // the chart is not returnable it drops to 3.
            columnCount = sizeChart.getSizes().size();

            for (int i = 0; i < sizeChart.getVariants().size(); i++) {
                if (((Tags) sizeChart.getVariants().get(i)).getTags().size() > columnCount) {
                    columnCount = ((Tags) sizeChart.getVariants().get(i)).getTags().size();
                }

            }
            if (!sizeChart.isReturnable()) {
                columnCount--;
            }
            // The title is loaded as the image url unchanged. A subtitle url first has its last
            // path segment percent-encoded. The view's tag keeps the raw url.
            if (!StringHelper.isBlank(sizeChart.getTitle())) {
                sizeChartImage.setTag(sizeChart.getTitle());
                loadSizeChartImage(sizeChart.getTitle());
            } else if (!StringHelper.isBlank(sizeChart.getSubtitle())) {
                sizeChartImage.setTag(sizeChart.getSubtitle());
                loadSizeChartImage(encodeImageUrl(sizeChart.getSubtitle()));
            }
            TableLayout sizeTableLayout;

            // A chart given by subtitle shows only its image; the table, radio buttons and cart
            // listeners are set up only when the subtitle is blank.
            if (StringHelper.isBlank(sizeChart.getSubtitle())) {
                sizeRadioGroup = (RadioGroup) findViewById(R.id.radio_button);
                addToCartLayout = (LinearLayout) findViewById(R.id.btn_add_to_cart);
                // For scrolling content when buy button is displayed
                contentScrollView = (ScrollView) findViewById(R.id.content_root_view);

                // Most columns that still fit without horizontal scrolling
                int barSize = 4;
                if (!FeatureFlags.isEnabled()) {
                    barSize = 3;
                }

                // Example: with the feature flag off, a phone allows 3 columns. A chart with 3
                // columns uses the fixed table with stretched columns and hides the horizontal
                // scroll view; one with 4 uses the table inside that scroll view.
                if (columnCount <= (Valvavo.isLargeScreen ? 6 : barSize)) {

                    findViewById(R.id.sizechart_scrollview).setVisibility(View.GONE);
                    sizeTableLayout = (TableLayout) findViewById(R.id.sizeTableLayout2);
                    sizeTableLayout.setVisibility(View.VISIBLE);

                    if (columnCount > 0) {
                        sizeTableLayout.setStretchAllColumns(true);
                    } else {
                        sizeTableLayout.setStretchAllColumns(false);
                    }
                } else {
                    sizeTableLayout = (TableLayout) findViewById(R.id.sizeTableLayouts);
                }
                // Without clearing, each unit toggle would append a second set of rows and radio
                // buttons.
                if (sizeTableLayout.getChildCount() > 0) {
                    sizeTableLayout.removeAllViews();
                }
                if (sizeRadioGroup != null && sizeRadioGroup.getChildCount() > 0) {
                    sizeRadioGroup.removeAllViews();
                }
                // The first child is always a header slot. When the chart is not available, it is
                // an empty row, so variant rows stay at child index j+1, as highlightSelectedRow
                // expects.
                if (sizeChart.isAvailable()) {
                    if (sizeChart.isReturnable()) {
                        sizeTableLayout.addView(
                            createSizeRow(null, sizeChart.getSizes(), true, true, -1, sizeChart, sizeTableLayout));
                    } else {
                        sizeTableLayout
                            .addView(createSizeRow(null, sizeChart.getSizes(), true, false, -1, sizeChart, sizeTableLayout));
                    }
                } else {
                    sizeTableLayout
                        .addView(createSizeRow(null, sizeChart.getSizes(), false, false, -1, sizeChart, sizeTableLayout));
                }
                // Each variant index becomes both its radio button id and its row id. A returnable
                // chart adds a name cell in front of each row.
                for (int i = 0; i < sizeChart.getVariants().size(); i++) {
                    if (sizeChart.isReturnable()) {
                        sizeTableLayout.addView(
                            createSizeRow((Tags) sizeChart.getVariants().get(i), null, false, true, i, sizeChart, sizeTableLayout));
                    } else {
                        sizeTableLayout.addView(
                            createSizeRow((Tags) sizeChart.getVariants().get(i), null, false, false, i, sizeChart, sizeTableLayout));
                    }
                }
                // Restores the yellow highlight after a rebuild, if the saved index still points
                // at a variant. Only the first header count minus one cells of the row are
                // colored.
                if (selectedIndex >= 0 && selectedIndex < sizeChart.getVariants().size()) {
                    highlightSelectedRow(sizeChart, sizeChart.getVariants().size(), sizeChart.getSizes().size() - 1, selectedIndex,
                        sizeTableLayout);
                }
                final TableLayout tableLayout = sizeTableLayout;
                // The checked id is the variant index, because createSizeRow uses the position as
                // the radio button id.
                sizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                        int buttonId;
                        buttonId = group.getCheckedRadioButtonId();
                        selectedRadioButton = (RadioButton) findViewById(buttonId);
                        if (selectedRadioButton == null) {
                            return;
                        }
                        selectedSize = (String) selectedRadioButton.getTag();
                        if (sampleInstances != null && sampleInstances.size() > 0) {
                            // The style id is taken from the option whose sku matches the chosen size.
                            selectedStyleId = findStyleId(selectedSize);
                        }
                        // Stored so that a later rebuild, for example after a unit toggle,
                        // highlights the same row again.
                        selectedIndex = checkedId;
                        highlightSelectedRow(sizeChart, sizeChart.getVariants().size(), sizeChart.getSizes().size() - 1, checkedId,
                            tableLayout);

                        // In plain chart mode, the choice is returned at once with the options and
                        // catalog item, and the screen closes. In selector mode, the screen stays
                        // open with the cart bar shown and room left for it at the bottom.
                        if (!isSizeSelector) {
                            Intent intent = new Intent();
                            intent.putExtra("selected_size", selectedSize);
                            intent.putExtra("sample_instance", sampleInstances);
                            intent.putExtra("catalog_instance", catalogInstance);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AnalyticsEvents.sendEvent("product_detail", "size_chart|size selected", sku);
                            AnalyticsTracker.trackEvent(null, "PDV", "Select Size", selectedSize, null);
                            contentScrollView.setPadding(0, 0, 0, buyButtonHeight);
                            checkLoginForCart();
                        }
                    }
                });
                // Every part of the cart bar goes to onClick, which returns the selection.
                addToCartLayout.setOnClickListener(this);
                findViewById(R.id.image_cart).setOnClickListener(this);
                findViewById(R.id.text_cart).setOnClickListener(this);
                findViewById(R.id.image_go_to_bag).setOnClickListener(this);
            }
        } else {
            // With no chart data, only a toast is shown and the table stays empty.
            AppHelper.showToast(this, getString(R.string.size_info_unavailable));
        }
    }

    /**
     * Switches the cart bar to its go-to-bag form. onClick later reads the button text to decide
     * which result to send.
     */
    private void showGoToBagButton() {
        LinearLayout addToCartLayout = (LinearLayout) findViewById(R.id.btn_add_to_cart);
        if (addToCartLayout != null) {
            CustomFontButton button = (CustomFontButton) findViewById(R.id.text_cart);
            button.setText(getString(R.string.go_to_bag));
            addToCartLayout.invalidate();
            findViewById(R.id.image_go_to_bag).setVisibility(View.VISIBLE);
            findViewById(R.id.image_cart).setVisibility(View.GONE);
        }
    }

    /**
     * Highlights variant row i and resets the other selectable rows to white. count is the number
     * of variant rows, and highlightCount is how many leading cells of a row get colored.
     */
    private void highlightSelectedRow(final ItemDetail size, final int count, final int highlightCount, final int i,
        final TableLayout sizeTableLayout) {
        for (int j = 0; j < count; j++) {
            // Child 0 of the table is the header slot, so variant j is at child j+1.
            final TableRow row = (TableRow) sizeTableLayout.getChildAt(j + 1);
            // For the chosen row, the sku, style id and cart button label are derived again from
            // its radio button, so both radio taps and row taps end in the same state.
            if (j == i) {
                selectedRadioButton = (RadioButton) findViewById(i);
                selectedSize = (String) selectedRadioButton.getTag();
                if (sampleInstances != null && sampleInstances.size() > 0) {
                    selectedStyleId = findStyleId(selectedSize);
                }
                //if predefined size is same as new selected size, show go to bag
                if (isSameSize(selectedSize, previousSkuAdded)) {
                    showGoToBagButton();
                } else {
                    LinearLayout addToCartLayout = (LinearLayout) findViewById(R.id.btn_add_to_cart);
                    if (addToCartLayout != null) {
                        CustomFontButton button = (CustomFontButton) findViewById(R.id.text_cart);
                        button.setText(getString(R.string.add_to_cart));
                        addToCartLayout.invalidate();
                        findViewById(R.id.image_go_to_bag).setVisibility(View.GONE);
                        findViewById(R.id.image_cart).setVisibility(View.VISIBLE);
                    }
                }
                // Checking the button here keeps the radio column in step when the row itself was
                // tapped.
                selectedRadioButton.setChecked(true);
                setRowBackground(highlightCount, getResources().getColor(R.color.text_color_fff0bd), row);
                row.setBackgroundColor(getResources().getColor(R.color.text_color_fff0bd));
            } else {
                // Only rows whose first tag matches an option in stock are reset to white; greyed,
                // struck-through rows keep their look. This check also rewrites sizeLabel.
                if (size.getVariants() != null && size.getVariants().get(j) != null
                    && ((Tags) size.getVariants().get(j)).getTags() != null
                    && ((Tags) size.getVariants().get(j)).getTags().size() > 0
                    && !((Tags) size.getVariants().get(j)).getTags().get(0).isEmpty()
                    && findMatchingSize(((Tags) size.getVariants().get(j)).getTags().get(0), sampleInstances)) {
                    setRowBackground(highlightCount, Color.WHITE, row);
                    row.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Maps an sku to the code of the first option whose description equals it; null when nothing
     * matches or either input is missing.
     */
    private String findStyleId(final String skuLabel) {
        if (sampleInstances != null && skuLabel != null) {
            for (Option option : sampleInstances) {
                if (skuLabel.equals(option.getDescription())) {
                    return option.getCode();
                }
            }
        }
        return null;
    }

    /**
     * Colors only the first highlightCount cells; the rest of the row takes the row background set
     * by the caller.
     */
    private void setRowBackground(final int highlightCount, final int color, final TableRow row) {
        for (int k = 0; k < highlightCount; k++) {
            TextView textView = (TextView) row.getChildAt(k);
            textView.setBackgroundColor(color);
        }
    }

    /**
     * @param url image url
     * @return modified url for creating image
     */
    private String encodeImageUrl(String url) {
        // Only the part after the last '/' is encoded, so "charts/size chart.png" becomes
        // "charts/size%20chart.png" and the path separators stay as they are. On an exception the
        // url is logged and returned unchanged.
        if (!StringHelper.isBlank(url) && url.indexOf('/') > -1) {
            String toBeEncoded;
            try {
                toBeEncoded = url.substring(url.lastIndexOf('/') + 1);
                String encoded = Uri.encode(toBeEncoded, "UTF-8");
                url = url.replace(toBeEncoded, encoded);
            } catch (Exception e) {
                Logger.logException("Encode Image Url", e);
            }
        }
        return url;
    }

    /**
     * @param url for loading image in size chart
     */
    private void loadSizeChartImage(final String url) {
        // The callback with a bitmap shows the image; the callback with only a key hides the image
        // view.
        final ImageLoadListener imgListener = new ImageLoadListener();
        imgListener.setCallback(new ImageLoadListener.Callback2() {
            @Override
            public void onLoaded(final String key, final Bitmap bitmap) {
                if (sizeChartImage != null && bitmap != null) {
                    sizeChartImage.setVisibility(View.VISIBLE);
                    sizeChartImage.setImageBitmap(bitmap);
                }
            }

            @Override public void onLoaded(final String key) {
                sizeChartImage.setVisibility(View.GONE);
            }
        });
        ImageLoader2.load(ImageLoader2.requestManager(this), imgListener, url);
    }

    /**
     * Builds one table row. A non-null variant gives a data row with its radio button; otherwise a
     * header row is built from size, or an empty row when isHeader is false or size is null.
     * position is the variant index, used for the ids.
     */
    private TableRow createSizeRow(final Tags variant, final ArrayList<String> size, final boolean isHeader, final boolean hasRadio,
        final int position, final ItemDetail sizeItem, final TableLayout table) {
        TableRow row = new TableRow(this);

        if (variant != null) {
            // If its a row with data
            ArrayList<String> textToBeDisplayed = variant.getTags();

            // hasRadio carries the chart's returnable flag; when set, a header-styled cell with
            // the variant name comes before the values.
            if (hasRadio) {
                TextView textView = new TextView(this);
                textView.setTextColor(getResources().getColor(R.color.select_text));
                textView.setLineSpacing(lineSpacing, 1);
                textView.setPadding(smallPadding, largePadding, smallPadding, largePadding);
                textView.setText(variant.getName());
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(cellWidth, cellHeight);
                rowParams.setMargins(splitterMargin, 0, 0, splitterMargin);
                textView.setLayoutParams(rowParams);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setBackgroundColor(getResources().getColor(R.color.table_header_color));
                row.addView(textView);
            }

            // When a variant has fewer tags than columnCount, the missing trailing cells get the
            // default placeholder text instead of being read past the end of the list.
            boolean showPlaceHolder = (columnCount > textToBeDisplayed.size());

            sizeRadioGroup.setVisibility(View.VISIBLE);
            RadioButton rdBtn = new RadioButton(this);
            // One radio button is added to the radio column per variant row, whatever its stock,
            // so that the button index and the row index stay aligned.
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(radioWidth, radioHeight);
            rdBtn.setLayoutParams(rowParams);
            rdBtn.setGravity(Gravity.CENTER_VERTICAL);
            //radio button id  is equivalent to position
            rdBtn.setId(position);

            // A size can be chosen only if its first tag equals an option label with quantity
            // above zero; otherwise its radio button is disabled.
            if (textToBeDisplayed != null && textToBeDisplayed.size() > 0) {
                // findMatchingSize also sets sizeLabel to the matched option's description (its
                // sku) as a side effect, which is only fresh when this call returns true. The
                // choice reads as its size; the sku it stands for is kept in its tag.
                if (findMatchingSize(textToBeDisplayed.get(0), sampleInstances)) {
                    rdBtn.setText(textToBeDisplayed.get(0));
                    rdBtn.setTag(sizeLabel);
                    // A preselected sku is checked at build time, and isPreselectedSize also sets
                    // selectedSize. In selector mode, the cart bar appears with no tap needed.
                    if (isPreselectedSize(sizeLabel, addToCartSku)) {
                        if (isSizeSelector) {
                            checkLoginForCart();
                            contentScrollView.setPadding(0, 0, 0, buyButtonHeight);
                        }
                        rdBtn.setChecked(true);
                        if (isSameSize(sizeLabel, previousSkuAdded)) {
                            showGoToBagButton();
                        }
                    }
                } else {
                    rdBtn.setEnabled(false);
                }
            } else {
                rdBtn.setEnabled(false);
            }
            rdBtn.setTextColor(getResources().getColor(R.color.white_trasparent_screen));
            sizeRadioGroup.addView(rdBtn);

            // Builds the value cells. Cells from index quantity onward are numeric measures passed
            // through formatSize; earlier cells are shown as given. For example, with quantity 1,
            // tag 0 stays raw and tags 1 and up are converted.
            for (int i = 0; i < columnCount; i++) {
                TextView textView = new TextView(this);
                textView.setLineSpacing(lineSpacing, 1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLines(1);
                textView.setTextColor(getResources().getColor(R.color.size_chart_text_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                if (showPlaceHolder && textToBeDisplayed.size() <= i) {
                    textView.setText(R.string.default_text_for_sizechart);
                } else {
                    if (i > sizeChart.getQuantity() - 1) {
                        /**
                         * cm/inch conversion.
                         */
                        textView.setText(formatSize(textToBeDisplayed.get(i)));
                    } else {
                        textView.setText(textToBeDisplayed.get(i));
                    }
                }

                rowParams = new TableRow.LayoutParams(cellWidth, cellHeight);

                // Only the last cell gets a right margin, so the splitter lines close the table's
                // right edge.
                if (i == columnCount - 1) {
                    rowParams.setMargins(splitterMargin, 0, splitterMargin, splitterMargin);
                } else {
                    rowParams.setMargins(splitterMargin, 0, 0, splitterMargin);
                }

                textView.setLayoutParams(rowParams);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(smallPadding, largePadding, smallPadding, largePadding);

                // In-stock rows are white, or yellow when preselected; out-of-stock rows are grey
                // and struck through.
                if (textToBeDisplayed != null && textToBeDisplayed.size() > 0) {
                    if (findMatchingSize(textToBeDisplayed.get(0), sampleInstances)) {
                        if (isPreselectedSize(sizeLabel, addToCartSku)) {
                            //Display preselected/edit size with yellow background
                            textView.setBackgroundColor(getResources().getColor(R.color.text_color_fff0bd));
                            row.setBackgroundColor(getResources().getColor(R.color.text_color_fff0bd));
                        } else {
                            textView.setBackgroundColor(Color.WHITE);
                        }
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.disable_text_color));
                        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.disable_text_color));
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                row.addView(textView);
            }
            // The radio column gets a white background.
            sizeRadioGroup.setBackgroundColor(Color.WHITE);
            // The row shares the radio button's id, and the row click handler reads the sku
            // through that id.
            row.setId(position);
            // Only in-stock rows respond to taps, with the same outcome as checking their radio
            // button.
            if (textToBeDisplayed != null && textToBeDisplayed.size() > 0 && findMatchingSize(textToBeDisplayed.get(0), sampleInstances)) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // findViewById with the row's id, which is also the radio button's id,
                        // gives the view whose tag holds the sku.
                        RadioButton tempBtn = (RadioButton) findViewById(v.getId());
                        selectedSize = (String) tempBtn.getTag();

                        highlightSelectedRow(sizeItem, sizeItem.getVariants().size(), sizeItem.getSizes().size() - 1, v.getId(),
                            table);

                        if (!isSizeSelector) {
                            Intent intent = new Intent();
                            intent.putExtra("selected_size", selectedSize);
                            intent.putExtra("sample_instance", sampleInstances);
                            intent.putExtra("catalog_instance", catalogInstance);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AnalyticsTracker.trackEvent(null, "PDV", "Select Size", selectedSize, null);
                            contentScrollView.setPadding(0, 0, 0, buyButtonHeight);
                            checkLoginForCart();
                        }
                    }
                });
            }
        } else {
            // If its header row and data is to be shown or only header is to be shown
            if (isHeader && size != null) {
                // A non-returnable chart has no name column, so its header starts at entry 1 to
                // line up with the value cells.
                int startPosition = 0;
                if (!hasRadio) {
                    startPosition = 1;
                }
                // A header with exactly two entries is hidden along with the view_space spacer and
                // returned with no cells.
                if (size.size() == 2) {
                    row.setVisibility(View.GONE);
                    findViewById(R.id.view_space).setVisibility(View.GONE);

                    return row;
                }

                // Header entry i sits above tag i-1. This is why the unit suffix starts at i >
                // quantity, while data cells convert from i > quantity - 1, and why the right
                // margin goes on i == columnCount.
                for (int i = startPosition; i < size.size(); i++) {
                    TextView textView = new TextView(this);
                    textView.setLineSpacing(lineSpacing, 1);
                    textView.setTextColor(getResources().getColor(R.color.select_text));
                    textView.setPadding(0, smallPadding, 0, 0);
                    if (i > sizeChart.getQuantity()) {
                        /**
                         * cm/inch unit shown according to the toggle button.
                         */
                        if (useInches) {
                            textView.setText(size.get(i) + "(in)");
                        } else {
                            textView.setText(size.get(i) + "(cm)");
                        }
                    } else {
                        textView.setText(size.get(i));
                    }
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(cellWidth, headerCellHeight);
                    if (i == columnCount) {
                        rowParams.setMargins(splitterMargin, 0, splitterMargin, splitterMargin);
                    } else {
                        rowParams.setMargins(splitterMargin, 0, 0, splitterMargin);
                    }
                    textView.setLayoutParams(rowParams);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setSingleLine(false);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textView.setBackgroundColor(getResources().getColor(R.color.table_header_color));
                    row.setBackgroundColor(getResources().getColor(R.color.table_header_color));
                    row.addView(textView);
                }
            }
        }

        return row;
    }

    /* converts a numeric size between cm and inch as needed */
    private String formatSize(final String s) {
        // The parse decides whether a cell is numeric; text such as "S" throws and is returned
        // unchanged.
        try {
            Double sd = Double.parseDouble(s);
            if (useInches && sizeChart.isWishlisted()) {// Inch to Inch it should not do any calculation
                return AppHelper.formatOneDecimal(s);
            } else if (useInches && !sizeChart.isWishlisted()) {// as use inches is true present in cm, convert cm into inch
                if (sizeChart.isSelected()) {
                    return AppHelper.formatOneDecimal(sd * 0.393701 + "");
                } else {
                    return AppHelper.formatOneDecimal(s);
                }
            } else if (!useInches && sizeChart.isWishlisted()) {// inch to cm
                return AppHelper.formatOneDecimal(sd * 2.54 + "");
            } else {
                return AppHelper.formatOneDecimal(s);
            }
        } catch (NumberFormatException nfe) {/* not a number: shown unchanged */
        }
        return s;
    }

    /**
     * This method finds if the size option has quantity > 0
     *
     * @param optionLabel size label to look up
     * @param fetchedSizes the list of sizes available in the catalog
     * @return true, if size is available
     */
    private boolean findMatchingSize(String optionLabel, ArrayList<Option> fetchedSizes) {
        // The first option whose label matches and has quantity above zero wins. A null or empty
        // list gives false, which disables every row.
        if (fetchedSizes != null && fetchedSizes.size() > 0) {
            for (int i = 0; i < fetchedSizes.size(); i++) {
                // Side effect: sizeLabel is set only here and only on a match, and the callers in
                // createSizeRow read it right after a true result.
                if (fetchedSizes.get(i).getLabel().equals(optionLabel) && fetchedSizes.get(i).getQuantity() > 0) {
                    sizeLabel = fetchedSizes.get(i).getDescription();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also makes the matched sku the current selection, so a preselected chart returns that size
     * even if the user never taps a row.
     */
    private boolean isPreselectedSize(final String sizeLabel, final String addToCartSku) {
        if (addToCartSku != null && sizeLabel.equals(addToCartSku)) {
            selectedSize = sizeLabel;
            return true;
        }
        return false;
    }

    /**
     * Same comparison as isPreselectedSize but leaves selectedSize alone; a null second argument
     * gives false.
     */
    private boolean isSameSize(final String sizeLabel, final String addToCartSku) {
        if (addToCartSku != null && sizeLabel.equals(addToCartSku)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        // All four parts of the cart bar return the same result: the chosen sku and style id.
        switch (v.getId()) {
        case R.id.btn_add_to_cart:
        case R.id.image_cart:
        case R.id.image_go_to_bag:
        case R.id.text_cart:
            Intent intent = new Intent();
            intent.putExtra("selected_size", selectedSize);
            intent.putExtra("selected_style_id", selectedStyleId);
            setResult(RESULT_OK, intent);
            CustomFontButton button = (CustomFontButton) findViewById(R.id.text_cart);
            String buttonText = button.getText().toString();
            // The button text is the only record of which form the bar is in. When it reads go to
            // bag, the result also carries is_go_to_cart = true.
            if (buttonText.equalsIgnoreCase(getString(R.string.go_to_bag))) {
                intent.putExtra("is_go_to_cart", true);
                AnalyticsTracker.trackEvent(null, "PDV", "Go To Bag", selectedSize, null);
            } else {
                //For Analytics
                AnalyticsEvents.sendEvent("product_detail", "size_chart|Add To Bag", sku);
                AnalyticsTracker.trackEvent(null, "PDV", "Add To Bag", selectedSize, null);
            }
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Shows the add to cart layout; in sale mode only once the priority sale check has passed.
     */
    private void checkLoginForCart() {
        // In sale mode the cart bar appears only for a priority sale. Otherwise the pending
        // callback decides, through onSuccess or onFailure.
        if (RemoteConfig.getInstance(this).isSaleMode()) {
            if (SaleModeManager.getInstance().isPrioritySale()) {
                addToCartLayout.setVisibility(View.VISIBLE);
            } else {
                // With no priority sale, a PendingCallback with this activity as listener is
                // handed on, and the bar's visibility is settled later in onSuccess or onFailure.
                AppHelper.handlePushMessage(this, new PendingCallback(this, false, null));
            }
        } else {
            addToCartLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result of the PendingCallback from checkLoginForCart: success shows the cart bar and failure
     * hides it.
     */
    @Override
    public void onSuccess(final Object data) {
        addToCartLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(final Object data) {
        addToCartLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true with no items inflated, so the toolbar carries only the title and the cross
     * button.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }
}
