/*
 * Shows a section's catalog nodes as a drill-down list, choosing between a plain and a carded
 * DrillDownLayout inside this view and feeding it a CategoryDrillDownAdapter. The widget registers
 * itself as the layout's click listener. Toggles of groups with children go to the ClickListener
 * along with a navigation event, while clicks on childless groups or on children record analytics
 * and open a deep link for the matching catalog node. Of the RenderWidget entry points, bindWidget
 * and bindSection(Object) reach bindSection(Product2), and bindItem reaches an empty method.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.CategoryDrillDownAdapter;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

public class DrillDownWidget extends LinearLayout
    implements DrillDownLayout.OnCategoryClickListener, RenderWidget {


    /**
     * Notified when a category that has children is clicked.
     */
    public interface ClickListener {
        void onCategoryToggle(View view, int position, boolean expanded);
    }

    /**
     * Whichever of the two layouts the last bind chose; null until a section with nodes is bound.
     */
    private DrillDownLayout layout;
    private Product2 section;
    /**
     * Created on the first bind that has nodes and then kept; later binds only swap its section.
     */
    private CategoryDrillDownAdapter adapter;

    private ClickListener listener;
    /**
     * Handed on to event building and deep links; the raw setter below assigns it without a type
     * check.
     */
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoEventListener;

    public ClickListener getmListener() {
        return listener;
    }

    public void setmListener(ClickListener mListener) {
        this.listener = mListener;
    }

    @Override
    public void setMynacoEventListener(WeakReference wre) {
        this.mynacoEventListener = wre;
    }

    public DrillDownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindSection(Product2 section) {
        this.section = section;
        // A null or empty node list hides the whole widget and leaves the layout, adapter and
        // listener as they were.
        if (section.getCatalogNodes() == null || section.getCatalogNodes().size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (!StringHelper.isBlank(section.getBrand())) {
                findViewById(R.id.render_section_title).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.render_section_title).findViewById(R.id
                    .section_title)).setText(section.getBrand());
            } else {
                findViewById(R.id.render_section_title).setVisibility(GONE);
            }
            // Available sections use the plain layout and hide the card; other sections show the
            // card and use the layout inside it.
            if (section.isAvailable()) {
                findViewById(R.id.card_view).setVisibility(GONE);
                layout = (DrillDownLayout) findViewById(R.id.drill_down_layout);
                findViewById(R.id.card_drill_down_layout).setVisibility(GONE);
            } else {
                findViewById(R.id.card_view).setVisibility(VISIBLE);
                findViewById(R.id.drill_down_layout).setVisibility(GONE);
                layout = (DrillDownLayout) findViewById(R.id.card_drill_down_layout);
            }
            // The widget's own margins come from section values in dp, converted by
            // NavigationHelper.dpToPx: review count for left and right, delivery days for top, and
            // 0 for the bottom.
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            int leftMargin = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
            int topMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
            // Margins are written only when left or top differ; the right margin always follows
            // the left.
            if (params.leftMargin != leftMargin || params.topMargin != topMargin) {
                params.setMargins(leftMargin, topMargin, leftMargin, 0);
            }
            layout.setVisibility(VISIBLE);

            // The first bind builds all views through setmAdapter; later binds use attachAdapter,
            // so existing group and child views are rebound instead of recreated.
            if (adapter == null) {
                adapter = new CategoryDrillDownAdapter(getContext(), section);
                layout.setmAdapter(adapter);
            } else {
                adapter.setSection(section);
                layout.attachAdapter(adapter);
            }

            layout.setmOnCategoryclickListener(this);
        }
    }

    /**
     * Returns 0 for any input.
     */
    @Override public int convertDpToPx(float widthInDp) {
        return 0;
    }

    public void onSectionChanged(Product2 section) {

    }

    public void rebindSection(Product2 section){
        bindSection(section);
    }

    @Override
    public void onGroupClick(View view, int position, boolean expanded, boolean hasChilds) {
        // Groups with children only toggle; the navigation event is built and sent only when a
        // ClickListener is set.
        if (hasChilds) {
            if (null != listener) {
                listener.onCategoryToggle(view, position, expanded);
                MynacoEvent mynacoCategoryClickEvent = MynacoEventTracker.buildNaviClickEvent(mynacoEventListener,
                        section.getShareUrl(), section.getDescription(), section.getImageUrl(), section.getMinQuantity(),
                        section.getPackCount(),
                        section.getUnit(), section.getBarcode());
                MynacoEventTracker.sendEvent(mynacoCategoryClickEvent, getContext());
            }
        } else {
            // position is used directly as an index into the section's node list.
            CatalogNode node = section.getCatalogNodes().get(position);
            if (null != node) {
                String category = "";
                if (section != null) {
                    // The label joins the non-null parts with "--": image URL "a" and description
                    // "b" give "a--b", and a null image URL gives just "b".
                    category = section.getImageUrl() == null ? "" : (section.getImageUrl() + "--");
                }
                category += node.getDescription() == null ? "" : node.getDescription();
                AnalyticsTracker.trackEvent(null, node.getSlug(), node.getColor(), category, null);
                NavigationHelper.openDeepLinkWithEvent(getContext(), node.getDescription(),
                        node.getName(), mynacoEventListener, null);
            }
        }
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        // Both indexes are used directly: the group index into the section's nodes and the child
        // index into that node's children.
        CatalogNode node = section.getCatalogNodes().get(groupPosition);
        CatalogNode childNode = node.getChildren().get(childPosition);
        if (null != childNode) {
            // The event is built first so that the same instance is sent here and then handed to
            // the deep link.
            MynacoEvent mynacoEvent = MynacoEventTracker.buildNaviChildClickEvent(mynacoEventListener,
                    section.getShareUrl(), section.getDescription(), section.getImageUrl(),
                    section.getMinQuantity(), section.getPackCount(), childNode.getName(),
                    childNode.getParent().getDescription());
            MynacoEventTracker.sendEvent(mynacoEvent, getContext());

            // Three-part label: image URL "a", parent "b" and child "c" give "a--b--c"; a null
            // part is dropped together with its separator.
            String category = "";
            if (section != null) {
                category = section.getImageUrl() == null ? "" : (section.getImageUrl() + "--");
            }
            if (node != null) {
                category += node.getDescription() == null ? "" : (node.getDescription() + "--");
            }
            category += childNode.getDescription() == null ? "" : childNode.getDescription();

            AnalyticsTracker.trackEvent(null, childNode.getSlug(), childNode.getColor(), category, null);
            NavigationHelper.openDeepLinkWithEvent(getContext(), childNode.getDescription(),
                    childNode.getName(), mynacoEventListener, mynacoEvent);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bindItem(Object section) {
        // bindItem lands in an empty method, so it changes nothing.
        onSectionChanged((Product2) section);
    }

    @Override
    public void bindSection(Object section) {
        // The cast selects the Product2 overload, so this is a full bind.
        rebindSection((Product2) section);
    }

    @Override
    public void bindWidget(Object section) {
        bindSection((Product2) section);
    }
}
