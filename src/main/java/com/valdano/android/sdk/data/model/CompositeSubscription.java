/*
 * Holds Subscriptions keyed by id, so that one unsubscribe call cancels all of them and then
 * empties the holder.
 */
package com.valdano.android.sdk.data.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompositeSubscription
{
    private HashMap<Integer, Subscription> subscriptions = new HashMap<>();

    public void addSubscription(Subscription subscription)
    {
        if (subscription != null)
        {
            // Keys are ids, matching Subscription equality, so adding a second subscription with
            // the same id replaces the first, and this holder no longer unsubscribes that first
            // one.
            subscriptions.put(subscription.getId(), subscription);
        }
    }

    public void removeSubscription(Subscription subscription)
    {
        if (subscription != null)
        {
            subscriptions.remove(subscription.getId());
        }
    }

    public void reset()
    {
        subscriptions = new HashMap<>();
    }

    public void unsubscribe()
    {
        Set<Map.Entry<Integer, Subscription>> entrySet = subscriptions.entrySet();
        for (Map.Entry<Integer, Subscription> entry : entrySet)
        {
            if (entry.getValue() != null)
            {
                entry.getValue().unsubscribe();
            }
        }

        // The map is replaced after the loop rather than entries being removed during it, because
        // removing during the iteration would throw ConcurrentModificationException.
        reset();
    }
}
