/*
 * Contract for one form input field: setupItem configures label, icon, click handler, minimum
 * length and flags; the rest set, read and check its value.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface FormItem {

    void setupItem(String inputFieldName, Drawable inputFieldIcon, View.OnClickListener editTextClickListener,
                     int minLength, boolean isHex, boolean isForm);

    void setText(String text);

    boolean isValid();

    Object getFormDataTag();

    String getInputValue();

    boolean isEmpty();

}
