/*
 * Shows a set of products as one look, lets the user pick a size for each, keeps a running total
 * and sends the chosen SKUs to the cart. onCreate reads the look JSON from the intent and either
 * takes a bundle parked in RemoteConfig or requests the look (id 78). onBlock routes each response
 * by page index, and refreshUi rebuilds the header, the total and the list adapter from
 * responseBundle. Adapter actions arrive through onItemAction, and size choices from the dialog
 * (1007) or the sizing help screen (46) end in onSizeSelected. These paths share selectedProducts
 * (keyed by product id), the whole-number string totalPrice and selectedIndex, which ties each
 * dialog callback back to its product.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.OrderApiService;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.Badge;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.OrderDetails;
import com.valvavo.android.model.response.ResponseBundle;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.details.ItemDetail;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.details.Tags;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;
import com.valvavo.android.view.adapter.SelectableItemAdapter;
import com.valvavo.android.view.adapter.ShopTheLookAdapter;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.CartFullHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Listens for clicks on the add-to-cart button, which setupSelectAll binds. As a PendingCallback
 * listener, its onSuccess retries addToCart once the sale-mode push-message flow reports back.
 */
public class ShopTheLookActivity extends BaseActivity implements View.OnClickListener, PendingCallback.ResultListener {

    /**
     * Holds the joined warnings from a failed look request; saveState and restoreState carry it at
     * slot 8.
     */
    private String errorMessage;

    /**
     * The response bundle.
     */
    private ResponseBundle responseBundle;
    /**
     * The return manager.
     */
    private ReturnManager returnManager;
    /**
     * The adapter.
     */
    private ShopTheLookAdapter shopLookAdapter;
    /**
     * The dialog.
     */
    private SingleChoiceDialog sizeDialog;
    /**
     * Whether the size dialog was visible.
     */
    private boolean dialogVisible = false;
    /**
     * The selected products.
     */
    private HashMap<String, Product2> selectedProducts = new HashMap<String, Product2>();
    /**
     * The total price.
     */
    private String totalPrice = "0";
    /**
     * The shop the look json.
     */
    private String shopTheLookJson;
    /**
     * The pdp url.
     */
    private String pdpUrl;
    /**
     * The order details.
     */
    private OrderDetails orderDetails;
    /**
     * The selected index.
     */
    private int selectedIndex = 0;
    /**
     * The size chart image.
     */
    private ImageView sizeChartImage;
    /**
     * The table layout.
     */
    private TableLayout sizeTableLayout;
    /**
     * The size chart visible.
     */
    private boolean sizeChartVisible = false;
    /**
     * The list view.
     */
    private CartFullHeightListView listView;
    /**
     * The select all check box.
     */
    private CheckBox selectAllCheckBox;
    /**
     * The select all by default.
     */
    private boolean selectAllByDefault = true;

    /*
     * (non-Javadoc)
     *
     * @see com.valvavo.android.view.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_the_look);
        // Content stays hidden until a response arrives, because onBlock calls setContentVisible
        // with true before it handles any status.
        setContentVisible((View) null, false);
        setupToolbar();

        // Without extras, shopTheLookJson stays null, so no fetch is made below and onStart tracks
        // no screen view.
        if (getIntent().getExtras() != null) {
            shopTheLookJson = getIntent().getExtras().getString("shop_the_look_json");
            pdpUrl = getIntent().getExtras().getString("pdpURL");
        }

        returnManager = new ReturnManager(this);

        // Only a recreated activity reads the bundle that onSaveInstanceState parked in the
        // RemoteConfig singleton, so a fresh launch always starts with a null bundle.
        if (savedInstanceState != null) {
            responseBundle = RemoteConfig.getInstance(this).getStatusModel();
        }
        // The parked slot is cleared on every create, after the read above, so this path consumes
        // a parked bundle at most once.
        RemoteConfig.getInstance(this).setStatusModel(null);
        // A fresh launch has no parked bundle: the look's products are fetched (request 78).
        if (responseBundle == null && !StringHelper.isBlank(shopTheLookJson)) {
            new OrderApiService().fetchShopTheLook(this, shopTheLookJson, getActivityKey()).setListener(this).setRequestId(78).execute();
        }

        // While the bundle is null, refreshUi only makes the total strip visible and returns; the
        // full build happens when onBlock sets the bundle.
        refreshUi();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is parked in the RemoteConfig singleton, not in outState, and onCreate takes
        // it back only when savedInstanceState is non-null.
        RemoteConfig.getInstance(this).setStatusModel(responseBundle);
    }

    /**
     * Sets up the action bar
     *
     * @param menu The menu to add to the action bar
     * @return true if successful
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No menu items are inflated here; the method only sets up the toolbar title and the up
        // arrow, and returning true lets the menu show.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setToolbarTitle(getString(R.string.shop_the_look_action_bar_tiitle));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setToolbarSubtitle(null);
        return true;
    }

    /**
     * Handles a response.
     *
     * @param responseHolder the response holder
     */
    @Override
    public void onBlock(final ResponseHolder responseHolder) {
        // Every response, whatever its status, first shows the content and hides the progress
        // dialog.
        super.onBlock(responseHolder);
        setContentVisible((View) null, true);
        hideProgressDialog();

        // Status 1 needs nothing beyond the two steps above.
        if (responseHolder.getStatusCode() == 1) {

        } else if (responseHolder.getStatusCode() == 6) {
            // Page indices 78 and 79 are the request ids this class passes to setRequestId for the
            // look fetch and the fallback add-to-cart request.
            switch (responseHolder.getPageIndex()) {
            case 78:
                // When the callback is not selected, an empty bundle is installed and the warnings
                // are kept, so hasPageData reports data and refreshUi gets past its null check.
                if (responseHolder.getCallback().isSelected()) {
                    responseBundle = (ResponseBundle) responseHolder.getRawData();
                } else {
                    responseBundle = new ResponseBundle();
                    errorMessage = getErrorMessage(responseHolder);
                }
                refreshUi();
                break;
            case 79:
                if (responseHolder.getStatusCode() == 6) {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing cart screen in the back stack
                    // and closes the activities above it, including this one, instead of stacking
                    // a new copy.
                    final Intent landingActivity = new Intent(this, CartWishListActivity.class);
                    landingActivity.putExtras(buildReferrerBundle(null));
                    landingActivity.putExtra("landing_on_for_cart", true);
                    landingActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    landingActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(landingActivity);
                } else {
                    AppHelper.showToast(this, responseHolder.getMessage());
                }
                break;
            case 154:
                if (responseHolder.getCallback().isSelected()) {
                    orderDetails = (OrderDetails) responseHolder.getRawData();
                    // applyCartItems dereferences the bundle, the order details, the price info
                    // and its options, so all four must be present before it is called.
                    if (responseBundle != null && orderDetails != null && orderDetails.getPriceInfo() != null && orderDetails.getPriceInfo().getOptions() != null) {
                        applyCartItems();
                    }
                }
                break;
            default:
                break;
            }
        } else if (responseHolder.getStatusCode() == 5) {
            // Status 5 for the look request takes the same fallback as an unselected callback: an
            // empty bundle plus the joined warnings.
            if (responseHolder.getPageIndex() == 78) {
                responseBundle = new ResponseBundle();
                errorMessage = getErrorMessage(responseHolder);
                refreshUi();
            } else if (responseHolder.getPageIndex() == 79) {
                AppHelper.showToast(this, responseHolder.getMessage());
            }
        }
    }

