package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services SafetyNet (not served): no reCAPTCHA service runs here, so every
 * verification fails and the caller's failure path runs.
 */
public class SafetyNetClient {

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forException(new IllegalStateException("reCAPTCHA is not available"));
    }
}
