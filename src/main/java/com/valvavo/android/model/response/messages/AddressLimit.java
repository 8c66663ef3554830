/*
 * Adds a length cap and its message to TextGroup's blank and invalid messages. The cap starts at
 * 100 characters, with a matching default text.
 */
package com.valvavo.android.model.response.messages;

import android.text.TextUtils;

import com.valvavo.android.util.AppUtils;

public class AddressLimit extends TextGroup {
    protected int maxLength = 100;
    protected String lengthMessage = "Address character length is limited to 100 char only";

    public int getMaxLength() {
        return maxLength;
    }

    // A value of 0 keeps the current limit.
    public void setMaxLength(int maxLength) {
        // Only exactly 0 is skipped; any other int, a negative one included, replaces the cap.
        if (maxLength != 0) {
            this.maxLength = maxLength;
        }
    }

    public void setLengthMessage(String lengthMessage) {
        // TextUtils.isEmpty is true for both null and empty text, so either one keeps the current
        // message.
        if (!TextUtils.isEmpty(lengthMessage)) {
            this.lengthMessage = lengthMessage;
        }
    }

    public String getLengthMessage() {
        return lengthMessage;
    }

    // Message with the current limit filled in.
    public String getFormattedMessage() {
        // The cap is turned into a string and handed to AppUtils.replaceCategoryPlaceholder; with
        // maxLength 80 the value passed is "80". The message is built on each call, so it follows
        // later cap changes.
        return AppUtils.replaceCategoryPlaceholder(lengthMessage, String.valueOf(maxLength));
    }
}
