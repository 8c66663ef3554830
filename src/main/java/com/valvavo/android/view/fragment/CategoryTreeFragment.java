/*
 * Shows the catalog subtree of one home-model category as a two-level expandable list, and opens
 * deep links when entries are tapped. onCreateView inflates the layout and asks RemoteConfig for
 * the home model. The callback picks the category keyed by the cat_id argument, and bindTree
 * builds a CategoryTreeAdapter over its catalog nodes and wires the list's click listeners. Group
 * and child taps both end in handleChildClick, which maps list positions back to catalog nodes and
 * navigates. The adapter drops nodes with blank descriptions when it is built, so the positions
 * the list reports index the pruned lists.
 */
package com.valvavo.android.view.fragment;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;

import java.util.List;

public class CategoryTreeFragment extends android.support.v4.app.Fragment {

    /**
     * Set only from the home-model callback. It stays null until then, and also when the lookup
     * finds nothing. In that case bindTree shows the error message and handleChildClick returns
     * false.
     */
    private SelectionItem selectedCategory;

    public CategoryTreeFragment() {
    }

    /**
     * Packs the category id and name into the fragment's argument bundle, which the framework
     * keeps across re-creation. onCreateView reads cat_id back from it.
     */
    public static CategoryTreeFragment newInstance(String catId, String catName) {
        Bundle args = new Bundle();
        args.putString("cat_id", catId);
        args.putString("cat_name", catName);

        CategoryTreeFragment fragment = new CategoryTreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.item_frag_cat_tree, container, false);
        // The view is returned right away and filled in later by this callback, so the list stays
        // empty until the home model arrives. A null result leaves the view untouched and shows no
        // error message.
        RemoteConfig.getInstance(getContext()).loadHomeModel(new RemoteConfig.Callback2<SelectionGroup>() {
            @Override
            public void onResult(SelectionGroup result) {
                if (result != null) {
                    // When the arguments have no cat_id, the key "women" is used. If the lookup
                    // returns null, bindTree shows the error view instead of a list.
                    selectedCategory = result.getAllItems().get(getArguments().getString("cat_id", "women"));
                    bindTree(view);
                }
            }
        });
        // Created once and shared through the static field. Both row builders in
        // CategoryTreeAdapter read their typefaces from FontLoader.instance.
        if (FontLoader.instance == null) {
            FontLoader.instance = new FontLoader(getContext());
        }
        return view;
    }

    /**
     * Needs selectedCategory to be set first. It builds the adapter over the category's catalog
     * nodes, attaches it, and then installs the listeners; a null category only reveals
     * tv_errorMsg.
     */
    private void bindTree(View view) {
        if (selectedCategory != null) {
            final CategoryTreeAdapter adapter = new CategoryTreeAdapter(selectedCategory.getDetails().getCatalogNodes());
            ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.elv_categories);
            expandableListView.setAdapter(adapter);

            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                int expandedGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                }
            });

            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {

                }
            });

            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                // Holds the group this listener expanded last, or -1 for none. Opening another
                // group first collapses that one, so taps through this listener leave at most one
                // group open.
                int expandedGroup = -1;

                @Override
                public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        expandedGroup = -1;
                    } else {
                        // The bounds check skips a remembered position that the adapter no longer
                        // has.
                        if (expandedGroup > -1 && expandedGroup < adapter.getGroupCount()) {
                            parent.collapseGroup(expandedGroup);
                        }
                        // Every group except the last is smoothly scrolled so that it sits 10 px
                        // below the top, over 300 ms, before it expands.
                        if (groupPosition < adapter.getGroupCount() - 1)
                            parent.smoothScrollToPositionFromTop(groupPosition, 10, 300);
                        parent.expandGroup(groupPosition);
                        expandedGroup = groupPosition;
                    }

                    // A child position of -1 marks a group tap. A group that has children returns
                    // without navigating, while a childless group opens its own deep link.
                    handleChildClick(groupPosition, -1);

                    // Returning true marks the click as handled. Without it, the list's default
                    // expand toggling would run on top of the manual collapse and expand above.
                    return true;
                }
            });


            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return handleChildClick(groupPosition, childPosition);
                }
            });
        } else {
            view.findViewById(R.id.tv_errorMsg).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when a deep link was opened. Positions index the list that
     * getCatalogNodes() returns at call time. For example, group 2 with children and childPosition
     * 0 opens its first child's description and name. A childless group 2 opens group 2 itself,
     * whatever childPosition is.
     */
    private boolean handleChildClick(int groupPosition, int childPosition) {
        if (selectedCategory == null)
            return false;
        if (selectedCategory.getDetails().getCatalogNodes() != null
                && selectedCategory.getDetails().getCatalogNodes().size() > 0) {
            List<CatalogNode> catalogNodes = selectedCategory.getDetails().getCatalogNodes();
            if (catalogNodes.get(groupPosition).getChildren() != null &&
                    catalogNodes.get(groupPosition).getChildren().size() > 0) {
                if (childPosition == -1) {
                    return false;
                }
                NavigationHelper.openDeepLinkWithEvent(getContext(),
                        catalogNodes.get(groupPosition).getChildren().get(childPosition).getDescription(),
                        catalogNodes.get(groupPosition).getChildren().get(childPosition).getName(), null, null);
            } else {
                NavigationHelper.openDeepLinkWithEvent(getContext(),
                        catalogNodes.get(groupPosition).getDescription(),
                        catalogNodes.get(groupPosition).getName(), null, null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Groups are the top-level catalog nodes and children are their child nodes. Both kinds of row
     * inflate the item_category_tree layout.
     */
    public static class CategoryTreeAdapter extends BaseExpandableListAdapter {
        /**
         * Left text inset for child rows: 15 dp converted with the system display density, so
         * density 2.0 gives 30 px.
         */
        private int childPaddingLeft = (int)(Resources.getSystem().getDisplayMetrics().density * 15);

        private List<CatalogNode> groups;

        public CategoryTreeAdapter(List<CatalogNode> groups) {
            this.groups = groups;
            // Removes, in place from the list it was given, groups whose description is null or
            // exactly empty. After each removal i steps back so the node that shifted into slot i
            // is checked as well. For example, with descriptions [A, "", B] the blank node is
            // removed at i=1, i drops to 0, and the next pass checks B at index 1. A null list
            // skips the loop and getGroupCount reports 0.
            for (int i = 0; groups != null && i < groups.size(); i++) {
                String description = groups.get(i).getDescription();
                if (description == null || description.equalsIgnoreCase("")) {
                    groups.remove(i--);
                    continue;
                }
                if (groups.get(i).getChildren() == null)
                    continue;

                // Blank children are removed by index and j steps back, so the element that slides
                // into slot j is checked too. getChildView hides rows that are only whitespace.
                for (int j = 0; j < groups.get(i).getChildren().size(); j++) {
                    description = groups.get(i).getChildren().get(j).getDescription();
                    if (description == null || description.equalsIgnoreCase("")) {
                        groups.get(i).getChildren().remove(j--);
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {
            if (groups == null)
                return 0;
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A node whose children are null counts as having none, so it expands to nothing.
            return groups.get(groupPosition).getChildren() != null ? groups.get(groupPosition).getChildren().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs come from hashCode, which need not be unique, and hasStableIds reports false to
            // match.
            return groups.get(groupPosition).hashCode();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled, so every property below is set on each call, whether the view is
            // new or reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_tree, parent, false);
            }

            CustomFontTextView textView = (CustomFontTextView) convertView.findViewById(R.id.tv_categoryName);
            textView.setAllCaps(true);
            // Any exception from the font lookup is printed, and the row keeps whatever typeface
            // it already had.
            try {
                textView.setTypeface(FontLoader.instance.getTypeface(2));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_subCat);

            // The icon shows only for groups that still have children after pruning. Its image
            // follows isExpanded on each bind.
            if (groups.get(groupPosition).getChildren() != null && groups.get(groupPosition).getChildren().size() > 0) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (isExpanded) {
                imageView.setImageResource(R.drawable.ic_collapse);
            } else {
                imageView.setImageResource(R.drawable.ic_expand);
            }

            textView.setText(groups.get(groupPosition).getDescription());
            TypedValue outValue = new TypedValue();
            parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_tree, parent, false);
            }

            CustomFontTextView textView = (CustomFontTextView) convertView.findViewById(R.id.tv_categoryName);
            // Child rows use the regular face with normal style. A failure is printed and ignored,
            // as in getGroupView.
            try {
                textView.setTypeface(FontLoader.instance.regular, Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //To provide overall padding for the child item
            convertView.setPadding(AppHelper.dpToPixelsAlt(20),
                    AppHelper.dpToPixelsAlt(19), AppHelper.dpToPixelsAlt(20),
                    AppHelper.dpToPixelsAlt(19));
            // The outer padding is set in dp through dpToPixelsAlt. The text gets the extra
            // childPaddingLeft inset on its left side only.
            textView.setPadding(childPaddingLeft, 0, 0, 0);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_subCat);
            // The shared item_category_tree layout carries the expand icon, which child rows never
            // show.
            imageView.setVisibility(View.GONE);

            String description = groups.get(groupPosition).getChildren().get(childPosition).getDescription();
            if (description == null || description.trim().equalsIgnoreCase("")) {
                convertView.setVisibility(View.GONE);
            } else {
                // Set back to VISIBLE explicitly, because a recycled row may have been hidden for
                // an earlier blank child.
                convertView.setVisibility(View.VISIBLE);
            }
            textView.setText(description);

            convertView.setBackgroundResource(R.drawable.bg_category_item);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
