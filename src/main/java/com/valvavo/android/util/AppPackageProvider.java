/*
 * Supplies the secure API host constant as the text of a TextProvider.
 */
package com.valvavo.android.util;

import com.valvavo.android.config.AppConstants;
import com.valvavo.callback.TextProvider;

public class AppPackageProvider implements TextProvider {

    @Override
    public String getText() {

        return AppConstants.secureApiHost;
    }

}
