/*
 * Keeps a FormItemView's real input in maskedValue while the field may show bullets, reporting the
 * value to the view's listener once it reaches minLength. In plain-text or editing mode the shown
 * text is the value; otherwise each typed character is appended and the field is redrawn as
 * bullets.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.text.Editable;
import android.text.TextWatcher;

class MaskingTextWatcher implements TextWatcher {
    private final FormItemView formItemView;

    MaskingTextWatcher(FormItemView formItemView) {
        this.formItemView = formItemView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (formItemView.listener == null)
            return;
        // In masked, non-editing mode the shown text is bullets, so the real value is reported
        // from afterTextChanged instead.
        if (!formItemView.isPlainText && !formItemView.isEditing)
            return;
        if (formItemView.editText.getText() != null && formItemView.editText.getText().length() >= formItemView.minLength)
            formItemView.listener.onInputChanged(formItemView.fieldTag, formItemView.editText.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formItemView.isPlainText) {
            formItemView.maskedValue = s.toString();
        } else if (formItemView.isEditing) {
            formItemView.maskedValue = s.toString();
        } else {
            if (s.length() == 0) {
                formItemView.maskedValue = "";
                notifyMasked();
                return;
            }
            // Only the last character is dropped, wherever the deletion happened.
            if (formItemView.maskedValue.length() > s.length()) {  //User typed Backspace
                formItemView.maskedValue = formItemView.maskedValue.substring(0, formItemView.maskedValue.length() - 1);
                notifyMasked();
                return;
            }

            char enteredChar = s.toString().charAt(s.length() - 1);
            // Reached again through the setText below, which re-enters this watcher; e.g.
            // maskedValue "12" plus typed "3" gives "●●3", becomes "123", is shown as "●●●", and
            // this branch ends that second pass.
            if (enteredChar == '●') { //Text is already masked, keep the cursor at the end
                formItemView.editText.setSelection(s.length());
                return;
            }
            formItemView.maskedValue += enteredChar;
            notifyMasked();
            String text = formItemView.maskedValue.replaceAll(".", "●");
            formItemView.editText.setText(text);
        }
    }

    private void notifyMasked() {
        if (formItemView.listener != null && formItemView.maskedValue.length() >= formItemView.minLength)
            formItemView.listener.onInputChanged(formItemView.fieldTag, formItemView.maskedValue);
    }
}
