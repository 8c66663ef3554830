package com.valvavo.android.view.activity.callbacks;

/**
 * A BlockListener subtype.
 */
public interface ExtendedBlockListener extends BlockListener {
}
