/*
 * Declares the same three callbacks, with the same parameters, as Android's TextWatcher: before,
 * during and after an edit.
 */
package com.valvavo.android.view.activity.callbacks;

import android.text.Editable;

public interface TextChangeListener {
    void onTextChanged(CharSequence s, int start, int before, int count);

    void beforeTextChanged(CharSequence s, int start, int count, int after);

    void afterTextChanged(Editable s);

}
