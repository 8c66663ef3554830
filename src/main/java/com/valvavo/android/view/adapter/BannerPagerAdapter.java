/*
 * Feeds a ViewPager with banner pages that loop without end: the pager sees a large fixed count,
 * and each page index wraps onto the banner list by modulo. Pages the pager drops go into a
 * recycle list, and createItemView reuses them. It picks a card layout by stock state, sizes the
 * image from the widget's fields and reloads the image only when the view shows a different
 * banner. A tap on an image sends tracking events and opens the banner's deep link, while a short
 * vertical drag is taken by onTouch as a scroll.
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

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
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

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnTouchListener {

    private ArrayList<CatalogNode> banners;
    private Context context;
    private Product2 widget;
    private GlideRequestManager imageRequest;
    /**
     * Page views handed back by destroyItem; createItemView takes the first one before inflating a
     * new view.
     */
    private ArrayList<View> recycledViews;
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> activityRef;
    /**
     * Y of the last ACTION_DOWN on any banner image; one value is shared by every page, since this
     * adapter listens on all images.
     */
    private float touchStartY = 0;

    /**
     * The Constructor
     */
    public BannerPagerAdapter(Context context, ArrayList<CatalogNode> banners, Product2 widget) {
        this.banners = banners;
        this.context = context;
        this.widget = widget;
        recycledViews = new ArrayList<View>(5);
        imageRequest = ImageLoader2.requestManager(context);
    }

    public void setActivityRef(WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public int getCount() {
        // Two or more banners give a large fixed count so swiping wraps endlessly; zero or one
        // banner gives a plain pager. With 3 banners, page 7 shows banner 7 % 3 = 1.
        if (banners.size() > 1) {
            return 32767;
        } else {
            return banners.size();
        }
    }

    public int getBannerCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public void destroyItem(android.view.ViewGroup container, int i, Object object) {
        View view = (View)object;
        container.removeView(view);
        // Kept for reuse; the view keeps its old image tag, which lets createItemView skip
        // reloading when it shows the same banner again.
        recycledViews.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        View view = createItemView(getRealPosition(position), parent);
        return view;
    }

    public View createItemView(int position, ViewGroup parent) {
        // A second modulo leaves an already wrapped index unchanged, so either a pager index or a
        // banner index works here.
        position = getRealPosition(position);
        CatalogNode banner = banners.get(position);
        View view = recycledViews.isEmpty() ? null : recycledViews.remove(0);

        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.render_peekin_item, parent, false);
        }

        LinearLayout imageParentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        ImageView imageView;
        // In-stock banners use the plain carousel block, others the card block; the unused one is
        // set GONE because a recycled view may have shown it.
        if (banner.isInStock()) {
            view.findViewById(R.id.card_view_carousel_item).setVisibility(View.GONE);
            view.findViewById(R.id.carousel_item).setVisibility(View.VISIBLE);
            imageView = (ImageView) view.findViewById(R.id.carousel_item).findViewById(R.id.banner_image);
        }else {
            view.findViewById(R.id.card_view_carousel_item).setVisibility(View.VISIBLE);
            imageView = (ImageView) view.findViewById(R.id.card_view_carousel_item).findViewById(R.id.banner_image);
            view.findViewById(R.id.carousel_item).setVisibility(View.GONE);
        }

        view.setTag(banner);

        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(this);
        // Banner index, read back by onClick for promotion tracking and the ecommerce label.
        imageView.setTag(R.id.view_tag_key_0, position);

        // The widget's rating value is used as a gap in dp; each page gets half on both sides, so
        // neighbouring pages add up to the full gap, e.g. 16 px gives 8 px left and right.
        int margin = NavigationHelper.dpToPxFloat(context, widget.getRating());
        if (imageParentLayout.getPaddingLeft() != margin / 2) {
            imageParentLayout.setPadding(margin / 2, 0, margin / 2, 0);
        }
        /* Set height for each view */
        loadBannerImage(imageView);

        String imageUrl = AppHelper.buildImageUrlForView(banner.getUrl(), imageView, context);

        // The image's plain tag holds the banner it last loaded; a recycled view already showing
        // this banner skips the load.
        CatalogNode tag = (CatalogNode) imageView.getTag();
        if (tag == null || tag != banner) {
            ImageLoader2.loadWithoutPlaceholder(imageRequest, imageView, imageUrl);
            imageView.setTag(banner);
        }

        // PagerAdapter expects instantiateItem to add the page itself; the returned view is also
        // the key that isViewFromObject compares.
        parent.addView(view);
        return view;
    }

    protected void loadBannerImage(ImageView im) {
        NavigationHelper.applyViewHeight(context, widget.getQuantity(), widget.getPrice(),
                widget.getReviewCount(), widget.getRating(), im, 0, true, widget.getPackSize(),
                widget.getDescription());
    }

    public int getRealPosition(int position) {
        return (banners.size() == 0) ? 0 : position % banners.size();
    }

    @Override
    public void onClick(View view) {
        CatalogNode banner = (CatalogNode) view.getTag();
        if (banner != null) {
            // Banners of a ClickBanners widget whose offer has expired do nothing on tap.
            if ("ClickBanners".equals(widget.getDescription()) && NavigationHelper.isOfferExpired(context, banner.getUpdatedAt() , banner.getCreatedAt())){
                return;
            }
            AnalyticsTracker.trackEvent(null, banner.getSlug(),
                    banner.getColor(), AppHelper.buildProductLabel(banner, banners.size()), null);
            MynacoEvent mynacoEvent = MynacoEventTracker.buildBannerClickEvent(activityRef,widget.getDescription(),widget.getMinQuantity(),widget.getShareUrl(),widget.getImageUrl(),1,banner.getTitle(),widget.getQuantity(),widget.getCategory(),widget.getBarcode());
            MynacoEventTracker.sendEvent(mynacoEvent, context);
            NavigationHelper.openDeepLinkWithEvent(context, banner.getDescription(), banner.getName(), activityRef, mynacoEvent);
            AnalyticsTracker.onPromotionView(banner.getName(), (Integer) view.getTag(R.id.view_tag_key_0));
            // Falls back to NA when the first catalog node's slug is blank; the widget must have
            // at least one catalog node.
            String category = "NA";
            if(!StringHelper.isBlank(widget.getCatalogNodes().get(0).getSlug())){
                category = widget.getCatalogNodes().get(0).getSlug();
            }
            // Label is min quantity + 1, page index + 1 and banner count joined by |; min quantity
            // 2, first of 3 banners gives 3|1|3.
            EcommerceTracker
                    .pushPromotionClick(banner, widget.getMinQuantity() + 1 + "|" + (((Integer) view
                            .getTag(R.id.view_tag_key_0)) + 1) + "|" + getBannerCount(), category);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventAction = event.getAction();
        int movedY = 0;
        boolean scroll = false;
        switch (eventAction) {
            case  MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL :
                // A vertical move of 10 to 300 px between down and up counts as a scroll; down at
                // 100 and up at 160 gives 60.
                movedY = (int) (Math.abs(touchStartY - event.getY()));
                if(movedY >= 10 && movedY <= 300){
                    scroll = true;
                }
                break;
            default:
                break;
        }
        // Returning true consumes the up event, so no click fires for a scroll, and the parent is
        // asked not to intercept this touch.
        if(scroll && v.getParent() != null){
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroll;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
