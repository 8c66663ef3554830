/*
 * Keeps the current intent data and carries it across activity recreation: saveState stores it
 * under one bundle key and attach reads it back from saved state. attach does nothing else with
 * the view or intent extras.
 */
package com.valdano.android.sdk.ui.intent;

import android.os.Bundle;

import com.valdano.android.sdk.bridge.IntentLauncher;
import com.valdano.android.sdk.repository.Repository;
import com.valdano.android.sdk.ui.core.presenter.BasePresenter;
import com.valdano.android.sdk.ui.core.presenter.PresenterView;

public abstract class AbstractIntentPresenter extends BasePresenter implements IntentPresenter {

    private IntentLauncher.IntentData intentInfo;

    public AbstractIntentPresenter(Repository session) {
        super(session);
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("key_intent_info", intentInfo);
        super.saveState(outState);
    }

    @Override
    public void setIntentInfo(IntentLauncher.IntentData intentInfo) {
        this.intentInfo = intentInfo;
    }

    @Override
    public void attach(PresenterView view, Bundle intentData, Bundle savedState, boolean wasViewReattached) {
        // On a fresh launch savedState is null and any value from setIntentInfo stays; otherwise
        // the saved value replaces it, even when that value is null.
        if(null!= savedState)
            intentInfo = (IntentLauncher.IntentData) savedState.getSerializable("key_intent_info");
    }

    @Override
    public IntentLauncher.IntentData getIntentInfo() {
        return intentInfo;

    }
}
