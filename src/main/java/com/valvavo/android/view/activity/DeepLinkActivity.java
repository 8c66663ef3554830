/*
 * Routes an incoming link to an in-app screen. Each new intent goes through handleIntent: short
 * links are first resolved asynchronously by RedirectResolver, which calls back onResolved or
 * onError, and other links go straight to routeUrl. routeUrl unwraps referral links and then tries
 * three routes in turn: direct handling of shop web URLs, a server lookup for intents flagged
 * is_new_dp, and finally mapping the URL to an in-app URI with toUniversalUri. Server lookups end
 * in executeResult, which builds the catalog or product intent. When deep linking is off in the
 * mobile config, the link is forwarded to SplashActivity instead.
 */
package com.valvavo.android.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.deeplink.DeepLinkIntentFactory;
import com.valvavo.android.deeplink.DeepLinkUri;
import com.valvavo.android.deeplink.RedirectResolver;
import com.valvavo.android.login.ValvavoAuthActivity;
import com.valvavo.android.login.ValvavoMainLoginCheckoutFragment;
import com.valvavo.android.model.ColorSizeFilter;
import com.valvavo.android.model.response.AttributeOptions;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.fragment.RenderFragment;
import com.jalrafen.mynaco.builders.resultset.Referrer;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own. The shared state is the intent returned by getIntent(), which
 * every routing step reads and which startOrRoute may replace before running handleIntent again.
 */
