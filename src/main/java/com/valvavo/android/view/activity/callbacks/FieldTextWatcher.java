/*
 * Watches typing in a FloatLabelEditText. onTextChanged records how many characters the latest
 * edit inserted. afterTextChanged uses that count to trim input that runs one character past the
 * limit and to hide the soft keyboard. It then re-runs address validation on non-empty text and
 * clears a shown error once the text passes. The two callbacks share the lastCount field, so
 * onTextChanged must run before afterTextChanged for the same edit.
 */
package com.valvavo.android.view.activity.callbacks;

import android.app.Activity;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;

import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.view.widget.FloatLabelEditText;

public class FieldTextWatcher implements TextChangeListener {
    private MessagesModel messages;
    private FloatLabelEditText field;
    private int limit;
    /**
     * Characters inserted by the most recent edit; a pure deletion reports 0, which skips the
     * trimming in afterTextChanged.
     */
    private int lastCount;
    private String fieldKey;
    private Activity activity;

    public FieldTextWatcher(Activity activity, MessagesModel messages, FloatLabelEditText field, int limit,
            String fieldKey) {
        this.messages = messages;
        this.limit = limit;
        this.fieldKey = fieldKey;
        this.field = field;
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastCount = count;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Input one character past the limit is cut back and the keyboard is hidden.
        if (lastCount > 0 && field.getEditText().isFocused()) {
            if (s != null) {
                // Only a length of exactly limit + 1 is trimmed; with limit 10 and 11 characters,
                // delete(10, 11) drops the last character and the cursor is placed at 10.
                if (s.length() == limit + 1) {
                    field.setText(s.delete(limit, limit + 1).toString());
                    field.getEditText().setSelection(limit);
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the focused view's window token, so nothing
                    // is hidden when no view holds focus.
                    if (activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                    }
                }
            }

        }

        if ((s != null) && (s.length() > 0)) {

            // This block only ever moves the field back to valid: bottom line style 1, error
            // hidden, flag set; failing text is left as it is.
            if (FormValidator.isAddressValid(messages, field, field.getText(), false)) {
                if (!field.isEnteredFieldValid()) {
                    field.setEditTextBottomLine(1);
                    field.hideError();
                    field.setEnteredFieldValid(true);
                }
            }
        }
    }
}
