package com.valdano.android.sdk.ui.core.presenter;

import android.content.Context;

public interface PresenterView {

    /** Show the loading state **/
    void showLoading();

    /** Hide the loading state **/
    void hideLoading();

    /** Return the current Context Object **/
    Context getContext();

    void showMessage();

    void finishView();
}
