/*
 * Shows CatalogNode banners as pages of a ViewPager and loops through them when there is more than
 * one. getCount reports a large fixed page count, and getRealPosition maps any page index back
 * into the list with a modulo, so the pages keep repeating. createItemView inflates one page and
 * picks one of two layouts from the item's stock flag. It then fills the headings, loads the image
 * and wires a click that sends analytics and Mynaco events and opens the item's deep link.
 * Settings for the whole carousel, such as padding, image height and analytics labels, come from
 * the shared pageInfo.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BannerCarouselAdapter extends PagerAdapter {

    private ArrayList<CatalogNode> items;

    /**
     * A weak reference does not keep the activity alive; it is passed through to Mynaco event
     * building and to deep-link navigation.
     */
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> activityRef;

    private Context context;

    /**
     * Holds the carousel's settings rather than a product shown on a page: the rating sets the
     * padding, and the description is checked for "ClickBanners" and sent in events.
     */
    private Product2 pageInfo;

    private GlideRequestManager imageLoader;

    public void setActivityRef(WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> activityRef) {
        this.activityRef = activityRef;
    }

    public BannerCarouselAdapter (Context context, ArrayList<CatalogNode> items, Product2
            pageInfo, boolean isCarousel) {
        this.items = items;
        this.context = context;
        this.pageInfo = pageInfo;
        imageLoader = ImageLoader2.requestManager(this.context);
    }

    /**
     * With zero or one item the real size is returned, so a single banner does not scroll; from
     * two items on, the count is 32767 and, for example, page 10 of 3 items shows item 10 % 3 = 1.
     */
    @Override
    public int getCount() {
        // A large count lets the pager loop through the items.
        return items.size() > 1 ? 32767 : items.size();
    }

    /**
     * Gives the real number of banners, used in the promotion-click label; unlike getCount it
     * returns 0 for a null list.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
        // instead of keeping the existing views.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createItemView applies getRealPosition again, but the modulo of an index already in
        // range is the same index, so the result does not change.
        return createItemView(getRealPosition(position), container);
    }

    public View createItemView(final int position, final ViewGroup container) {
        final int realPosition = getRealPosition(position);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.render_carousel_item, container, false);
        final LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        final ImageView imageTest;
        final LinearLayout headingLayout;
        // In-stock items use the carousel_item layout and other items use card_view_carousel_item;
        // the other layout is hidden, and imageTest and headingLayout always point into the
        // visible one.
        if(items.get(realPosition).isInStock()){
            view.findViewById(R.id.card_view_carousel_item).setVisibility(View.GONE);
            view.findViewById(R.id.carousel_item).setVisibility(View.VISIBLE);
            imageTest = (ImageView) view.findViewById(R.id.carousel_item).findViewById(R.id
                    .banner_image);
            headingLayout = (LinearLayout) view.findViewById(R.id.carousel_item).findViewById(R.id
                    .heading_layout);
        }else {
            view.findViewById(R.id.card_view_carousel_item).setVisibility(View.VISIBLE);
            imageTest = (ImageView) view.findViewById(R.id.card_view_carousel_item).findViewById(R.id
                    .banner_image);
            headingLayout = (LinearLayout) view.findViewById(R.id.card_view_carousel_item).findViewById(R.id
                    .heading_layout);
            view.findViewById(R.id.carousel_item).setVisibility(View.GONE);
        }
        view.setTag(items.get(realPosition));
        // Compares the pointer's vertical position at down and at up. A move of more than 40
        // pixels consumes the up event, so the click does not fire. For example, down at 100 and
        // up at 150 gives 50. Every other event returns false and gets the image's normal
        // handling.
        imageTest.setOnTouchListener(new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        downX = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        float upX = event.getY();

                        float deltaX = downX - upX;
                        if (Math.abs(deltaX) > 40) {
                            return true;
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        imageTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is the tag set on the image near the end of createItemView.
                CatalogNode item = (CatalogNode) v.getTag();
                if (item != null) {
                    // In a "ClickBanners" carousel, an offer that has expired by the item's dates
                    // makes the click do nothing: no tracking and no navigation.
                    if (("ClickBanners".equals(pageInfo.getDescription())) &&
                            (NavigationHelper.isOfferExpired(context, item.getUpdatedAt(), item.getCreatedAt()))) {
                        return;
                    }

                    String label = AppHelper.buildProductLabel(item, items.size());
                    AnalyticsTracker.trackEvent(null, item.getSlug(), item.getColor(), label, null);

                    //MYNACO
                    MynacoEvent event = MynacoEventTracker.buildBannerChildClickEvent(
                            activityRef, pageInfo.getShareUrl(), pageInfo.getDescription(),
                            pageInfo.getImageUrl(), pageInfo.getMinQuantity(), realPosition, item.getName(),
                            pageInfo.getBarcode(), item);

                    // The same event object is sent here and then handed to openDeepLinkWithEvent.
                    MynacoEventTracker.sendEvent(event, context);

                    NavigationHelper.openDeepLinkWithEvent(context, item.getDescription(), item.getName (),
                            activityRef, event);

                    AnalyticsTracker.onPromotionView(item.getDescription(), realPosition);

                    // The category is the first catalog node's slug, or "NA" when that slug is
                    // blank; index 0 is read, so pageInfo must have at least one catalog node.
                    String category = StringHelper.isBlank(pageInfo.getCatalogNodes().get(0).getSlug()) ? "NA" :
                            pageInfo.getCatalogNodes().get(0).getSlug();
                    // The label joins min quantity plus one, the one-based position and the total
                    // count with "|". For example, min quantity 2, realPosition 0 and 5 banners
                    // give "3|1|5".
                    EcommerceTracker.pushPromotionClick(item, pageInfo.getMinQuantity() + 1 + "|" + (realPosition + 1) + "|" + getItemCount(), category);
                }
            }
        });
        // Half of the side padding goes on each side of the page.
        int sidePadding = NavigationHelper.dpToPxFloat(context, pageInfo.getRating());
        // Padding is only reset when the left padding differs. Integer halving drops odd pixels:
        // 33 px of side padding gives 16 on each side.
        if (parentLayout.getPaddingLeft() != (sidePadding / 2)) {
            parentLayout.setPadding(sidePadding / 2, 0, sidePadding / 2, 0);
        }
        configureImage(imageTest);

        // The heading block is hidden only when size, department and category are all blank;
        // otherwise each non-blank field fills and shows its own text view.
        if (StringHelper.isBlank(items.get(realPosition).getSize()) && StringHelper
                .isBlank(items.get(realPosition).getDepartment()) && StringHelper
                .isBlank(items.get(realPosition).getCategory())) {
            headingLayout.setVisibility(View.GONE);
        } else {
            if (!StringHelper.isBlank(items.get(realPosition).getSize())) {
                view.findViewById(R.id.text_heading).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.text_heading)).setText(items.get(realPosition)
                        .getSize());
            }
            if (!StringHelper.isBlank(items.get(realPosition).getDepartment())) {
                view.findViewById(R.id.text_summary).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.text_summary)).setText(items.get(realPosition)
                        .getDepartment());
            }
            if (!StringHelper.isBlank(items.get(realPosition).getCategory())) {
                view.findViewById(R.id.text_read_more).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.text_read_more)).setText(items.get(realPosition)
                        .getCategory());
            }
            headingLayout.setVisibility(View.VISIBLE);
        }

        String url = AppHelper.buildImageUrlForView(items.get(realPosition).getUrl(), imageTest, context);
        if(Valvavo.isLargeScreen) {
            ImageLoader2.load(imageLoader, imageTest, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageLoader, imageTest, url);
        }
        // This tag is the item that the click handler reads back.
        imageTest.setTag(items.get(realPosition));
        // Index 0 puts the page at the front of the container's children; destroyItem removes
        // pages by reference, so their order there does not matter.
        container.addView(view, 0);
        return view;
    }

    //To configure the height of the images in carousel
    private void configureImage(ImageView imageView) {
        NavigationHelper.applyViewHeight(context, pageInfo.getQuantity(), pageInfo.getPrice(),
                pageInfo
                        .getReviewCount(), pageInfo.getRating(), imageView, 0, false,
                pageInfo.getPackSize(), pageInfo.getDescription());
    }

    /**
     * This method will return real position of the item in carousel.
     *
     * @param currentPosition
     * @return realPosition
     */
    public int getRealPosition(int currentPosition) {
        // An empty list maps every page to 0 and avoids a division by zero; with 4 items, page 9
        // maps to 9 % 4 = 1.
        return items.size() == 0 ? 0 : currentPosition % items.size();
    }

}
