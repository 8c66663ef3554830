/*
 * Renders a catalog section as an image above a horizontal product list, fetching the section's
 * data from the API when it arrives without nodes. bindSection(Product2) either collapses the
 * widget to zero height and starts one request, or shows the full section. In that case it picks
 * the card or flat layout by isAvailable(), sizes it from the screen width, loads the section
 * image and attaches a WidgetRecyclerAdapter. A ChainedRequest result goes to a weakly held
 * DataLoadListener, and requestPendng blocks duplicate requests until that result arrives. For
 * section types, touch interception keeps mostly horizontal swipes inside the list.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.OrderApiService;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.adapter.WidgetRecyclerAdapter;

import java.lang.ref.WeakReference;

public class ApiDrivenDynamicWidget extends LinearLayout implements RequestListener, ChainedRequest.ResultCallback2, RenderWidget {

    private float touchDownX;
    private float touchDownY;

    protected Product2 section;
    /**
     * Starting value until a section with nodes is bound. After that it holds
     * section.getQuantity() and is tested in onInterceptTouchEvent through
     * RenderWidgetFactory.isSectionType.
     */
    protected int sectionId = -10001;
    /**
     * True from the start of a request until its ChainedRequest result arrives; while set, binding
     * an empty section sends nothing.
     */
    private boolean requestPendng = false;

    private WeakReference<AnalyticsTracker> eventListener;

    private RecyclerView recyclerView;
    private ImageView sectionImage;
    /**
     * Held weakly so the widget does not keep the listener alive; once it is collected, results
     * are dropped.
     */
    private WeakReference<DataLoadListener> listener;

    @Override
    public void bindItem(Object object) {
        onSectionChanged((Product2) object);
    }

    @Override
    public void bindSection(Object object) {
        refreshSection((Product2) object);
    }

    @Override
    public void bindWidget(Object object) {
        bindSection((Product2) object);
    }

    @Override
    public void executeResult(BaseRequest request) {
        // Results delivered as a BaseRequest are cast to TrackedRequest and reach only the empty
        // onResultLoaded hook.
        onResultLoaded((TrackedRequest) request);
    }

    public interface DataLoadListener {
        void onDataLoaded(Product2 section, ChainedRequest response);
    }

    public ApiDrivenDynamicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmDataLoaded(DataLoadListener mDataLoaded) {
        this.listener = new WeakReference<DataLoadListener>(mDataLoaded);
    }

    @Override
    public void executeResult(ChainedRequest response) {
        if (listener != null) {
            if (listener.get() != null) {
                // Reads section, so bindSection must have run. A section that already has nodes
                // forwards only responses whose getMaxRetries() is not 6.
                if (section.getCatalogNodes() == null || section.getCatalogNodes().size() == 0 || response.getResponse().getMaxRetries() != 6) {
                    listener.get().onDataLoaded(section, response);
                }
            }
        }

        // Cleared whether or not the listener was told, so the next bind of an empty section can
        // request again.
        requestPendng = false;
    }

    public void bindSection(Product2 section) {
        this.section = section;
        // An empty section is hidden at zero height while its data loads; this relies on the
        // widget already having layout params.
        if (section.getCatalogNodes() == null || section.getCatalogNodes().size() == 0) {
            requestSectionData(this.section);
            setVisibility(View.GONE);
            getLayoutParams().height = 0;
            return;
        }
        // sectionId changes only for sections with nodes, so an empty section keeps the previous
        // id for touch handling.
        sectionId = this.section.getQuantity();
        setVisibility(View.VISIBLE);
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (!StringHelper.isBlank(section.getBrand())) {
            findViewById(R.id.render_section_title).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title)).setText(section.getBrand());
        } else {
            findViewById(R.id.render_section_title).setVisibility(GONE);
        }

        LayoutParams layoutParams;
        // isAvailable() picks the flat layout with its list and image, otherwise the card
        // versions; recyclerView and sectionImage point to whichever was chosen.
        if (section.isAvailable()) {
            findViewById(R.id.card_view).setVisibility(View.GONE);
            findViewById(R.id.dynamic_normal_layout).setVisibility(View.VISIBLE);
            recyclerView = (RecyclerView) findViewById(R.id.list);
            sectionImage = (ImageView) findViewById(R.id.section_image);
            layoutParams = (LayoutParams) ((FrameLayout) findViewById(R.id.dynamic_normal_layout)).getLayoutParams();
        } else {
            findViewById(R.id.card_view).setVisibility(View.VISIBLE);
            findViewById(R.id.dynamic_normal_layout).setVisibility(View.GONE);
            recyclerView = (RecyclerView) findViewById(R.id.list_card);
            sectionImage = (ImageView) findViewById(R.id.section_image_card);
            layoutParams = (LayoutParams) findViewById(R.id.card_view).getLayoutParams();
        }

        layoutParams.gravity = Gravity.CENTER;
        int width = NavigationHelper.getScreenWidth(this.getContext());
        // Height follows the screen width: a 1080px-wide screen gives (int)(1080 * 1.067) =
        // 1152px.
        layoutParams.height = (int) ((width) * 1.067f);

        String source = NavigationHelper.resolveSource(this.section.getCareInstructions(), sectionImage, "", getContext());
        ImageLoader2.load(ImageLoader2.requestManager(this), sectionImage, source);
        // A new horizontal layout manager and a new adapter are created on every bind.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        int topMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());

        // With a blank brand the wanted margins are topMargin on top and 0 at the sides; with a
        // brand they are all 0. needsMarginUpdate compares these with the current params.
        if (needsMarginUpdate(section.getBrand(), topMargin, 0, layoutParams)) {
            if (StringHelper.isBlank(section.getBrand())) {
                layoutParams.setMargins(0, topMargin, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        } else {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        }
        WidgetRecyclerAdapter widgetAdapter = new WidgetRecyclerAdapter(getContext(), section);
        recyclerView.setAdapter(widgetAdapter);
        // With nested scrolling off, the list does not dispatch nested scroll events to its
        // ancestors.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * True when the current left or top margin differs from what bindSection wants; right and
     * bottom are not compared. Example: blank brand, topBottom 24 and current top 16 give true.
     */
    private boolean needsMarginUpdate(String brand, int topBottom, int rightLeft, LayoutParams layoutParams) {
        return (StringHelper.isBlank(brand) ?
                topBottom != layoutParams.topMargin || rightLeft != layoutParams.leftMargin :
                rightLeft != layoutParams.leftMargin || layoutParams.topMargin != 0);
    }

    public void refreshSection(Product2 section) {
        this.bindSection(section);
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {
        eventListener = mynacoEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // custom to Render Section Widget only
        if (RenderWidgetFactory.isSectionType(sectionId)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // save the X,Y coordinates
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    //get the distance that the user has moved his/her finger.
                    float diffX = ev.getX() - touchDownX;
                    // Example: diffX 10 and diffY 25 give 10 * 2.7474 = 27.474 >= 25, so the move
                    // counts as horizontal and the parent is told not to intercept.
                    float diffY = ev.getY() - touchDownY;

                    // diffX and diffY are used to decide the direction in which user wants to swipe.
                    // fudge factor added, so that user can swipe a bit vertically also while swiping horizontally.
                    if (Math.abs(diffX) * 2.7474F >= Math.abs(diffY)) {
                        // user wants to scroll horizontally. so Parent class of this touchable area shouldn't interfere.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // user wants to scroll vertically. so Parent view can take control and scroll the view as necessary
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                default:
                    // Up, cancel and any other action reset the start point and hand interception
                    // back to the parent; the null check covers a detached widget.
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // The widget intercepts only as its parent class would; the code above only changes
        // whether ancestors may intercept.
        return super.onInterceptTouchEvent(ev);
    }

    private void requestSectionData(Product2 section) {
        // Allows one request at a time; executeResult(ChainedRequest) clears the flag.
        if(requestPendng)
            return;

        String url;
        String staticUrl = section.getTitle();
        // A non-blank title is used as a static catalog path with o=0 and rows=5 appended;
        // otherwise the description becomes the key for the dynamic endpoint.
        if (!StringHelper.isBlank(staticUrl)) {
                url = ApiEndpoint.getCatalogUrlCreation.getApiUrl(getContext()) + AppHelper.appendQueryParams(staticUrl, new String[]{"o", "0", "rows", "5"});
        } else {
            url = ApiEndpoint.getDynamic.setKey(section.getDescription()).getApiUrl(getContext());
        }
        // A blank URL sends nothing and leaves requestPendng false, so a later bind tries again.
        if (StringHelper.isBlank(url)) return;
        new OrderApiService()
                .fetchWithModel(getContext(), url, "", section)
                .setCallback(ApiDrivenDynamicWidget.this)
                .setRequestId(186)
                .execute();
        // Set after execute() returns; results come back to this widget as the registered callback
        // with request id 186.
        requestPendng = true;
    }

    @Override
    public int convertDpToPx(float dp) {
        // Always 0; this widget converts dp with NavigationHelper.dpToPx.
        return 0;
    }

    /**
     * Empty hook reached from bindItem; subclasses can override it.
     */
    public void onSectionChanged(Product2 section) {
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Empty hook reached from executeResult(BaseRequest); subclasses can override it.
     */
    public void onResultLoaded(TrackedRequest request) {
    }
}
