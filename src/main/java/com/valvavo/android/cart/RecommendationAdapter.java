/*
 * Binds AddressEntry recommendations into the shared horizontal list layout and opens product
 * details when one is tapped. Its list starts as null, so it shows nothing until setData is
 * called. pageName and sourceActivity should be set before any tap, since both go into analytics
 * events.
 */
package com.valvavo.android.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

public class RecommendationAdapter extends HorizontalListAdapter {
    private GlideRequestManager imageLoader;
    private String pageName;
    private String sourceActivity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void setSourceActivity(String sourceActivity) {
        this.sourceActivity = sourceActivity;
    }

    public RecommendationAdapter(Context context) {
        super(context, null);
        imageLoader = ImageLoader2.requestManager(context);
    }

    public void bindItem(ItemViewHolder item, int pos) {
        AddressEntry entry = (AddressEntry) data.get(pos);
        // Entry fields are mapped for display: city is the retail price, state the special price,
        // zip the discount label, email the brand line, and country the image.
        bindPrices(item.priceView, entry.getCity(), entry.getState(), entry.getZip());
        item.brandNameView.setText(entry.getEmail());
        String image = entry.getCountry();
        // The entry is stored as the image tag so onItemClicked receives it.
        item.imageView.setTag(entry);
        // The add-to-cart button is hidden, so users cannot tap it in this list.
        item.addToCartButton.setVisibility(View.GONE);

        ImageLoader2.load(imageLoader, item.imageView, image);
        item.applyPadding(pos);

    }

    @Override
    public void onItemClicked(Object data) {
        openProductDetail((AddressEntry) data);
    }

    @Override
    public void onMoveToCart(Object data) {
        onAddToCart((AddressEntry) data);
    }

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void onAddToCart(AddressEntry data) {
    }

    public void openProductDetail(AddressEntry data) {

        // The entry's name is used both as the product url extra and in the SKU text.
        Bundle extras = data.toBundle();
        extras.putString("url", data.getName());
        extras.putString("source_activity", "CartActivity_Recommendation_viewed");
        extras.putString("actionField", "Recommendations");
        extras.putString("extra_source_activity", "SKU: " + data.getName());
        NavigationHelper.openProductDetails(context, null, null, null, null, null, extras);

        AnalyticsTracker.trackEvent(null,
                pageName,
                "Recommended For You",
                "PDP Clicked",
                null);

        // Builds a comma-separated list of all item names and appends the tapped name. For items A
        // and B with B tapped this sends A,B,| B, and with no items it sends just B.
        StringBuilder sb = new StringBuilder();
        if (this.data != null) {
            for (Object item : this.data) {
                sb.append(((AddressEntry) item).getName() + ",");
            }
        }
        if (!StringHelper.isBlank(sb.toString().trim())) {
            sb.append("| "+data.getName());
        } else{
            sb.append(data.getName());
        }
        AnalyticsEvents.sendEvent(pageName, sourceActivity, sb.toString().trim());
    }
}
