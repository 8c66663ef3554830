/*
 * Extends the support SearchView with hooks for an image-search icon and for expand and collapse
 * events. Clicks on this view are forwarded to a separately set listener. The query text listener
 * is remembered so callers can read it back. The expand and collapse callbacks record an expanded
 * flag and notify optional listeners before the superclass handles the change, and the icon's
 * visibility follows a stored boolean preference.
 */
package com.valvavo.android.view.widget;

import android.content.Context;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.valvavo.android.model.storage.AppPreferences;

/**
 * A lightweight custom search view extended from SearchView which helps in image search
 */
public class ImageSearchView extends SearchView implements View.OnClickListener {

    private View.OnClickListener imageIconClickListener;
    /**
     * Mirrors the listener handed to the superclass so getOnQueryTextListener can return it.
     */
    private OnQueryTextListener queryTextListener;
    private ImageView imageSearchIcon;
    /**
     * Starts false, becomes true in onActionViewExpanded and false again in onActionViewCollapsed.
     */
    private boolean expanded;

    public SearchView.OnQueryTextListener getOnQueryTextListener()
    {
        return queryTextListener;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until setImageSearchIconClickListener supplies a listener.
        if (imageIconClickListener != null)
            imageIconClickListener.onClick(v);
    }

    public void setImageSearchIconClickListener(View.OnClickListener l) {
        imageIconClickListener = l;
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        queryTextListener = listener;
    }

    @Override
    public void onActionViewCollapsed() {
        // The flag is set and the listener runs before the superclass collapses the view, so a
        // listener calling isExpanded already sees false.
        expanded = false;
        if (collapsedListener != null) {
            collapsedListener.onCollapsed();
        }
        super.onActionViewCollapsed();
    }

    @Override
    public void onActionViewExpanded() {
        // Same order as collapsing: a listener calling isExpanded here already sees true.
        expanded = true;
        if (expandedListener != null) {
            expandedListener.onExpanded();
        }
        super.onActionViewExpanded();
    }

    public boolean isExpanded() {
        return expanded;
    }

    OnCollapsedListener collapsedListener;

    public interface OnCollapsedListener {
        void onCollapsed();
    }

    public void setOnSearchViewCollapsedEventListener(ImageSearchView.OnCollapsedListener listener) {
        this.collapsedListener = listener;
    }

    OnExpandedListener expandedListener;

    public interface OnExpandedListener {
        void onExpanded();
    }

    public void setOnSearchViewExpandedEventListener(ImageSearchView.OnExpandedListener listener) {
        this.expandedListener = listener;
    }

    protected ImageSearchView() {
        super(null);
    }

    public ImageSearchView(Context context) {
        super(context);
    }

    /**
     * Shows the icon when the preference is true and removes it from layout with GONE otherwise;
     * this is a no-op while no icon is held.
     */
    public synchronized void updateImageSearchVisibility()
    {
        if(imageSearchIcon!=null){
            if (AppPreferences.getInstance(getContext()).getBoolean("_PREF_IS_IMAGE_SEARCH_ENABLED")) {
                imageSearchIcon.setVisibility(VISIBLE);
            } else {
                imageSearchIcon.setVisibility(GONE);
            }
        }
    }
}
