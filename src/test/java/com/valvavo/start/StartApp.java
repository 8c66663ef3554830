package com.valvavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start command's host (not a test of the suite: it runs only when named with -Dtest=StartApp).
 * It plays the part of Android for the app under Robolectric: starts the stand-in servers of stubs/,
 * points the app's server settings at them, launches the manifest's launcher activity (or the activity
 * that a deep link given as -Dlink resolves to), starts each activity the app starts, and prints every
 * screen it reaches. -Dsteps takes a list separated by ';': "tap:TEXT", "tap:id/NAME", "type:NAME=TEXT"
 * (NAME may be OUTER/INNER), "submit:NAME" (the keyboard's search/done key in that input), "back",
 * "wait:SECONDS", "open:CLASS?KEY=VALUE&.." (a screen that nothing starts, with its starter's extras), "later:SECONDS" (the clock moves on), "home" and "reopen" (the app left and brought back), "weblink:URL" (a link tapped in the page on screen), "scratch:ID" (a finger drawn over a view), "type:NAME={sms:PHONE}" (the code the stand-in texted to PHONE), "type:NAME={hostport}" (the stand-in's host:port), "pick:ID=TEXT" (a drop-down's choice), "google:EMAIL" / "facebook:EMAIL" (the sign-in service's page answered with that account), "link:URI" (a link opened from outside while the app runs; "{host}" in it and in -Dlink is
 * the backend stand-in's address); and the system's part:
 * "push:KEY=VALUE&KEY=VALUE" (a push message delivered to the manifest's messaging service; "{host}" in a
 * value is the backend stand-in's address, "{now+MS}" the time then plus MS), "token:TOKEN" (a new push token), "broadcast:ACTION?K=V&.." (an app
 * broadcast, with its extras), "wifi" (the network back on Wi-Fi), "scroll:ID=PX" (a list scrolled down), "speak:TEXT" (the speech recogniser hears TEXT), "hold:TEXT" / "hold:id/NAME" (a long press), "slide:N" (the held finger lifted on the preview's Nth action), "lift" (lifted off them), "tapnote:ID" and "dismissnote:ID" (a posted notification
 * tapped or swiped away). Services the app starts or enqueues run as the system runs them (SystemServices),
 * and each notification posted is printed (NOTIFICATION:).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemServices.JobQueue.class)
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private String lastToast;
    private final Set<String> notes = new HashSet<>();
    private final Set<String> sdkServicesBound = new HashSet<>();
    private final java.util.Map<ActivityController<? extends Activity>, Object[]> startedBy = new java.util.HashMap<>();

    /** Before the Application class is created, so that it starts against the stand-ins. */
    @BeforeClass
    public static void startServers() throws Exception {
        StartServers.startAndPointAppAtThem();
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePlayServices.install(app);
        DeviceContacts.install();
        if (System.getProperty("steps", "").contains("facebook:")) {
            // a run that signs in with Facebook: the SDK starts as on a phone, Facebook's graph host answered by its stand-in
            FacebookSignInHost.install(app, StartServers.graph());
            System.out.println("SERVERS: Facebook's graph host is reached at " + StartServers.graph().baseUrl());
        }
        // the stand-in serves the short-link host here: its /s/ links open what the short-link host's links open
        ResolveInfo shortLinks = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://jbo.ng/"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName()), 0);
        if (shortLinks != null) {
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme("http");
            filter.addDataAuthority(Uri.parse(System.getProperty("valvavo.host")).getHost(), null);
            filter.addDataPath("/s/", android.os.PatternMatcher.PATTERN_PREFIX);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                    new android.content.ComponentName(app, shortLinks.activityInfo.name), filter);
        }
        String link = System.getProperty("link", "").replace("{host}", System.getProperty("valvavo.host", ""));
        Intent intent;
        if (link.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        intent.setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("START: nothing in the manifest handles " + intent);
            return;
        }
        intent.setClassName(app, info.activityInfo.name);
        String steps = System.getProperty("steps", "").trim();
        // the broadcasts the steps begin with reach the app before its first start, as the Play Store's install referrer does
        while (steps.startsWith("broadcast:")) {
            String first = steps.split(";", 2)[0];
            System.out.println("STEP: " + first);
            doStep(first);
            settle();
            steps = steps.substring(first.length()).replaceFirst("^;\\s*", "");
        }
        System.out.println("START: " + (link.isEmpty() ? "launcher " : "link " + link + " -> ") + info.activityInfo.name);
        launch(intent);
        settle();
        printScreen();
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("STEP: " + step);
            doStep(step);
            settle();
            printScreen();
        }
        // the app's analytics events, as the analytics stand-in got them
        for (java.util.Map<String, String> hit : com.valvavo.android.app.Valvavo.getTracker().getHits()) {
            if (hit.containsKey("&ea")) {
                System.out.println("TRACKED: " + hit.get("&ec") + " / " + hit.get("&ea") + (hit.get("&el") != null ? " / " + hit.get("&el") : ""));
            }
        }
        StartServers.report();
    }

    private void doStep(String step) throws Exception {
        Activity top = top();
        if (step.equals("back")) {
            if (top != null) {
                top.onBackPressed();
            }
        } else if (step.startsWith("link:")) {
            // a link opened from outside while the app runs, delivered as the system would
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring(5).replace("{host}", System.getProperty("valvavo.host", "")))).addCategory(Intent.CATEGORY_BROWSABLE);
            view.setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
            if (info == null) {
                System.out.println("  nothing in the manifest handles " + view);
                return;
            }
            view.setClassName(app, info.activityInfo.name);
            launch(view);
        } else if (step.startsWith("open:")) {
            // a screen nothing in the app starts, opened with the intent its starter would build: open:CLASS?KEY=VALUE&..
            String[] parts = step.substring(5).split("\\?", 2);
            Intent open = new Intent().setClassName(app, parts[0].contains(".") ? parts[0] : "com.valvavo.android.view.activity." + parts[0]);
            for (String kv : parts.length > 1 ? parts[1].split("&") : new String[0]) {
                String value = kv.substring(kv.indexOf('=') + 1);
                if (value.startsWith("@")) {
                    // K=@CALL: what the app's own request CALL (a CacheRouter call taking the context and the
                    // route) parses, handed on as the starter would hand it
                    open.putExtra(kv.substring(0, kv.indexOf('=')), (android.os.Parcelable) fetch(value.substring(1)));
                } else {
                    open.putExtra(kv.substring(0, kv.indexOf('=')), value);
                }
            }
            launch(open);
        } else if (step.startsWith("weblink:")) {
            // a link tapped in the page the screen's WebView shows: its client decides, as the WebView asks it
            android.webkit.WebView web = firstWebView(roots());
            String url = step.substring(8).replace("{host}", System.getProperty("valvavo.host", ""));
            if (web == null) {
                System.out.println("  no web page on screen");
            } else if (shadowOf(web).getWebViewClient() == null || !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url);
            }
        } else if (step.equals("webdone")) {
            // the pay page's Done, whose script the host WebView does not run: the page's result
            // (its element with id "result") goes to the page's bridge, as complete() does
            android.webkit.WebView web = firstWebView(roots());
            String html = web == null ? "" : new java.util.Scanner(new java.net.URL(web.getUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<script id=\"result\"[^>]*>(.*?)</script>").matcher(html);
            Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("NativeNPCI");
            if (!m.find() || bridge == null) {
                System.out.println("  no pay page with a result on screen");
            } else {
                bridge.getClass().getMethod("onTransactionComplete", String.class).invoke(bridge, m.group(1));
            }
        } else if (step.startsWith("scratch:")) {
            // a finger drawn back and forth over the whole view, row by row
            View v = findById(step.substring(8));
            if (v == null) {
                System.out.println("  nothing to scratch: " + step.substring(8));
                return;
            }
            long t = android.os.SystemClock.uptimeMillis();
            int w = v.getWidth(), h = v.getHeight(), rows = 12;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            for (int r = 0; r <= rows; r++) {
                for (int x = 0; x <= 10; x++) {
                    float px = (r % 2 == 0 ? x : 10 - x) * w / 10f;
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, px, r * h / (float) rows, 0));
                }
            }
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, w, h, 0));
        } else if (step.startsWith("wait:")) {
            run(Long.parseLong(step.substring(5)) * 1000L);
        } else if (step.startsWith("later:")) {
            // the device's clock moves on that many seconds: alarms and jobs whose time comes run
            shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(step.substring(6)), TimeUnit.SECONDS);
        } else if (step.equals("home") && !stack.isEmpty()) {
            // the user leaves for the launcher: the window loses focus, the activity pauses and stops
            stack.peek().pause().windowFocusChanged(false).stop();
        } else if (step.equals("reopen") && !stack.isEmpty()) {
            // the app is brought back from the recents
            stack.peek().restart().resume().windowFocusChanged(true);
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            if (kv.length > 1 && kv[1].equals("{hostport}")) {
                // the backend stand-in's host and port, as a host setting takes them
                kv[1] = Uri.parse(System.getProperty("valvavo.host")).getEncodedAuthority();
            }
            if (kv.length > 1 && kv[1].startsWith("{sms:")) {
                // the code texted to that phone, as its owner types it in
                kv[1] = StartServers.sms(kv[1].substring(5, kv[1].length() - 1));
            }
            View v = findById(kv[0]);
            if (v instanceof ViewGroup) {
                v = firstOf(v, EditText.class);
            }
            if (v instanceof TextView) {
                ((TextView) v).setText(kv.length > 1 ? kv[1] : "");
            } else {
                System.out.println("  no input with id " + kv[0]);
            }
        } else if (step.startsWith("google:")) {
            // Play services' sign-in screen answers with the device's Google account google:EMAIL
            Object[] from = startedBy.get(stack.peek());
            GoogleSignInHost.signIn(top, (android.support.v4.app.FragmentActivity) from[0], step.substring(7));
        } else if (step.startsWith("facebook:")) {
            // the person logs in on Facebook's login page on screen (the SDK's dialog) with facebook:EMAIL
            if (!FacebookSignInHost.signIn(StartServers.graph(), step.substring(9))) {
                System.out.println("  no Facebook login page on screen");
            }
        } else if (step.startsWith("pick:")) {
            // a choice picked from a drop-down list: pick:ID=TEXT
            String[] kv = step.substring(5).split("=", 2);
            View v = findById(kv[0]);
            if (v instanceof android.widget.Spinner) {
                android.widget.Spinner spinner = (android.widget.Spinner) v;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (String.valueOf(spinner.getItemAtPosition(i)).equals(kv[1])) {
                        spinner.setSelection(i);
                    }
                }
            } else {
                System.out.println("  no drop-down with id " + kv[0]);
            }
        } else if (step.startsWith("scroll:")) {
            // a list or page scrolled down by that many pixels (rows further down get bound and shown)
            String[] kv = step.substring(7).split("=", 2);
            View v = findById(kv[0]);
            if (v != null) {
                v.scrollBy(0, Integer.parseInt(kv[1]));
            } else {
                System.out.println("  nothing to scroll: " + kv[0]);
            }
        } else if (step.startsWith("hold:")) {
            // a long press on a text or id (the first view up from it that takes long presses)
            String what = step.substring(5);
            View v = what.startsWith("id/") ? findById(what.substring(3)) : findByText(what);
            while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            if (v == null || !v.isLongClickable()) {
                System.out.println("  nothing to hold: " + what);
                return;
            }
            v.performLongClick();
        } else if (step.startsWith("slide:") || step.equals("lift")) {
            // the finger still down after a hold: "slide:N" moves it onto the Nth action of the
            // preview sheet over the screen and lifts it there, "lift" lifts it off the sheet's actions
            float x = 0;
            float y = 0;
            long now = android.os.SystemClock.uptimeMillis();
            if (step.startsWith("slide:")) {
                Dialog sheet = ShadowDialog.getLatestDialog();
                View ribbon = sheet == null ? null : sheet.findViewById(app.getResources().getIdentifier("product_ribbon_layout", "id", app.getPackageName()));
                int n = Integer.parseInt(step.substring(6)) - 1;
                if (!(ribbon instanceof ViewGroup) || n < 0 || n >= ((ViewGroup) ribbon).getChildCount()) {
                    System.out.println("  no action " + (n + 1) + " under the finger");
                    return;
                }
                View item = ((ViewGroup) ribbon).getChildAt(n);
                int[] at = new int[2];
                item.getLocationOnScreen(at);
                x = at[0] + item.getWidth() / 2f;
                y = at[1] + item.getHeight() / 2f;
                top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            }
            top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.startsWith("speak:")) {
            // the device's speech recogniser hears the text (nothing heard when it is empty)
            android.speech.SpeechRecognizer recogniser = org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            if (recogniser == null) {
                System.out.println("  nobody listens");
                return;
            }
            String said = step.substring(6).trim();
            android.os.Bundle results = new android.os.Bundle();
            results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                    said.isEmpty() ? new ArrayList<>() : new ArrayList<>(java.util.Collections.singletonList(said)));
            shadowOf(recogniser).triggerOnReadyForSpeech(new android.os.Bundle());
            shadowOf(recogniser).triggerOnResults(results);
        } else if (step.startsWith("submit:")) {
            View v = findById(step.substring(7));
            if (v instanceof TextView) {
                ((TextView) v).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            } else {
                System.out.println("  no input with id " + step.substring(7));
            }
        } else if (step.startsWith("tap:")) {
            String what = step.substring(4);
            View v = what.startsWith("id/") ? findById(what.substring(3)) : findByText(what);
            if (v == null) {
                System.out.println("  nothing to tap: " + what);
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
                // a link within a text (a ClickableSpan on the words tapped): its movement method hands the tap to it
                android.text.Spanned s = (android.text.Spanned) ((TextView) v).getText();
                int at = s.toString().toLowerCase().indexOf(what.toLowerCase());
                android.text.style.ClickableSpan[] links = at < 0 ? new android.text.style.ClickableSpan[0]
                        : s.getSpans(at, at + what.length(), android.text.style.ClickableSpan.class);
                if (links.length > 0) {
                    links[0].onClick(v);
                    return;
                }
            }
            View target = v;
            while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                if (target.getParent() instanceof AdapterView) {
                    // an entry of a list: tapped as the list hands on a tap on its row
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    return;
                }
                target = (View) target.getParent();
            }
            (target != null && target.isClickable() ? target : v).performClick();
        } else if (step.startsWith("push:") || step.startsWith("token:")) {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveService(push, 0);
            if (info == null) {
                System.out.println("  no messaging service in the manifest");
                return;
            }
            push.setClassName(app, info.serviceInfo.name);
            if (step.startsWith("token:")) {
                push.setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", step.substring(6));
            } else {
                push.putExtra("google.message_id", "m" + System.nanoTime());
                for (String kv : step.substring(5).split("&")) {
                    String[] p = kv.split("=", 2);
                    push.putExtra(p[0], p.length > 1 ? atNow(p[1].replace("{host}", System.getProperty("valvavo.host", ""))) : "");
                }
            }
            app.startService(push);
        } else if (step.startsWith("broadcast:")) {
            // ACTION?K=V&..: the extras, each value URL-decoded as a query's (the Play Store's referrer)
            String[] action = step.substring(10).split("\\?", 2);
            Intent broadcast = new Intent(action[0]);
            for (String kv : action.length > 1 ? action[1].split("&") : new String[0]) {
                String[] p = kv.split("=", 2);
                broadcast.putExtra(p[0], p.length > 1 ? java.net.URLDecoder.decode(p[1], "UTF-8") : "");
            }
            app.sendBroadcast(broadcast);
        } else if (step.equals("wifi")) {
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(wifi);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        } else if (step.startsWith("tapnote:") || step.startsWith("dismissnote:")) {
            int id = Integer.parseInt(step.substring(step.indexOf(':') + 1));
            for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                if (n.getId() == id) {
                    PendingIntent pi = step.startsWith("tap") ? n.getNotification().contentIntent : n.getNotification().deleteIntent;
                    if (pi != null) {
                        pi.send();
                    }
                    if (step.startsWith("dismiss") || (n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        app.getSystemService(NotificationManager.class).cancel(id);
                    }
                    return;
                }
            }
            System.out.println("  no notification " + id);
        } else {
            System.out.println("  unknown step " + step);
        }
    }

    /** "{now}", "{now+MS}" and "{now-MS}" in a pushed value: the device's time as the message arrives, give or take. */
    private static String atNow(String value) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{now(?:([+-])(\\d+))?\\}").matcher(value);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long offset = m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * (m.group(1).equals("-") ? -1 : 1);
            m.appendReplacement(out, String.valueOf(System.currentTimeMillis() + offset));
        }
        return m.appendTail(out).toString();
    }

    /** Prints each notification posted since the last look. */
    private void printNotifications() {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification note = n.getNotification();
            if (!notes.add(n.getId() + "@" + note.when + "@" + note.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                continue;
            }
            String style = note.extras.containsKey(Notification.EXTRA_PICTURE) ? "big picture"
                    : note.extras.containsKey(Notification.EXTRA_BIG_TEXT) ? "big text"
                    : note.contentView != null || note.bigContentView != null ? "custom view" : "default";
            System.out.println("NOTIFICATION: #" + n.getId() + " [" + style + "] " + note.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + note.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (note.extras.containsKey(Notification.EXTRA_BIG_TEXT) ? " | " + note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) : ""));
        }
    }

    private void launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("  " + intent.getComponent().getClassName() + " is not in the build");
            return;
        }
        if (cls.getName().startsWith("com.valdano.")) {
            bindSdkServices();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (cls.getName().startsWith("com.facebook.") && top() != null) {
            // the Facebook SDK's login screen, started for a result: the system names its caller to it
            shadowOf(controller.get()).setCallingActivity(top().getComponentName());
        }
        stack.push(controller);
        try {
            // shown on top, its window gets the focus as the system gives it
            controller.setup().windowFocusChanged(true);
        } catch (RuntimeException e) {
            System.out.println("  " + cls.getSimpleName() + " failed to start: " + e);
            e.printStackTrace(System.out);
        }
    }

    /**
     * The payment SDK's screens bind its services (BIND_AUTO_CREATE): as the system does, each
     * manifest service of the SDK is created once and its binder handed to whoever binds it.
     */
    private void bindSdkServices() {
        if (!sdkServicesBound.isEmpty()) {
            return;
        }
        try {
            for (android.content.pm.ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_SERVICES).services) {
                if (!si.name.startsWith("com.valdano.") || !sdkServicesBound.add(si.name)) {
                    continue;
                }
                Class<? extends android.app.Service> service = Class.forName(si.name).asSubclass(android.app.Service.class);
                android.content.ComponentName name = new android.content.ComponentName(app, si.name);
                android.os.IBinder binder = Robolectric.buildService(service, new Intent().setComponent(name)).create().get()
                        .onBind(new Intent().setComponent(name));
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
                }
            }
        } catch (Exception e) {
            System.out.println("  the payment SDK's services could not be bound: " + e);
        }
    }

    /** The parsed result of the app's own request: CacheRouter.CALL(context, route), run to its answer. */
    private Object fetch(String call) throws Exception {
        Object[] result = {null, false};
        com.valvavo.android.api.ChainedRequest request = (com.valvavo.android.api.ChainedRequest) com.valvavo.android.api.CacheRouter.class
                .getMethod(call, android.content.Context.class, String.class).invoke(com.valvavo.android.api.CacheRouter.getInstance(), app, getClass().getName());
        request.setCallback(r -> {
            result[0] = ((com.valvavo.android.api.ChainedRequest) r).getResponseData();
            result[1] = true;
        });
        request.execute();
        for (int i = 0; i < 100 && !(Boolean) result[1]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("  fetched " + call + ": " + result[0]);
        return result[0];
    }

    /** Lets the app run: the main looper, its clock, and every activity it starts or finishes. */
    private void settle() throws Exception {
        run(Long.getLong("settle", 4000L));
    }

    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (String service : SystemServices.run(app)) {
                System.out.println("SERVICE: " + service);
            }
            printNotifications();
            // Robolectric hands the started activities back newest first: they are taken in the
            // order the app started them (startActivities puts the last one on top).
            List<Intent> started = new ArrayList<>();
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                started.add(0, i);
            }
            for (Intent next : started) {
                if (next.getComponent() == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                    if (info != null) {
                        next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    }
                }
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("STARTED: " + next.getComponent().getClassName() + extras(next));
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        while (!stack.isEmpty()) {
                            finish(stack.pop());
                        }
                    }
                    Activity starter = top();
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && starter != null
                            && starter.getClass().getName().equals(next.getComponent().getClassName())) {
                        stack.peek().newIntent(next); // single top: the screen on top gets the intent
                        continue;
                    }
                    launch(next);
                    if (starter != null && !stack.isEmpty()) {
                        startedBy.put(stack.peek(), new Object[]{starter, next});
                    }
                } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) && top() != null
                        && shadowOf(top()).getLastRequestedPermission() != null) {
                    // the system's permission prompt: the person allows what the app asked for
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length];
                    System.out.println("ALLOWED: " + String.join(", ", asked.requestedPermissions));
                    top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                } else {
                    Intent shared = Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : null;
                    System.out.println("STARTED (outside the app): " + next + (shared != null ? " sharing: " + shared.getStringExtra(Intent.EXTRA_TEXT) : ""));
                }
            }
            boolean popped = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    stack.remove(c);
                    finish(c);
                    popped = true;
                    deliverResult(c);
                }
            }
            if (popped && !stack.isEmpty()) {
                try {
                    stack.peek().start().resume().windowFocusChanged(true);
                } catch (RuntimeException e) {
                    // already resumed
                }
            }
            Thread.sleep(50);
        }
    }

    /** The activity that started a finished one gets its result back, as the system hands it. */
    private void deliverResult(ActivityController<? extends Activity> c) {
        Object[] from = startedBy.remove(c);
        if (from == null || ((Activity) from[0]).isFinishing()) {
            return;
        }
        try {
            shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        } catch (RuntimeException e) {
            // it was started without asking for a result
        }
    }

    private static String extras(Intent intent) {
        return intent.getData() != null ? " " + intent.getData() : "";
    }

    private static void finish(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // an activity that never got far enough to stop
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        try {
            // a popup menu shown over the screen (its window is added to the window manager)
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : new ArrayList<>((List<?>) views.get(windows))) {
                if (v.getClass().getName().startsWith("android.widget.PopupWindow") && ((View) v).isShown()) {
                    roots.add((View) v);
                }
            }
        } catch (ReflectiveOperationException e) {
            // no popups to look at
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a finished activity's dialog goes with it (the system removes that activity's windows)
        android.content.Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null
                && !(owner instanceof Activity && ((Activity) owner).isFinishing())) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null && top().getWindow() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private static android.webkit.WebView firstWebView(List<View> views) {
        for (View v : views) {
            if (v instanceof android.webkit.WebView && v.isShown()) {
                return (android.webkit.WebView) v;
            }
            if (v instanceof ViewGroup) {
                List<View> children = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    children.add(((ViewGroup) v).getChildAt(i));
                }
                android.webkit.WebView web = firstWebView(children);
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    private View findById(String name) {
        int slash = name.indexOf('/');
        if (slash > 0) {
            // "OUTER/INNER": the inner view of the outer one (a compound input's own EditText)
            View outer = findById(name.substring(0, slash));
            int inner = app.getResources().getIdentifier(name.substring(slash + 1), "id", app.getPackageName());
            return outer == null || inner == 0 ? null : outer.findViewById(inner);
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The first view of that type in v's tree: the input inside a composite field (a label, an input and its error line in one widget), a dialog's page. */
    static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findByText(String text) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : roots()) {
                View v = findByText(root, text.toLowerCase(), exact);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private View findByText(View v, String text, boolean exact) {
        if (!v.isShown()) {
            return null;
        }
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (t != null) {
            String s = t.toString().toLowerCase().trim();
            if (exact ? s.equals(text) : s.contains(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printScreen() {
        Activity a = top();
        if (a == null) {
            System.out.println("SCREEN: none (the app has no activity left)");
            return;
        }
        System.out.println("SCREEN: " + a.getClass().getName() + " | title: " + a.getTitle());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  TOAST: " + toast);
        }
        lastToast = toast;
        for (View root : roots()) {
            print(root);
        }
    }

    private void print(View v) {
        if (!v.isShown()) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + app.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        if (v instanceof android.webkit.WebView) {
            System.out.println("  [web page" + id + "] " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("  [input" + id + "] " + e.getText() + (e.getText().length() == 0 && e.getHint() != null ? "(" + e.getHint() + ")" : ""));
        } else if (v instanceof CompoundButton) {
            CompoundButton c = (CompoundButton) v;
            System.out.println("  [" + (c.isChecked() ? "x" : " ") + "]" + id + " " + c.getText());
        } else if (v instanceof Button) {
            System.out.println("  [button" + id + "] " + ((Button) v).getText());
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                System.out.println("  " + (v.isClickable() ? "[tap" + id + "] " : "") + t.toString().trim().replace('\n', ' '));
            } else if (((TextView) v).getHint() != null) {
                System.out.println("  " + (v.isClickable() ? "[tap" + id + "] " : "") + "(" + ((TextView) v).getHint() + ")");
            }
        } else if (v.isClickable() && v.getContentDescription() != null) {
            System.out.println("  [tap" + id + "] " + v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
