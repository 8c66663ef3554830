/*
 * Predicate that decides whether a given View is accepted.
 */
package com.valvavo.android.view.activity.callbacks;

import android.view.View;

public interface ViewFilter {
    boolean accept(View view);
}
