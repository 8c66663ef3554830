/*
 * Declares an empty builder that has only a no-argument constructor.
 */
package com.valdano.android.sdk.domain.builders;

public class VpaBuilder {

    public VpaBuilder() {
    }

}