    /**
     * Gets the error message.
     *
     * @param responseHolder the response holder
     * @return the error message
     */
    private String getErrorMessage(final ResponseHolder responseHolder) {
        // Joins all warnings with no separator, so ["A", "B"] gives "AB"; with no warnings, or a
        // null list, it returns null.
        String message = null;
        if (responseHolder.getWarnings() != null && responseHolder.getWarnings().size() > 0) {
            for (int i = 0; i < responseHolder.getWarnings().size(); i++) {
                if (message == null) {
                    message = responseHolder.getWarnings().get(i);
                } else {
                    message += responseHolder.getWarnings().get(i);
                }
            }
        }
        return message;
    }

    /**
     * Handles an action on an item of the list.
     *
     * @param indexInList the action type
     * @param action      the position of the product
     */
    public void onItemAction(final int indexInList, final int action) {
        // Despite the javadoc, indexInList carries the action code (0, 3 or 4) and action carries
        // the product's position in the bundle's list.
        final Product2 product = responseBundle.getProductGroups().get(action);
        switch (indexInList) {
        // Action 0 is a size tap. With two or more sizes the picker opens. With one size, a
        // message names a free or standard size, or says only one size exists. With no sizes, the
        // product id is only logged.
        case 0:
            if (product.getSizeOptions() != null && product.getSizeOptions().size() > 0) {
                if (product.getSizeOptions().size() > 1) {
                    showSizeDialog(product, action);
                } else if (product.getSizeOptions().get(0).getLabel().equalsIgnoreCase(getResources().getString(R.string.free_size_text))
                        || product.getSizeOptions().get(0).getLabel().equalsIgnoreCase(getString(R.string.standard))) {
                    showMessage(getString(R.string.this_is_a) + product.getSizeOptions().get(0).getLabel()
                            + getString(R.string.space_product));
                } else {
                    showMessage(getString(R.string.product_has_only_one_size_available));
                }
            } else {
                AppHelper.logException(" sample size is blank " + product.getId(), false);
            }
            break;
        // In this class the in-stock flag doubles as the item's checked state: action 3 sets it
        // before adding the product, and action 4 clears it before removing.
        case 3:
            product.setInStock(true);
            selectSize(product, action);
            break;
        case 4:
            product.setInStock(false);
            removeFromSelection(product, action);
            break;
        default:
            break;
        }
    }

