package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.details.Category;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.OrderListener;
import com.valvavo.android.view.adapter.GalleryAdapter;
import com.valvavo.android.view.dialog.VideoDialog;
import com.valvavo.android.view.fragment.AddToCartOverlayFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product detail page. It is opened with the product's sku (or style id, with "is_pid") under
 * "url"; the caller's name, brand, price and image (AppConstants.pdpCaller*) are shown at once,
 * then the style is fetched (request 97) and its images, prices and sizes replace them.
 * A size must be picked before the product goes to the bag when it has more than one (the
 * "added to bag" overlay sends the add and reports back through OrderListener); the wishlist
 * heart (request 99) saves it. A tap on an image of the gallery pager opens the full-screen
 * gallery at that image; the video and the size chart open from here.
 */
public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener, OrderListener {

    private static final int PRODUCT_REQUEST = 97;
    private static final int WISHLIST_REQUEST = 99;

    /** Opened from the bag: the overlay is then not shown after the page loads. */
    protected boolean isFromCart;
    protected Product2 product;
    protected Option selectedSize;
    private String sku;
    private String sourceScreen;
    private String cartSource = "";
    private String cartMessage = "";
    private boolean cartOverlayHidden = true;
    /** The size sku that goes to the bag: the one the listing picked, or the one picked here. */
    private String addToCartSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        setupToolbar();
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Starters that know the style id pass it as "sku" beside their "url" (a deep link, a friend's request).
        sku = extras.getString("sku", extras.getString("url"));
        isFromCart = extras.getBoolean("is_from_cart", false);
        sourceScreen = extras.getString("source_activity", "");
        addToCartSku = extras.getString("addToCartSku");
        findViewById(R.id.add_to_bag_button).setOnClickListener(this);
        findViewById(R.id.wishlist_button).setOnClickListener(this);
        findViewById(R.id.video_button).setOnClickListener(this);
        findViewById(R.id.size_chart_button).setOnClickListener(this);
        showCallerData(extras);
        requestProduct();
    }

    @Override
    protected String getTitleText() {
        return "Product";
    }

    private void showCallerData(Bundle extras) {
        setText(R.id.product_brand, extras.getString(AppConstants.pdpCallerBrand));
        setText(R.id.product_name, extras.getString(AppConstants.pdpCallerName));
        setText(R.id.product_price, extras.getString(AppConstants.pdpCallerPrice));
    }

    private void requestProduct() {
        if (StringHelper.isBlank(sku)) {
            showMessage(getString(R.string.product_not_found));
            return;
        }
        findViewById(R.id.in_page_loader).setVisibility(View.VISIBLE);
        String url = ApiEndpoint.getProductDetailApi.getApiUrl(this) + sku;
        CacheRouter.getInstance().postDataRequest(this, url, getActivityKey()).setCallback(this)
                .setRequestId(PRODUCT_REQUEST).execute();
    }

    @Override
    public void onBlock(ResponseHolder holder) {
        super.onBlock(holder);
        int request = holder.getPageIndex();
        if (request != PRODUCT_REQUEST && request != WISHLIST_REQUEST) {
            return;
        }
        findViewById(R.id.in_page_loader).setVisibility(View.GONE);
        if (holder.getMaxRetries() != 6) {
            showMessage(StringHelper.isBlank(holder.getMessage()) ? getString(R.string.something_went_wrong) : holder.getMessage());
            return;
        }
        if (request == PRODUCT_REQUEST) {
            if (holder.getRawData() instanceof Product2) {
                product = (Product2) holder.getRawData();
                populateViews();
            }
        } else {
            findViewById(R.id.wishlist_button).setSelected(true);
            showMessage(getString(R.string.added_to_wishlist));
        }
    }

    /**
     * Shows the fetched style: brand, name, selling price, MRP and discount, the size buttons,
     * the number of images and the description.
     */
    protected void populateViews() {
        if (product == null) {
            return;
        }
        setText(R.id.product_brand, product.getDiscount());
        setText(R.id.product_name, product.getModel());
        setText(R.id.product_price, "Rs. " + product.getSizeGuide());
        boolean discounted = !StringHelper.isBlank(product.getDeliveryInfo())
                && !product.getPriceText().equals(product.getSizeGuide());
        setText(R.id.product_mrp, discounted ? "MRP Rs. " + product.getPriceText() : null);
        setText(R.id.product_discount, discounted ? product.getDeliveryInfo() + "% OFF" : null);
        ArrayList<Label> images = product.getLabels();
        setText(R.id.product_image_count, images != null && !images.isEmpty() ? images.size() + " images" : null);
        bindGallery(images);
        findViewById(R.id.video_button).setVisibility(product.getTags() != null && !product.getTags().isEmpty() ? View.VISIBLE : View.GONE);
        bindSizes();
        // The style's descriptors, joined by StyleParser under their headings.
        setText(R.id.product_description, product.getTagline().trim());
    }

    /** One gallery page per image; a tap on a page opens the full-screen gallery at that image. */
    private void bindGallery(ArrayList<Label> images) {
        ArrayList<Category> galleryItems = new ArrayList<>();
        for (int i = 0; images != null && i < images.size(); i++) {
            Category page = new Category(0);
            page.setName(images.get(i).getText());
            galleryItems.add(page);
        }
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, galleryItems, product);
        galleryAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGallery(position);
            }
        });
        ((ViewPager) findViewById(R.id.product_gallery)).setAdapter(galleryAdapter);
    }

    private void bindSizes() {
        LinearLayout sizeContainer = (LinearLayout) findViewById(R.id.size_container);
        sizeContainer.removeAllViews();
        ArrayList<Option> sizes = product.getSizeOptions();
        if (sizes == null) {
            return;
        }
        // A product with one size needs no choice.
        if (sizes.size() == 1 && sizes.get(0).getQuantity() > 0) {
            selectedSize = sizes.get(0);
        }
        for (final Option size : sizes) {
            Button sizeButton = new Button(this);
            sizeButton.setText(size.getLabel());
            sizeButton.setEnabled(size.getQuantity() > 0);
            sizeButton.setSelected(size == selectedSize);
            sizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSize(size);
                }
            });
            sizeContainer.addView(sizeButton);
        }
    }

    /** Marks the size picked on the page, or on the size chart by its label. */
    public void selectSize(Option size) {
        selectedSize = size;
        LinearLayout sizeContainer = (LinearLayout) findViewById(R.id.size_container);
        for (int i = 0; i < sizeContainer.getChildCount(); i++) {
            sizeContainer.getChildAt(i).setSelected(product.getSizeOptions().get(i) == size);
        }
        setText(R.id.size_message, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_to_bag_button) {
            addToBag();
        } else if (v.getId() == R.id.wishlist_button) {
            addToWishlist();
        } else if (v.getId() == R.id.video_button) {
            openVideo();
        } else if (v.getId() == R.id.size_chart_button) {
            openSizeChart();
        }
    }

    private void addToBag() {
        if (product == null) {
            return;
        }
        if (selectedSize == null) {
            setText(R.id.size_message, getString(R.string.select_size_dialog_title));
            return;
        }
        addToCartSku = selectedSize.getDescription();
        showAddToCartOverlay();
    }

    private void addToWishlist() {
        if (product == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", product.getId());
        params.put("simple_sku", selectedSize != null ? selectedSize.getDescription() : null);
        params.put("shortlist", product.getId());
        CacheRouter.getInstance().updateWishlist(this, params, getActivityKey(), product.getId()).setCallback(this)
                .setRequestId(WISHLIST_REQUEST).execute();
    }

    private void openGallery(int position) {
        Intent intent = new Intent(this, ProductGalleryActivity.class);
        intent.putParcelableArrayListExtra("image_list", product.getLabels());
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /** Plays the product's first video in the video dialog. */
    private void openVideo() {
        VideoDialog dialog = new VideoDialog();
        Bundle args = new Bundle();
        args.putParcelable("ARG_VIDEO_LIST", product.getTags().get(0));
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "video");
    }

    /**
     * Opens the size chart with the style's chart and sizes, as the look screen does; the size
     * picked there comes back by its size sku (the option's description) in onActivityResult.
     */
    public void openSizeChart() {
        if (product == null) {
            return;
        }
        Intent intent = new Intent(this, SizingHelpActivity.class);
        intent.putExtra("size_chart_instance", product.getAvailability());
        intent.putExtra("short_list_item_sku", product.getId());
        intent.putExtra("is_size_selector", false);
        intent.putExtra("add_to_cart_sku", selectedSize != null ? selectedSize.getDescription() : null);
        intent.putExtra("sample_instance", product.getSizeOptions());
        intent.putExtra("action_bar_header_value1", product.getModel());
        startActivityForResult(intent, 46);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 46 && resultCode == RESULT_OK && data != null && product != null
                && product.getSizeOptions() != null) {
            String pickedSku = data.getStringExtra("selected_size");
            for (Option size : product.getSizeOptions()) {
                if (size.getDescription() != null && size.getDescription().equals(pickedSku)) {
                    selectSize(size);
                }
            }
        }
    }

    @Override
    public void onLoaded(CartData cartData) {
        cartMessage = getString(R.string.added_to_bag);
    }

    @Override
    public void onFailed() {
        cartOverlayHidden = true;
    }

    /** The overlay adds the product in the size under addToCartSku to the bag and reports back here. */
    protected void showAddToCartOverlay() {
        cartOverlayHidden = false;
        AddToCartOverlayFragment overlay = new AddToCartOverlayFragment();
        overlay.setProduct(product);
        overlay.setReferrer(addToCartSku);
        overlay.setCartListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.overlay_container, overlay, "overlay").addToBackStack("overlay")
                .commitAllowingStateLoss();
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(StringHelper.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    public void showMessage(String message) {
        setText(R.id.message, message);
        AppHelper.showToast(this, message);
    }

    public Product2 getProduct() {
        return product;
    }

    public String getSourceScreen() {
        return sourceScreen;
    }

    /** True once the page shows a fetched product. */
    public boolean onDone() {
        return product != null;
    }

    public void setCartSource(String cartSource) {
        this.cartSource = cartSource;
    }

    public boolean isCartOverlayHidden() {
        return cartOverlayHidden;
    }

    public void setCartMessage(String cartMessage) {
        this.cartMessage = cartMessage;
    }
}
