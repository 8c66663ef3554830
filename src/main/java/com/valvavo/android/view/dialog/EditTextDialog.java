/*
 * Shows a single-field text input dialog built from DataDialog's data: the title, hint, gravity,
 * starting text and maximum length all come from those params. The confirm button is greyed while
 * the field is about to become empty. Confirm does nothing on blank input, dismisses only when the
 * trimmed text is exactly six characters, and reports to the listener on any non-blank input.
 * Cancel always dismisses and then reports. Enter, key code 0 and the keyboard's Done action all
 * click the confirm button, and getInputText lets the listener read the value.
 */
package com.valvavo.android.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

public class EditTextDialog extends DataDialog {

    private FloatLabelEditText inputEditText;
    /**
     * Kept so the text watcher can restyle the confirm button as the text changes.
     */
    private CustomFontTextView positiveButton;

    public EditTextDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is discarded; this dialog inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.edit_text_dialog, container, false);
        // With no data, the bare layout is returned and the fields stay null, so getInputText
        // returns null.
        if (data != null) {
            positiveButton = (CustomFontTextView) view.findViewById(R.id.btn_dialog_right_semi_orange);
            ((TextView) view.findViewById(R.id.title_common_dialog)).setText(data.getTitle());
            inputEditText = (FloatLabelEditText) view.findViewById(R.id.edittext);

            // data.getWidth() is used as the maximum character count; a value of 6 stops typing at
            // six characters.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(data.getWidth());
            inputEditText.getEditText().setFilters(filterArray);
            setupKeyListener(view);
            inputEditText.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                // This runs before the edit is applied, so the length the text will have after the
                // edit is worked out from the replaced and inserted counts.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Example: with "a" in the field, deleting it gives 1 - 1 + 0 = 0, so the
                    // button is greyed; with "abc", deleting one character gives 2, so it is
                    // enabled.
                    if (s.toString().length() - count + after == 0) {
                        positiveButton.setTextColor(getResources().getColor(R.color.dialog_disable_btn));
                        positiveButton.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        positiveButton.setTextColor(getResources().getColor(R.color.btn_bg_orange_pressed));
                        positiveButton.setBackgroundResource(R.drawable.common_dialog_button_selector);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            // setOnClickListener replaces any earlier handler, so the handlers set on these two
            // views below are the ones in effect.
            setupButtons(view);
            setupPositiveButton((CustomFontTextView) view.findViewById(R.id.btn_dialog_right_semi_orange));
            setupNegativeButton((CustomFontTextView) view.findViewById(R.id.btn_dialog_left_orange));

            inputEditText.setHint(data.getExtra());
            inputEditText.setGravity(data.getThemeId());
            // The header becomes the starting text; onViewCreated then moves the cursor to its
            // end.
            inputEditText.setText(data.getHeader());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (data != null) {
            // Places the cursor after the last character of the starting text.
            inputEditText.getEditText().setSelection(inputEditText.getText().toString().length());
        }
    }

    private void setupPositiveButton(CustomFontTextView button) {
        button.setText(data.getPositiveButton());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input leaves the dialog open and does not notify the listener.
                if (isInputEmpty()) {
                    return;
                }

                // Only a trimmed length of exactly 6 closes the dialog, but the listener is still
                // told about other non-blank input. For example, "12345" calls the listener and
                // the dialog stays open.
                if (isValidInput()) {
                    EditTextDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onDialogPositiveClick(data.getDialogId(), EditTextDialog.this, v);
                }
            }
        });
    }

    private void setupNegativeButton(CustomFontTextView button) {
        button.setText(data.getNegativeButton());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener.
                EditTextDialog.this.dismiss();
                if (listener != null) {
                    listener.onDialogNegativeClick(data.getDialogId(), EditTextDialog.this, v);
                }
            }
        });
    }

    public String getInputText() {
        // Trimmed, so "  abc " is returned as "abc".
        return inputEditText == null ? null : inputEditText.getText().toString().trim();
    }

    private boolean isValidInput() {
        // The blank check comes first; the length must then be exactly six.
        return !StringHelper.isBlank(getInputText()) && getInputText().length() == 6;
    }

    private boolean isInputEmpty() {
        return StringHelper.isBlank(getInputText());
    }

    private void setupKeyListener(final View root) {
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Treats key code 0 like Enter, but only on key release, so one press fires once.
                // Returning false lets the field still handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP && (
                        keyCode == KeyEvent.KEYCODE_UNKNOWN || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    root.findViewById(R.id.btn_dialog_right_semi_orange).performClick();
                }
                return false;
            }
        });
        // Done clicks confirm; returning false leaves the event unconsumed, so the keyboard's own
        // handling still runs.
        inputEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    root.findViewById(R.id.btn_dialog_right_semi_orange).performClick();
                }
                return false;
            }
        });
    }
}
