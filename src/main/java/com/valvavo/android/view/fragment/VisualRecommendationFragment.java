/*
 * Shows a horizontal gallery of recommended items for one recommendation URL. The URL, bucket
 * string and index come from the arguments or, after recreation, from the saved bundle. That
 * bundle also carries the loaded AddressGroup, so the gallery can be rebuilt without a new
 * response. Until data is present both containers stay hidden. Responses reach onBlock through
 * executeResult or handleTrackedResult, and are taken only for page index 136 with an extra
 * matching vrUrl. A Show More button opens RecommendationActivity with the whole group.
 */
package com.valvavo.android.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.RecommendationActivity;
import com.valvavo.android.view.adapter.RecentlyViewedAdapter2;

import java.util.HashMap;

public class VisualRecommendationFragment extends
        BaseFragment implements View.OnClickListener, RequestListener {

    private boolean useNewUi = false;
    private AddressGroup recommendation;
    private String vrUrl;
    private String buckets;
    private String sku;
    private int extraIndex;
    private View rootView;

    /**
     * The request is cast, so it must be a TrackedRequest; its response then goes through the same
     * filter in onBlock as any other.
     */
    public void executeResult(final BaseRequest request) {
        onBlock(((TrackedRequest) request).getResponse());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            Bundle bundle = getArguments();
            vrUrl = bundle.getString("vr_url");
            buckets = bundle.getString("buckets");
            extraIndex = bundle.getInt("extra_index");
        } else {
            vrUrl = savedInstanceState.getString("vr_url");
            buckets = savedInstanceState.getString("buckets");
            extraIndex = savedInstanceState.getInt("extra_index");
            recommendation = savedInstanceState.getParcelable("vr_instance");
        }
        // These two values are read from the arguments even on recreation, because the saved
        // bundle holds only the URL, buckets, index and group.
        useNewUi = getArguments().getBoolean("USE_NEW_UI", false);
        sku = getArguments().getString("sku");
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // any container.
        rootView = inflater.inflate(
                useNewUi ? R.layout.visual_recommendation_layout_new :
                        R.layout.visual_recommendation_layout, null, false);
        // Both containers are hidden first; bindRecommendations shows them only once
        // hasRecommendations holds.
        toggleLayouts(false);
        if (hasRecommendations()) {
            bindRecommendations();
        } else {
            logBuckets();
        }
        // Gives each instance a distinct description; for example, index 2 yields visual_item_2.
        rootView.setContentDescription("visual_item_" + extraIndex);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString("vr_url", vrUrl);
        outState.putString("buckets", buckets);
        outState.putInt("extra_index", extraIndex);
        // The group is stored as a Parcelable, so onCreateView can bind it after recreation
        // without waiting for a response.
        outState.putParcelable("vr_instance", recommendation);
    }

    private void logBuckets() {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("buckets", buckets);
    }

    @Override
    public void onBlock(final ResponseHolder response) {
        if (response.getPageIndex() == 136) {
            // The extra is compared with vrUrl ignoring case, so a response for another URL is
            // dropped even when its page index is 136.
            if (vrUrl.equalsIgnoreCase((String) response.getExtra())) {
                recommendation = (AddressGroup) response.getRawData();
                bindRecommendations();
            }
        }
    }

    private void bindRecommendations() {
        toggleLayouts(hasRecommendations());
        if (hasRecommendations() == true) {
            rootView.findViewById(R.id.show_more).setOnClickListener(this);
            // Show More appears only above ten addresses: 11 addresses show it, while 10 hide it.
            rootView.findViewById(R.id.show_more).setVisibility(recommendation.getAddresses().size() > 10 ? View.VISIBLE : View.GONE);
            String title = recommendation.getTitle();
            // A blank group title falls back to the recommended_for_you string.
            title = StringHelper.isBlank(title) ?
                getActivity().getString(R.string.recommended_for_you) :
                title;
            TextView recommendationText =
                (TextView) rootView.findViewById(R.id.recommendation_text);
            recommendationText.setText(title);
            RecyclerView recommendationViewed =
                    (RecyclerView) rootView.findViewById(R.id.recommendation_viewed_gallery);
            // Nested scrolling is turned off so this horizontal list does not take part in an
            // enclosing parent's vertical scrolling.
            recommendationViewed.setNestedScrollingEnabled(false);
            recommendationViewed.setLayoutManager(new LinearLayoutManager(
                    getActivity(), LinearLayoutManager.HORIZONTAL, false));
            RecentlyViewedAdapter2 recentlyViewedAdapter =
                    new RecentlyViewedAdapter2(getActivity(), recommendation.getAddresses(), sku);
            recommendationViewed.setAdapter(recentlyViewedAdapter);
        }
    }

    private void toggleLayouts(boolean toggle1) {
        rootView.findViewById(R.id.main_vr_layout).setVisibility(toggle1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.gallery_main_layout).setVisibility(toggle1 ? View.VISIBLE : View.GONE);
    }

    private boolean hasRecommendations() {
        // Requires a loaded group with a non-null, non-empty address list and a non-blank vrUrl;
        // if any check fails, the gallery stays hidden.
        return recommendation != null && null != recommendation.getAddresses() && recommendation.getAddresses().size() > 0 && !StringHelper.isBlank(vrUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.show_more: {
                openRecommendationActivity();
            }
            break;
        }
    }

    private void openRecommendationActivity() {
        Intent i = new Intent(getActivity(), RecommendationActivity.class);
        i.putExtra("recommendation_data", recommendation);
        // With CLEAR_TOP, if a RecommendationActivity is already in the task, the activities above
        // it are cleared instead of another copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void handleTrackedResult(TrackedRequest request) {
        // The response reaches onBlock only when handleResponse accepts it.
        if (handleResponse(request.getResponse())) {
            onBlock(request.getResponse());
        }
    }
}
