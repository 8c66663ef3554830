/*
 * Builds a vertical accordion from an Adapter: each group view holds a title view and a container
 * view, both found by the adapter's ids, and the group's child views are added to the container.
 * setmAdapter rebuilds everything through populate, while attachAdapter goes through syncViews,
 * which reuses the existing group and child views by index and rebinds them. Titles and children
 * carry their index in their view tag, and each container carries its group index. Title clicks
 * are handled here, opening or closing one group and collapsing all others, and child clicks are
 * forwarded to the listener. The adapter owns the expanded flags; the layout mirrors them in
 * container visibility and in each title's typeface and caret.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.FontLoader;

public class DrillDownLayout extends LinearLayout
    implements View.OnClickListener {

    /**
     * Source of groups, children and expanded state; null until one of the two adapter setters is
     * called.
     */
    Adapter adapter;
    /**
     * Receives group and child clicks; every call site checks it for null, so leaving it unset is
     * allowed.
     */
    OnCategoryClickListener categoryClickListener;

    public OnCategoryClickListener getmOnCategoryclickListener() {
        return categoryClickListener;
    }

    public void setmOnCategoryclickListener(OnCategoryClickListener mOnCategoryclickListener) {
        this.categoryClickListener = mOnCategoryclickListener;
    }


    public DrillDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is still null at construction, so the populate call inside init returns
        // without adding any views.
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        populate();
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        // Rebuilds from scratch: all group views are discarded and fresh ones are requested from
        // the adapter.
        removeAllViews();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupView = adapter.getGroupView(i);
            if (adapter.getChildCount(i) > 0) {
                try {
                    // If the group view has no container with this id, group is null and the calls
                    // below throw NullPointerException; the catch prints it, skips that group's
                    // remaining children and carries on with the title.
                    final ViewGroup group = (ViewGroup) groupView.findViewById(
                        adapter.getContainerId());
                    // The container carries the group index so the child click handler can read it
                    // at click time instead of capturing i.
                    group.setTag(i);
                    for (int j = 0; j < adapter.getChildCount(i); j++) {
                        View childView = adapter.getChildView(i, j);
                        childView.setTag(j);
                        // Each click reports the group index from the container tag and the child
                        // index from the child's own tag.
                        childView.setOnClickListener(new OnClickListener() {
                            @Override public void onClick(View view) {
                                if (categoryClickListener != null) {
                                    categoryClickListener.onChildClick(
                                        (int) group.getTag(), (int) view.getTag());
                                }
                            }
                        });
                        group.setVisibility(adapter.isGroupExpanded(i) ? VISIBLE : GONE);
                        updateCaret((TextView) groupView.findViewById(adapter.getTitleId()),
                            adapter.isGroupExpanded(i));
                        group.addView(childView);
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            } else {
                // Groups without children get the light title with no caret drawable.
                TextView textView = (TextView) (groupView.findViewById(adapter.getTitleId()));
                textView.setTypeface(FontLoader.instance.light);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            View header = groupView.findViewById(adapter.getTitleId());
            header.setTag(i);
            // The title's tag i is what onClick reads as the group position.
            header.setOnClickListener(this);
            addView(groupView);
        }
    }

    public Adapter getmAdapter() {
        return adapter;
    }

    public void attachAdapter(Adapter mAdapter) {
        this.adapter = mAdapter;
        syncViews();
    }


    private void syncViews() {
        if (adapter == null) {
            return;
        }
        // Surplus group views are removed from the front, so with 5 views and 3 groups the first
        // two go, and the old views at 2, 3 and 4 are rebound as groups 0, 1 and 2.
        while (adapter.getGroupCount() < getChildCount()) {
            removeViewAt(0);
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // getChildAt returns null past the last view, which is where a new group view is
            // created and appended.
            View groupView = getChildAt(i);
            if (groupView != null) {
                adapter.bindGroupView(i, groupView);
            } else {
                groupView = adapter.getGroupView(i);
                addView(groupView);
            }
            // Looked up before the child count is checked, because the childless branch also needs
            // the container to clear it.
            final ViewGroup group = (ViewGroup) groupView.findViewById(adapter.getContainerId());
            if (adapter.getChildCount(i) > 0) {
                // Surplus children are trimmed from the front in the same way as the groups above.
                while (adapter.getChildCount(i) < group.getChildCount()) {
                    group.removeViewAt(0);
                }
                group.setTag(i);
                updateCaret((TextView) groupView.findViewById(adapter.getTitleId()),
                    adapter.isGroupExpanded(i));
                group.setVisibility(adapter.isGroupExpanded(i) ? VISIBLE : GONE);
                for (int j = 0; j < adapter.getChildCount(i); j++) {
                    View childView = group.getChildAt(j);
                    if (childView != null) {
                        adapter.bindChildView(i, j, childView);
                    } else {
                        childView = adapter.getChildView(i, j);
                        group.addView(childView);
                    }
                    childView.setTag(j);
                    // A fresh listener replaces the previous one on every sync; it reads the group
                    // index from the container tag, which was just reset to i.
                    childView.setOnClickListener(new OnClickListener() {
                        @Override public void onClick(View view) {
                            if (categoryClickListener != null) {
                                categoryClickListener.onChildClick((int) group.getTag(),
                                    (int) view.getTag());
                            }
                        }
                    });
                }
            } else {
                // A group that now has no children drops any child views left over from earlier
                // binds.
                if (group.getChildCount() > 0) {
                    group.removeAllViews();
                }
                TextView textView = (TextView) (groupView.findViewById(adapter.getTitleId()));
                textView.setTypeface(FontLoader.instance.light);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            View header = groupView.findViewById(adapter.getTitleId());
            header.setTag(i);
            header.setOnClickListener(this);
        }
    }

    public void setmAdapter(Adapter mAdapter) {
        this.adapter = mAdapter;
        populate();
    }

    @Override
    public void onClick(View view) {
        int groupPosition = (int) view.getTag();        //position of header that was clicked
        for (int i = 0; i < getChildCount(); i++) {                 //loop over all the header views
            if (i != groupPosition) {                           //collapse every other header
                // Groups without children have no container state to collapse, so they are
                // skipped.
                if (adapter.getChildCount(i) > 0) {
                    adapter.setGroupExpanded(false, i);
                    ViewGroup group =
                        (ViewGroup) getChildAt(i).findViewById(adapter.getContainerId());
                    group.setVisibility(GONE);
                    updateCaret(
                        (TextView) getChildAt(i).findViewById(adapter.getTitleId()), false);
                }
            }
        }
        final ViewGroup group =
            (ViewGroup) getChildAt(groupPosition).findViewById(adapter.getContainerId());
        // expanded is the state the group is about to enter (true while its container is hidden),
        // and the listener runs before the toggle below; for a childless group it only reflects
        // the container's current visibility.
        if (categoryClickListener != null) {
            categoryClickListener.onGroupClick(view, groupPosition, group.getVisibility() != VISIBLE,
                adapter.getChildCount(groupPosition) > 0);
        }
        // Only groups with children toggle, and clicking an open group closes it, so after any
        // click at most one group is open.
        if (adapter.getChildCount(groupPosition) > 0) {
            if (group.getVisibility() == VISIBLE) {
                group.setVisibility(GONE);
                adapter.setGroupExpanded(false, groupPosition);
                updateCaret((TextView) view, false);
            } else {
                adapter.setGroupExpanded(true, groupPosition);
                group.setVisibility(VISIBLE);
                updateCaret((TextView) view, true);
            }
        }
    }

    /**
     * Both states put the caret in the end slot and clear the other three compound drawables.
     */
    private void updateCaret(TextView view, boolean expanded) {
        if (expanded) {
            view.setTypeface(FontLoader.instance.medium);
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R
                .drawable.caret_up), null);
        } else {
            view.setTypeface(FontLoader.instance.light);
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R
                .drawable.caret_down), null);
        }
    }

    /**
     * Supplies group and child views and owns the expanded flags; the bind methods receive views
     * that already exist in the layout and are being reused for the given position.
     */
    public static interface Adapter {

        int getGroupCount();

        View getChildView(int groupPosition, int childPosition);

        void bindChildView(int groupPosition, int childPosition, View view);

        View getGroupView(int position);

        void bindGroupView(int position, View view);

        /**
         * The flag comes first, then the group index.
         */
        void setGroupExpanded(boolean b, int i);

        /**
         * Ids looked up inside each group view: the title must be a TextView and the container a
         * ViewGroup.
         */
        int getTitleId();

        boolean isGroupExpanded(int groupNumber);

        int getContainerId();

        int getChildCount(int groupNumber);
    }

    public static interface OnCategoryClickListener {
        /**
         * expanded is the state the group is about to take; hasChilds is whether the adapter
         * reports any children for it.
         */
        void onGroupClick(View view, int position, boolean expanded, boolean hasChilds);

        void onChildClick(int groupPosition, int childPosition);
    }
}
