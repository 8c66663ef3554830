package com.valvavo.android.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;

public class JavascriptBridge {
  private Context context;

  public JavascriptBridge(Context context) {
    this.context = context;
  }

  /**
   * sends an analytics event
   *
   * @param category event category
   * @param action event action
   * @param label event label
   */
  @JavascriptInterface
  public void valvavoMynacoSendEvent(String category, String action, String label) {
    // Same tracking call as valvavoSendEvent; both names are callable from page script.
    AnalyticsTracker.trackEvent(null, category, action, label, null);
  }

  /**
   * log message as debug
   *
   * @param msg message
   */
  @JavascriptInterface
  public void valvavoLogDebug(String msg) {
    Logger.debug(msg);
  }

  /**
   * sends an analytics event
   *
   * @param category event category
   * @param action event action
   * @param label event label
   */
  @JavascriptInterface
  public void valvavoSendEvent(String category, String action, String label) {
    AnalyticsTracker.trackEvent(null, category, action, label, null);
  }

  /**
   * show message in popup
   *
   * @param msg message
   */
  @JavascriptInterface
  public void valvavoShowToast(String msg) {
    if (context == null) {
      // Falls back to the application object when no context was given; the fallback stays stored
      // for later calls.
      context = Valvavo.getInstance();
    }
    AppHelper.showToast(context, msg);
  }

  @JavascriptInterface
  public void valvavoUpdateCartCount() {}

  @JavascriptInterface
  public String valvavoGetABTestData() {
    return "";
  }

  @JavascriptInterface
  public void valvavoChangePasswordSmartLock(String password) {}

  @JavascriptInterface
  public void valvavoOnDomLoaded() {}

  @JavascriptInterface
  public void valvavoClearWishlistCache(String arg1, String arg2) {}

  @JavascriptInterface
  public void valvavoBarcodeActivity() {}

  @JavascriptInterface
  public int valvavoGetAppVersion() {
    int versionCode = 0;
    // Any failure reading the version gives 0 to the page rather than throwing into the JavaScript
    // call.
    try {
      versionCode = Valvavo.getVersionCode(context);
    } catch (Exception e) {
      // keep 0 when the version code cannot be read
    }
    return versionCode;
  }

  @JavascriptInterface
  public void valvavoRecordOrderComplete(String orderId, String orderValue, String products) {}
}
