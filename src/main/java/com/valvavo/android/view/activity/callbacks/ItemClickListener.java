/*
 * Click callback with three overloads: a generic click with view, object, position and type, and a
 * click on a RefineAttribute, alone or with a FilterOption.
 */
package com.valvavo.android.view.activity.callbacks;

import android.view.View;

import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.FilterOption;

/***
 * Callback for item clicks.
 *
 */
public interface ItemClickListener {

    void onItemClick(View v, Object object, int position, int type);

    void onItemClick(RefineAttribute attribute);

    void onItemClick(RefineAttribute attribute, FilterOption option);

}
