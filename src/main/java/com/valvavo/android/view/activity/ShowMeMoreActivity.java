/*
 * Shows "show me more" options for a catalog product as a horizontal carousel. Toggling options
 * updates selectionCount, which enables the continue button. The ProductBundle and CatalogProduct
 * come from saved state or intent extras, and a missing one cancels the screen. Continue builds a
 * JSON object from the bundle's primary and secondary items and its enabled options, sends it to
 * both analytics trackers and returns it as "DATA_BOOST_VALUE" with RESULT_OK. Cancel finishes
 * without a result. Request results reach onResponse through the RequestListener callbacks.
 */
package com.valvavo.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestOptions;
import com.valvavo.android.model.ProductBundle;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ResponseStatusInfo;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.adapter.ShowMeMoreAdapter;
import com.valvavo.android.view.widget.ProductImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the "show me more" options for a catalog item.
 * The selected options are sent as analytics events and returned as the result.
 */
public class ShowMeMoreActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private RecyclerView recyclerView;
    private ShowMeMoreAdapter adapter;
    /**
     * Changed by the adapter's selection callback and saved under "changeCount". It gates both the
     * continue button and whether submitSelection returns data.
     */
    private int selectionCount = 0;
    private ProductBundle showMeMoreData;
    private View continueButton;
    private CatalogProduct catalogItem;
    private ProductImageView productImage;
    private int imageWidth;
    private int imageHeight;

    @Override
    public void executeResult(BaseRequest result) {
        // Results are passed on as TrackedRequest, so handleTrackedResult applies the same
        // handled-check to both entry points.
        handleTrackedResult((TrackedRequest) result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_me_more);

        // Saved state takes precedence over the extras, so the selection count survives
        // recreation. A fresh launch starts at zero.
        if (savedInstanceState != null) {
            showMeMoreData = savedInstanceState.getParcelable("mShowMeMoreOf");
            catalogItem = savedInstanceState.getParcelable("mItem");
            selectionCount = savedInstanceState.getInt("changeCount");
        } else if (getArgsBundle() != null) {
            showMeMoreData = getArgsBundle().getParcelable("SHOW_ME_MORE");
            catalogItem = getArgsBundle().getParcelable("CATALOG_ITEM");
        }

        // Either object missing makes the screen unusable, so it cancels before any view is bound.
        if (showMeMoreData == null || catalogItem == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            bindViews();
            setupListeners();
            // Sent on every onCreate with valid data, including a recreation after rotation.
            AnalyticsEvents.sendEvent("showme_more","sku_shown");
            AnalyticsTracker.trackEvent(null,"showme_more","sku_shown");
        }

    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        continueButton = findViewById(R.id.button_continue);
        productImage = (ProductImageView) findViewById(R.id.imgItemPic);
    }

    private void setupListeners() {
        // Must run before bindProductData, which applies imageWidth and imageHeight to the layout
        // params.
        computeImageSize();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Reflects a restored count immediately, before any selection callback fires.
        continueButton.setEnabled(selectionCount > 0);
        continueButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.prod_brand)).setText(catalogItem.getBrand());
        ((TextView) findViewById(R.id.prod_name)).setText(catalogItem.getName());
        ((TextView) findViewById(R.id.title)).setText(RemoteConfig.getInstance(this).getMessages().getCommonDataValue(
                "smemo_title",getResources().getString(R.string.show_me_more_title)));
        ((TextView) findViewById(R.id.subtitle)).setText(RemoteConfig.getInstance(this).getMessages().getCommonDataValue(
                "smemo_subtitle",getResources().getString(R.string.show_me_more_sub_title)));
        // The carousel and product card are set up only after the text fields, titles and
        // subtitles are filled.
        setupCarousel();
        bindProductData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        outState.putParcelable("mShowMeMoreOf", showMeMoreData);
        outState.putParcelable("mItem", catalogItem);
        outState.putInt("changeCount", selectionCount);
        super.onSaveInstanceState(outState);
    }

    private void setupCarousel() {
        adapter = new ShowMeMoreAdapter(showMeMoreData, this, new ShowMeMoreAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ResponseStatusInfo item) {
                // An item reporting isVisible counts as one more selection, otherwise one fewer.
                // For example, selecting two options and deselecting one leaves 1, and continue
                // stays enabled.
                if (item.isVisible()) {
                    selectionCount++;
                } else {
                    selectionCount--;
                }
                continueButton.setEnabled(selectionCount > 0);
            }
        });
        recyclerView.setAdapter(adapter);
        // The card fades in from transparent over 300 ms, while the carousel rows use the
        // layout_show_me_more layout animation.
        findViewById(R.id.card_container).setAlpha(0f);
        findViewById(R.id.card_container).animate().alpha(1f).setDuration(300).start();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_show_me_more);
        recyclerView.setLayoutAnimation(controller);
    }

    private void bindProductData() {
        // setTransitionName exists only from Lollipop onward, so the shared-element name is
        // skipped on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            productImage.setTransitionName("profile");
        }

        // The layout params are changed in place, with the brand and name rows given the image's
        // width so all three line up.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) productImage.getLayoutParams();
        param.width = imageWidth;
        param.height = imageHeight;

        param = (LinearLayout.LayoutParams) findViewById(R.id.prod_brand).getLayoutParams();
        param.width = imageWidth;

        param = (LinearLayout.LayoutParams) findViewById(R.id.prod_name).getLayoutParams();
        param.width = imageWidth;

        // The tag and the loaded image are both derived from the item's image URL. The image
        // name is replaced with one for the product image size before loading, and the view also
        // gets the "ITEM_IMG" extra as its URL.
        productImage.setTag(catalogItem.getImageUrl());
        loadProductImage(AppHelper.withImageNameReplaced(catalogItem.getImageUrl(), AppHelper.getProductImageSize(this)), productImage);
        productImage.setImageUrl(getArgsBundle().getString("ITEM_IMG"));
    }

    private void computeImageSize() {
        Resources resources = getResources();
        // The width is half the screen after margins and spacing, minus half a spacing, with an
        // int cast before halving. For example, screen 1080, margin 16 and spacing 8 give 1080 −
        // 40 = 1040, halved to 520, minus 4, so 516.
        imageWidth = (int) ((int) (getWindowManager().getDefaultDisplay().getWidth() -
                (2 * resources.getDimension(R.dimen.home_page_margins) + resources
                        .getDimension(R.dimen.home_cards_horizontal_spacing))) / 2 - resources
                .getDimension(R.dimen.home_cards_horizontal_spacing) / 2f);
        // The height keeps a 1.45 ratio, so a width of 516 gives 748.2, truncated to 748.
        imageHeight = (int) (imageWidth * 1.45);
    }

    @Override
    public void handleTrackedResult(TrackedRequest request) {
        // The response is forwarded only while the activity is alive.
        if (!isFinishingOrDestroyed()) {
            onBlock(request.getResponse());
        }
    }

    @Override
    public void onBlock(ResponseHolder errorResponse) {
        // Only page index 180 hides the loading view. Anything else, including a null response,
        // goes to showErrorResponse.
        if (errorResponse != null && errorResponse.getPageIndex() == 180) {
            hideProgressDialog();
            if (errorResponse.getMaxRetries() == 6) {
                Object responseData = errorResponse.getRawData();
            }
        } else {
            showErrorResponse(errorResponse);
        }
    }


    @Override
    public void onClick(View view) {
        // Only continue submits, but every registered click finishes the screen, so cancel closes
        // without setting RESULT_OK.
        if (view.getId() == R.id.button_continue) {
            submitSelection();
        }
        finish();
    }


    private Bundle getArgsBundle() {
        return getIntent().getExtras();
    }

    private void loadProductImage(String url, ImageView image) {

        GlideRequestOptions options = ImageLoader2.createErrorOptions(R.drawable.catdef);

        // RGB_565 uses two bytes per pixel instead of four, trading colour depth for memory when
        // the flag is set. Failed loads show the catdef drawable.
        if (AppHelper.isThumbnailPreloadEnabled(this)) {
            options.format(DecodeFormat.PREFER_RGB_565);
        }
        ImageLoader2.load(ImageLoader2.requestManager(this), image, options, url);
    }

    private void submitSelection() {

        JSONObject jsonObjItemPage = new JSONObject();
        // With nothing selected the result is a cancel, even though continue is normally disabled
        // in that state.
        if (selectionCount <= 0) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            if (showMeMoreData.getPrimaryItem() != null) {
                try {
                    // The primary item's description goes under "facet_category", and the
                    // secondary item adds its subtitle mapped to its URL. A failure here is only
                    // logged, and building continues.
                    jsonObjItemPage.put("facet_category", showMeMoreData.getPrimaryItem().getDescription());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (showMeMoreData.getSecondaryItem() != null) {
                try {
                    jsonObjItemPage.put(showMeMoreData.getSecondaryItem().getSubtitle(), showMeMoreData.getSecondaryItem().getUrl());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each enabled option adds subtitle → URL. A repeated subtitle overwrites the earlier
            // URL, so only the last one is kept.
            for (ResponseStatusInfo responseStatusInfo : showMeMoreData.getItems()) {
                if (responseStatusInfo != null) {
                    if (responseStatusInfo.isEnabled()) {
                        try {
                            jsonObjItemPage.put(responseStatusInfo.getSubtitle(), responseStatusInfo.getUrl());
                        } catch (JSONException e) {
                            // A failure on an option, unlike on the primary or secondary item,
                            // cancels the result and returns before any analytics are sent.
                            setResult(Activity.RESULT_CANCELED);
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }

            // The same JSON string is sent to both trackers and returned to the caller, so all
            // three stay consistent.
            AnalyticsEvents.sendEvent("showme_more","sku_showmore",jsonObjItemPage.toString());
            AnalyticsTracker.trackEvent(null,"showme_more","sku_showmore", jsonObjItemPage.toString());

            Intent intent = new Intent();
            intent.putExtra("DATA_BOOST_VALUE", jsonObjItemPage.toString());
            setResult(Activity.RESULT_OK, intent);
        }
    }
}
