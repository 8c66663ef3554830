/*
 * Feeds a DrillDownLayout from one Product2: each catalog node of the section is a group row and
 * its children are child rows. The get*View methods inflate new rows and the bind*View methods
 * refill recycled ones, and both read the node at the given position from the current section. A
 * node with a blank description keeps its row but hides it, so counts and positions stay aligned
 * with the node list. Expanded state is not kept in the adapter but in each node's active flag,
 * which the layout reads and writes through isGroupExpanded and setGroupExpanded.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.render.DrillDownLayout;

/**
 * Supplies category sections and their subcategories to a DrillDownLayout.
 */
public class CategoryDrillDownAdapter implements DrillDownLayout.Adapter {
    Context context;
    /**
     * Source of every row; setSection replaces it in place, and each method reads it again on
     * every call, so later calls see the new section's nodes.
     */
    Product2 section;


    public CategoryDrillDownAdapter(Context context, Product2 section) {
        this.context = context;
        this.section = section;
    }

    public void setSection(Product2 section) {
        this.section = section;
    }

    @Override
    public View getGroupView(int groupPosition) {
        CatalogNode catalogNode;
        // The row is inflated with a null parent, so the root layout parameters from the XML are
        // not applied by this call.
        View view = LayoutInflater.from(context).inflate(R.layout.category_section_row, null);
        TextView segmentText = (TextView) view.findViewById(R.id.segmentTextView);
        catalogNode = section.getCatalogNodes().get(groupPosition);
        String catDesc = catalogNode.getDescription();
        if (!StringHelper.isBlank(
                catDesc)) {// rows without a description are hidden
            segmentText.setText(catDesc);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void bindGroupView(int groupPosition, View view) {
        CatalogNode catalogNode;
        TextView segmentText = (TextView) view.findViewById(R.id.segmentTextView);
        catalogNode = section.getCatalogNodes().get(groupPosition);

        String catDesc = catalogNode.getDescription();
        if (!StringHelper.isBlank(
                catDesc)) {// rows without a description are hidden
            segmentText.setText(catDesc);
            view.setVisibility(View.VISIBLE);
        } else {
            // A recycled view that was hidden for a blank description is shown again above
            // when it is bound to a node that has one.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Expansion is read from and written to the node itself, so it stays with the node rather than
     * with any row view.
     */
    @Override
    public boolean isGroupExpanded(int groupPosition) {

        return section.getCatalogNodes().get(groupPosition).isActive();
    }

    @Override
    public void setGroupExpanded(boolean isExpanded, int groupPosition) {
        section.getCatalogNodes().get(groupPosition).setActive(isExpanded);
    }

    @Override
    public int getGroupCount() {
        return section.getCatalogNodes().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition) {
        // Child rows come from the children list of the node at groupPosition and follow the same
        // hide-on-blank rule as group rows.
        CatalogNode subCat;
        View view = LayoutInflater.from(context).inflate(R.layout.row_sub_category_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.sub_cat_text_view);
        // Unlike getChildCount, this does not guard against null children; it relies on the
        // layout asking only for counted positions.
        subCat = section.getCatalogNodes().get(groupPosition).getChildren().get(childPosition);
        String catDesc = subCat.getDescription();
        if (!StringHelper.isBlank(catDesc)) {
            tv.setText(catDesc);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void bindChildView(int groupPosition, int childPosition, View view) {
        CatalogNode subCat;
        TextView tv = (TextView) view.findViewById(R.id.sub_cat_text_view);
        subCat = section.getCatalogNodes().get(groupPosition).getChildren().get(childPosition);

        String catDesc = subCat.getDescription();
        if (!StringHelper.isBlank(catDesc)) {
            tv.setText(catDesc);
            view.setVisibility(View.VISIBLE);
        } else {
            // As with groups, a recycled child that was once hidden is made visible again
            // above.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 both for a group position past the end of the node list and for a node whose
     * children list is null, e.g. 3 nodes and position 5 give 0.
     */
    @Override
    public int getChildCount(int groupPosition) {
        if (section.getCatalogNodes().size() > groupPosition) {
            if (section.getCatalogNodes().get(groupPosition).getChildren() != null) {
                return section.getCatalogNodes().get(groupPosition).getChildren().size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * Id of the text view that getGroupView and bindGroupView fill in each group row.
     */
    @Override
    public int getTitleId() {
        return R.id.segmentTextView;
    }

    @Override
    public int getContainerId() {
        return R.id.sub_cat_layout;
    }
}
