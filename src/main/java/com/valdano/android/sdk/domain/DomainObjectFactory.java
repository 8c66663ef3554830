/*
 * Builds the domain layer's use cases and utility object. Each call returns a new instance and
 * nothing is cached, so callers that need a shared use case must keep the returned object. Every
 * use case gets a DataRepositoryContract and an SDK flag. The plumbing use case also gets a
 * Context, a Config and a Gson, and the debit use case also gets a Config.
 */
package com.valdano.android.sdk.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.valdano.android.sdk.data.Config;
import com.valdano.android.sdk.data.contracts.DataRepositoryContract;
import com.valdano.android.sdk.domain.usecase.AccountUseCase;
import com.valdano.android.sdk.domain.usecase.CreditUseCase;
import com.valdano.android.sdk.domain.usecase.DebitUseCase;
import com.valdano.android.sdk.domain.usecase.OnboardingUseCase;
import com.valdano.android.sdk.domain.usecase.PlumbingUseCase;
import com.valdano.android.sdk.domain.usecase.UpiUseCase;
import com.valdano.android.sdk.domain.util.DomainUtil;
import com.valdano.android.sdk.domain.contract.DomainUtilContract;

public class DomainObjectFactory {

    public OnboardingUseCase getOnboardingUseCase(DataRepositoryContract repository, boolean isSDk) {
        return new OnboardingUseCase(repository, isSDk);
    }

    public UpiUseCase getUPIUseCase(DataRepositoryContract repository, boolean isSDk) {
        return new UpiUseCase(repository, isSDk);
    }

    public AccountUseCase getAccountUseCase(DataRepositoryContract repository, boolean isSDk) {
        return new AccountUseCase(repository, isSDk);
    }

    public PlumbingUseCase getPlumbingUseCase(DataRepositoryContract repository, Context context, Config configuration, Gson gson, boolean isSdk) {
        return new PlumbingUseCase(repository, context, configuration, gson, isSdk);
    }

    public CreditUseCase getCreditUseCase(DataRepositoryContract repository, boolean isSdk) {
        return new CreditUseCase(repository, isSdk);
    }

    public DebitUseCase getDebitUseCase(DataRepositoryContract repository, Config configuration, boolean isSdk) {
        return new DebitUseCase(repository, configuration, isSdk);
    }

    /**
     * Returns a new DomainUtil typed as DomainUtilContract; unlike the use cases, it takes no
     * repository.
     */
    public DomainUtilContract getDomainutil() {
        return new DomainUtil();
    }
}
