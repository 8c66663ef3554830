/*
 * View contract that adds an error display to the basic presenter view.
 */
package com.valdano.android.sdk.ui.intent;

import com.valdano.android.sdk.ui.core.presenter.PresenterView;

public interface IntentView extends PresenterView{

    /** Show the given error **/
    void showError(String errorText);
}