    /**
     * Removes the from selection.
     *
     * @param product the product
     * @param action  the action
     */
    private void removeFromSelection(final Product2 product, final int action) {
        // Nothing happens when the map is already empty, so the total is not touched in that case.
        if (selectedProducts != null && selectedProducts.size() > 0) {
            selectedProducts.remove(product.getId());

            // Update the total Price
            if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
                // Update price here as size guide is populated
                subtractPriceAmount(product.getSizeGuide());
            } else {
                // The amount taken off follows the rule used when adding: sizeGuide (the chosen
                // size's original price) when it is not blank or zero, else priceText. This keeps
                // adds and subtracts matched.
                subtractPriceAmount(product.getPriceText());
            }

            selectedProducts.remove(product.getId());
            // When the last product leaves, the select-all box is unchecked without firing its
            // listener, so clearSelection does not run again.
            if (selectedProducts.size() == 0) {
                deselectAll();
            }

            product.setInStock(false);
            // Removing and re-adding at the same index puts the updated object back in place; the
            // list size and order are unchanged.
            responseBundle.getProductGroups().remove(action);
            responseBundle.getProductGroups().add(action, product);
            shopLookAdapter.setItems(responseBundle.getProductGroups());
        }
    }

    /**
     * Sets the select all state.
     *
     * @param selected the new select all state
     */
    private void setSelectAllState(final boolean selected) {
        // Looked up lazily, because this can run from onItemAction before setupSelectAll has
        // stored the box.
        if (selectAllCheckBox == null) {
            selectAllCheckBox = ((CheckBox) findViewById(R.id.checkBoxSelectProducts));
        }
        if (selectAllCheckBox != null) {
            // The listener is detached around setChecked, so a change made by code does not
            // trigger onSelectAllChecked or onSelectAllUnchecked, which would rebuild the total.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(selected);
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        onSelectAllChecked();
                    } else {
                        onSelectAllUnchecked();
                    }
                }
            });
        }
    }

    /**
     * Select all.
     */
    private void selectAll() {
        setSelectAllState(true);
    }

    /**
     * Deselect all.
     */
    private void deselectAll() {
        setSelectAllState(false);
    }

    /**
     * Select size.
     *
     * @param product the product
     * @param action  the action
     */
    private void selectSize(final Product2 product, final int action) {
        if (selectedProducts != null) {
            // Products with several sizes use the size already written into the product by
            // onSizeSelected; a single-size product takes its only option here.
            if (product.getSizeOptions().size() > 1) {
                selectMultiSize(product, action);
            } else {
                selectSingleSize(product, action);
            }
        }
    }

    /**
     * Select multi size.
     *
     * @param product the product
     * @param action  the action
     */
    private void selectMultiSize(final Product2 product, final int action) {
        // shortDescription holds the chosen SKU code. When it is set and the product is already
        // counted, its old amount is subtracted so that the add below counts it once. For example,
        // total 1500 with this product at 500 becomes 1000, then 1500 again.
        if (product.getShortDescription() != null) {
            if (selectedProducts.containsKey(product.getId())) {
                selectedProducts.remove(product.getId());

                if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
                    subtractPriceAmount(product.getSizeGuide());
                } else {
                    subtractPriceAmount(product.getPriceText());
                }
            }
            trackSizeSelection(product.getShortDescription());
        }

        // Keyed by product id, so a second put replaces the entry rather than adding a duplicate.
        selectedProducts.put(product.getId(), product);
        selectAll();
        if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
            addPriceToTotal(product.getSizeGuide());
        } else {
            addPriceToTotal(product.getPriceText());
        }
    }

    /**
     * Copies the only option into the product: code into shortDescription, label into
     * longDescription, price into priceText and original price into sizeGuide. It then counts the
     * product, removing any earlier amount first.
     */
    private void selectSingleSize(final Product2 product, final int action) {
        trackSizeSelection(product.getSizeOptions().get(0).getCode());
        if (selectedProducts.containsKey(product.getId())) {
            selectedProducts.remove(product.getId());

            // Update price here as size guide is populated
            if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
                subtractPriceAmount(product.getSizeGuide());
            } else {
                subtractPriceAmount(product.getPriceText());
            }
        }
        product.setShortDescription(product.getSizeOptions().get(0).getCode());
        product.setLongDescription(product.getSizeOptions().get(0).getLabel());
        product.setPriceText(product.getSizeOptions().get(0).getPrice());
        product.setSizeGuide(product.getSizeOptions().get(0).getOriginalPrice());
        // Marking the option selected lets findSelectedOption and openSizingHelp find it later.
        product.getSizeOptions().get(0).setSelected(true);
        selectedProducts.put(product.getId(), product);
        selectAll();

        responseBundle.getProductGroups().remove(action);
        responseBundle.getProductGroups().add(action, product);
        // Update price
        if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
            addPriceToTotal(product.getSizeGuide());
        } else {
            addPriceToTotal(product.getPriceText());
        }

        shopLookAdapter.setItems(responseBundle.getProductGroups());
    }

    private void trackSizeSelection(final String sizeLabel) {
        // The intent's extras go along with every size-selection event.
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "ShopLook", "SelectSize", sizeLabel, null);
    }

    /**
     * Adds the price to total.
     *
     * @param amount the amount
     */
    private void addPriceToTotal(final String amount) {
        // Both strings pass through AppHelper.doubleStringToIntString and then Integer.parseInt,
        // so each must come out as a plain integer or parseInt throws NumberFormatException. If
        // they come out as "1499" and "999", the total becomes "2498" and the label shows the
        // currency symbol followed by 2498.
        if (selectedProducts != null && selectedProducts.size() > 0) {
            totalPrice = String.valueOf(Integer.parseInt(AppHelper.doubleStringToIntString(totalPrice))
                    + Integer.parseInt(AppHelper.doubleStringToIntString(amount)));
            ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);
        }
    }

    /**
     * Adds the price amount.
     *
     * @param amount the amount
     */
    private void addPriceAmount(final String amount) {
        // Same integer arithmetic and non-empty guard as addPriceToTotal; addAllToTotal calls it
        // after each put, so the guard passes from the first product on.
        if (selectedProducts != null && selectedProducts.size() > 0) {
            totalPrice = String.valueOf(Integer.parseInt(AppHelper.doubleStringToIntString(totalPrice))
                    + Integer.parseInt(AppHelper.doubleStringToIntString(amount)));

            ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);
        }
    }

    /**
     * Subtract price amount.
     *
     * @param amount the amount
     */
    private void subtractPriceAmount(final String amount) {
        // Unlike the add methods, this has no non-empty check, so it still runs right after the
        // last product leaves the map. For example, "999" minus "999" gives "0".
        if (selectedProducts != null) {
            totalPrice = String.valueOf(Integer.parseInt(AppHelper.doubleStringToIntString(totalPrice))
                    - Integer.parseInt(AppHelper.doubleStringToIntString(amount)));

            ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);
        }
    }

    private boolean hasSizeChart(final ItemDetail sizeChart) {
        // A chart counts as present if it has a title, a subtitle or at least one variant.
        return !StringHelper.isBlank(sizeChart.getTitle()) || !StringHelper.isBlank(sizeChart.getSubtitle())
                || (sizeChart.getVariants() != null && sizeChart.getVariants().size() > 0);
    }

    /**
     * A null product or missing availability counts as having no chart.
     */
    private boolean isSizeChartAvailable(final Product2 product) {
        if (product != null && product.getAvailability() != null && hasSizeChart(product.getAvailability())) {
            return true;
        }
        return false;
    }

    /**
     * The dialog callbacks receive no product, so selectedIndex is how onDialogListItemClick,
     * onDialogTitleSideClick and onActivityResult find it again.
     */
    private void showSizeDialog(final Product2 responseProduct, final int index) {
        selectedIndex = index;
        String bottomText = null;
        if (isSizeChartAvailable(responseBundle.getProductGroups().get(selectedIndex))) {
            bottomText = getString(R.string.size_info);
        }
        // The product's return-policy text is passed to the dialog as its checkbox text.
        final String checkboxText = responseProduct.getReturnPolicy();
        // Request code 1007 is the value matched in onDialogListItemClick and
        // onDialogTitleSideClick.
        final DialogParams dialogParams = new DialogParams(1007, getString(R.string.select_size_dialog_title), bottomText, null, checkboxText);
        dialogParams.setSingleChoiceMode();
        if (responseProduct != null) {
            // Remove out of stock sizes
            final ArrayList<Option> sizes = new ArrayList<Option>();
            // Sizes with zero quantity are left out, so dialog positions index into this filtered
            // list rather than into the product's full size list.
            for (int i = 0; i < responseProduct.getSizeOptions().size(); i++) {
                if (responseProduct.getSizeOptions().get(i).getQuantity() > 0) {
                    sizes.add(responseProduct.getSizeOptions().get(i));
                }
            }
            dialogParams.setAdapter(createSizeAdapter(sizes));
            // With no availability data, the side text is cleared.
            if (responseProduct.getAvailability() == null) {
                dialogParams.setTitleSideText(null);
            }
            sizeDialog = SingleChoiceDialog.newInstance(dialogParams);
            sizeDialog.show(getSupportFragmentManager(), dialogParams.getTag());
        }
    }

    @Override
    public void onDialogListItemClick(final int requestCode, final DialogFragment fragment, final AdapterView<?> parent,
                                      final View view, final int position, final long id) {
        switch (requestCode) {
        case 1007:
            // onSizeSelected then looks for the option whose isSelected() is true among the
            // adapter's items.
            final SelectableItemAdapter Adapter = ((SelectableItemAdapter) parent.getAdapter());
            Adapter.setSelectedPosition(position);
            Adapter.notifyDataSetChanged();
            onSizeSelected(Adapter.getItems(), responseBundle.getProductGroups().get(selectedIndex), selectedIndex);
            break;
        }
        // The base class still gets the click for every request code.
        super.onDialogListItemClick(requestCode, fragment, parent, view, position, id);
    }

    @Override
    public void onDialogTitleSideClick(final int requestCode, final DialogFragment fragment, final View view) {
        switch (requestCode) {
        case 1007:
            // The dialog's visibility is recorded before the sizing help opens, so onBackPressed
            // and refreshUi can show the dialog again afterwards.
            dialogVisible = sizeDialog.isVisible();
            openSizingHelp(responseBundle.getProductGroups().get(selectedIndex));
            break;
        default:
            break;
        }
        super.onDialogTitleSideClick(requestCode, fragment, view);
    }

    /**
     * Open sizing help.
     *
     * @param useSelectedSize the use selected size
     */
    private void openSizingHelp(final Product2 useSelectedSize) {

        // Stays null when no option is selected; the extra is then sent as null.
        String addToCartSku = null;
        // The id's first dash-separated part must be non-blank, so an id like "-M" returns here.
        // An id like "123-M" passes, because "123" is non-blank.
        final String[] ids = useSelectedSize.getId().split("-");
        if (StringHelper.isBlank(ids.length > 0 ? ids[0] : null)) {
            return;
        }

        // Without availability data there is no chart to send, and nothing is started.
        if (useSelectedSize.getAvailability() != null) {
            final ItemDetail sizeChartInstance = useSelectedSize.getAvailability();
            if (sizeChartInstance != null) {
                final ArrayList<Option> sampleSkuInstance = useSelectedSize.getSizeOptions();
                // The first selected option's code becomes the add-to-cart SKU sent to the sizing
                // help screen.
                for (int count = 0; count < sampleSkuInstance.size(); count++) {
                    if (sampleSkuInstance.get(count).isSelected()) {
                        addToCartSku = sampleSkuInstance.get(count).getCode();
                        break;
                    }
                }
                final Intent sizingHelpActivityIntent = new Intent(this, SizingHelpActivity.class);
                sizingHelpActivityIntent.putExtra("size_chart_instance", sizeChartInstance);
                sizingHelpActivityIntent.putExtra("is_size_selector", false);
                // set the add to cart sku key
                sizingHelpActivityIntent.putExtra("add_to_cart_sku", addToCartSku);
                // set the sample instance key
                sizingHelpActivityIntent.putExtra("sample_instance", sampleSkuInstance);
                // Request code 46 is the value matched in onActivityResult.
                startActivityForResult(sizingHelpActivityIntent, 46);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the product keeps its earlier size.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Only the option whose code equals selected_size (case-sensitive) stays selected; all
            // others are cleared. If nothing matches, no option is selected and onSizeSelected
            // clears the product's chosen code.
            case 46:
                final String finalSelectedSize = data.getStringExtra("selected_size");
                if (responseBundle != null && responseBundle.getProductGroups() != null) {
                    final ArrayList<Option> sizes = responseBundle.getProductGroups().get(selectedIndex).getSizeOptions();
                    for (int i = 0; i < sizes.size(); i++) {
                        final Option sizeInfo = sizes.get(i);
                        if (sizeInfo.isSelected()) {
                            sizeInfo.setSelected(false);
                        }
                        if (sizes.get(i).getCode().equals(finalSelectedSize)) {
                            sizeInfo.setSelected(true);
                        }
                    }
                    // Unlike trackSizeSelection, this event is sent with null extras.
                    AnalyticsTracker.trackEvent(null, "ShopLook", "Select Size", finalSelectedSize, null);
                    onSizeSelected(sizes, responseBundle.getProductGroups().get(selectedIndex), selectedIndex);
                }
                break;
            }
        }
    }

    /**
     * Creates the size adapter.
     *
     * @param sizes the sizes
     * @return the list adapter
     */
    private ListAdapter createSizeAdapter(final ArrayList<Option> sizes) {
        return new SelectableItemAdapter(this, sizes);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvavo.android.view.activity.BaseActivity#hasPageData()
     */
    protected boolean hasPageData() {
        // The empty bundle installed after a failed request also counts as page data.
        return responseBundle != null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvavo.android.view.activity.BaseActivity#refreshUi()
     */
    protected void refreshUi() {
        // Made visible before the null check, so the total strip shows even before the look has
        // loaded.
        findViewById(R.id.relative_totalLayout).setVisibility(View.VISIBLE);
        if (responseBundle == null) {
            return;
        }
        // The first cart-item badge's text gives the header image URL, built for the header
        // ImageView's size.
        if (responseBundle.getCartItems() != null && responseBundle.getCartItems().size() > 0) {
            final Badge upperProductImageUrl = responseBundle.getCartItems().get(0);
            final String url = AppHelper.buildImageUrlForView(upperProductImageUrl.getText(), (ImageView) findViewById(R.id.img_shopthelook), this);
            loadImage(url, (ImageView) findViewById(R.id.img_shopthelook));
        }

        // selectAllByDefault is true on a fresh start and afterwards follows the checkbox state
        // restored from saveState slot 7.
        if (selectAllByDefault) {
            selectAll();
        }

        if (responseBundle.getMeta() != null) {
            ((CustomFontTextView) findViewById(R.id.txt_selected_items)).setText(responseBundle.getMeta().getItemCount() + " " + getString(R.string.selected_item_pre));
        }

        // purchased stays true only if every product's flag is set, and the loop stops at the
        // first unset one. An empty list leaves it true.
        boolean purchased = true;
        // If all in-stock products are selected set total price
        for (final Product2 productAll : responseBundle.getProductGroups()) {
            if (productAll.isInStock()) {
                purchased = true;
            } else {// If its not sponsored
                purchased = false;
                break;
            }
        }

        // A total of "0" with every product flagged means nothing is counted yet, so all products
        // are added to the map and summed. Otherwise the stored total is shown as it is.
        if (purchased) {
            if ("0".equalsIgnoreCase(totalPrice)) {
                addAllToTotal((List<Product2>) responseBundle.getProductGroups());
            } else {
                ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);
            }
        } else {
            ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);
        }
        // A new adapter is built on every refresh from the bundle's current list, so flags and
        // chosen sizes set before a restore appear again.
        shopLookAdapter = new ShopTheLookAdapter(this, responseBundle.getProductGroups());
        listView = (CartFullHeightListView) findViewById(R.id.listview_shop_the_look);
        listView.setAdapter(shopLookAdapter);

        showTotalLayout();

        // Binds the add-to-cart button and checks the select-all box without firing its listener.
        setupSelectAll();

        // Posted, so the scroll runs after the new adapter has been laid out.
        scrollToTop();

        findViewById(R.id.relative_totalLayout).setVisibility(View.VISIBLE);

        // Brings back what saveState recorded: the size dialog for the selected product, or the
        // size chart. The chart path passes null size data, which makes onSizeSelected draw the
        // chart.
        if (dialogVisible) {
            showSizeDialog(responseBundle.getProductGroups().get(selectedIndex), selectedIndex);
        } else if (sizeChartVisible) {
            showSizeChartLayout();
            onSizeSelected(null, responseBundle.getProductGroups().get(selectedIndex), 0);
        }

        buildSizeSummary();
    }

    /**
     * Apply cart items
     */
    private void applyCartItems() {
        // Each look size is matched to a cart option by description, ignoring case. A matched cart
        // option is removed, so it cannot match a second size.
        final ArrayList<Option> cartSizesInfos = orderDetails.getPriceInfo().getOptions();
        final ArrayList<Product2> products = new ArrayList<Product2>();
        // Iterates over a copy, because products are removed from the bundle's list inside the
        // loop and that would shift indices in the list being walked.
        products.addAll(responseBundle.getProductGroups());
        for (int i = 0; i < products.size(); i++) {
            final Product2 responseProduct = products.get(i);
            if (!StringHelper.isBlank(responseProduct.getId())) {
                int productQuantity = 0;
                for (final Option responseSizeInfo : responseProduct.getSizeOptions()) {
                    for (int j = 0; j < cartSizesInfos.size(); j++) {
                        if (responseSizeInfo.getDescription().equalsIgnoreCase(cartSizesInfos.get(j).getDescription())) {
                            responseSizeInfo.setQuantity(cartSizesInfos.get(j).getQuantity());
                            // Each match adds its quantity plus the running sum, so quantities 1
                            // then 2 give 1, then 1+2+1 = 4. Only whether the result is zero is
                            // used below.
                            productQuantity += responseSizeInfo.getQuantity() + productQuantity;
                            cartSizesInfos.remove(j);
                            break;
                        }
                    }
                }
                // A product with no quantity in the cart is unflagged and taken out of the total
                // through action 4, then dropped from the bundle.
                if (productQuantity == 0) {
                    final int index = responseBundle.getProductGroups().indexOf(responseProduct);
                    onItemAction(4, index);
                    responseBundle.getProductGroups().remove(index);
                }
            }
        }

        // The count label now reflects the products that remain, not the count in meta.
        if (responseBundle.getMeta() != null) {
            ((CustomFontTextView) findViewById(R.id.txt_selected_items)).setText(
                    responseBundle.getProductGroups().size() + " " + getString(R.string.selected_item_pre));
        }

        shopLookAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the size summary.
     */
    private void buildSizeSummary() {
        // Collects every product's size options and joins them with AppHelper.joinAttributeValues;
        // when the result is not blank, its last character is dropped.
        if (responseBundle != null && responseBundle.getProductGroups() != null) {
            if (responseBundle.getProductGroups().size() > 0) {
                final ArrayList<Option> sizes = new ArrayList<Option>();
                for (final Product2 product : responseBundle.getProductGroups()) {
                    if (product != null && product.getSizeOptions() != null && product.getSizeOptions().size() > 0) {
                        sizes.addAll(product.getSizeOptions());
                    }
                }
                String summary = AppHelper.joinAttributeValues(sizes);
                if (!StringHelper.isBlank(summary)) {
                    summary = summary.substring(0, summary.length() - 1);
                }
            }
        }
    }

    private void scrollToTop() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.myScroll);
        if (null != scrollView) {
            // Posted to the view's queue, so it runs after pending layout and not against the old
            // content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollView.getTop());
                }
            });
        }
    }

    /**
     * Adds the all to total.
     *
     * @param responseProducts the response products
     */
    private void addAllToTotal(final List<Product2> responseProducts) {
        // Each product is put into the map before its amount is added, so addPriceAmount's
        // non-empty guard passes. For example, with blank sizeGuide and priceText 700 and 800, a
        // total of "0" becomes "1500".
        for (int i = 0; i < responseProducts.size(); i++) {
            final Product2 responseProduct = responseProducts.get(i);
            selectedProducts.put(responseProduct.getId(), responseProduct);
            // Update price here as size guide is populated
            if (!StringHelper.isBlankOrZero(responseProduct.getSizeGuide())) {
                addPriceAmount(responseProduct.getSizeGuide());
            } else {
                addPriceAmount(responseProduct.getPriceText());
            }
        }

        ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);
    }

    /**
     * Show the total layout.
     */
    private void showTotalLayout() {
        // Shows the total strip, the clear-all row and the upper product card together.
        findViewById(R.id.relative_totalLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.relative_clearAll).setVisibility(View.VISIBLE);
        findViewById(R.id.card_shop_the_look_upper_product_layer).setVisibility(View.VISIBLE);
    }

    /**
     * Setup select all.
     */
    private void setupSelectAll() {
        // The activity is the click listener; onClick checks the view id before adding to the
        // cart.
        findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxSelectProducts);
        selectAll();
    }

    /**
     * Loads the url into the image view specified.
     *
     * @param url       the image url
     * @param imageView the image view
     */
    private void loadImage(final String url, final ImageView imageView) {
        // Loads without a placeholder, unlike the size chart images.
        ImageLoader2.load(ImageLoader2.requestManager(this), imageView, url);
    }

    /**
     * Loads the url into the image view specified and show place holder.
     *
     * @param url       the url
     * @param imageView the image view
     */
    private void loadImageWithPlaceholder(final String url, final ImageView imageView) {
        // Shows drawer_menu_def until the size chart image loads.
        ImageLoader2.load(ImageLoader2.requestManager(this), url, imageView, R.drawable.drawer_menu_def);
    }

    /**
     * On size selected.
     *
     * @param sizeItemData the size item data
     * @param product      the product
     * @param index        the index
     */
    private void onSizeSelected(final Object sizeItemData, final Product2 product, final int index) {
        // Both chart views are looked up on each call, because the chart branch below needs them
        // even when nothing else has set them yet.
        sizeChartImage = (ImageView) findViewById(R.id.sizeChartImgs);
        sizeTableLayout = (TableLayout) findViewById(R.id.sizeTableLayouts);

        // Size data comes from the dialog or the sizing help result. Null size data comes only
        // from refreshUi restoring a visible chart, and selects the chart-drawing branch.
        if (sizeItemData != null) {

            // Handle variants size selected
            final Option selectedSizeInfo = findSelectedOption((ArrayList<Option>) sizeItemData);
            if (selectedSizeInfo != null) {
                // If product was selected clear it price for now
                if (product.isInStock()) {
                    if (selectedProducts.containsKey(product.getId())) {
                        // Update price here as size guide is populated
                        if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
                            subtractPriceAmount(product.getSizeGuide());
                        } else {
                            subtractPriceAmount(product.getPriceText());
                        }
                    }
                }

                // Same field mapping as selectSingleSize: code, label, price and original price go
                // into shortDescription, longDescription, priceText and sizeGuide.
                product.setShortDescription(selectedSizeInfo.getCode());
                product.setLongDescription(selectedSizeInfo.getLabel());
                product.setPriceText(selectedSizeInfo.getPrice());
                product.setSizeGuide(selectedSizeInfo.getOriginalPrice());

                responseBundle.getProductGroups().remove(index);
                responseBundle.getProductGroups().add(index, product);

                // If product was selected add new size price to total
                if (product.isInStock() && selectedProducts.containsKey(product.getId())) {
                    // Update price here as size guide is populated
                    if (!StringHelper.isBlankOrZero(product.getSizeGuide())) {
                        addPriceToTotal(product.getSizeGuide());
                    } else {
                        addPriceToTotal(product.getPriceText());
                    }
                }
            } else {
                // With no selected option, the chosen code is cleared. addToCart then shows its
                // size error if this product is still flagged.
                product.setShortDescription(null);
                product.setLongDescription("");
                responseBundle.getProductGroups().remove(index);
                responseBundle.getProductGroups().add(index, product);
            }

            // after selecting single size or multiple size, set it in adapter.
            shopLookAdapter.setItems(responseBundle.getProductGroups());
            // Sets the adapter's ignore-selection and unlock flags, the reverse of what
            // clearSelection sets, before redrawing.
            shopLookAdapter.setIgnoreSelection(true);
            shopLookAdapter.setSelectionLocked(false);
            shopLookAdapter.notifyDataSetChanged();

        } else {
            // A chart with a title and a blank subtitle is drawn as the title's image plus a table
            // built here. A chart with a subtitle is loaded as an image from that URL.
            if (product.getAvailability().getTitle() != null && StringHelper.isBlank(product.getAvailability().getSubtitle())) {
                sizeTableLayout.removeAllViews();
                if (sizeTableLayout.getChildCount() == 0) {
                    showSizeChartLayout();
                    sizeChartImage.setTag(product.getAvailability().getTitle());
                    loadImageWithPlaceholder(product.getAvailability().getTitle(), sizeChartImage);
                    // The header row holds the availability's sizes in bold when available;
                    // otherwise it is an empty row. Its showBreak argument has no effect, because
                    // the header row has no variant.
                    if (product.getAvailability().isAvailable()) {
                        if (product.getAvailability().isReturnable()) {
                            sizeTableLayout.addView(createSizeRow(null, product.getAvailability().getSizes(), true, true));
                        } else {
                            sizeTableLayout.addView(createSizeRow(null, product.getAvailability().getSizes(), true, false));
                        }
                    } else {
                        sizeTableLayout.addView(createSizeRow(null, product.getAvailability().getSizes(), false, false));
                    }
                    // One row per variant. When the chart is returnable, each row starts with the
                    // variant name in bold, otherwise with an empty cell.
                    for (int i = 0; product.getAvailability() != null && i < product.getAvailability().getVariants().size(); i++) {
                        if (product.getAvailability().isReturnable()) {
                            sizeTableLayout.addView(createSizeRow(product.getAvailability().getVariants().get(i), null, false, true));
                        } else {
                            sizeTableLayout.addView(createSizeRow(product.getAvailability().getVariants().get(i), null, false, false));
                        }
                    }
                    // Invalidates the options menu so onCreateOptionsMenu runs again after the
                    // chart is shown.
                    supportInvalidateOptionsMenu();
                } else {
                    if (product.getAvailability() != null && findViewById(R.id.layout_size_chart).getVisibility() != View.VISIBLE) {
                        supportInvalidateOptionsMenu();
                        showSizeChartImage(product.getAvailability().getTitle());
                    }
                }
            } else {
                if (product.getAvailability().getSubtitle() != null) {
                    supportInvalidateOptionsMenu();
                    showSizeChartFromUrl(product.getAvailability().getSubtitle());
                }
            }
        }
    }

    /**
     * Show size chart from url
     *
     * @param url the URL.
     */
    private void showSizeChartFromUrl(final String url) {
        // The layout tag "from_top_details" is set here, and showSizeChartImage sets it too.
        showSizeChartLayout();
        sizeChartImage.setTag(url);
        loadImageWithPlaceholder(url, sizeChartImage);
        findViewById(R.id.layout_size_chart).setTag("from_top_details");
    }

    /**
     * Show the size chart layout.
     */
    private void showSizeChartLayout() {
        // The chart takes the place of the lower product area and the total strip;
        // hideSizeChartLayout reverses all three.
        findViewById(R.id.layout_size_chart).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_below_top_product).setVisibility(View.GONE);
        findViewById(R.id.relative_totalLayout).setVisibility(View.GONE);
    }

    /**
     * Hide size chart.
     */
    private void hideSizeChartLayout() {
        findViewById(R.id.layout_size_chart).setVisibility(View.GONE);
        findViewById(R.id.layout_below_top_product).setVisibility(View.VISIBLE);
        findViewById(R.id.relative_totalLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Show size chart image.
     *
     * @param imageUrl the image url
     */
    private void showSizeChartImage(final String imageUrl) {
        showSizeChartLayout();
        sizeChartImage.setTag(imageUrl);
        loadImageWithPlaceholder(imageUrl, sizeChartImage);
        findViewById(R.id.layout_size_chart).setTag("from_top_details");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvavo.android.view.activity.BaseActivity#saveState()
     */
    @Override
    protected Object saveState() {
        // The order of the adds defines the slots restoreState reads: 0 bundle, 1 total, 2
        // selection map, 3 dialog shown, 4 selected index, 5 product list, 6 chart shown, 7
        // select-all checked, 8 error. Without a bundle the list is empty, and restoreState then
        // changes nothing.
        final ArrayList<Object> states = new ArrayList<Object>();
        if (responseBundle != null) {
            states.add(responseBundle);

            states.add(totalPrice);

            states.add(selectedProducts);

            if (sizeDialog != null) {
                states.add(sizeDialog.isVisible());
                // The dialog is dismissed here; refreshUi shows it again when the restored slot-3
                // flag is true.
                sizeDialog.dismiss();
            } else {
                states.add(false);
            }

            states.add(selectedIndex);

            states.add(responseBundle.getProductGroups());

            // Chart visibility is read from the view itself, because sizeChartVisible is not
            // updated when the chart opens or closes.
            if (findViewById(R.id.layout_size_chart).getVisibility() == View.VISIBLE) {
                sizeChartVisible = true;
            } else {
                sizeChartVisible = false;
            }

            states.add(sizeChartVisible);

            if (selectAllCheckBox == null) {
                selectAllCheckBox = ((CheckBox) findViewById(R.id.checkBoxSelectProducts));
            }

            states.add(selectAllCheckBox.isChecked());

            states.add(errorMessage);
        }

        return states;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvavo.android.view.activity.BaseActivity#restoreState(java.lang.Object)
     */
    @Override
    protected void restoreState(final Object state) {
        // Casts must match saveState's slot order exactly; adding or moving a slot means changing
        // both methods.
        final ArrayList<Object> states = (ArrayList<Object>) state;
        if (states.size() > 0) {
            responseBundle = (ResponseBundle) states.get(0);

            totalPrice = (String) states.get(1);

            selectedProducts = (HashMap<String, Product2>) states.get(2);
            dialogVisible = (Boolean) states.get(3);
            selectedIndex = (Integer) states.get(4);
            // The product list from slot 5 replaces the restored bundle's own list.
            responseBundle.setProductGroups((ArrayList<Product2>) states.get(5));
            sizeChartVisible = (Boolean) states.get(6);
            // The saved checkbox state decides whether refreshUi calls selectAll.
            selectAllByDefault = (Boolean) states.get(7);
            errorMessage = (String) states.get(8);
        }
    }

    /**
     * Creates the size row.
     *
     * @param variant   the variant
     * @param sizeInfo  the size info
     * @param isSizes   the is sizes
     * @param showBreak the show break
     * @return the table row
     */
    private TableRow createSizeRow(final Tags variant, final ArrayList<String> sizeInfo, final boolean isSizes, final boolean showBreak) {
        // Without a variant, and with isSizes false or null sizes, an empty row comes back.
        final TableRow tr = new TableRow(this);
        if (variant != null) {
            final ArrayList<String> sizes = variant.getTags();
            int count = 0;

            // Either way a first cell is added, so variant rows keep their tag columns aligned
            // whether or not the name is shown. For example, a variant with two tags gives three
            // cells.
            if (showBreak) {
                // Printing size UNIT in bold
                final TextView tv = new TextView(this);
                tv.setText(variant.getName());
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                tr.setBackgroundColor(Color.WHITE);
                tv.setPadding(0, 0, 10, 0);
                tr.addView(tv);
            } else {
                final TextView tv = new TextView(this);
                tv.setText("");
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                tr.setBackgroundColor(Color.WHITE);
                tv.setPadding(0, 0, 10, 0);
                tr.addView(tv);
            }

            // printing for size along the column
            for (count = 0; count < sizes.size(); count++) {
                final TextView tv = new TextView(this);
                tv.setText(sizes.get(count));

                final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 15, 0);
                tv.setLayoutParams(params);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                tr.addView(tv);
                tr.setBackgroundColor(Color.WHITE);
            }
        } else if (isSizes && sizeInfo != null) {
            // The sizes row puts each size in a bold 14sp cell with a 20px right margin, against
            // 15px for variant cells.
            for (int i = 0; i < sizeInfo.size(); i++) {

                final TextView tv = new TextView(this);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setText(sizeInfo.get(i));

                final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);
                tv.setLayoutParams(params);

                tr.addView(tv);
                tr.setPadding(15, 15, 15, 15);
                tv.setTextSize(14);
            }
        }
        return tr;
    }

    /**
     * Find selected option.
     *
     * @param sizeInfos the size infos
     * @return the size info
     */
    private Option findSelectedOption(final ArrayList<Option> sizeInfos) {
        // Returns the first selected option in list order, or null when none is selected or the
        // list is empty.
        for (int i = 0; i < sizeInfos.size(); i++) {
            final Option sizeInfo = sizeInfos.get(i);
            if (sizeInfo.isSelected()) {
                return sizeInfo;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // With the chart open, back closes it and reopens the size dialog if that dialog was
        // showing when the sizing help opened. Otherwise the activity finishes directly.
        if (findViewById(R.id.layout_size_chart).getVisibility() == View.VISIBLE) {
            hideSizeChartLayout();
            if (dialogVisible) {
                showSizeDialog(responseBundle.getProductGroups().get(selectedIndex), selectedIndex);
            }
            super.supportInvalidateOptionsMenu();
        } else {
            finish();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v7.app.AppCompatActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_add_to_cart) {
            // In sale mode the push-message flow runs first, and onSuccess then retries
            // addToCart.
            if (RemoteConfig.getInstance(this).isSaleMode()) {
                AppHelper.handlePushMessage(this, new PendingCallback(this));
            } else {
                addToCart();
            }
        }
    }

    /**
     * Adds to cart.
     */
    private void addToCart() {
        // An empty selection only shows a toast; nothing is sent or tracked.
        if (selectedProducts != null && selectedProducts.size() > 0) {
            final StringBuilder productSkus = new StringBuilder();
            final Set<String> keySet = selectedProducts.keySet();

            // skuCart goes to the cart call, while the comma-joined productSkus is used only for
            // tracking.
            final ArrayList<String> skuCart = new ArrayList<String>();
            // After the loop this holds the last product visited; HashMap order is not defined, so
            // which product the trackers receive can vary.
            Product2 responseProduct = null;

            for (final String key : keySet) {
                responseProduct = selectedProducts.get(key);

                // Only in-stock products contribute SKUs. An in-stock product with no chosen
                // size aborts the whole add with an error dialog before any request is made.
                if (responseProduct.isInStock()) {

                    if (!StringHelper.isBlank(responseProduct.getShortDescription())) {
                        productSkus.append(responseProduct.getShortDescription());
                        productSkus.append(",");

                        skuCart.add(responseProduct.getShortDescription());
                    } else {
                        showAlert(1020, getString(R.string.size_dialog_error_title),
                                getString(R.string.shop_the_look_add_products_size_error_msg), true);
                        return;
                    }
                }
            }

            String sku = productSkus.toString();
            // Drops the trailing comma. If no selected product is in stock, the string is empty
            // and is left as is.
            if (sku.length() > 0) {
                sku = sku.substring(0, sku.length() - 1);
            }

            // The cart request and tracking both go ahead even when no flagged product was found
            // and skuCart is empty.
            fetchAndAddToCart(skuCart);

            // sku has no trailing comma here; trackAddToCart turns its commas into pipes.
            trackAddToCart(sku, responseProduct);
            MynacoEventTracker.sendAddToCart(responseProduct, screenTrackingInfo, this, sku);
        } else {
            AppHelper.showToast(this, getString(R.string.shop_the_look_add_products_error_msg));
        }
    }

    private void onSelectAllUnchecked() {
        // Unchecking the box by hand clears every selection and resets the total to "0".
        clearSelection();
    }

    private void onSelectAllChecked() {
        // Every product is flagged, and each is written back at its own index, so the list size
        // and order are unchanged.
        for (int i = 0; i < responseBundle.getProductGroups().size(); i++) {
            final Product2 responseProduct = responseBundle.getProductGroups().get(i);
            responseProduct.setInStock(true);

            responseBundle.getProductGroups().remove(i);
            responseBundle.getProductGroups().add(i, responseProduct);
        }

        // Adds every product's amount to the current total. After an uncheck the total is "0", so
        // products at 700 and 800 give "1500".
        addAllToTotal((List<Product2>) responseBundle.getProductGroups());

        shopLookAdapter.setItems(responseBundle.getProductGroups());
        // Unlocks item selection, which clearSelection locked.
        shopLookAdapter.setSelectionLocked(false);
        shopLookAdapter.notifyDataSetChanged();
    }

    /**
     * Fetch and add to cart.
     *
     * @param skuCart the sku cart
     */
    private void fetchAndAddToCart(final ArrayList<String> skuCart) {

        // Each callback returns early once the activity is destroyed, so no view or dialog work
        // happens after teardown.
        returnManager.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(final int cartCount) {
                if (isActivityDestroyed()) {
                    return;
                }

                // A blank link goes to the same fallback as an error report: request 79 sends the
                // SKUs through the app.
                final String cartLink = ReturnManager.getAddToCartLink(ShopTheLookActivity.this);
                if (StringHelper.isBlank(cartLink)) {
                    // no cart link was returned, treat it as an error
                    onError(cartCount);
                    return;
                }

                // The SKUs open on the cart web page with an empty promo code.
                final String promo = "";
                WebHelper.openWebPageWithSkus(cartLink, promo, skuCart, ShopTheLookActivity.this);

            }

            @Override
            public void onError(final int cartCount) {
                if (isActivityDestroyed()) {
                    return;
                }
                handleAddToCartError(skuCart);
            }

            @Override
            public void onLoadingFinished() {
                if (isActivityDestroyed()) {
                    return;
                }
                // The progress dialog is hidden when loading ends, whichever path was taken.
                hideProgressDialog();
            }
        });
    }

    /**
     * Handle add to cart error.
     *
     * @param skuCart the sku cart
     */
    private void handleAddToCartError(final ArrayList<String> skuCart) {
        // Without the cart link the picked sizes go to the bag through the app's own request
        // (79), whose answer opens the bag.
        new OrderApiService().addLookToCart(this, skuCart, getActivityKey()).setListener(this).setRequestId(79).execute();
    }

    /**
     * Track add to cart.
     *
     * @param productSkus the product skus
     * @param product     the product
     */
    private void trackAddToCart(final String productSkus, final Product2 product) {
        // For example, "A,B" becomes "A|B".
        final String pdpSkuReplaced = productSkus.replace(",", "|");

        if (responseBundle.getMeta() != null) {
            // The label joins the selected count, the meta item count, the meta total and the
            // SKUs. For example, 2, 3, 4500 and "A|B" give "2|3|4500|A|B". Without meta, neither
            // event is sent.
            final String countVsTotalAmtvsTotalQnt = selectedProducts.size() + "|" + responseBundle.getMeta().getItemCount() + "|" + responseBundle.getMeta().getTotalPrice();
            final String defaultCmsStaticPageName = countVsTotalAmtvsTotalQnt + "|" + pdpSkuReplaced;
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "ShopLook", "AddtoCart",
                    defaultCmsStaticPageName, null);
            EcommerceTracker.pushAddToCart(product);
        }
    }

    /**
     * Clear selection.
     */
    private void clearSelection() {
        // The adapter flags are the reverse of those set after a size choice: selection is
        // honoured but locked.
        if (shopLookAdapter != null) {
            shopLookAdapter.setIgnoreSelection(false);
            shopLookAdapter.setSelectionLocked(true);
            shopLookAdapter.notifyDataSetChanged();
        }
        // The total is reset directly, without subtracting, because the map is emptied just below.
        totalPrice = "0";
        ((CustomFontTextView) findViewById(R.id.txtv_total_price)).setText(getString(R.string.rs_symbol) + totalPrice);

        selectedProducts.clear();

        // Every product's flag is cleared, so refreshUi's all-flagged test fails until products
        // are checked again.
        for (final Product2 responseProduct : responseBundle.getProductGroups()) {
            responseProduct.setInStock(false);
        }
        // The box is unchecked without firing its listener, so this does not call back into
        // itself.
        deselectAll();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!StringHelper.isBlank(shopTheLookJson)) {
            // The look JSON is appended to the screen name, so each look is tracked under its own
            // name.
            AnalyticsTracker.trackScreenView(getIntent().getExtras(), "ShopTheLook" + shopTheLookJson, this);
        }
    }

    /* (non-Javadoc)
     * @see com.valvavo.android.util.PendingCallback.ResultListener#onSuccess(java.lang.Object)
     */
    @Override
    public void onSuccess(final Object object) {
        // Called when the sale-mode push-message flow from onClick succeeds; the same add-to-cart
        // path then runs.
        addToCart();
    }

    /* (non-Javadoc)
     * @see com.valvavo.android.util.PendingCallback.ResultListener#onFailure(java.lang.Object)
     */
    @Override
    public void onFailure(final Object object) {

    }

}
