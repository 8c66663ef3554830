/*
 * Handle for one repository request: it carries the request's id, and unsubscribe passes that id
 * to the repository's unregister.
 */
package com.valdano.android.sdk.data.model;

import com.valdano.android.sdk.data.contracts.DataRepositoryContract;

public class Subscription
{
    private int subscriptionId;
    private DataRepositoryContract repository;

    public Subscription(int subscriptionId, DataRepositoryContract dataRepositoryContract)
    {
        this.subscriptionId = subscriptionId;
        repository = dataRepositoryContract;
    }

    public int getId()
    {
        return subscriptionId;
    }

    public void setId(int id)
    {
        this.subscriptionId = id;
    }

    /**
     * Two subscriptions are equal when their ids match, whichever repository each one holds.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Subscription that = (Subscription) o;

        if (getId() != that.getId())
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Depends only on the id, so it stays consistent with equals; id 3 gives 102, and large
        // ids overflow int but remain consistent.
        return 34 * subscriptionId;
    }

    public void unsubscribe()
    {
        this.repository.unregister(subscriptionId);
    }
}
