/*
 * Builds one banner page for an offers category. newInstance packs the title, the category, the
 * analytics category, action and label, and the show-title flag into the arguments. onCreateView
 * reads them back to set the optional heading and to fill a ViewPager through OffersPagerAdapter,
 * with this fragment as the adapter's click listener. onOfferClicked reads the same arguments to
 * send the tracking event, then opens the offer's link in the app when it has one.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.model.response.offers.Offer;
import com.valvavo.android.model.response.offers.OffersCategory;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.adapter.OffersPagerAdapter;

/**
 * Shows the offers of one category as swipeable banners. A tap is tracked under the given
 * category and action (labelled with the offer's title unless a label is given) and opens the
 * offer's link.
 */
public class OffersBannerFragment extends Fragment implements OffersPagerAdapter.OfferClickListener {

    /**
     * Set only by newInstance and kept on the instance, not in the arguments bundle; it is told
     * that loading has ended once the pager is set up.
     */
    private OffersPagerAdapter.OffersPagerCallback callback;

    public static OffersBannerFragment newInstance(String title, OffersCategory category,
                                                   String gaCategory, String gaAction, boolean showTitle,
                                                   String gaLabel,
                                                   OffersPagerAdapter.OffersPagerCallback callback) {
        OffersBannerFragment fragment = new OffersBannerFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelable("category", category);
        args.putString("ga_category", gaCategory);
        args.putString("ga_action", gaAction);
        args.putBoolean("show_title", showTitle);
        args.putString("ga_label", gaLabel);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers_banner, container, false);
        // Without arguments an empty bundle stands in, so every read below returns null or false
        // instead of failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Parcelable parcel = args.getParcelable("category");
        // A parcelable of any other type counts as no category.
        OffersCategory category = parcel instanceof OffersCategory ? (OffersCategory) parcel : null;
        TextView titleView = (TextView) view.findViewById(R.id.offers_banner_title);
        String title = args.getString("title");
        // The heading shows only when it is asked for and a category exists; an empty or null
        // title falls back to the category's name, so title "" with a category named X shows X.
        if (args.getBoolean("show_title") && category != null) {
            titleView.setText(TextUtils.isEmpty(title) ? category.getName() : title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        ViewPager pager = (ViewPager) view.findViewById(R.id.offers_pager);
        // With no category the adapter is given null offers.
        pager.setAdapter(new OffersPagerAdapter(category == null ? null : category.getOffers(), this));
        if (callback != null) {
            callback.onLoadingChanged(false);
        }
        return view;
    }

    @Override
    public void onOfferClicked(Offer offer, int position) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String label = args.getString("ga_label");
        // The first argument is passed as null; an empty or null label is replaced by the offer's
        // title.
        AnalyticsTracker.trackEvent(null, args.getString("ga_category"), args.getString("ga_action"),
                TextUtils.isEmpty(label) ? offer.getTitle() : label);
        // getContext is null once the fragment is detached, and then the tap only tracks and does
        // not navigate.
        if (!TextUtils.isEmpty(offer.getLinkUrl()) && getContext() != null) {
            NavigationHelper.openInternal(getContext(), offer.getLinkUrl(), null);
        }
    }
}
