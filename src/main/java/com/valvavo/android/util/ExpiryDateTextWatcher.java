/*
 * Formats a card expiry date as MM/YY while the user types and reports after each change whether
 * the date is still in the future. onTextChanged rewrites the field through formatInput, checks a
 * five-character value with isValidExpiry, and passes the result, the field text, the month and
 * the year to the callback. isValidExpiry writes the static expiryMonth and expiryYear.
 * onTextChanged copies them to and from the instance fields around that check. setResultCallback
 * must be called before the first edit, since the callback is used without a null check.
 */
package com.valvavo.android.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.valvavo.android.view.activity.callbacks.ResultCallback2;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.Calendar;

/**
 * Text Watcher for Expiry date
 */
public class ExpiryDateTextWatcher implements TextWatcher {

    /**
     * Static, so every instance shares them; isValidExpiry writes them while parsing, which is why
     * onTextChanged loads this watcher's own values first and reads them back afterwards.
     */
    static int expiryMonth;
    static int expiryYear;
    private int parsedMonth;
    private int parsedYear;
    private ResultCallback2 resultCallback;
    /**
     * Comparing against this stops the setText below from reformatting again when it re-enters
     * onTextChanged, and its length tells a deletion from an insertion.
     */
    private String previousText = "";
    private FloatLabelEditText editField;

    public ExpiryDateTextWatcher(FloatLabelEditText editField) {
        this.editField = editField;
        previousText = this.editField.getEditText().getText().toString();
    }

    public void setResultCallback(ResultCallback2 resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!(s.toString().equals(previousText))) {
            previousText = formatInput(s.toString());
            // setText fires onTextChanged again; that nested call finds the text equal to
            // previousText and skips this block.
            editField.getEditText().setText(previousText);
            editField.getEditText().setSelection(previousText.length());
        }
        boolean isValid = false;
        expiryMonth = parsedMonth;
        expiryYear = parsedYear;
        if (s.length() == 5 && isValidExpiry(s.toString())) {
            isValid = true;
        }
        // Holds whatever isValidExpiry parsed, even when it returned false; if it never parsed,
        // the earlier values remain.
        parsedMonth = expiryMonth;
        parsedYear = expiryYear;
        resultCallback.onResult(isValid, editField.getEditText().getText().toString().trim(), parsedMonth, parsedYear);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public String formatInput(String input) {

        if (input != null) {
            if (previousText.length() > input.length()) { // Delete Key
                // Deleting the slash also drops the digit before it: previous "05/" and input "05"
                // give "0".
                if (previousText.endsWith("/")) {
                    return input.substring(0, input.length() - 1);
                }
            } else { // Insert Key
                // A first digit from 2 to 9 can only be a month on its own, so "4" becomes "04/";
                // 0 and 1 wait for a second digit.
                if (input.length() == 1) {
                    int a = Integer.parseInt(input);
                    if (a > 1) {
                        return "0" + input + "/";
                    }
                } else if (input.length() == 2) {
                    if (input.startsWith("0")) {
                        if (input.endsWith("0")) {
                            return "0";
                        } else {
                            return input + "/";
                        }
                    } else if (input.startsWith("1")) {
                        int a = Integer.parseInt(input.substring(1));
                        if (a > 2) {
                            return "1";
                        } else {
                            return input + "/";
                        }
                    } else {
                        return input.substring(0, 1);
                    }
                }
            }
        }
        return input;
    }

    public static boolean isValidExpiry(String expiry) {
        try {
            if (expiry.length() == 5) {
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so comparing it with the 1-based expiry month
                // keeps the current month valid: in March it is 2, so "03/yy" for this year passes
                // and "02/yy" fails.
                int month = cal.get(Calendar.MONTH);
                String yearString = String.valueOf(cal.get(Calendar.YEAR));
                int year = Integer.parseInt(yearString.substring(2));
                String[] pieces = expiry.split("/");
                if (pieces[0].length() == 2) {
                    expiryMonth = Integer.parseInt(pieces[0]);
                    expiryYear = Integer.parseInt(pieces[1]);

                    return ((year < expiryYear) || (year == expiryYear && month < expiryMonth));
                }
            }
            return false;
        } catch (Exception ex) {
            // Any parse failure, such as non-digits around the slash, counts as invalid.
            return false;
        }
    }
}
