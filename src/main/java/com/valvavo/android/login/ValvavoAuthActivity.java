/*
 * Hosts the sign-in screens as stacked fragments in fragment_container, next to a retained
 * VideoFragment in its own container. onCreate first makes sure the video fragment exists, then on
 * a fresh start adds the main or checkout login fragment and posts onIntentRequested, which opens
 * the fragment class named by the intent's fragName extra; onNewIntent sends later requests down
 * the same path. Back presses rescan the fragment list to bring the auth fragment below the top
 * one back, or finish. fragMessage is state shared with the fragments through refresh(), and the
 * "cm" extra arms onDone to fetch the cart summary.
 */
package com.valvavo.android.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.fragment.VideoFragment;

import java.util.HashMap;
import java.util.List;

public class ValvavoAuthActivity extends BaseActivity implements ChainedRequest.ResultCallback2 {
    /**
     * Tag given to every fragment that onIntentRequested adds; set in the static block at the end.
     */
    public static final String ACTIVITY_TAG;
    public static final String VIDEO_FRAGMENT_TAG;
    /**
     * Null when the intent has no fragMessage extra; survives recreation through
     * onSaveInstanceState.
     */
    public String fragMessage = "";
    /**
     * Both fields are rewritten by findAuthFragments on every back press and are not read anywhere
     * else.
     */
    private ValvavoBaseAuthFragment currentFragment;
    private ValvavoBaseAuthFragment previousFragment;
    /**
     * Only read by onDone.
     */
    private boolean showCartSummary = false;

