/*
 * Fetches product recommendations for a set of style items and attaches them to a Product2 as
 * catalog nodes. requestRecommendations builds a JSON body of style ids and sends it through
 * CacheRouter.fetchRecommendedProducts. resultListener receives the reply, passes it to the
 * callback's onResult, stores the address list in items and starts a background thread running
 * run(). run turns items into numbered catalog nodes off the main thread, then posts back through
 * handler to write them into response and call onComplete. setResponse must be called before a
 * reply arrives, since run reads response and requestTag.
 */
package com.valvavo.android.service.recommendation;

import android.content.Context;
import android.os.Handler;

import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationLoader extends Thread {

    private List<CatalogNode> styleItems;
    private Context context;
    private RecommendationCallback callback;
    private Product2 response;
    private String requestTag;
    private String query;
    private int requestCode;
    private ArrayList<AddressEntry> items;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; Handler()
     * throws if that thread has no Looper.
     */
    private Handler handler = null;

    private ChainedRequest.ResultCallback2 resultListener = new ChainedRequest.ResultCallback2() {
        @Override
        public void executeResult(ChainedRequest request) {
            handleResult(request.getResponse());
        }

        public void handleResult(ResponseHolder response) {
            // A null response is dropped silently. onResult fires for any non-null one before its
            // payload is checked, so onComplete follows only when the address list is non-empty.
            if (response != null) {
                if (callback != null) {
                    callback.onResult(requestCode, response);
                }
                AddressGroup group = (AddressGroup) response.getRawData();
                if (group == null) {
                    return;
                }

                items = group.getAddresses();
                if (items == null || items.size() == 0) {
                    return;
                }

                // A Thread can be started only once, so each non-empty result on the same
                // loader, for example after refresh(), runs the work on a fresh thread.
                new Thread(RecommendationLoader.this).start();
            }
        }
    };

    public RecommendationLoader(Context context, String query, List<CatalogNode> styleItems) {
        this.query = query;
        this.context = context;
        this.styleItems = styleItems;
        handler = new Handler();
    }

    public void setResponse(Product2 response, int requestCode) {
        this.response = response;
        requestTag = this.response.getDescription();
        this.requestCode = requestCode;
    }

    public void setCallback(RecommendationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        // Every node shares one Rating whose score is the list size; with three entries the
        // positions become 1, 2, 3 and each node's score is 3.
        final ArrayList<CatalogNode> recommended = NavigationHelper.toRecommendedList(items);
        final CatalogNode.Rating recommendationRating = new CatalogNode.Rating();
        recommendationRating.score = recommended.size();
        int position = 1;
        for (CatalogNode catalogNode : recommended) {
            catalogNode.setColor(requestTag);
            catalogNode.setPosition(position++);
            catalogNode.setRating(recommendationRating);

            if (query != null) {
                catalogNode.setSlug(AppHelper.buildSectionTitle(null, query));
            }

        }
        // The nodes are built on the worker thread but handed to response on the handler's thread,
        // so anything reading response sees them there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.setCatalogNodes(recommended);

                if (callback != null) {
                    callback.onComplete(requestCode);
                }
            }
        });
    }

    public void requestRecommendations() {

        JSONObject body = new JSONObject();
        JSONArray styleIds = new JSONArray();
        // Titles are parsed as integers and only ids above zero go into the body; if none qualify,
        // an empty styleIds array is still sent.
        for (int count = 0; count < styleItems.size(); count++) {
            int styleId = AppHelper.parseIntSafe(styleItems.get(count).getTitle());
            if (styleId > 0)
                styleIds.put(styleId);
        }
        JSONArray recommendationType = new JSONArray();

        recommendationType.put(MobileAppsConfig.getMobileAppsStorage().getString("configuration", "recommendation_home", "similarAttributes"));

        // If building the body fails, no request is made and neither callback fires.
        try {
            body.put("styleIds", styleIds);
            body.put("recommendationType", recommendationType);
        } catch (JSONException ignored) {
            return;
        }

        CacheRouter.getInstance().fetchRecommendedProducts(context, MobileAppsConfig.getMobileAppsStorage().getString("configuration", "recommendation_home", "similarAttributes"),
                body).setResultCallback(resultListener).setRequestId(103).execute();
    }

    /**
     * Issues a new request; its result starts another worker thread on this same loader.
     */
    public void refresh() {
        requestRecommendations();
    }

    public interface RecommendationCallback {

        void onComplete(int requestCode);

        void onResult(int requestCode, ResponseHolder responseHolder);
    }

}
