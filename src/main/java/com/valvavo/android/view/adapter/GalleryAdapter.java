/*
 * Feeds a ViewPager with the product detail gallery. Each Category item becomes either a product
 * image page or, when its level is 2, a size chart page built from the Product2's ItemDetail. With
 * two or more items the pager reports Short.MAX_VALUE pages and maps each position back with a
 * modulo, so swiping appears endless. Pages are inflated fresh for each position, and
 * getItemPosition returns POSITION_NONE so every notifyDataSetChanged rebuilds them. The first
 * image's bitmap is cached as headerDrawable, either when page 0 loads or when setAutoPlay
 * prefetches it, and is then handed to later loads of that page.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.details.Category;
import com.valvavo.android.model.response.details.ItemDetail;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.details.Tags;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ProductDetailsActivity;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {
    /**
     * Maximum number of variant rows drawn before the more-sizes label; it is set in bindSizeChart
     * together with columnCount.
     */
    private int columnLimit;
    private ArrayList<Category> galleryItems;
    private LayoutInflater inflater;
    private Activity activity;
    private GlideRequestManager imageLoader;

    private float aspectRatio;
    private String screenName;
    /**
     * Fixed cell width of 73dp, converted to pixels in the constructor.
     */
    private int columnWidth;
    /**
     * Number of size columns per table row, derived in bindSizeChart and read by createSizeRow. It
     * is shared state, so it reflects the last size chart bound.
     */
    private int rowCount;
    /**
     * Pixel sizes loaded once by readDimensions and applied to every table cell.
     */
    private int lineSpacing, smallMargin, largeMargin, splitterHeight, textSize;

    /**
     * A layer to turn off all the images
     */
    private boolean imagesEnabled = true;
    private boolean autoPlay = false;

    private AdapterView.OnItemClickListener itemClickListener;
    private Product2 sizeChartInfo;
    /**
     * Bitmap of the first gallery image, kept after its first load and passed to later loads of
     * position 0.
     */
    private Drawable headerDrawable;
    /**
     * Points at the label of the last size chart page bound; updateMoreSizeText writes to it.
     */
    private CustomFontTextView moreSizeView;
    private LinearLayout sizeChartRoot;
    private int columnCount;

    public GalleryAdapter(Activity activity, ArrayList<Category> galleryItems, Product2 sizeChartInfo) {
        this.activity = activity;
        this.galleryItems = galleryItems;
        this.sizeChartInfo = sizeChartInfo;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int galleryWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.product_gallery_width);
        int galleryMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.catalog_page_margins);
        int galleryPaddingRight = this.activity.getResources().getDimensionPixelSize(R.dimen.product_gallery_padding_right);
        // A page width of 1.0 makes each page fill the whole pager.
        aspectRatio = 1.0F;
        screenName = AppHelper.getProductImageType(this.activity);
        columnWidth = AppHelper.dpToPx(activity, 73);
        // Must run before any size chart is built, because createSizeRow reads these dimensions.
        readDimensions();

        imageLoader = ImageLoader2.requestManager(this.activity);
    }

    @Override
    public float getPageWidth(int position) {
        return aspectRatio;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no pages, and a single item gives one page without looping.
        if (AppHelper.isListEmpty(galleryItems)) {
            return 0;
        } else if (galleryItems.size() > 1) {
            // Two or more items report 32767 pages so the pager can be swiped far in both
            // directions. getRealPosition folds positions back, so position 7 with 3 items shows
            // item 1.
            return Short.MAX_VALUE;
        } else {
            return galleryItems.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View row = null;

        // assume this returns [0,1,2,3,0..]
        int realPos = getRealPosition(position);
        // If this check fails, no view is added and null is returned.
        if (galleryItems != null && galleryItems.size() > realPos) {
            // Level 2 marks the size chart page; any other level shows an image.
            if (galleryItems.get(realPos).getLevel() == 2) {
                row = inflater.inflate(R.layout.row_grid_product_size_chart, container, false);
                // Large screens drop the FrameLayout foreground on both page kinds.
                if (Valvavo.isLargeScreen) {
                    ((FrameLayout) row).setForeground(null);
                }
                // Both analytics events fire on every instantiation of the size chart page, so
                // swiping back to it sends them again.
                AnalyticsEvents.sendEvent("product_detail", "size_chart_gallery", sizeChartInfo.getId());
                AnalyticsTracker.trackEvent(null, "PDV", "Size Chart", realPos + "", null);
                bindSizeChart(sizeChartInfo.getAvailability(), row, realPos);
            } else {
                row = inflater.inflate(R.layout.row_grid_product_images, container, false);
                if (Valvavo.isLargeScreen) {
                    ((FrameLayout) row).setForeground(null);
                }
                int galleryHeight = (int) activity.getResources().getDimension(R.dimen.product_gallery_height);
                // The width is derived from the dimension height by a fixed factor: a height of
                // 400px gives (int) 291.92, which is 291px.
                float galleryWidth = galleryHeight * 0.729805F;
                ImageView imgv = (ImageView) row.findViewById(R.id.image_product);
                LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams((int) (galleryWidth), galleryHeight);
                imgv.setLayoutParams(imgLP);
                if (FeatureFlags.isTransitionEnabled()) {
                    // Only the real first item gets the shared-element name "profile"; every other
                    // image has its name cleared.
                    if (realPos == 0) {
                        imgv.setTransitionName("profile");
                    } else {
                        imgv.setTransitionName("");
                    }
                }

                // The content description embeds the real index, for example "pdpgalleryimage2".
                imgv.setContentDescription("pdpgalleryimage" + realPos);
                int mTagId = realPos;
                // The real position is the tag, so the click listener reports the item index
                // rather than the looping pager position.
                imgv.setTag(mTagId);
                imgv.setVisibility(View.VISIBLE);
                // The image url is taken from the Category's name.
                loadImage(galleryItems.get(realPos).getName(), imgv, realPos);
                imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored unless a listener is set and the image is tagged and
                        // visible. The AdapterView argument passed on is null.
                        if (itemClickListener != null && v.getTag() != null && v.getVisibility() == View.VISIBLE) {
                            itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
                        }
                    }
                });
            }
        }
        if (row != null) {
            container.addView(row);
        }
        return row;
    }


    /**
     * Fills a size chart page with a header row built from the size labels, then one row per
     * variant up to columnLimit. After that, a more-sizes label shows the remaining count. It
     * returns at once when no ItemDetail is given, leaving the inflated layout empty.
     */
    private void bindSizeChart(ItemDetail itemDetail, View rowView, final int position) {
        if (itemDetail == null) {
            return;
        }
        moreSizeView = (CustomFontTextView) rowView.findViewById(R.id.more_size);
        // Tapping the label opens the full size chart through ProductDetailsActivity, so the
        // activity must be of that type here.
        moreSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProductDetailsActivity) activity).openSizeChart();
                AnalyticsTracker.trackEvent(null, "PDV", "Full Size Chart", position + "", null);
            }
        });
        boolean isTransitionEnabled = FeatureFlags.isTransitionEnabled();
        // With transitions on, the chart allows up to 5 columns and 5 variant rows; otherwise 4
        // columns and 3 rows.
        if (isTransitionEnabled) {
            columnCount = 5;
            columnLimit = 5;
        } else {
            columnCount = 4;
            columnLimit = 3;
        }
        // rowCount is the size count capped at columnCount, less one when the item is not
        // returnable. With transitions off and 6 sizes it is 4, or 3 when not returnable.
        if (itemDetail.getSizes().size() > columnCount) {
            rowCount = columnCount;
        } else {
            rowCount = itemDetail.getSizes().size();
        }
        if (itemDetail.isReturnable() == false) {
            rowCount = rowCount - 1;
        }
        // Tables are built only when the subtitle is blank.
        if (!StringHelper.isBlank(itemDetail.getSubtitle())) {
            // don't handle case where subtitle is present
        } else {
            sizeChartRoot = (LinearLayout) rowView.findViewById(R.id.content_root_view_size_chart_layout);
            TableLayout sizeTableLayout;
            int minimum_size = Valvavo.isLargeScreen ? 6 : 4;
            // Small tables, up to 6 columns on large screens and 4 elsewhere, use the fixed
            // layout; larger ones go into the scrolling table.
            if (rowCount <= minimum_size) {
                rowView.findViewById(R.id.sizechart_scrollview).setVisibility(View.GONE);
                TableLayout sizeTableLayout2 = (TableLayout) rowView.findViewById(R.id.sizeTableLayout2);
                sizeTableLayout2.setVisibility(View.VISIBLE);
                sizeTableLayout = sizeTableLayout2;
                // rowCount can be 0 or negative here (no sizes on a non-returnable item gives -1),
                // and stretching is turned off in that case.
                if (rowCount > 0) {
                    sizeTableLayout.setStretchAllColumns(true);
                } else {
                    sizeTableLayout.setStretchAllColumns(false);
                }
            } else {
                sizeTableLayout = (TableLayout) rowView.findViewById(R.id.sizeTableLayouts);
            }
            if (itemDetail.isAvailable()) {
                if (itemDetail.isReturnable()) {
                    sizeTableLayout.addView(createSizeRow(null, itemDetail.getSizes(), true, true, -1, itemDetail, sizeTableLayout));
                } else {
                    sizeTableLayout.addView(createSizeRow(null, itemDetail.getSizes(), true, false, -1, itemDetail, sizeTableLayout));
                }
            } else {
                // For an unavailable item the header row gets sizeAvailable false, so
                // createSizeRow adds no cells to it.
                sizeTableLayout.addView(createSizeRow(null, itemDetail.getSizes(), false, false, -1, itemDetail, sizeTableLayout));
            }
            // Variants beyond columnLimit are not drawn. At index columnLimit the label is filled
            // and the loop stops, so 5 variants with limit 3 draw 3 rows and show "+ 2".
            for (int i = 0; i < itemDetail.getVariants().size(); i++) {
                if (i == columnLimit) {
                    int more_size_count = itemDetail.getVariants().size() - columnLimit;
                    moreSizeView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    // The label text is a grey count part followed by a call-to-action string in a
                    // second colour.
                    SpannableString moreSizeLabel = new SpannableString("+ " + more_size_count + " " + activity.getResources().getString(R.string.more_size) + " ");
                    moreSizeLabel.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_66)), 0, moreSizeLabel.length(), 0);
                    sb.append(moreSizeLabel);
                    SpannableString clickMoreSizeLabel = new SpannableString(activity.getResources().getString(R.string.click_more_size));
                    clickMoreSizeLabel.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.offers_row_middle_text_color)), 0, clickMoreSizeLabel.length(), 0);
                    sb.append(clickMoreSizeLabel);
                    moreSizeView.setText(sb, TextView.BufferType.SPANNABLE);
                    // This call may replace the spanned text just set with a plain one-colour
                    // version.
                    updateMoreSizeText(more_size_count);
                    break;
                } else {
                    if (itemDetail.isReturnable()) {
                        sizeTableLayout.addView(createSizeRow(itemDetail.getVariants().get(i), null, false, true, i, itemDetail, sizeTableLayout));
                    } else {
                        sizeTableLayout.addView(createSizeRow(itemDetail.getVariants().get(i), null, false, false, i, itemDetail, sizeTableLayout));
                    }
                }
            }
        }
    }

    private void updateMoreSizeText(int count) {
        // The label is rewritten only when the activity is a ProductDetailsActivity whose onDone
        // returns true. The new text puts the string directly after the count, with no space
        // between them.
        if (activity instanceof ProductDetailsActivity && ((ProductDetailsActivity) activity).onDone() && moreSizeView != null) {
            String text = activity.getResources().getString(R.string.more_size);
            moreSizeView.setText("+ " + count + text);
            moreSizeView.setTextColor(activity.getResources().getColor(R.color.text_color_66));

        }
    }

    /**
     * Builds one table row. With a variant, it draws a name cell (returnable items only) and value
     * cells from the variant's tags, bounded by rowCount. Without a variant, it draws header cells
     * from sizeList. Both kinds read the shared rowCount and columnCount fields.
     */
    private TableRow createSizeRow(Tags variant, ArrayList<String> sizeList, boolean sizeAvailable, boolean isReturnable, int row, ItemDetail itemDetail, TableLayout sizeTableLayout) {
        TextView rowTextView;
        TableRow.LayoutParams rowTextViewParam;
        boolean ismContainCM = false;
        TableRow sizeTableRow = new TableRow(activity);
        if (variant != null) {
            ArrayList<String> tags = variant.getTags();
            if (isReturnable) {
                rowTextView = new TextView(activity);
                rowTextView.setTextColor(activity.getResources().getColor(R.color.select_text));
                rowTextView.setLineSpacing(lineSpacing, 1);
                rowTextView.setPadding(smallMargin, largeMargin, smallMargin, largeMargin);
                rowTextView.setText(variant.getName());
                rowTextViewParam = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
                rowTextViewParam.setMargins((splitterHeight), 0, 0, splitterHeight);
                rowTextView.setLayoutParams(rowTextViewParam);
                rowTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                rowTextView.setBackgroundColor(activity.getResources().getColor(R.color.table_header_color));
                sizeTableRow.addView(rowTextView);
            }
            boolean isAvailble = false;
            // When there are fewer tags than columns, the missing cells show the default
            // placeholder string instead of reading past the list.
            if (rowCount > tags.size()) {
                isAvailble = true;
            }
            for (int i = 0; i < rowCount; i++) {
                // The cell at index columnCount - 1 is always skipped, so with columnCount 4 and
                // rowCount 4 only indexes 0 to 2 are drawn.
                if (i != columnCount - 1) {
                    rowTextView = new TextView(activity);
                    rowTextView.setLineSpacing(lineSpacing, 1);
                    rowTextView.setTextColor(activity.getResources().getColor(R.color.size_chart_text_color));
                    rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    if (isAvailble) {
                        if (tags.size() <= i) {
                            rowTextView.setText(R.string.default_text_for_sizechart);
                        } else {
                            // Cells with an index above getQuantity() - 1 are formatted to one
                            // decimal. With quantity 2, indexes 0 and 1 show as they are and index
                            // 2 is formatted.
                            if (i > itemDetail.getQuantity() - 1) {
                                rowTextView.setText(AppHelper.formatOneDecimal(tags.get(i)));
                            } else {
                                rowTextView.setText(tags.get(i));
                            }
                        }
                    } else {
                        if (i > itemDetail.getQuantity() - 1) {
                            rowTextView.setText(AppHelper.formatOneDecimal(tags.get(i)));
                        } else {
                            rowTextView.setText(tags.get(i));
                        }
                    }
                    rowTextViewParam = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
                    // A right margin is added on the last drawn cell, whether the row ends at
                    // rowCount or at index columnCount - 2, the last index before the skipped one.
                    if (i == rowCount - 1 || i == columnCount - 2) {
                        rowTextViewParam.setMargins((splitterHeight), 0, splitterHeight, splitterHeight);
                    } else {
                        rowTextViewParam.setMargins((splitterHeight), 0, 0, splitterHeight);
                    }

                    rowTextView.setLayoutParams(rowTextViewParam);
                    rowTextView.setGravity(Gravity.CENTER);
                    rowTextView.setPadding(smallMargin, largeMargin, smallMargin, largeMargin);
                    if (tags != null && tags.size() > 0) {
                        // Availability is judged from the row's first tag only, so every cell in
                        // the row gets the same style: highlighted if that size has stock,
                        // otherwise greyed and struck through.
                        boolean isSizeAvailable = isSizeAvailable(tags.get(0), sizeChartInfo.getSizeOptions());
                        if (isSizeAvailable) {
                            rowTextView.setBackgroundColor(activity.getResources().getColor(R.color.table_header_color));
                        } else {
                            rowTextView.setTextColor(activity.getResources().getColor(R.color.disable_text_color));
                            rowTextView.setPaintFlags(rowTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                    sizeTableRow.addView(rowTextView);
                }
            }
        } else {
            int k = 0;
            // Non-returnable items skip sizeList index 0 in the header, matching the name cell
            // that variant rows omit in that case.
            if (!isReturnable) {
                k = 1;
            }
            if (sizeAvailable && sizeList != null) {
                for (int j = k; j < sizeList.size(); j++) {
                    // At most columnCount header cells are drawn, counting indexes from 0.
                    if (j == columnCount) {
                        break;
                    }
                    rowTextView = new TextView(activity);
                    rowTextView.setLineSpacing(lineSpacing, 1);
                    rowTextView.setTextColor(activity.getResources().getColor(R.color.select_text));
                    rowTextView.setPadding(0, smallMargin, 0, 0);
                    // Header labels past index getQuantity() get a unit suffix: "(in)" when the
                    // item is wishlisted, otherwise "(cm)". Once ismContainCM is set it stays true
                    // for the rest of the row.
                    if (j > itemDetail.getQuantity()) {
                        if (itemDetail.isWishlisted()) {
                            ismContainCM = true;
                        }
                        if (ismContainCM) {
                            rowTextView.setText(sizeList.get(j) + "(in)");
                        } else {
                            rowTextView.setText(sizeList.get(j) + "(cm)");
                        }
                    } else {
                        rowTextView.setText(sizeList.get(j));
                    }
                    rowTextViewParam = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
                    // The right margin goes on the header cell whose index equals rowCount.
                    if (j == rowCount) {
                        rowTextViewParam.setMargins((splitterHeight), 0, splitterHeight, splitterHeight);
                    } else {
                        rowTextViewParam.setMargins((splitterHeight), 0, 0, splitterHeight);
                    }
                    rowTextView.setLayoutParams(rowTextViewParam);
                    rowTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    rowTextView.setSingleLine(false);
                    rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    rowTextView.setBackgroundColor(activity.getResources().getColor(R.color.table_header_color));
                    sizeTableRow.addView(rowTextView);
                }
            }
        }
        return sizeTableRow;
    }

    /**
     * Returns true only when an option has exactly this label and a quantity above zero; an empty
     * option list gives false.
     */
    private boolean isSizeAvailable(String sizeName, ArrayList<Option> mSizeOptions) {
        for (int i = 0; i < mSizeOptions.size(); i++) {
            if (mSizeOptions.get(i).getLabel().equals(sizeName)) {
                if (mSizeOptions.get(i).getQuantity() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void readDimensions() {
        smallMargin = (int) activity.getResources().getDimension(R.dimen.card_margin_8);
        largeMargin = (int) activity.getResources().getDimension(R.dimen.card_margin_12);
        splitterHeight = (int) activity.getResources().getDimension(R.dimen.splitter_height);
        textSize = (int) activity.getResources().getDimension(R.dimen.text_size_14);
        lineSpacing = (int) activity.getResources().getDimension(R.dimen.card_margin_4);
    }

    /**
     * Removes the page view added in instantiateItem, casting the container to ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    /**
     * Load image from URL; for the first image the loaded bitmap is kept as header drawable
     *
     * @param url       - image url
     * @param imageView - imagview
     * @param position  - product gallery position
     */
    private void loadImage(String url, ImageView imageView, int position) {
        // imagesEnabled is a master switch: when it is false no image is requested and the view
        // stays empty.
        if (imagesEnabled) {
            // On first load, position 0 captures its bitmap into headerDrawable; once captured,
            // the drawable is passed to the loader along with the url.
            if (position == 0) {
                if (headerDrawable == null)
                    ImageLoader2.load(imageLoader, imageView, new ImageLoadListener() {
                        //if first image tries to load then getting the bitmap
                        @Override
                        public void onImageReady(Bitmap bitmap) {
                            super.onImageReady(bitmap);
                            if (bitmap != null) {
                                headerDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                            }
                        }
                    }, url);
                else
                    ImageLoader2.load(imageLoader, imageView, headerDrawable, url);
            } else {
                ImageLoader2.load(imageLoader, imageView, url);
            }
        }
    }

    /**
     * Click listener for gallery view pages
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Prefetches the first item's image into headerDrawable. Level 0 uses the item's name as the
     * url and level 1 its code; any other level returns before notifyDataSetChanged runs.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        //prefetch the first image
        if (autoPlay && galleryItems != null && galleryItems.size() > 0) {
            // Any failure during the prefetch is swallowed, and the pager is still refreshed
            // afterwards.
            try {
                String url = "";
                if (galleryItems.get(0).getLevel() == 0) {
                    url = galleryItems.get(0).getName();
                } else if (galleryItems.get(0).getLevel() == 1) {
                    url = galleryItems.get(0).getCode();
                } else {
                    return;
                }
                ImageLoader2.load(imageLoader, new ImageLoadListener() {
                    @Override
                    public void onImageReady(Bitmap bitmap) {
                        super.onImageReady(bitmap);
                        if (bitmap != null) {
                            headerDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                        }
                    }
                }, url);
            } catch (Exception e) {

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces both data sources; because of POSITION_NONE, the pager then rebuilds every page.
     */
    public void updateData(ArrayList<Category> galleryItems, Product2 sizeChartInfo) {
        this.galleryItems = galleryItems;
        this.sizeChartInfo = sizeChartInfo;
        notifyDataSetChanged();
    }

    public int getRealPosition(int position) {
        // Maps a looping pager position to a list index, and an empty list maps every position to
        // 0. The list must not be null here.
        return galleryItems.size() == 0 ? 0 : position % galleryItems.size();
    }

    public int getRealCount() {
        // Unlike getCount, this returns the true item count, with a null list treated as 0.
        return galleryItems == null ? 0 : galleryItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged destroys and re-creates them
        // all.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == object;
    }

}
