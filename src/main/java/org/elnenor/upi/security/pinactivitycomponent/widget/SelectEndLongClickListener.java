/*
 * Moves the caret to the end of a FormItemEditText on long press.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.view.View;

class SelectEndLongClickListener implements View.OnLongClickListener {
    private final FormItemEditText editText;

    SelectEndLongClickListener(FormItemEditText editText) {
        this.editText = editText;
    }

    public boolean onLongClick(final View v) {
        editText.setSelection(editText.getText().length());
        // Returning true consumes the long press, so no other long-click handling runs.
        return true;
    }
}
