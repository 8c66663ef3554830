/*
 * A vertical pair of a label and a FormItemEditText that holds one field of the PIN form.
 * setupItem sets the label, icon, click handler, minimum length and hex mode. The masking watcher
 * added in the constructor is given this view, so it can work with its package-private fields.
 * isValid and isEmpty judge the stored maskedValue, not the text on screen, and fieldTag names the
 * field to the listener and to code reading getFormDataTag.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One labelled entry of the PIN form. Unless it is plain text, what is typed shows as dots while
 * the real value is kept in maskedValue.
 */
public class FormItemView extends LinearLayout implements FormItem {

    /**
     * Told of each value that reached the minimum length.
     */
    public interface InputListener {
        void onInputChanged(Object fieldTag, String value);
    }

    /**
     * Left package-private, so helpers in this package that are handed this view can reach them.
     */
    FormItemEditText editText;
    InputListener listener;
    int minLength;
    Object fieldTag;
    boolean isPlainText;
    boolean isEditing;
    /**
     * Starts empty, so getInputValue and isEmpty work before anything is typed.
     */
    String maskedValue = "";
    private TextView label;
    private boolean isHex;

    public FormItemView(Context context) {
        this(context, null);
    }

    public FormItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        editText = new FormItemEditText(context);
        // Digits only by default; setupItem switches to full text for hex entries.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new MaskingTextWatcher(this));
        addView(label);
        addView(editText);
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public void setFormDataTag(Object tag) {
        this.fieldTag = tag;
    }

    public void setPlainText(boolean plainText) {
        this.isPlainText = plainText;
    }

    @Override
    public void setupItem(String inputFieldName, Drawable inputFieldIcon, View.OnClickListener editTextClickListener,
                          int minLength, boolean isHex, boolean isForm) {
        label.setText(inputFieldName);
        label.setCompoundDrawablesWithIntrinsicBounds(inputFieldIcon, null, null, null);
        editText.setOnClickListener(editTextClickListener);
        this.minLength = minLength;
        this.isHex = isHex;
        if (isHex) {
            // Hex digits a to f can't be typed on a numeric keyboard.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Outside a form the label is taken out of the layout, not just made invisible.
        label.setVisibility(isForm ? VISIBLE : GONE);
    }

    /**
     * Sets the value as if typed whole (shown masked unless plain text).
     */
    @Override
    public void setText(String text) {
        // isEditing is true only for this first setText, so the watcher sees the raw value in that
        // pass. The second call then shows one dot per character instead, so "1234" becomes
        // "●●●●".
        isEditing = true;
        editText.setText(text);
        isEditing = false;
        if (!isPlainText && text != null) {
            editText.setText(text.replaceAll(".", "●"));
        }
    }

    @Override
    public boolean isValid() {
        String value = getInputValue();
        // An empty string matches the hex pattern, so only the length test rejects it. With
        // minLength 4 and hex on, "12ab" passes and "12g4" fails.
        return value.length() >= minLength && (!isHex || value.matches("[0-9a-fA-F]*"));
    }

    @Override
    public Object getFormDataTag() {
        return fieldTag;
    }

    @Override
    public String getInputValue() {
        return maskedValue == null ? "" : maskedValue;
    }

    @Override
    public boolean isEmpty() {
        return getInputValue().isEmpty();
    }

    /**
     * Fades the entry in or out; it leaves the layout once hidden.
     */
    public void animateVisibility(boolean visible) {
        // Made visible first, so a fade-in from a hidden state can be seen.
        setVisibility(VISIBLE);
        ViewCompat.animate(this).alpha(visible ? 1f : 0f)
                .setListener(new VisibilityAnimatorListener(this, visible)).start();
    }
}
