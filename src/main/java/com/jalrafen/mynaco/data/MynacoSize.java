/*
 * Holds a product size's available quantity, which starts at -1 until it is set. It reaches
 * MynacoProduct's toString and hashCode through the two overrides here.
 */
package com.jalrafen.mynaco.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Use to store size meta info
 *
 */
public class MynacoSize implements Serializable {

    public int availableQuantity = -1;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(this.availableQuantity)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                availableQuantity
        );
    }

}
