/*
 * Lifecycle contract for a presenter that drives a view of type T, from attach with intent and
 * saved state through to destroy.
 */
package com.valdano.android.sdk.ui.core.presenter;

import android.os.Bundle;

public interface Presenter<T extends PresenterView> {

    void start();

    void saveState(Bundle bundle);

    void attach(T view, Bundle intentData, Bundle savedState, boolean wasViewReattached);

    void pause();

    void stop();

    void resume();

    void destroy();

}
