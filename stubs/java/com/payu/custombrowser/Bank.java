package com.payu.custombrowser;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for PayU's browser fragment (the library is not served): keeps the URLs the app asks
 * to retry.
 */
public class Bank extends Fragment {

    private final Map<String, String> magicRetryUrls = new HashMap<>();

    public void setMagicRetry(Map<String, String> urls) {
        magicRetryUrls.clear();
        if (urls != null) {
            magicRetryUrls.putAll(urls);
        }
    }

    public Map<String, String> getMagicRetryUrls() {
        return magicRetryUrls;
    }
}
