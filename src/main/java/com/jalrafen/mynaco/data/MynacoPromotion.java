package com.jalrafen.mynaco.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * PublicPromotion data that's carried by a hit.
 */
public class MynacoPromotion {

    /**
     * Promotion identifier.
     */
    public String id;

    /**
     * Promotion name.
     */
    public String name;

    /**
     * Creative associated with the promotion.
     */
    public String creative;

    /**
     * Position of the creative.
     */
    public String position;


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(this.id)
                .addValue(this.name)
                .addValue(this.creative)
                .addValue(this.position)
                .toString();
    }

    @Override
    public int hashCode() {
        // All four fields feed the hash; equals is not overridden.
        return Objects.hashCode(
                id,
                name,
                creative,
                position);
    }
}
