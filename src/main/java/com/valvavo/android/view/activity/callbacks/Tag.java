/*
 * Declares no methods; implementing it adds only the type itself.
 */
package com.valvavo.android.view.activity.callbacks;

public interface Tag {

    /**
     * Marker interface.
     */
}
