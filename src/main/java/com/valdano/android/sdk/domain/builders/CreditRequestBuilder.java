package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.enums.CreditType;
import com.valdano.android.sdk.base.models.AccountingInfo;
import com.valdano.android.sdk.base.models.CreditRequest;
import com.valdano.android.sdk.base.models.OrderInfo;
import com.valdano.android.sdk.base.models.UserInfo;

/**
 * This class is the builder for {@link CreditRequest} model class.
 *
 */
public class CreditRequestBuilder {
    /**
     * While false, build() skips both the logging and the mandatory-field warnings.
     */
    private boolean debuggable = false;
    /**
     * Single instance shared by all setters and every build() call.
     */
    private CreditRequest creditRequest;

    public CreditRequestBuilder() {
        this.creditRequest = new CreditRequest();
    }

    /**
     * Default build method.
     * If {@link #debuggable} is true, then log the object as a string, some validation warnings
     * based on some primary checks.
     *
     * @return the {@link #creditRequest} object
     */
    public CreditRequest build() {
        // These checks only log warnings. A request with a missing transaction-id or amount is
        // still returned.
        if (this.debuggable) {
            Log.d(CreditRequestBuilder.class.getSimpleName(), creditRequest.toString());

            // A transaction-id made only of whitespace, such as "  ", counts as missing because it
            // is trimmed first.
            if (creditRequest.getTransactionId() == null ||
                    creditRequest.getTransactionId().trim().equals(""))
                Log.w(CreditRequestBuilder.class.getSimpleName(),
                        "Setting transaction-id is mandatory.");
            // Amount is in paise, for example 150 means 1.50 rupees. Both null and 0 count as
            // unset. A negative value passes without a warning.
            if (creditRequest.getAmount() == null || creditRequest.getAmount() == 0)
                Log.w(CreditRequestBuilder.class.getSimpleName(),
                        "Setting amount in paise is mandatory.");
        }
        // The same instance is returned on every call. Setters called later also change objects
        // already built.
        return creditRequest;
    }

    /**
     * Instance of {@link AccountingInfo} for the built object.
     *
     * @param accountingInfo which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setAccountingInfo(AccountingInfo accountingInfo) {
        creditRequest.setAccountingInfo(accountingInfo);
        return this;
    }

    /**
     * Instance of amount in paise for the built object.
     *
     * @param amount which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setAmount(Long amount) {
        // Stored as given, with no range check. Null is kept, and build() only warns about it when
        // debuggable.
        creditRequest.setAmount(amount);
        return this;
    }

    /**
     * Instance of checksum for the built object.
     *
     * @param checksum which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setChecksum(String checksum) {
        creditRequest.setChecksum(checksum);
        return this;
    }

    /**
     * Instance of {@link CreditType} for the built object.
     *
     * @param creditType which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setCreditType(CreditType creditType) {
        creditRequest.setCreditType(creditType);
        return this;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        // Returns void, so it breaks a fluent chain and must be its own statement.
        this.debuggable = debuggable;
    }

    /**
     * Instance of {@link OrderInfo} for the built object.
     *
     * @param orderInfo which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setOrderInfo(OrderInfo orderInfo) {
        creditRequest.setOrderInfo(orderInfo);
        return this;
    }

    /**
     * Instance of transaction-id for the built object.
     *
     * @param transactionId which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setTransactionId(String transactionId) {
        creditRequest.setTransactionId(transactionId);
        return this;
    }

    /**
     * Instance of {@link UserInfo} for the built object.
     *
     * @param userInfo which is being set
     * @return the object of {@link CreditRequestBuilder}
     */
    public CreditRequestBuilder setUserInfo(UserInfo userInfo) {
        creditRequest.setUserInfo(userInfo);
        return this;
    }
}
