/*
 * Drives a RecyclerView of home-screen widgets. Each Product2 in items becomes one widget, built
 * by RenderWidgetFactory from a view type derived from its quantity and, for some quantities, its
 * rating; one footer row of configurable height always follows the items. The adapter registers
 * itself as a listener on the widgets it creates, so timer expiry, slot changes and API data loads
 * come back here to remove or refresh rows. It also keeps weak references to carousels so they can
 * be paused and resumed together. bindRecentlyViewed walks the items to fill the recently viewed
 * widget, start recommendation and order-tracking loads, and notify the removal and recently
 * viewed listeners. Background results are applied only while the activity is not finishing and
 * the target position is still below getItemCount.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.CatalogNode.Rating;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.api.OrderApiService;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.service.recommendation.RecommendationLoader;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.fragment.RenderFragment;
import com.valvavo.android.view.widget.render.ApiDrivenDynamicWidget;
import com.valvavo.android.view.widget.render.ApiDrivenDynamicWidget.DataLoadListener;
import com.valvavo.android.view.widget.render.CarouselWidget;
import com.valvavo.android.view.widget.render.DrillDownWidget;
import com.valvavo.android.view.widget.render.GridWidget;
import com.valvavo.android.view.widget.render.GridWidget.TimerExpireListener;
import com.valvavo.android.view.widget.render.PersonalizedCatalogWidget;
import com.valvavo.android.view.widget.render.RenderWidget;
import com.valvavo.android.view.widget.render.RenderWidgetFactory;
import com.valvavo.android.view.widget.render.ScratchWidget;
import com.valvavo.android.view.widget.render.SlotInfoWidget;
import com.valvavo.android.view.widget.render.SlotInfoWidget.SlotListener;
import com.valvavo.android.view.widget.render.VideoWidget;
import com.valvavo.android.view.widget.render.YoutubeWidget;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WidgetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RequestListener,
    DataLoadListener, TimerExpireListener, SlotListener {

  private WidgetRemovalListener removeListener;
  private WidgetItemClickListener itemClickListener;
  /**
   * The default list tolerates iteration while it changes, but setItems replaces it with whatever
   * list the caller passes, which may be null.
   */
  private List<Product2> items = new CopyOnWriteArrayList<>();
  /**
   * Gets every video or YouTube widget made in onCreateViewHolder; nothing here removes entries,
   * so it grows with each such view holder created.
   */
  private ArrayList<RenderWidget> videoWidgets = new ArrayList<>();
  /**
   * Keyed by product description; only "Recommended" is ever written, and bindSeeAll reads it to
   * pass data along with the deep link.
   */
  private HashMap<String, Parcelable> parcelableCache;
  /**
   * Held weakly so the adapter does not keep the tracker alive; the same reference is handed to
   * each widget and to banner click events.
   */
  private WeakReference<AnalyticsTracker> eventListenerRef;
  /**
   * Weak references let carousel widgets be collected; entries whose widget is gone stay in the
   * list and are skipped when iterated.
   */
  private ArrayList<WeakReference<CarouselWidget>> carouselWidgets =
      new ArrayList<WeakReference<CarouselWidget>>();
  private Context context;
  private RecentlyViewedListener recentlyViewedListener;
  private List<RecentlyViewedItem> recentlyViewed;
  /**
   * Size captured in setItems; getItemCount falls back to it when reading the live size throws
   * ConcurrentModificationException.
   */
  private int lastItemCount = 0;
  /**
   * Applied to the footer spacer when it is created and again on every bind.
   */
  private int footerHeight;

  public WidgetListAdapter(Context context, List<Product2> items, int footerHeight) {
    this.context = context;
    setItems(items);
    this.footerHeight = footerHeight;
  }

  /**
   * Every request delivered here is cast to TrackedRequest, so any other request type throws
   * ClassCastException.
   */
  @Override
  public void executeResult(BaseRequest request) {
    // handle TrackedRequest using RequestId
     onTrackingResult((TrackedRequest) request);
  }

  public void setRemoveListener(WidgetRemovalListener removeListener) {
    this.removeListener = removeListener;
  }

  public void setRecentlyViewedListener(RecentlyViewedListener recentlyViewedListener) {
    this.recentlyViewedListener = recentlyViewedListener;
  }

  public ArrayList<RenderWidget> getVideoWidgets() {
    return videoWidgets;
  }

  /**
   * Created on first use with room for two entries, since only recommendation results write to it.
   */
  private HashMap<String, Parcelable> getParcelableCache() {
    if (null == parcelableCache) {
      parcelableCache = new HashMap<String, Parcelable>(2);
    }
    return parcelableCache;
  }

  /**
   * Starts one RecommendationLoader per item whose description is "Recommended", but only while
   * RenderFragment.isActive is set. The first result clears that flag, so later calls start no new
   * loads until it is set again. Loaders started in the same loop still all run, because the flag
   * is only cleared when a result arrives.
   */
  private void loadRecommendations(ArrayList<CatalogNode> recommendedBy) {
    //Return if reference item is null
    if (null == items || null == recommendedBy) {
      return;
    }

    for (int i = 0; i < items.size(); i++) {
      Product2 product = items.get(i);

      // The description is compared null-safely, so a product with a null description is
      // skipped here.
      if ("Recommended".equals(product.getDescription()) && RenderFragment.isActive) {
        RecommendationLoader loader = new RecommendationLoader(context, product.getImageUrl(), recommendedBy);
        loader.setResponse(product, i);
        loader.setCallback(
                new RecommendationLoader.RecommendationCallback() {
                  @Override
                  public void onResult(int position, ResponseHolder holder) {
                    RenderFragment.isActive = false;
                    // Raw data is cast to AddressGroup and stored as a Parcelable for the See All
                    // deep link; a null result leaves the cache unchanged.
                    AddressGroup addressGroup = (AddressGroup) holder.getRawData();
                    if (null != addressGroup) {
                      getParcelableCache().put("Recommended", (Parcelable) addressGroup);
                    }

                  }

                  @Override
                  public void onComplete(int position) {
                    // The refresh needs a live activity and a position that still exists, because
                    // items may have shrunk since the load started.
                    if(context instanceof Activity && !((Activity) context).isFinishing()){
                      if(position < getItemCount()){
                        // refresh the widget at this position
                        WidgetListAdapter.this.notifyItemChanged(position);
                      }
                    }
                  }
                }
        );
        loader.refresh();
      }
    }
  }

  /**
   * Stores the ids for onBindViewHolder, then walks every item once, dispatching by description
   * and quantity. The "RecentlyViewed" item gets nodes built from the ids, numbered from 1, all
   * sharing one Rating whose score is the node count; three ids give positions 1, 2 and 3 with
   * score 3. Order tracking loads only for a logged-in user while RenderFragment.shouldRefresh is
   * set. Quantity 25 goes to the removal listener and 28 to the recently viewed listener, each
   * only if that listener is set.
   */
  public void bindRecentlyViewed(List<RecentlyViewedItem> recentlyViewedIds) {
    this.recentlyViewed = recentlyViewedIds;
    int count = 0;
    if (null == items) {
      return;
    }
    for (int i = 0; i < items.size(); i++) {
      Product2 product = items.get(i);
      if(product.getDescription() != null && product.getDescription().equals("RecentlyViewed")){
          if(recentlyViewedIds != null && !recentlyViewedIds.isEmpty()){
              ArrayList<CatalogNode> catalogNodes = toRecentlyViewedItems(recentlyViewedIds);
              Rating rating = new Rating();
              count = 0;
              rating.score = catalogNodes.size();
              for(int j = 0; j < catalogNodes.size(); j++) {
                  CatalogNode catalogNode = catalogNodes.get(j);
                  catalogNode.setColor(product.getDescription());
                  catalogNode.setPosition(++count);
                  catalogNode.setRating(rating);
                  if(null != product.getImageUrl()) {
                      String sectiontTile = AppHelper.buildSectionTitle(null, product.getImageUrl());
                      catalogNode.setSlug(sectiontTile);
                  }
              }
              product.setCatalogNodes(catalogNodes);
              if(!catalogNodes.isEmpty()){
                  // The freshly built nodes serve as the reference list for any "Recommended"
                  // items.
                  loadRecommendations(catalogNodes);
                  if(context instanceof Activity && !((Activity) context).isFinishing()){
                      if(i < getItemCount()){
                          notifyItemChanged(i);
                      }
                  }
              }
          }
      } else if(null != product.getDescription() && product.getDescription().equals("OrderTracking")
              && AppHelper.isLoggedIn(context) && (RenderFragment.shouldRefresh)){
          loadOrderTracking(product, i);
      } else if (product.getDescription() != null && product.getQuantity() == 25) {
          if (null != removeListener) {
              removeListener.onWidgetRemoved(product);
          }
        }
        else if(product.getDescription() != null && product.getQuantity() == 28){
            if(recentlyViewedListener != null){
                recentlyViewedListener.onRecentlyViewedLoaded(product, recentlyViewedIds);
            }
        }
    }
  }

  /**
   * Maps each recently viewed entry to a node in the same order, using its id as the title and,
   * through buildAppUrl, as the name; every node is set as not in stock.
   */
  private ArrayList<CatalogNode> toRecentlyViewedItems(List<RecentlyViewedItem> recentlyViewedIds) {
      ArrayList<CatalogNode> catalogNodes = new ArrayList<>();
      for(int i = 0; i < recentlyViewedIds.size(); i++) {
          CatalogNode catalogNode = new CatalogNode();
          catalogNode.setColor("RecentlyViewed");
          catalogNode.setDescription(recentlyViewedIds.get(i).getDescription());
          catalogNode.setUrl(recentlyViewedIds.get(i).getUrl());
          catalogNode.setName(NavigationHelper.buildAppUrl(recentlyViewedIds.get(i).getId().toString()));
          catalogNode.setInStock(false);
          catalogNode.setCategory(recentlyViewedIds.get(i).getCategory());
          catalogNode.setTitle(recentlyViewedIds.get(i).getId().toString());
          catalogNodes.add(catalogNode);
      }
      return catalogNodes;
  }

  /**
   * The position given to the API comes back as the response extra, and the callback reads it from
   * there rather than from this parameter.
   */
  private void loadOrderTracking(Product2 product, final int position){

      ChainedRequest request = new OrderApiService().fetchOrderListWithProduct(context, 1, getClass().getName(), product, position);
      request.setRequestId(173);
      request.setCallback(new ChainedRequest.ResultCallback2() {
          @Override
          public void executeResult(ChainedRequest request) {
              // Cleared on any result, even one without data, so tracking is not reloaded until
              // the flag is set again.
              RenderFragment.shouldRefresh = false;
              ResponseHolder holder = request.getResponse();
              if (holder != null && (holder.getRawData() != null)) {
                  int position = (int) holder.getExtra();
                  if(context instanceof Activity && !((Activity) context).isFinishing()){
                      if(position < getItemCount()){
                          com.valvavo.android.analytics.AnalyticsTracker.trackEvent(null, "Home", "Track_Widget", "Widget_Shown", null);
                          WidgetListAdapter.this.notifyItemChanged(position);
                      }
                  }
              }
          }
      });
      request.execute();
  }

  public void setItemClickListener(WidgetItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Acts only when the response page index is 173, the number loadOrderTracking sets as its
   * request id. It then refreshes the row stored in the response extra, as the chained callback
   * does.
   */
  public void onTrackingResult(TrackedRequest request) {

    // Contexts that are not a BaseActivity skip this check and rely only on the isFinishing test
    // below.
    if(context instanceof BaseActivity){
      BaseActivity activity = (BaseActivity)context;
      if(activity.isFinishingOrDestroyed()){
        // activity not alive
        return;
      }
    }

      if(request.getResponse() != null && request.getResponse().getPageIndex() == 173){
          RenderFragment.shouldRefresh = false;
          ResponseHolder holder = request.getResponse();
          if (holder != null && (holder.getRawData() != null)) {
              int position = (int) holder.getExtra();
              if(context instanceof Activity && !((Activity) context).isFinishing()){
                  if(position < getItemCount()){
                      com.valvavo.android.analytics.AnalyticsTracker.trackEvent(null, "Home", "Track_Widget", "Widget_Shown", null);
                      notifyItemChanged(position);
                  }
              }
          }
      }
  }

  @Override
  public void onTimerExpired(Product2 item) {
    // Index 0 fails the position > 0 test, so the first item is kept even when its timer expires.
    if(items.contains(item)){
        int position = items.indexOf(item);
        if (position > 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }
  }

  @Override
  public void onDataLoaded(Product2 item, ChainedRequest chainedRequest) {
    if (context instanceof BaseActivity && ((BaseActivity) context).isFinishingOrDestroyed()) {
      return;
    }

    ResponseHolder holder = chainedRequest.getResponse();
    // Nodes are applied only when the response's max-retries value is 6; any other response leaves
    // the item untouched.
    if(holder.getMaxRetries() == 6) {
      item.setCatalogNodes((ArrayList<CatalogNode>) holder.getRawData());
      int position = items.indexOf(item);
      notifyItemChanged(position);
    }
  }

  /**
   * An inactive slot removes its row; an active one rebinds the whole list. A
   * ConcurrentModificationException is swallowed, leaving the list as it was at that point.
   */
  @Override
  public void onSlotStateChanged(Product2 item, boolean isActive) {
        try {
            if (!isActive) {
                int position = items.indexOf(item);
                if (position >= 0 && position < items.size()) {
                    items.remove(position);
                    notifyItemRemoved(position);
                }
            } else {
                notifyDataSetChanged();
            }
        } catch (ConcurrentModificationException e) {
            // ignored
        }
  }

  public void setEventListener(AnalyticsTracker eventListener) {
    this.eventListenerRef = new WeakReference<AnalyticsTracker>(eventListener);
  }

  /**
   * Accepts null, which makes getItemCount return 0, so not even the footer is shown. Every
   * non-null catalog node of the new items is set inactive, and lastItemCount is taken from the
   * list as it is now.
   */
  public void setItems(List<Product2> items) {
    this.items = items;
    lastItemCount = null == items ? 0 : items.size();
    if(null != items) {
      for (Product2 _item : items) {
        if (null != _item && null != _item.getCatalogNodes() && _item.getCatalogNodes().size() > 0) {
          for (CatalogNode node : _item.getCatalogNodes()) {
            if (null != node) {
              node.setActive(false);
            }
          }
        }
      }
    }
  }

  /**
   * View type -2 is the footer; any other value goes to RenderWidgetFactory, and the new widget is
   * wired to this adapter according to its class.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view;
    RenderWidget widget;
    if (viewType != -2) {
      widget = RenderWidgetFactory.createWidget(context, parent, viewType);

      if (widget instanceof DrillDownWidget) {
        ((DrillDownWidget) widget).setmListener(new DrillDownWidget.ClickListener() {
          @Override
          public void onCategoryToggle(final View view, final int position, final boolean isSuperParent) {
            if (itemClickListener != null) {
              // The click listener runs from the view's message queue, after the current toggle
              // handling has returned.
              view.post(new Runnable() {
                @Override
                public void run() {
                  itemClickListener.onItemClick(view, position, isSuperParent);
                }
              });
            }
          }
        });
      }

      if (widget instanceof VideoWidget || widget instanceof YoutubeWidget) {
        videoWidgets.add(widget);
      }
      if (widget instanceof GridWidget) {
        ((GridWidget) widget).setOnTimerExpireListener(this);
      }

      if (widget instanceof ApiDrivenDynamicWidget) {
        ((ApiDrivenDynamicWidget) widget).setmDataLoaded(this);
      }

      if (widget instanceof SlotInfoWidget) {
        ((SlotInfoWidget) widget).setSlotListener(this);
      }
      if (widget instanceof CarouselWidget) {
        carouselWidgets.add(new WeakReference<>((CarouselWidget) widget));
      }

      // Each new scratch widget replaces the earlier removal listener, so only the most recently
      // created one is notified; the same holds for the personalized catalog widget below.
      if (widget instanceof ScratchWidget) {
        setRemoveListener((ScratchWidget) widget);
      }

      if (widget instanceof PersonalizedCatalogWidget) {
        setRecentlyViewedListener((PersonalizedCatalogWidget) widget);
      }

      // Widgets get the reference field as it stands, which is null if setEventListener has not
      // run yet.
      widget.setMynacoEventListener(eventListenerRef);
      return new WidgetViewHolder(widget);
    }

    view = inflater.inflate(R.layout.item_footer_spacing, parent, false);
    FooterViewHolder footerViewHolder = new FooterViewHolder(view);
    footerViewHolder.setFooterHeight(footerHeight);
    return footerViewHolder;
  }

  /**
   * Unregisters the slot request or preference listener held by a recycled slot or scratch widget.
   */
  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder instanceof WidgetViewHolder) {
      WidgetViewHolder widgetHolder = (WidgetViewHolder) holder;
      if (widgetHolder.widget instanceof SlotInfoWidget) {
        ((SlotInfoWidget) widgetHolder.widget).unregisterSlotRequest();
      } else if (widgetHolder.widget instanceof ScratchWidget) {
        ((ScratchWidget) widgetHolder.widget).unregisterPreferenceListener();
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

      // A widget row binds only when its position is within items; otherwise nothing is bound.
      if (holder instanceof WidgetViewHolder) {
          if (null != items && items.size() > position) {
              Product2 item = items.get(position);
              // Quantity 28 items get the stored recently viewed list first;
              // recentlyViewedListener must be set by then, which onCreateViewHolder does for a
              // PersonalizedCatalogWidget.
              if(item.getDescription() != null && item.getQuantity() == 28){
                  recentlyViewedListener.setRecentlyViewed(recentlyViewed);
              }
              ((WidgetViewHolder) holder).bindWidget(position, item);
              // Counts binds in the item's max quantity field, one per call.
              item.setMaxQuantity(item.getMaxQuantity() + 1);
          }
      }
      else if (holder instanceof FooterViewHolder) {
          ((FooterViewHolder) holder).setFooterHeight(footerHeight);
      }
  }

  /**
   * One more row than there are items, for the footer: 4 items give 5 rows. Locking the list only
   * excludes other code that synchronizes on the same object.
   */
  @Override
  public int getItemCount() {
    if (items == null) {
      return 0;
    }
    synchronized (items) {
      int itemCount;
      try {
        itemCount = items.size();
      } catch (ConcurrentModificationException e) {
        // fall back to the last known size
        return lastItemCount + 1;
      }
      return itemCount + 1;
    }
  }

  /**
   * Positions past the last item get -2, the footer view type.
   */
  @Override
  public int getItemViewType(int position) {
    if(position < items.size()) {
      int qty = items.get(position).getQuantity();
      // these widget types carry their rating in the view type
      if ((qty == 1) || (qty == 2) || (qty == 3) || (qty == 4) || (qty == 5) || (qty == 9)
              || (qty == 10) || (qty == 16) || (qty == 22)
              || (qty == 28) || (qty == -1003)) {
          // Different ratings give different view types, so such widgets are never recycled into
          // each other; quantity 3 with rating 2 gives 3 + 2 × 200000 = 400003.
          return (int) (items.get(position).getQuantity() + (items.get(position).getRating() * 200000.0F));
      } else {
          return items.get(position).getQuantity();
      }
    }
    return -2;
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    // Carousels stop auto-scrolling when they leave the window; resumeCarousels later restarts
    // every one still referenced.
    super.onViewDetachedFromWindow(holder);
    if (holder instanceof WidgetViewHolder) {
      WidgetViewHolder widgetHolder = (WidgetViewHolder) holder;
      if (widgetHolder.getWidget() != null && widgetHolder.getWidget() instanceof CarouselWidget) {
        ((CarouselWidget) widgetHolder.getWidget()).stopAutoScroll();
      }
    }
  }

  private void startCarousels() {
    if (!carouselWidgets.isEmpty()) {
      for (WeakReference<CarouselWidget> carouselWidget : carouselWidgets) {
        if (carouselWidget.get() != null) {
            carouselWidget.get().startAutoScroll();
        }
      }
    }
  }

  private void stopCarousels() {
    if (!carouselWidgets.isEmpty()) {
      for (WeakReference<CarouselWidget> carouselWidget : carouselWidgets) {
        if (carouselWidget.get() != null) {
            carouselWidget.get().stopAutoScroll();
        }
      }
    }
  }

  /**
   * Stops auto-scroll on every carousel still referenced; resumeCarousels restarts them.
   */
  public void pauseCarousels() {
    stopCarousels();
  }

  public void resumeCarousels() {
    startCarousels();
  }


  public interface WidgetRemovalListener {

    void onWidgetRemoved(Product2 widget);
  }

  class WidgetViewHolder extends RecyclerView.ViewHolder {

    RenderWidget widget;

    public WidgetViewHolder(RenderWidget widget) {
      super(widget.getView());
      this.widget = widget;
    }

    /**
     * Items without catalog nodes go through bindItem; items with nodes only have their See All
     * link set up. Either way the position is stored in the item's min quantity before bindWidget,
     * and the See All click passes it to the banner event.
     */
    public void bindWidget(final int position, final Product2 item) {
      if(null == item.getCatalogNodes() || item.getCatalogNodes().size() == 0) {
        widget.bindItem(item);
      } else {
        View v = widget.getView();
        bindSeeAll(position, item, v);
      }
      item.setMinQuantity(position);
      widget.bindWidget(item);
    }

    /**
     * Does nothing if the layout has no see_all view. With a non-blank code, the link shows the
     * item's category, or remote config text falling back to view_all_cap; with a blank code it is
     * hidden.
     */
    private void bindSeeAll(final int position, final Product2 item, final View v) {
      if (null == v || null == v.findViewById(R.id.see_all)) {
        return;
      }
      TextView showMore = (TextView) v.findViewById(R.id.see_all);
      if (!StringHelper.isBlank(item.getCode())) {
          final String showMoreText;
          if (null != item.getCategory() && !item.getCategory().isEmpty()) {
              showMoreText = item.getCategory();
          } else {
            showMoreText =  RemoteConfig.getInstance(context)
                .getMessages().getCommonDataValue("showMoreText",
                    context.getResources().getString(R.string.view_all_cap));
          }
        showMore.setText(showMoreText);
        showMore.setVisibility(View.VISIBLE);
        showMore.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                AnalyticsEvents.sendEvent(String.valueOf(item.getQuantity()),
                    "View All Clicked",
                    item.getCode());
                // The event is built before the code may be swapped for the title. With code A and
                // title B, the event logs A, the deep link opens B, and the item keeps B for later
                // clicks.
                MynacoEvent event = null;
                event = MynacoEventTracker.buildBannerClickEvent(eventListenerRef, item.getDescription(),
                    item.getMinQuantity(), item.getShareUrl(), item.getImageUrl(), 1, item.getCode(), item.getQuantity(), item.getBrand(), item.getBarcode());
                if (!StringHelper.isBlank(item.getTitle())) {
                  item.setCode(item.getTitle());
                }
                MynacoEventTracker.sendEvent(event, context);
                // The cached Parcelable is the AddressGroup only for "Recommended" items and null
                // for any other description.
                NavigationHelper.openDeepLinkWithData(v.getContext(),
                    null, item.getCode(), getParcelableCache().get(item.getDescription()),
                    eventListenerRef, event);
              }
            }
        );
      } else {
        showMore.setVisibility(View.GONE);
      }
    }

    public RenderWidget getWidget() {
      return widget;
    }
  }

    /**
     * Spacer after the widgets; its height is applied to the empty_view child, whose parent must
     * be a LinearLayout for the cast to hold.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        public void setFooterHeight(int footerHeight) {
            if (null != itemView) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)itemView.findViewById(R.id.empty_view).getLayoutParams();
                // Layout params are set back only when the height differs, which avoids a layout
                // request on every bind.
                if (llp.height != footerHeight) {
                    llp.height = footerHeight;
                    itemView.findViewById(R.id.empty_view).setLayoutParams(llp);
                }
            }
        }
    }

  public interface WidgetItemClickListener {

    void onItemClick(View view, int position, boolean isSuperParent);
  }

  /**
   * onRecentlyViewedLoaded is called from bindRecentlyViewed for quantity 28 items;
   * setRecentlyViewed is called on each bind of such an item.
   */
  public interface RecentlyViewedListener {
      void onRecentlyViewedLoaded(Product2 product2, List<RecentlyViewedItem> recentlyViewedIds);

      void setRecentlyViewed(List<RecentlyViewedItem> recentlyViewedIds);
  }
}
