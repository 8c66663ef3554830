package com.valdano.android.sdk.domain.contract;

/**
 * Base use case to which any use case should comply.
 */

public interface BaseUseCaseContract {
    /**
     * The token identifies a registration to drop. Every use case must support this.
     */
    void unregister(int token);
}