public class DeepLinkActivity extends Activity
    implements ChainedRequest.ResultCallback2, RedirectResolver.RedirectCallback, PendingCallback.ResultListener,
    AnalyticsTracker {

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Must come before handleIntent, because handleIntent and the helpers it calls read
    // getIntent() rather than the parameter.
    setIntent(intent);
    handleIntent();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppsFlyerEvents.trackActivity(this);
    handleIntent();
  }

  private void handleIntent() {
    RenderFragment.isActive = false;

    Intent intent = getIntent();
    // With no data URI there is nothing to route, so only the home screen opens; buildHomeIntent
    // then sets move_to_home_screen to true because the intent has no data.
    if (intent.getData() != null) {
      String url = intent.getData().toString();
      // Any URL containing the short-link host in any case is treated as a short link and resolved
      // asynchronously before routing.
      if (isNotShortUrl(url)) {
        routeUrl(url, getIntent());
      } else {
        fetchDeepLink(url);
      }
    } else {
      startActivity(buildHomeIntent(null, getIntent()));
      finish();
    }
  }

  /**
   * The resolver gets this activity as its callback, so the result arrives in onResolved or
   * onError; the current extras are handed to it as well.
   */
  private void fetchDeepLink(String url) {
    RedirectResolver resolver = new RedirectResolver(url, getIntent().getExtras(), this);
    resolver.execute();
  }

  /**
   * Only the URL is lower-cased before the contains test; the constant is compared as it is.
   */
  private boolean isNotShortUrl(String url) {
    return !url.toLowerCase().contains(AppConstants.shortLinkHost);
  }

  /**
   * The new intent carrying the resolved URL and extras is used only on the splash path. When deep
   * linking is on, routeUrl gets the resolved URL together with the original activity intent,
   * whose data is still the short link and so is non-null, as routeUrl requires.
   */
  @Override public void onResolved(String url, Bundle extra) {
    Intent intent = new Intent();
    if (extra != null) {
      intent.putExtras(extra);
    }
    if (!MobileAppsConfig.getMobileAppsStorage().isDeepLinkEnabled()) {
      intent.setData(Uri.parse(url));
      launchSplash(intent);
    } else {
      routeUrl(url, getIntent());
    }
  }

  @Override public void onError(String error) {
    // A null first intent makes startOrRoute open only the home screen and finish.
    startOrRoute((Intent) null, buildHomeIntent(null, getIntent()));
  }

  private void routeUrl(String url, Intent intent) {
    String trim = url.trim();
    // Referral-program links are unwrapped to their embedded deep_link first, so the steps below
    // see the real target.
    trim = resolveReferral(trim);

    // Stores the current extras on the same intent under GCM_PAYLOAD; startWithPayload later reads
    // req_id from this bundle.
    intent.putExtra("GCM_PAYLOAD", intent.getExtras());

    if (MobileAppsConfig.getMobileAppsStorage().isDeepLinkEnabled()
        && intent != null
        && intent.getData() != null) {
      // The order matters: handleValvavoUrl wins for shop web URLs it recognises, then
      // handleNewDpIntent for flagged intents. Only if both return false is the URL converted to
      // an in-app URI and launched. Each handler returns true once it has started a launch or a
      // request.
      if (!handleValvavoUrl(trim, intent) && !handleNewDpIntent(getIntent())) {
        launchUri(toUniversalUri(trim, this), intent);
      }
    } else {
      // With deep linking disabled or no link data, the splash screen receives the link as a
      // forwarded string.
      launchSplash(intent);
    }
  }

  private void launchUri(URI  uri, Intent intent) {
    DeepLinkUri deepLinkUri = new DeepLinkUri(this, uri);
    deepLinkUri.setExtras(getIntent().getExtras());

    // The home intent is told the parsed page, so a "home" page keeps the user on the home screen.
    // The target intent may be null, in which case startOrRoute opens home alone.
    Intent homeIntent = buildHomeIntent(deepLinkUri.getPage(), intent);
    Intent launchIntent = buildIntentForLink(deepLinkUri);

    startWithPayload(intent, homeIntent, launchIntent);
  }

  /**
   * The "req_id" is copied onto the home intent and onto the target intent when there is one.
   */
  private void startWithPayload(Intent intent, Intent homeIntent,  Intent launchIntent) {
    Bundle gcmBundle = intent.getBundleExtra("GCM_PAYLOAD");
    if (gcmBundle != null) {
      homeIntent.putExtra("req_id", gcmBundle.getString("req_id"));
      if (launchIntent != null) {
        launchIntent.putExtra("req_id", gcmBundle.getString("req_id"));
      }
    }
    startOrRoute(launchIntent, homeIntent);
  }

  private Intent buildHomeIntent(String pageDeepLinkUri, Intent intent) {
    Intent homeIntent = new Intent(this, ValvavoMainActivity.class);
    // Together these flags reuse an existing main activity: activities above it are cleared and it
    // receives the intent instead of a new copy being stacked.
    homeIntent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    homeIntent.putExtra("should_refresh", true);

    if (pageDeepLinkUri != null && pageDeepLinkUri.equals("home")) {
      homeIntent.putExtra("source_activity", "DeepLinkActivity");
    }

    // Stay on the home screen for the "home" page or when there is no link data to open
    boolean b = (pageDeepLinkUri != null && pageDeepLinkUri.equals(
        "home")) || intent == null || intent.getData() == null;
    // For example, page "c" with intent data present gives false. A null page with an intent that
    // has no data gives true.
    homeIntent.putExtra("move_to_home_screen", b);
    homeIntent.putExtra("extra_page", "home");
    homeIntent.putExtra("show_login_splash", false);
    return homeIntent;
  }

  private Intent buildIntentForLink(DeepLinkUri linkUri) {
    // A null return means only the home screen opens. This happens for a blank page, and for pages
    // "l" and "r" when the user is already logged in, in which case a toast is shown.
    if (StringHelper.isBlank(linkUri.getPage())) {
      return null;
    }
    if ((linkUri.getPage().equals("l") || linkUri.getPage()
        .equals("r")) && AppHelper.isLoggedIn(this)) {
      AppHelper.showToastResource(this, R.string.user_already_logged_in);
      return null;
    } else {
      Intent intent = DeepLinkIntentFactory.createDeepLinkIntent(this, linkUri);
      if (intent != null) {
        // Reads and writes back the same value, so the only effect is that the extra is always
        // present, defaulting to false.
        boolean activateTab = intent.getBooleanExtra("is_from_tab_clicked", false);
        intent.putExtra("is_from_tab_clicked", activateTab);
      }
      return intent;
    }
  }

  void launchSplash(Intent intent) {
    Intent splashInt = new Intent(DeepLinkActivity.this, SplashActivity.class);
    // Only the data URI string is forwarded, not the extras.
    if (intent.getData() != null) {
      splashInt.putExtra("_INTENT_EXTRA_FORWARD_DEEPLINK", intent.getData().toString());
    }
    startActivity(splashInt);
    // Zero resource ids turn off the enter and exit animations.
    overridePendingTransition(0, 0);
    finish();
  }

  @Override public void executeResult(ChainedRequest request) {
    ResponseHolder response = request.getResponse();
    Intent intent = null;
    // The case values are the same numbers passed to setRequestId in handleValvavoUrl and
    // handleNewDpIntent: 224 for a path route, 225 for a product-id lookup and 229 for a SKU
    // lookup.
    switch (response.getPageIndex()) {
      case 224:
        // When getMaxRetries() is 6, the raw data is cast to AttributeOptions and turned into a
        // filter URL. Otherwise the extra is expected to be a two-element array holding a path and
        // a filter JSON object.
        if (response.getMaxRetries() ==  6) {
          AttributeOptions attributeOptions = (AttributeOptions) response.getRawData();
          String filterUrl = buildFilterUrl(attributeOptions);
          intent = DeepLinkIntentFactory.createCatalogIntent(this, filterUrl);
        } else {
          String[] pathAndFilters = (String[]) response.getExtra();
          if (pathAndFilters != null && pathAndFilters.length == 2) {
            StringBuilder builder = new StringBuilder();
            if (!StringHelper.isBlank(pathAndFilters[0])) {
              // Example: path "men/shoes" with filter {"color":["red","blue"]} gives
              // "men+shoes+red+blue". Keys whose value is not an array are skipped, because
              // optJSONArray returns null for them.
              builder.append(pathAndFilters[0].replace("/", "+"));
            }
            if (!StringHelper.isBlank(pathAndFilters[1])) {
              try {
                JSONObject object = new JSONObject(pathAndFilters[1]);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                  String key = keys.next();
                  JSONArray array = object.optJSONArray(key);
                  if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                      builder.append("+");
                      builder.append(array.opt(i));
                    }
                  }
                }
              } catch (JSONException e) {
                // On malformed JSON, whatever was built so far, at least the path part, is still
                // used.
                e.printStackTrace();
              }
            }
            intent = DeepLinkIntentFactory.createCatalogIntent(this, builder.toString());
          } else {
            // A missing extra, or one that is not exactly two elements long, opens the catalog
            // with a null filter.
            intent = DeepLinkIntentFactory.createCatalogIntent(this, (String) null);
          }
        }
        break;
      case 225:
        if (response.getMaxRetries() == 6) {
          intent = DeepLinkIntentFactory.createProductDetailIntent(this, (String) response.getRawData(), false);
        } else {
          intent = DeepLinkIntentFactory.createProductDetailIntent(this, (String) response.getExtra(), true);
        }
        break;
      case 229:
        // Unlike case 225, a blank raw string here also falls back to the extra.
        if (response.getMaxRetries() == 6 && !StringHelper.isBlank((String) response.getRawData())) {
          intent = DeepLinkIntentFactory.createProductDetailIntent(this, (String) response.getRawData(), false);
        } else {
          intent = DeepLinkIntentFactory.createProductDetailIntent(this, (String) response.getExtra(), true);
        }
        break;
    }

    // Every result intent gets these flags and the original extras.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtras(getIntent().getExtras());
    // When both static flags are set, home is placed under the target so that back returns to it;
    // otherwise the target starts alone.
    if (com.valvavo.android.app.BaseActivity.sAppInBackground && BaseActivity.sCartActive) {
      Intent homeIntent = buildHomeIntent(null, getIntent());
      startActivities(new Intent[] { homeIntent, intent });
    } else {
      startActivity(intent);
    }
    overridePendingTransition(0, 0);
    finish();
  }

  /**
   * Example: default value "shoes", attributes color=[red,blue] and size=[9], range price
   * 100..500, splitter "TO" and label "new" give
   * "shoes?f=color:red,blue::size:9&rf=price:100_500_100TO500&sort=new". The "?" is always
   * appended, even when nothing follows it.
   */
  private String buildFilterUrl(AttributeOptions attributeOptions) {
    StringBuilder builder = new StringBuilder(attributeOptions.getDefaultValue());
    StringBuilder filters = new StringBuilder();
    StringBuilder rangeFilters = new StringBuilder();
    if (attributeOptions.getAttributeMap() != null && attributeOptions.getAttributeMap().size() > 0) {
      Iterator<String> iter = attributeOptions.getAttributeMap().keySet().iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        if (attributeOptions.getAttributeMap().containsKey(key)) {
          ArrayList<String> attrValue = attributeOptions.getAttributeMap().get(key);
          StringBuilder sbl = new StringBuilder();
          for (int i = 0; i < attrValue.size(); i++) {
            sbl.append(attrValue.get(i));
            if (i != attrValue.size() - 1) {
              sbl.append(",");
            }
          }
          filters.append(key);
          filters.append(":");
          filters.append(sbl.toString());
          // "::" goes only between entries, because it is added only while the iterator has more
          // keys.
          if (iter.hasNext()) {
            filters.append("::");
          }
        }
      }
    }
    if (attributeOptions.getOptionMap() != null && attributeOptions.getOptionMap().size() > 0) {
      Iterator<String> iter = attributeOptions.getOptionMap().keySet().iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        if (attributeOptions.getOptionMap().containsKey(key)) {
          AttributeOptions.OptionRange range = attributeOptions.getOptionMap().get(key);
          // The splitter is read from the "messages" config for each range and defaults to "TO";
          // it only affects the display part after the second "_".
          String splitter = MobileAppsConfig.getMobileAppsStorage().getConfigValue("messages", "splitter_range", "TO");
          String rangeDisplay = range.getMin() + splitter + range.getMax();
          rangeFilters.append(key);
          rangeFilters.append(":");
          rangeFilters.append(range.getMin());
          rangeFilters.append("_");
          rangeFilters.append(range.getMax());
          rangeFilters.append("_");
          rangeFilters.append(rangeDisplay);
          if (iter.hasNext()) {
            rangeFilters.append("::");
          }
        }
      }
    }
    builder.append("?");
    if (filters.length() > 0) {
      builder.append("f=");
      builder.append(filters);
    }
    if (rangeFilters.length() > 0) {
      // "&" is needed only when an f= part already follows the "?".
      String prepend = filters.length() > 0 ? "&rf=" : "rf=";
      builder.append(prepend);
      builder.append(rangeFilters);
    }
    if (!StringHelper.isBlank(attributeOptions.getLabel())) {
      builder.append("&");
      builder.append("sort=");
      builder.append(attributeOptions.getLabel());
    }
    return builder.toString();
  }

  private boolean handleValvavoUrl(String originalUrl, Intent intent) {
    // Anything that does not contain the shop domain is left to the other routes.
    if (!originalUrl.toString().contains("shopsite.example")) {
      return false;
    }

    // If any of these patterns is found in the URL, it returns false so that toUniversalUri maps
    // it with its own formats. The two remote-config regexes are compiled again on every call.
    Pattern[] ignoredPatterns = new Pattern[] {
        Pattern.compile(getHostPattern(this)),
        Pattern.compile(getWebLinkPattern(this)),

        // DEEP LINK PATTERNS
        DeepLinkPatterns.urlRedirectPattern,
        DeepLinkPatterns.rootPattern,
        DeepLinkPatterns.productHtmPattern,
        DeepLinkPatterns.cartPattern,
        DeepLinkPatterns.orderVerificationPattern,
        DeepLinkPatterns.orderViewPattern,
        DeepLinkPatterns.sisPattern,
        DeepLinkPatterns.segmentPattern,
    };

    for (int i = 0; i < ignoredPatterns.length; i++) {
      Matcher matcher = ignoredPatterns[i].matcher(originalUrl);
      if (matcher.find()) return false;
    }

    // CATEGORY PATH /{DEPT}/{CATEGORY}
    Matcher catPathMatcher = DeepLinkPatterns.categoryPathPattern.matcher(originalUrl);
    // A category link needs two non-blank path parts and must not be a .html product page. For
    // example, a URL ending in /men/shoes is launched as the in-app category c/men/shoes. Because
    // group 1 is greedy, a longer path puts only its last segment in group 2.
    if (catPathMatcher.find()
        && !DeepLinkPatterns.productHtmlPattern.matcher(originalUrl).find()
        && !StringHelper.isBlank(catPathMatcher.group(1))
        && !StringHelper.isBlank(catPathMatcher.group(2))) {
      final String format = String.format("valvavo://in/c/%s/%s", catPathMatcher.group(1), catPathMatcher.group(2));
      try {
        URI catUri = URI.create(format);
        launchUri(catUri, intent);
        return true;
      } catch (IllegalArgumentException e) {
        Logger.logError(e);
        return false;
      }
    }

    // PRODUCT URL
    Matcher productHtmlMatcher = DeepLinkPatterns.productHtmlPattern.matcher(originalUrl);
    // Product pages are tracked and then looked up by their numeric id. The result arrives in
    // executeResult as request 225, which starts the product screen and finishes this activity.
    if (productHtmlMatcher.find() && !StringHelper.isBlank(productHtmlMatcher.group(1))) {
      String pId = productHtmlMatcher.group(1);

      URI pUri = URI.create(originalUrl);
      DeepLinkIntentFactory.trackDeepLink(this, getIntent().getExtras(), pUri);
      CacheRouter.getInstance()
          .fetchLookupService(this, getActivityName(), pId)
          .performRequest(this)
          .setRequestId(225)
          .execute();
      return true;
    }

    return false;
  }

  private boolean handleNewDpIntent(Intent intent) {
    // Acts only when is_new_dp is true and page_code is not blank. Codes "n" and "c" look up the
    // path with its filter (request 224), and "d" looks up the SKU (request 229). Any other code
    // returns false, so routeUrl falls back to the in-app URI.
    if (intent.getBooleanExtra("is_new_dp", false)) {
      String page_code = intent.getStringExtra("page_code");
      if (!StringHelper.isBlank(page_code)) {
        switch (page_code) {
          case "n":
          case "c":
            String url = intent.getStringExtra("path");
            String filter = intent.getStringExtra("filter");
            CacheRouter.getInstance()
                .fetchUrlRoute(this, getActivityName(), url, filter)
                .performRequest(this)
                .setRequestId(224)
                .execute();
            return true;
          case "d":
            String sku = intent.getStringExtra("sku");
            CacheRouter.getInstance()
                .fetchLookupServiceSku(this, getActivityName(), sku)
                .performRequest(this)
                .setRequestId(229)
                .execute();
            return true;
        }
      }
    }
    return false;
  }

  public static String getHostPattern(Context context) {
    RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
    // toUniversalUri skips pattern mapping for URLs this regex matches in full, and
    // handleValvavoUrl leaves any URL where it is found to toUniversalUri.
    return remoteConfig.getNegateRegex();
  }

  public static String getWebLinkPattern(Context context) {
    RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
    String webLinkRegex = remoteConfig.getWebLinkRegex();
    // A blank remote regex falls back to the account-page pattern.
    return (StringHelper.isBlank(webLinkRegex) ? getAccountPattern() : webLinkRegex);
  }

  private String resolveReferral(String trim) {
    // Takes everything after the first "p=", URL-decodes it and parses it as a URL. If that URL's
    // query has deep_link, its decoded value replaces the input. Otherwise, or when the URL is
    // malformed, the input is returned unchanged.
    if (trim.toLowerCase().contains("valvavo-referral-program")) {
      try {
        if (trim.contains("p=")) {
          URL url = new URL(URLDecoder.decode(trim.substring(trim.indexOf("p=") + 2, trim.length())));
          HashMap<String, String> stringStringHashMap = AppHelper.parseQueryString(url.getQuery());
          if (stringStringHashMap.containsKey("deep_link")) {
            trim = Uri.decode(stringStringHashMap.get("deep_link"));
          }
        }
      } catch (MalformedURLException e) {
        Logger.logError(e);
      }
    }
    return trim;
  }


  public URI toUniversalUri(String input, Context context) {
    // Input that already contains "/in/" in any case is treated as an in-app URI and returned as
    // is. If it fails to parse, the pattern mapping below runs instead.
    if (input.toLowerCase().contains("/in/")) {
      try {
        return new URI(input);
      } catch (URISyntaxException e) {
        Logger.logError(e);
      }
    }

    String uriQuery = "";
    // The query is captured once from the original URL so it can be added back to whichever in-app
    // URI is chosen.
    Matcher queryMatcher = DeepLinkPatterns.queryPattern.matcher(input);
    if (queryMatcher.find()) {
      uriQuery = queryMatcher.groupCount() > 0 ? queryMatcher.group(1) : "";
    }

    String universalUri = "";
    try {
      Pattern ignorePattern = Pattern.compile(getHostPattern(context));
      Pattern webLinkPattern = Pattern.compile(getWebLinkPattern(context));

      // A full match sends the whole URL, encoded, to the web-link screen as url=..., and this
      // replaces the captured query.
      if (webLinkPattern.matcher(input).matches()) {
        String encode = Uri.encode(input);
        uriQuery = "url=" + encode;
        universalUri = "valvavo://in/weblink/";
      } else if (!ignorePattern.matcher(input).matches()) {
        Pattern[] patterns = {
            DeepLinkPatterns.urlRedirectPattern,
            DeepLinkPatterns.rootPattern,
            DeepLinkPatterns.productHtmlPattern,
            DeepLinkPatterns.productHtmPattern,
            DeepLinkPatterns.cartPattern,
            DeepLinkPatterns.orderVerificationPattern,
            DeepLinkPatterns.orderViewPattern,
            DeepLinkPatterns.sisPattern,
            DeepLinkPatterns.segmentPattern,

            DeepLinkPatterns.anyPathPattern,
        };

        // Each format lines up by index with the pattern above, and the first pattern found wins,
        // so the catch-all any-path pattern must stay last. Example: a URL ending in /cart matches
        // index 4 with group 1 "cart", giving in/cart/cart. Formats without %s ignore the
        // argument.
        String[] uriFormats = {
            "valvavo://in%s",
            "valvavo://in/",
            "valvavo://in/d/pId/%s/",
            "valvavo://in/d/pId/%s/",
            "valvavo://in/cart/%s",
            "valvavo://in/ov%s",
            "valvavo://in/ot/%s",
            "valvavo://in/segment/sis/%s",
            "valvavo://in/segment/%s",
            // CATEGORY PATH should be kept at last
            "valvavo://in/c/%s",
        };
        for (int i = 0; i < patterns.length; i++) {
          Matcher matcher = patterns[i].matcher(input);
          if (matcher.find()) {
            String captureGroup = matcher.groupCount() > 0 ? matcher.group(1) : "";
            if (patterns[i] == DeepLinkPatterns.urlRedirectPattern
                && !StringHelper.isBlank(captureGroup)) {
              // The dpl path may be percent-encoded. For example, "%2Fd%2Fx" decodes to "/d/x", so
              // the format gives in/d/x.
              captureGroup = Uri.decode(captureGroup);
            }
            // An optional group that took no part in the match returns null, which would otherwise
            // be formatted as the text "null".
            if (captureGroup == null) {
              captureGroup = "";
            }
            universalUri = String.format(uriFormats[i], captureGroup);
            break;
          }
        }
      }
    } catch (IllegalStateException e) {
      Logger.logError("universalDeepLinkInterceptor IllegalStateException", e);
    } catch (IllegalArgumentException e) {
      Logger.logError("universalDeepLinkInterceptor IllegalArgumentException", e);
    }

    // Unmapped input falls back to the in-app root, and the raw URL is saved under
    // _PREF_NO_URI_URL.
    if (StringHelper.isBlank(universalUri)) {
      Logger.logError(input);
      universalUri = "valvavo://in/";
      AppPreferences prefs = AppPreferences.getInstance(context);
      prefs.putString("_PREF_NO_URI_URL", input);
    }

    if (!StringHelper.isBlank(uriQuery)) {
      if (!universalUri.contains(uriQuery)) {
        universalUri += (universalUri.contains("?") ? "&" + uriQuery : "?" + uriQuery);
      }
      // Example: query "gclid=abc" on the category URI c/men gives
      // c/men?gclid=abc&utm_source=google&utm_medium=cpc.
      if (uriQuery.contains("gclid")) {
        universalUri += (universalUri.contains("?")
            ? "&utm_source=google&utm_medium=cpc"
            : "?utm_source=google&utm_medium=cpc");
      }
    }

    return URI.create(universalUri);
  }

  /**
   * Every pattern requires "shopsite.example" after a non-empty prefix and ignores case. The "." in the
   * domain matches any character.
   */
  public static class DeepLinkPatterns {
    // / (site root)
    static final Pattern rootPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example[\\/]?(\\?.*)?$",
        Pattern.CASE_INSENSITIVE);

    // {path}-{productId}.html
    static final Pattern productHtmlPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+-(\\d+).html[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]*$",
        Pattern.CASE_INSENSITIVE);

    // {path}-{productId}.htm
    static final Pattern productHtmPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+-(\\d+).htm[\\/]?(\\?.*)?$",
        Pattern.CASE_INSENSITIVE);

    // /{segment}, segments come from the configuration
    static Pattern segmentPattern = null;

    // /{any}
    static final Pattern anyPathPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/([-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+)",
        Pattern.CASE_INSENSITIVE);

    // ?url={url}&dpl=in/{deep link path}
    public static final Pattern urlRedirectPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+\\?url=[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+&dpl=in(((\\/)|(%2F))[-a-zA-Z0-9@:%_\\+.~#?\\/=!$,;'<>{}~`^|\\[\\]]+)&*[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]*$",
        Pattern.CASE_INSENSITIVE);

    // query
    static final Pattern queryPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example.*[\\/]?\\?(.*)$",
        Pattern.CASE_INSENSITIVE);

    // /cart
    static final Pattern cartPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/(prepareCart|cart)[\\/]?(\\?.*)?$",
        Pattern.CASE_INSENSITIVE);

    // /sis/{name}
    static final Pattern sisPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/sis\\/([-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+)[\\/]*$",
        Pattern.CASE_INSENSITIVE);

    // /customer/order/view/{id}
    static final Pattern orderViewPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/customer\\/order\\/view[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]*$",
        Pattern.CASE_INSENSITIVE);

    // /customer/orderverification
    static final Pattern orderVerificationPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/customer\\/orderverification[\\/]?(\\?.*)?$",
        Pattern.CASE_INSENSITIVE);

    // /{DEPARTMENT}/{CATEGORY}
    static final Pattern categoryPathPattern = Pattern.compile(
        "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/([-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+)\\/([-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+)",
        Pattern.CASE_INSENSITIVE);

    static {
      // Runs once when the class loads. It builds segmentPattern from a comma-separated config
      // list, which must match as the whole first path segment, optionally followed by a slash and
      // a query.
      String segment = MobileAppsConfig.getMobileAppsStorage().getConfigValue(
          "configuration", "dpl_segment",
          "home,kids,men,women,sports-store,accessories-store,sis");

      String[] segmentArr = segment.split(",");
      StringBuilder segmentBlr = new StringBuilder();
      int i;
      // split returns at least one element, so the loop stops one short and the last item is
      // appended after it without a trailing "|". For example, "home,kids" becomes "home|kids".
      for (i = 0; i < segmentArr.length - 1; i++) {
        segmentBlr.append(segmentArr[i]);
        segmentBlr.append("|");
      }
      segmentBlr.append(segmentArr[i]);
      segmentPattern = Pattern.compile(
          "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/(" +
          segmentBlr.toString() + ")[\\/]?(\\?.*)?$", Pattern.CASE_INSENSITIVE);
    }
  }

  public static String getPagePattern() {
    // Regex source for a fixed list of first path segments followed by any allowed characters; it
    // is returned as text, not compiled.
    return "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/((checkout)|(terms_and_conditions)|(about)|(contact)|(valvavo-referral-program)|(faq)|(privacy_policy)|(shopper-no-5)|(juicestyle)|(help)|(rbs-offer)|(gosf)|(support)|(valvavo-rewards))[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]*$";
  }

  public static String getAccountPattern() {
    // Also serves as the default web-link pattern, so URLs for these account paths open in the
    // web-link screen when remote config gives no regex.
    return "^[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]+shopsite.example\\/((customer\\/account\\/restorepass\\/key)|(customer\\/account\\/verifyemail)|(terms)|(feedback)|(customer))[-a-zA-Z0-9@:%_\\+.~#?&\\/=!$,;'<>{}~`^|\\[\\]]*$";
  }

  /**
   * Empty body: tracking calls on this activity have no effect.
   */
  @Override
  public void track(MynacoEvent mynacoEvent) {

  }

  @Override
  public Referrer createReferrer(MynacoEvent mynacoEvent) {
    // createBundle uses the no-argument createReferrer instead of this one.
    return null;
  }

  public Referrer createReferrer() {
    Referrer referrer = new Referrer();
    // Both the name and the type of this screen are the fixed string "Deeplink".
    referrer.screenName = "Deeplink";
    referrer.screenType = "Deeplink";
    return referrer;
  }

  @Override
  public Screen currentScreen() {
    return null;
  }

  @Override
  public Bundle createBundle(MynacoEvent mynacoEvent) {
    Bundle bundle = new Bundle();
    // The bundle carries the same referrer under "_referrer_" whatever the event.
    bundle.putSerializable("_referrer_", createReferrer());
    return bundle;
  }

  public String getActivityName() {
    // The fully qualified class name is passed to each CacheRouter lookup.
    return this.getClass().getName();
  }

  private void startOrRoute(Intent first, Intent second) {
    if (first == null) {
      startActivity(second);
    } else {
      // A target flagged is_new_dp is not started. It becomes this activity's intent and goes
      // through handleIntent again, which can route it to handleNewDpIntent, and this activity
      // does not finish here.
      if (first.getBooleanExtra("is_new_dp", false)) {
        setIntent(first);
        handleIntent();
        return;
      }
      Intent deepIntent = first;
      // Home goes first so that it sits under the target in the back stack.
      startActivities(new Intent[] { second, deepIntent });
    }

    overridePendingTransition(0, 0);
    finish();
  }

  @Override public void onFailure(Object data) {
    // The ColorSizeFilter title is given to buildHomeIntent as the page, and the wishlist opens on
    // top of home.
    ColorSizeFilter csf = (ColorSizeFilter) data;
    Intent deepIntent = DeepLinkIntentFactory.createWishlistIntent(this);
    startActivities(new Intent[] { buildHomeIntent(csf.getTitle(), getIntent()), deepIntent });
    overridePendingTransition(0, 0);
  }

  @Override public void onSuccess(Object data) {
    ColorSizeFilter csf = (ColorSizeFilter) data;
    String title = csf.getTitle();
    String subtitle = csf.getSubtitle();
    String[] sizes = csf.getSizes();
    int count = csf.getCount();
    String[] skus = csf.getColors();
    // The colors array is passed on as the skus.
    launchCartOrLogin(title, subtitle, sizes, count, skus, false);
  }

  private void launchCartOrLogin(String titlePdp, String titleHome, String[] sizes, int count, String[] skus,
      boolean navigateLogin) {
    // Requires the current intent to have a data URI; its string goes to the cart under the
    // AppConstants key.
    String dpl = getIntent().getData().toString();
    Intent homeIntent = buildHomeIntent(titlePdp, getIntent());

    Intent activityIntent = null;
    // The bounds check keeps count inside sizes. Login is required only when that entry equals
    // "isLoginRequired", ignoring case, and no user is logged in.
    if (count < sizes.length && sizes[count].equalsIgnoreCase("isLoginRequired") && !AppHelper.isLoggedIn(this)) {
      activityIntent = new Intent(this, ValvavoAuthActivity.class);
      activityIntent.putExtra("fragName", ValvavoMainLoginCheckoutFragment.class.getName());
      // Names the cart activity as the component to open after login.
      activityIntent.putExtra("cpnname", new ComponentName(this, CartWishListActivity.class));
    } else {
      activityIntent = new Intent(this, CartWishListActivity.class);
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activityIntent.putExtra("landing_on_for_cart", true);
      activityIntent.putExtra("drawer", (Parcelable) null);
      activityIntent.putExtra(AppConstants.vizuryDeepLinkKey, dpl);
      activityIntent.putExtra("skus", skus);
    }

    // In both branches home sits below the chosen screen.
    startActivities(new Intent[] { homeIntent, activityIntent });
  }

}
