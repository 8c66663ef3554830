/*
 * Lazily created singleton that builds domain objects, meaning repositories and the debit
 * presenter, from the shared parts kept by DataObjectFactory. Each create method returns a new
 * object, while the network service, Gson and request factory underneath are the data factory's
 * cached instances.
 */
package com.valdano.android.sdk.factory;

import android.content.Context;

import com.valdano.android.sdk.bridge.BridgeCallback;
import com.valdano.android.sdk.repository.PhonePeRepository;
import com.valdano.android.sdk.repository.Repository;
import com.valdano.android.sdk.repository.impl.PhonePeRepositoryImpl;
import com.valdano.android.sdk.repository.impl.RepositoryImpl;
import com.valdano.android.sdk.ui.debit.presenter.DebitPresenter;
import com.valdano.android.sdk.ui.debit.presenter.DebitPresenterImpl;

/**
 * Factory class of Domain Layer .
 */

public class ComponentFactory {

    private static ComponentFactory instance;

    public static ComponentFactory getInstance() {
        // Creates the instance on first use; the second null check runs while holding the class
        // lock.
        if (instance == null) {
            synchronized (ComponentFactory.class) {
                if (instance == null) {
                    instance = new ComponentFactory();
                }
            }
        }
        return instance;
    }

    /*
     * Creates the data source
     */
    public Repository createDataSource(Context context) {
        DataObjectFactory objectFactory = DataObjectFactory.getInstance(context);
        // The wrapped ApiService is the one cached in DataObjectFactory, so this method and
        // createTransactionRepository share the same network layer.
        return new RepositoryImpl(objectFactory.getDataRepository(context));
    }

    /*
     * Creates the presenter
     */
    public DebitPresenter createDebitPresenter(Context context, BridgeCallback bridgeCallbackListener) {
        Repository dataSource = createDataSource(context);
        PhonePeRepository transactionRepository = createTransactionRepository(context);
        DataObjectFactory objectFactory = DataObjectFactory.getInstance(context);
        // Each presenter gets a new data store and a new EventBridge bound to the given callback,
        // while Gson and the request factory are shared.
        return new DebitPresenterImpl(transactionRepository, dataSource,
                objectFactory.getGson(),
                objectFactory.createRequestFactory(),
                objectFactory.createDataStore(),
                objectFactory.createTransactionManager(bridgeCallbackListener));
    }

    public PhonePeRepository createTransactionRepository(Context context) {
        DataObjectFactory objectFactory = DataObjectFactory.getInstance(context);
        return new PhonePeRepositoryImpl(objectFactory.getDataRepository(context));
    }
}