    public String refresh() {
        return this.fragMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_auth_activity);
        // Runs on every create, so after recreation it finds the retained video fragment instead
        // of adding a second one.
        ensureVideoFragment();
        // A fresh start takes the intent's message, which the login fragment shows on top, and
        // builds the first login fragment; after recreation the fragment manager restores them and
        // only the message is recovered.
        if (savedInstanceState == null) {
            this.fragMessage = getIntent().getStringExtra("fragMessage");
            addLoginFragment();
        } else {
            this.fragMessage = savedInstanceState.getString("fragMessage");
        }
        AppsFlyerEvents.trackSourcePage(this, "login_initiate");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragMessage", this.fragMessage);
    }

    /**
     * Resolves fragName by reflection, then picks one of three cases: if no fragment of that class
     * exists or the container is empty, it builds one with the no-arg constructor, animates it
     * against the current top and adds it on the back stack; if the top is already that class it
     * animates it in alone; otherwise it animates the found one in over the top. A missing name or
     * failed instantiation is only logged. The message and cart flag are updated before the
     * lookup, so they change even when it fails.
     */
    private void onIntentRequested(Intent intent) {
        Class clazz;
        String clzName = intent.getStringExtra("fragName");
        this.fragMessage = intent.getStringExtra("fragMessage");
        // Only overwritten when the extra is present, so a true from an earlier intent survives a
        // later intent without "cm".
        if (intent.hasExtra("cm")) {
            this.showCartSummary = intent.getBooleanExtra("cm", false);
        }
        Fragment found = null;
        try {
            if (clzName == null) {
                // Sends a missing name to the same logged catch as an unknown class, instead of
                // the NullPointerException Class.forName would throw.
                throw new ClassNotFoundException("fragName");
            }
            clazz = Class.forName(clzName);
            ValvavoBaseAuthFragment fragment = (ValvavoBaseAuthFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            found = findFragmentByClass(clazz);
            if (found == null || fragment == null) {
                ValvavoBaseAuthFragment newFragment = (ValvavoBaseAuthFragment) clazz.newInstance();
                if (fragment != null) {
                    newFragment.animateIn(fragment);
                }
                // Added rather than replaced, so the old fragment stays underneath for
                // onBackPressed to bring back.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.fade_out).add(R.id.fragment_container, newFragment, ACTIVITY_TAG).addToBackStack(null).commit();
            } else if (fragment.getClass().getName() == clazz.getName()) {
                ((ValvavoBaseAuthFragment) found).animateIn(null);
            } else {
                ((ValvavoBaseAuthFragment) found).animateIn(fragment);
            }
        } catch (ClassNotFoundException e) {
            Logger.logException("ClassNotFoundException ", e);
        } catch (InstantiationException e2) {
            Logger.logException("InstantiationException ", e2);
        } catch (IllegalAccessException e3) {
            Logger.logException("IllegalAccessException ", e3);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        onIntentRequested(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        findAuthFragments();
        // With two or more auth fragments, the lower one is animated back over the top one; with
        // one or none the activity finishes. super.onBackPressed is not called, so no back-stack
        // entry is popped here.
        if (this.previousFragment != null) {
            this.previousFragment.animateIn(this.currentFragment);
        } else {
            finish();
        }
    }

    /**
     * Walks the fragment list from the last entry backwards: the first auth fragment met becomes
     * current and the next becomes previous. For example, [VideoFragment, main login, sign-up]
     * gives current = sign-up and previous = main login.
     */
    private void findAuthFragments() {
        this.previousFragment = null;
        this.currentFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!AppHelper.isListEmpty(fragments)) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = (Fragment) fragments.get(i);
                if (fragment != null && (fragment instanceof ValvavoBaseAuthFragment)) {
                    if (this.currentFragment != null) {
                        this.previousFragment = (ValvavoBaseAuthFragment) fragment;
                        return;
                    } else {
                        this.currentFragment = (ValvavoBaseAuthFragment) fragment;
                    }
                }
            }
        }
    }

    private VideoFragment ensureVideoFragment() {
        VideoFragment videoFragment = null;
        for (int i = 0; getSupportFragmentManager().getFragments() != null && i < getSupportFragmentManager().getFragments().size(); i++) {
            if (getSupportFragmentManager().getFragments().get(i) instanceof VideoFragment) {
                videoFragment = (VideoFragment) getSupportFragmentManager().getFragments().get(i);
                break;
            }
        }
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            videoFragment.setRetainInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_video_container, videoFragment, VIDEO_FRAGMENT_TAG).commit();
        }
        return videoFragment;
    }

    /**
     * Returns the first non-null fragment whose class name equals clazz's name when compared with
     * ==, or null when the list is null or nothing matches.
     */
    private Fragment findFragmentByClass(Class clazz) {
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment == null) {
                    continue;
                } else if (fragment.getClass().getName() == clazz.getName()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the login fragment by the class-name tag that addLoginFragment uses for the main
        // variant, so the checkout variant, tagged with its own class name, does not receive
        // results here.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.valvavo.android.login.ValvavoMainLoginFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing unless the "cm" extra was true; the request sends id 0 and cm=true with request
     * code 209, and its result reaches executeResult below.
     */
    protected void onDone() {
        if (this.showCartSummary) {
            HashMap<String, Object> fbpagedata = new HashMap();
            fbpagedata.put("id", Integer.valueOf(0));
            fbpagedata.put("cm", Boolean.valueOf(true));
            CacheRouter.getInstance().fetchCartSummary((Context) this, fbpagedata, "cart_summary", (HashMap) null).setResultCallback(this).setRequestCode(209).execute();
        }
    }

    private void addLoginFragment() {
        ValvavoBaseAuthFragment fragment;
        String clzName = getIntent().getStringExtra("fragName");
        // The checkout variant is chosen only when fragName is exactly its class name; a blank or
        // any other name gives the main login fragment.
        if (StringHelper.isBlank(clzName) || !clzName.equals(ValvavoMainLoginCheckoutFragment.class.getName())) {
            fragment = new ValvavoMainLoginFragment();
        } else {
            fragment = new ValvavoMainLoginCheckoutFragment();
        }
        fragment.animateOut(null);
        // The fragment tag is the chosen class's name, while the back-stack name is always the
        // main login class name.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.fade_out).add(R.id.fragment_container, (Fragment) fragment, fragment.getClass().getName()).addToBackStack(ValvavoMainLoginFragment.class.getName()).commit();
        // Posting defers the fragName handling to a later pass of the main looper, after the
        // commit queued above, so findFragmentById can see the login fragment; the guard skips it
        // if the activity is going away meanwhile.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ValvavoAuthActivity.this.isFinishingOrDestroyed()) {
                    ValvavoAuthActivity.this.onIntentRequested(ValvavoAuthActivity.this.getIntent());
                }
            }
        });
    }

    @Override
    public void executeResult(ChainedRequest request) {
    }

    static {
        ACTIVITY_TAG = "com.valvavo.android.login.ValvavoAuthActivity";
        VIDEO_FRAGMENT_TAG = VideoFragment.class.getName();
    }
}
