/*
 * Moves the caret to the end of a FormItemEditText on click, then passes the click on to the
 * field's endClickListener when one is set.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.view.View;

class SelectEndClickListener implements View.OnClickListener {
    private final FormItemEditText editText;

    SelectEndClickListener(FormItemEditText editText) {
        this.editText = editText;
    }

    public void onClick(final View v) {
        editText.setSelection(editText.getText().length());
        if (editText.endClickListener != null)
            editText.endClickListener.onClick(v);
    }
}
