/*
 * Declares validation checks for password, name, email, phone number and VPA, plus getters for the
 * maximum phone digits and a handler string.
 */
package com.valdano.android.sdk.domain.contract;

import java.util.regex.Pattern;

public interface DomainUtilContract {
    boolean isValidPassword(String password);

    boolean isValidName(String name);

    boolean isValidEmail(String email);

    boolean isValidPhoneNumber(String phoneNumber);

    int getMaxPhoneDigit();

    //VPA Validation
    boolean isValidVPA(CharSequence target, Pattern pattern);

    String getPSPHandler();
}
