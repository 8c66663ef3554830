/*
 * Handles the install referrer broadcast. It forwards the intent to two campaign receivers, saves
 * campaign parameters parsed from the referrer, and keeps the decoded referrer as a deferred deep
 * link when it qualifies. It finally sends an install event. Each step has its own try block so
 * that one failure does not stop the later steps.
 */
package com.valvavo.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.tracking.ReferrerReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A broadcast receiver responsible for referral tracking. It forwards the install broadcast to
 * the campaign tracking receivers, stores the campaign params and a deferred deep link taken
 * from the referrer.
 */
public class InstallReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      new CampaignTrackingReceiver().onReceive(context, intent);
    } catch (Exception e) {
      Logger.logException(e);
    }
    try {
      new ReferrerReceiver().onReceive(context, intent);
    } catch (Exception e) {
      Logger.logException(e);
    }
    try {
      // The referrer is appended after a fixed host and "?" so that UrlQuerySanitizer treats it as
      // a query string; a missing extra is appended as the text "null".
      String referrerString = "www.store.example/?" + intent.getStringExtra("referrer");
      UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(referrerString);
      EcommerceTracker.saveCampaignParams(context, sanitizer);
    } catch (Exception e) {
      AppHelper.logException(
          "InstallReceiver EnhancedEcommerceEvent : Exception " + ": " + e.getMessage(), false);
    }
    if (intent != null && intent.hasExtra("referrer")) {
      String referrer = intent.getStringExtra("referrer");
      if (!StringHelper.isBlank(referrer)) {
        try {
          // The referrer arrives URL-encoded; for example "a%3D1%26b%3D2" decodes to "a=1&b=2"
          // before the deep link check.
          String decodedReferrer = URLDecoder.decode(referrer, "utf-8");
          if (AppHelper.isValvavoDeepLink(decodedReferrer)) {
            // Kept for later use; a referrer that does not pass the deep link check is not stored.
            AppPreferences.getInstance().putString("deferred_deeplink", decodedReferrer);
          }
        } catch (UnsupportedEncodingException e) {
          Logger.logException(e);
        } catch (Exception e) {
          Logger.logException(e);
        }
      }
    }
    // Runs even when every earlier step failed.
    MynacoEventTracker.sendInstallEvent(context);
  }
}
