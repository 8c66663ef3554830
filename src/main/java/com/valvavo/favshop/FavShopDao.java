/*
 * Declares writes and a count over favorite-shop rows, each addressed by article type plus count.
 */
package com.valvavo.favshop;

public interface FavShopDao {

    void markExplicit(String articleType, int count);

    void delete(String articleType, int count);

    void updateLastUsed(String articleType,int count,String Date, long lastUsedDate);

    int countExplicit();
}
