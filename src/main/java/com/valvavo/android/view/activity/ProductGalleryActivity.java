/*
 * Shows a product's images full screen in a ViewPager, with a horizontal thumbnail strip below it.
 * Both are built from the same image list taken from the intent, so their positions match. A
 * thumbnail tap moves the pager and a page swipe selects the matching thumbnail, which keeps the
 * two in step. The intent's position picks the first image shown, and an optional caller image is
 * given to both adapters as a placeholder. Any toolbar item, including the close icon, leaves the
 * screen.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.view.adapter.ProductGalleryAdapter;
import com.valvavo.android.view.adapter.ProductThumbnailAdapter;
import com.valvavo.android.view.widget.HorizontalListView;

import java.util.ArrayList;

/**
 * Shows the product images full screen.
 */
public class ProductGalleryActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<Label> imageList;
    private HorizontalListView thumbnailList;

    @Override protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Padding and setSupportActionBar happen only if the layout has a toolbar; the action bar
        // setup below runs either way.
        if (toolbar != null){
            /*add a padding if toolbar in Layout is available.*/
            toolbar.setPadding(getResources().getDimensionPixelOffset(R.dimen.card_margin_8), 0, 0, 0);
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Passing DISPLAY_HOME_AS_UP alone clears the other display options, and the close
        // drawable replaces the up arrow.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.pdp_gallery_close_drawable));
        applyStatusBarColor(R.color.color_dark_gray);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_gallery);
        setupToolbar();

        imageList = getIntent().getParcelableArrayListExtra("image_list");
        // finish does not return, so return right after it when the list is missing.
        if (imageList == null) {
            finish();
            return;
        }
        // Defaults to the first image when no position is given.
        int initialPosition = getIntent().getIntExtra("position", 0);
        String pdpCallerImage = getIntent().getStringExtra(AppConstants.pdpCallerImage);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailList = (HorizontalListView) findViewById(R.id.gallery_image_crousel);

        final ProductThumbnailAdapter thumbnailAdapter = new ProductThumbnailAdapter(this, imageList);
        viewPager.setCurrentItem(initialPosition);
        thumbnailList.setAdapter(thumbnailAdapter);

        final ProductGalleryAdapter adapter = new ProductGalleryAdapter(this, imageList);
        viewPager.setAdapter(adapter);

        // Both adapters get the same placeholder, so the strip and the pager show it alike.
        if (pdpCallerImage != null) {
            thumbnailAdapter.loadPlaceholder(pdpCallerImage);
            adapter.loadPlaceholder(pdpCallerImage);
        }

        thumbnailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null checks cover clicks that arrive after onDestroy has cleared these
                // fields.
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
                if (thumbnailList != null) {
                    thumbnailList.setSelection(position);
                }
            }
        });

        // Runs the click listener above for the initial position so the pager and strip start on
        // the same image; for example, position 2 sets pager page 2 and selects thumbnail 2.
        thumbnailList.performItemClick(thumbnailList.getChildAt(initialPosition), initialPosition,
                thumbnailList.getAdapter().getItemId(initialPosition));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) {

            }

            @Override public void onPageSelected(int i) {
                // Swipes update the strip here, while the strip's click listener moves the pager
                // the other way.
                thumbnailList.setSelection(i);
            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Every item closes the gallery, not only home.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onDestroy() {
        // Drops the references so the views and the list are not held after destroy.
        viewPager = null;
        thumbnailList = null;
        imageList = null;
        super.onDestroy();
    }
}
