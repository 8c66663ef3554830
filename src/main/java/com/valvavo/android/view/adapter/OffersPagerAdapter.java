/*
 * Builds a view pager of offer banners: instantiateItem inflates one page per position, fills its
 * title, starts the banner image load and wires a tap to the click listener, then adds the page to
 * the container and returns the page view itself as the pager's key. isViewFromObject and
 * destroyItem depend on that key being the view.
 */
package com.valvavo.android.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.offers.Offer;

import java.util.ArrayList;

/**
 * One page per offer: its banner image and title; a tap hands the offer to the click listener.
 */
public class OffersPagerAdapter extends PagerAdapter {

    /**
     * The screen that shows the offers: told when loading starts or ends, and asked to retry.
     */
    public interface OffersPagerCallback {
        void onLoadingChanged(boolean isLoading);

        void onRetry();
    }

    public interface OfferClickListener {
        void onOfferClicked(Offer offer, int position);
    }

    private final ArrayList<Offer> offers;
    private final OfferClickListener clickListener;

    public OffersPagerAdapter(ArrayList<Offer> offers, OfferClickListener clickListener) {
        // A null list is replaced with an empty one, so getCount returns 0 rather than throwing.
        this.offers = offers == null ? new ArrayList<Offer>() : offers;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view as its key
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_offer_banner, container, false);
        final Offer offer = offers.get(position);
        ImageView banner = (ImageView) page.findViewById(R.id.offer_banner_image);
        ((TextView) page.findViewById(R.id.offer_banner_title)).setText(offer.getTitle());
        // Without an image URL no load is started and the banner keeps what the layout gives it;
        // otherwise the load is made with the default carousel drawable passed in its options.
        if (offer.getImageUrl() != null) {
            ImageLoader2.load(ImageLoader2.requestManager(banner), offer.getImageUrl(), banner,
                    ImageLoader2.createOptions(R.drawable.bg_default_carousel));
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing; the offer and position are the ones
                // captured when this page was built.
                if (clickListener != null) {
                    clickListener.onOfferClicked(offer, position);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
