/*
 * Ties an activity's lifecycle to a presenter that the subclass supplies. onCreate builds it once
 * through createPresenter. Start, stop, pause, state saving and destroy are each forwarded after
 * the framework's own call. Every hook is skipped when the presenter is null.
 */
package com.valdano.android.sdk.ui.core.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valdano.android.sdk.ui.core.presenter.Presenter;
import com.valdano.android.sdk.ui.core.presenter.PresenterView;

public abstract class BaseActivity extends AppCompatActivity {

    private Presenter presenter = null;


    protected abstract Presenter createPresenter();

    protected abstract PresenterView createView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Attaches with a fresh view, the launch intent's extras and the saved state; the last
        // flag is true only on recreation, when saved state is non-null.
        if(null!= presenter)
            presenter.attach(createView(), getIntent().getExtras(), savedInstanceState, savedInstanceState!=null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null!= presenter)
            presenter.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null!= presenter)
            presenter.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null!= presenter)
            presenter.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(null!= presenter)
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(null!= presenter)
        presenter.stop();
    }

}
