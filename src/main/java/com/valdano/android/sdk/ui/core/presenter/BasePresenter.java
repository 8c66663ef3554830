/*
 * Gives presenters empty start, pause and saveState hooks to override, and keeps a repository plus
 * a task registry whose registered tasks all run through executeAll whenever stop is called.
 */
package com.valdano.android.sdk.ui.core.presenter;

import android.os.Bundle;

import com.valdano.android.sdk.data.internal.TaskRegistry;
import com.valdano.android.sdk.repository.Repository;

public abstract class BasePresenter implements Presenter {

    private Repository session;
    private TaskRegistry dataCleaner;

    public BasePresenter(Repository session) {
        this.session = session;
        this.dataCleaner = new TaskRegistry();
    }

    @Override
    public void start() {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        dataCleaner.executeAll();
    }
}
