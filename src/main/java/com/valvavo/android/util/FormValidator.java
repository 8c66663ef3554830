/*
 * Validates the fields of an address form (pin code, name, mobile, alternate mobile, street
 * address) against rules read from a MessagesModel, and shows the results on FloatLabelEditText
 * fields. Each isXValid method checks one value, marks the field invalid on failure and shows a
 * message only when asked. Focus listeners run those checks with messages on when a field loses
 * focus, and re-run them on focus gain if the field was left invalid. validateForm runs every
 * check silently, then focuses the first failing field in a fixed priority order. Snackbar helpers
 * show form-level errors.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.regex.Pattern;

public class FormValidator {

     /**
     * Mark a field as invalid by showing error with a horizontal red line under the field
     *
     * @param field FloatLabelEditText field to mark invalid
     */
    public static void markFieldInvalid(FloatLabelEditText field) {
        // Null fields are ignored. The code uses bottom-line style 2 for invalid fields, 1 for a
        // focused field and 0 for an unfocused one; clearing the entered-valid flag makes the next
        // focus gain re-validate and show the message.
        if (field != null) {
            field.setEnteredFieldValid(false);
            field.setEditTextBottomLine(2);
        }
    }

    /**
     * Returns true only when all five fields pass; any null argument except cityView gives false
     * with no field touched.
     */
    public static boolean validateForm(final MessagesModel formValidation,
                                       final FloatLabelEditText pinCode,
                                       final ViewGroup cityView,
                                       final FloatLabelEditText name,
                                       final FloatLabelEditText mobile,
                                       final FloatLabelEditText alternateNumber,
                                       final FloatLabelEditText streetAddress) {

        if (formValidation == null || pinCode == null || name == null
                || mobile == null || alternateNumber == null || streetAddress == null) {
            return false;
        }

        String pinCodeText = pinCode.getText().trim();
        String nameText = name.getText().trim();
        String mobileText = mobile.getText().trim();
        String alternateNumberText = alternateNumber.getText().trim();
        String streetAddressText = streetAddress.getText().trim();
        // Every check runs before any branch, so all failing fields get marked, not just the
        // first. Only the alternate number is checked with messages on; the others stay silent
        // until their field gains focus below.
        final boolean validPinCode =
                isPinCodeValid(formValidation, pinCode, pinCodeText, false, cityView);
        final boolean validName = isNameValid(formValidation, name, nameText, false);
        final boolean validMobile = isMobileValid(formValidation, mobile, mobileText, false);
        final boolean validAlternateMobile = isAlternateMobileValid(formValidation,
                alternateNumber,
                alternateNumberText,
                true);
        final boolean validAddress = isAddressValid(formValidation,
                streetAddress,
                streetAddressText,
                false);

        // The priority order (name, pin code, address, mobile, alternate) differs from the order
        // the checks ran in. Each branch moves focus, then calls the focus-gained handler
        // directly. That handler re-validates with messages on, because the failed check cleared
        // the entered-valid flag.
        if (!validName) {
            AppHelper.focusAndScrollTo(name);
            onNameFocusGained(formValidation, name);
            return false;
        } else if (!validPinCode) {
            AppHelper.focusAndScrollTo(pinCode);
            onPinCodeFocusGained(pinCode, formValidation, cityView);
            return false;
        } else if (!validAddress) {
            AppHelper.focusAndScrollTo(streetAddress);
            onAddressFocusGained(formValidation, streetAddress);
            return false;
        } else if (!validMobile) {
            AppHelper.focusAndScrollTo(mobile);
            onMobileFocusGained(formValidation, mobile);
            return false;
        } else if (!validAlternateMobile) {
            AppHelper.focusAndScrollTo(alternateNumber);
            onAlternateMobileFocusGained(formValidation, alternateNumber);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Assign validation methods to fields when they lose focus
     * Show success / failure line and remove error if any
     *
     * @param formValidation that contains form specific validation rules
     * @param pinCode    FloatLabelEditText view
     * @param name       FloatLabelEditText view
     */
    public static void bindValidators(final MessagesModel formValidation,
                                      final FloatLabelEditText pinCode,
                                      final ViewGroup cityView,
                                      final FloatLabelEditText name,
                                      final FloatLabelEditText mobile,
                                      final FloatLabelEditText alternateMobile,
                                      final FloatLabelEditText address) {

        // A null field skips binding for all fields, not only the null one, so the form keeps
        // whatever listeners it had.
        if (formValidation == null || pinCode == null || name == null
                || mobile == null || alternateMobile == null || address == null) {
            return;
        }

        attachPinCodeFocusListener(formValidation, pinCode, cityView);
        attachNameFocusListener(formValidation, name);
        attachMobileFocusListener(formValidation, mobile);
        attachAlternateMobileFocusListener(formValidation, alternateMobile);
        attachAddressFocusListener(formValidation, address);
        // Pressing Next in the pin code field moves focus to the name field.
        attachEnterKeyNext(pinCode, name);
    }

    public static void attachPinCodeFocusListener(final MessagesModel formValidation,
                                                  final FloatLabelEditText pinCode,
                                                  final ViewGroup cityView) {
        // This replaces any focus listener already set on the inner EditText. The same pattern
        // repeats for every field below.
        pinCode.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean gainedFocus) {
                if (gainedFocus) {
                    onPinCodeFocusGained(pinCode, formValidation, cityView);
                } else {
                    // The line is reset to the unfocused style first. If the check then fails,
                    // markFieldInvalid overrides it with the invalid style and the message is
                    // shown, because error is true.
                    pinCode.setEditTextBottomLine(0);
                    String pinCodeText = pinCode.getText().trim();
                    // The error is hidden and the valid flag set only on success, so a failing
                    // value keeps its message after the field loses focus.
                    if (isPinCodeValid(formValidation, pinCode, pinCodeText, true, cityView)) {
                        pinCode.hideError();
                        pinCode.setEnteredFieldValid(true);
                    }
                }
            }
        });
    }

    private static void onPinCodeFocusGained(FloatLabelEditText pinCode,
                                             MessagesModel formValidation, ViewGroup cityView) {
        // A field already known valid only gets the focused line. One left invalid is re-checked
        // so its message shows again while the user edits.
        pinCode.setEditTextBottomLine(1);
        if (!pinCode.isEnteredFieldValid()) {
            String pinCodeText = pinCode.getText().trim();
            isPinCodeValid(formValidation, pinCode, pinCodeText, true, cityView);
        }
    }

    public static void attachNameFocusListener(final MessagesModel formValidation,
                                               final FloatLabelEditText name) {
        name.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean gainedFocus) {
                if (gainedFocus) {
                    onNameFocusGained(formValidation, name);
                } else {
                    name.setEditTextBottomLine(0);
                    String nameText = name.getText().trim();
                    if (isNameValid(formValidation, name, nameText, true)) {
                        name.hideError();
                        name.setEnteredFieldValid(true);
                    }
                }
            }
        });
    }

    private static void onNameFocusGained(MessagesModel formValidation, FloatLabelEditText name) {
        name.setEditTextBottomLine(1);
        if (!name.isEnteredFieldValid()) {
            String nameText = name.getText().trim();
            isNameValid(formValidation, name, nameText, true);
        }
    }

    public static void attachMobileFocusListener(final MessagesModel formValidation,
                                                 final FloatLabelEditText mobile) {
        mobile.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean gainedFocus) {
                if (gainedFocus) {
                    onMobileFocusGained(formValidation, mobile);
                } else {
                    mobile.setEditTextBottomLine(0);
                    String mobileText = mobile.getText().trim();
                    if (isMobileValid(formValidation, mobile, mobileText, true)) {
                        mobile.hideError();
                        mobile.setEnteredFieldValid(true);
                    }
                }
            }
        });
    }

    private static void onMobileFocusGained(MessagesModel formValidation, FloatLabelEditText mobile) {
        mobile.setEditTextBottomLine(1);
        if (!mobile.isEnteredFieldValid()) {
            String mobileText = mobile.getText().trim();
            isMobileValid(formValidation, mobile, mobileText, true);
        }
    }

    public static void attachAlternateMobileFocusListener(final MessagesModel formValidation,
                                                          final FloatLabelEditText alternateNumber) {
        alternateNumber.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean gainedFocus) {
                if (gainedFocus) {
                    onAlternateMobileFocusGained(formValidation, alternateNumber);
                } else {
                    alternateNumber.setEditTextBottomLine(0);
                    String alternateNumberText = alternateNumber.getText().trim();
                    if (isAlternateMobileValid(formValidation,
                            alternateNumber,
                            alternateNumberText,
                            true)) {
                        alternateNumber.hideError();
                        alternateNumber.setEnteredFieldValid(true);
                    }
                }
            }
        });
    }

    /**
     * Unlike the other focus-gained handlers this one is public, so callers outside the class can
     * trigger the same re-check.
     */
    public static void onAlternateMobileFocusGained(MessagesModel formValidation,
                                                    FloatLabelEditText alternateNumber) {
        alternateNumber.setEditTextBottomLine(1);
        if (!alternateNumber.isEnteredFieldValid()) {
            String alternateNumberText = alternateNumber.getText().trim();
            isAlternateMobileValid(formValidation, alternateNumber, alternateNumberText, true);
        }
    }

    public static void attachAddressFocusListener(final MessagesModel formValidation,
                                                  final FloatLabelEditText address) {
        address.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean gainedFocus) {
                if (gainedFocus) {
                    onAddressFocusGained(formValidation, address);
                } else {
                    address.setEditTextBottomLine(0);
                    String addressText = address.getText().trim();
                    if (isAddressValid(formValidation, address, addressText, true)) {
                        address.hideError();
                        address.setEnteredFieldValid(true);
                    }
                }
            }
        });
    }

    private static void onAddressFocusGained(MessagesModel formValidation,
                                             FloatLabelEditText address) {
        address.setEditTextBottomLine(1);
        if (!address.isEnteredFieldValid()) {
            String addressText = address.getText().trim();
            isAddressValid(formValidation, address, addressText, true);
        }
    }

    /**
     * Validate Pin code
     * Show error if not matching rules
     *
     * @param formValidation FormValidation model
     * @param pinCode    FloatLabelField to apply validation to
     * @param pinCodeValue Value entered in the field
     * @param error      Whether or not error should be shown apart from field error color
     * @return Whether or not pin code is valid
     */
    public static boolean isPinCodeValid(MessagesModel formValidation,
                                         FloatLabelEditText pinCode,
                                         String pinCodeValue,
                                         boolean error,
                                         ViewGroup cityView) {
        // Checks run in order and the first failure wins: blank, then AppHelper.isValidPinCode,
        // then a minimum length of 6. For example, "56001" that passes isValidPinCode still fails
        // the last check at length 5. The city view is hidden on every failure and shown only on
        // success.
        if (StringHelper.isBlank(pinCodeValue)) {
            if (error) {
                pinCode.showError(
                        AppHelper.defaultErrorMessage(
                                "Pin Code : " + formValidation.getPincode().getPinValue().getRequiredMessage()));
            }
            markFieldInvalid(pinCode);
            cityView.setVisibility(View.GONE);
            return false;

        } else if (!AppHelper.isValidPinCode(pinCodeValue)) {
            if (error) {
                // Unlike the blank case, this message is passed to showError without
                // AppHelper.defaultErrorMessage.
                pinCode.showError((
                        "Pin Code : " + formValidation.getPincode().getPinValue().getInvalidMessage()));
            }
            markFieldInvalid(pinCode);
            cityView.setVisibility(View.GONE);
            return false;
        } else if (pinCodeValue.length() < 6) {
            if (error) {
                pinCode.showError(("Please enter valid pin code"));
            }
            markFieldInvalid(pinCode);
            cityView.setVisibility(View.GONE);
            return false;
        }
        cityView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Validate full name
     * Show error if not matching rules
     *
     * @param formValidation FormValidation model
     * @param fullName   FloatLabelEditText field to apply validation to
     * @param nameValue  Value entered in the field
     * @param error      Whether or not error should be shown apart from field error color
     * @return Whether or not full name is valid
     */
    public static boolean isNameValid(MessagesModel formValidation,
                                      final FloatLabelEditText fullName,
                                      String nameValue,
                                      boolean error) {
        // Only an exact empty string counts as empty, so callers pass trimmed text. Checks run in
        // order: empty, then the pattern, then the length cap, and the first failure returns
        // false.
        boolean result = false;
        if (nameValue.equalsIgnoreCase("")) {
            if (error) {
                fullName.showError(AppHelper.defaultErrorMessage(
                        "Name :" + formValidation.getFirst_name().getMessages().getRequiredMessage()));
            }
            markFieldInvalid(fullName);
            return result;
        } else if (formValidation.getFirst_name().getMessages().getPatternMessage() != null && !Pattern.compile(
                formValidation.getFirst_name().getValidation().getRegex()).matcher(nameValue).matches()) {
            if (error) {
                fullName.showError(
                        AppHelper.defaultErrorMessage(formValidation.getFirst_name().getMessages().getPatternMessage()));
            }
            markFieldInvalid(fullName);
            return result;
        } else if (formValidation.getFirst_name().getMessages().getMaxLength() > 0 &&
                nameValue.length() > formValidation.getFirst_name().getMessages().getMaxLength()) {
            if (error) {
                fullName.showError(AppHelper.defaultErrorMessage(
                        "Name should not be more than " +
                                formValidation.getFirst_name().getMessages().getMaxLength() + " char"));
            }
            markFieldInvalid(fullName);
            return result;
        }
        result = true;
        return result;
    }

    /**
     * Validate mobile
     * Show error if not matching rules
     *
     * @param mobile FloatLabelEditText field to apply validation to
     * @param mobileValue Value entered in the field
     * @param error  Whether or not error should be shown apart from field error color
     * @return Whether or not mobile is valid
     */
    public static boolean isMobileValid(MessagesModel formValidation,
                                        FloatLabelEditText mobile,
                                        String mobileValue,
                                        boolean error) {
        boolean result;
        // Order is empty, then length cap, then regex. An over-long number therefore reports the
        // length message even if it would also fail the regex.
        if (mobileValue.equalsIgnoreCase("")) {
            if (error) {
                mobile.showError(AppHelper.defaultErrorMessage(
                        "Mobile Number : " + formValidation.getMobile().getDetailB().getRequiredMessage()));
            }
            markFieldInvalid(mobile);
            result = false;
        } else if (mobileValue.length() > Integer.parseInt(
                "" + formValidation.getMobile().getLengthRule().getMaxLength())) {
            if (error) {
                mobile.showError(AppHelper.defaultErrorMessage(
                        "Mobile Number : " + AppHelper.replaceCategoryPlaceholder(
                                formValidation.getMobile().getLengthRule().getMaxLengthMessage(),
                                String.valueOf(formValidation.getMobile().getLengthRule().getMaxLength()))));
            }
            markFieldInvalid(mobile);
            result = false;
        } else if (!AppHelper.matchesRegex(mobileValue,
                formValidation.getMobile().getValidation().getRegex())) {
            if (error) {
                mobile.showError(AppHelper.defaultErrorMessage(
                        "Mobile Number : " + formValidation.getMobile().getDetailB().getInvalidMessage()));
            }
            markFieldInvalid(mobile);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * @description Validate alternate mobile number
     * Show error if not matching rules
     *
     * @param formValidation FormValidation model
     * @param alternateMobile   FloatLabelEditText field to apply validation to
     * @param str        Value entered in the field
     * @param showError  Whether or not error should be shown apart from field error color
     * @return Whether or not alternate mobile number is valid
     */
    public static boolean isAlternateMobileValid(MessagesModel formValidation,
                                                 FloatLabelEditText alternateMobile,
                                                 String str,
                                                 boolean showError) {
        boolean result;
        // A blank value is always valid, which makes the field optional. A non-blank value only
        // has to match the same regex as the main mobile number; no length cap is checked.
        if (!StringHelper.isBlank(str)) {
            if (!AppHelper.matchesRegex(str,
                    formValidation.getMobile().getValidation().getRegex())) {
                if (showError) {
                    alternateMobile.showError(AppHelper.defaultErrorMessage(
                            "Alternate Mobile Number : " +
                                    formValidation.getMobile().getDetailB().getInvalidMessage()));
                }
                markFieldInvalid(alternateMobile);
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * @description Validate street address
     * Show error if not matching rules
     *
     * @param formValidation FormValidation model
     * @param address    FloatLabelEditText field to apply validation to
     * @param str        Value entered in the field
     * @param error      Whether or not error should be shown apart from field error color
     * @return Whether or not street address is valid
     */
    public static boolean isAddressValid(MessagesModel formValidation,
                                         FloatLabelEditText address,
                                         String str,
                                         boolean error) {
        boolean result;
        // An empty string fails first. Then any length above getAddress().getLine1().getMaxLength() fails: with a
        // cap of 100, a 101-character address fails, and the message is built by putting the cap
        // into the placeholder.
        if (str.equalsIgnoreCase("")) {
            if (error) {
                address.showError(AppHelper.defaultErrorMessage(
                        "Address : " + formValidation.getAddress().getLine1().getRequiredMessage()));
            }
            markFieldInvalid(address);
            result = false;
        } else if (str.length() > formValidation.getAddress().getLine1().getMaxLength()) {
            if (error) {
                address.showError(AppHelper.defaultErrorMessage(
                        AppHelper.replaceCategoryPlaceholder(
                                formValidation.getAddress().getLine1().getLengthMessage(),
                                String.valueOf(formValidation.getAddress().getLine1().getMaxLength()))));
            }
            markFieldInvalid(address);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Show error under a field with red field error color to emphasise
     *
     * @param message The string to show in error
     * @param error   Whether or not error should be shown apart from field error color
     */
    public static void showFieldError(Context context, FloatLabelEditText field, String message,
                                      boolean error) {
        // With error true the message is shown and the field marked invalid. Otherwise any error
        // is cleared, the field is marked valid, and the line style follows whether the field
        // holds focus.
        if (error) {
            field.showError(message);
            markFieldInvalid(field);
        } else {
            if (field.hasFocus()) {
                field.setEditTextBottomLine(1);
            } else {
                field.setEditTextBottomLine(0);
            }
            field.hideError();
            field.setEnteredFieldValid(true);
        }
    }

    /**
     * Create and show error snackbar
     *
     * @param context Context
     * @param root    ViewGroup to show the snackbar in
     */
    /**
     * Moves the focus (and so the scroll) to the first field under root that shows an error, and
     * shows the form error when there is one.
     */
    public static void scrollToInvalidField(Context context, ViewGroup root) {
        FloatLabelEditText invalid = findInvalidField(root);
        if (invalid != null) {
            invalid.getEditText().requestFocus();
            showFormError(context, root);
        }
    }

    private static FloatLabelEditText findInvalidField(ViewGroup group) {
        if (group == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof FloatLabelEditText) {
                if (((FloatLabelEditText) child).getEditText().getError() != null) {
                    return (FloatLabelEditText) child;
                }
            } else if (child instanceof ViewGroup) {
                FloatLabelEditText found = findInvalidField((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void showFormError(Context context, ViewGroup root) {
        showSnackbar(context, root, "  Missing or invalid fields !", R.drawable.exclamation);
    }

    /**
     * Create and show an error snackbar
     *
     * @param context Context
     * @param root    ViewGroup to add the snackbar to
     * @param message String to show
     * @param icon    res id of drawable to show in the message
     */
    public static void showSnackbar(final Context context,
                                    final ViewGroup root,
                                    final String message,
                                    final int icon) {
        // A duration of 0 is Snackbar.LENGTH_LONG in the design support library.
        final Snackbar snackbar = Snackbar.make(root, message, 0);
        View snacky = snackbar.getView();
        snacky.setBackgroundColor(Color.parseColor("#FFF0F0"));
        TextView text = (TextView) snacky.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.RED);
        // Text is 21sp when Valvavo.isLargeScreen is set and 17sp otherwise.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Valvavo.isLargeScreen ? 21 : 17);
        text.setGravity(Gravity.CENTER_VERTICAL);
        // Passing -1 as icon leaves the text without a drawable.
        if (icon != -1) {
            text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(icon),
                    null, null, null);
        }
        snackbar.setAction("CANCEL", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.parseColor("#222222"));
        snackbar.show();
    }

    /**
     * Attach focus next listener to focus on next field.
     *
     * @param first  FloatLabelEditText current focused field
     * @param second FloatLabelEditText field to be focused
     */
    public static void attachEnterKeyNext(final FloatLabelEditText first,
                                          final FloatLabelEditText second) {
        // Always returning true marks every editor action as handled, so actions other than Next
        // (such as Done) also skip their default handling.
        first.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    second.getEditText().requestFocus();
                }
                return true;
            }
        });
    }

    /**
     * Add custom watcher to the full name field.
     * On text change condition check is done. So,this method helps to check validation with
     * text watcher rather than check on left focus.If name don't satisfy in these condition no
     * field error is shown.
     *
     * @param formValidation FormValidation contains all form validated models
     * @param name       FloatLabelEditText on which text change is done.
     */
    public static void attachNameTextWatcher(final MessagesModel formValidation,
                                             final FloatLabelEditText name) {

        // The check runs in beforeTextChanged, so it sees the text as it was before the edit. It
        // only acts on a field currently marked invalid, and clears the error once that earlier
        // text passes. It never shows a message, but a failing check still re-marks the field
        // invalid through markFieldInvalid.
        name.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0 && !name.isEnteredFieldValid()
                        && isNameValid(formValidation, name, charSequence.toString(), false)) {
                    name.setEditTextBottomLine(1);
                    name.hideError();
                    name.setEnteredFieldValid(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

     /**
     * Add custom watcher to the alternate mobile field.
     * On text change condition check is done. So,this method helps to check validation with
     * text watcher rather than check on left focus.If number don't satisfy in these condition no
     * field error is shown.
     *
     * @param formValidation FormValidation contains all form validated models
     * @param mobileNumber       FloatLabelEditText on which text change is done.
     */

    public static void attachMobileTextWatcher(final MessagesModel formValidation,
                                               final FloatLabelEditText mobileNumber){
        mobileNumber.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check sees the text before the edit and needs exactly 10 characters. Typing
                // an 11th digit therefore evaluates the 10-digit text that came before it. The
                // alternate-number check is used, so only the mobile regex applies, and a pass
                // sets the focused line, hides the error and marks the field valid.
                if (!StringHelper.isBlank(charSequence.toString())&&charSequence.length()==10 &&
                        isAlternateMobileValid(formValidation, mobileNumber, charSequence.toString(), false)) {
                    mobileNumber.setEditTextBottomLine(1);
                    mobileNumber.hideError();
                    mobileNumber.setEnteredFieldValid(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
