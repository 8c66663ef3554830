/*
 * Hosts one of two fragments in a single container, chosen by a wallet-link flag in the default
 * shared preferences. A missing or false flag shows the registration fragment, a true flag shows
 * the wallet-link fragment. Both are added under FRAGMENT_TAG and retained, so after recreation a
 * fragment already attached under that tag is found and no new one is added.
 */
package com.valvavo.android.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.view.fragment.PhonePeFragment;
import com.valvavo.android.view.fragment.PhonePeRegisterFragment;
import com.valvavo.android.view.fragment.SearchFragment;

public class PhonePeActivity extends BaseActivity {
    private PhonePeRegisterFragment phonePeFragment = null;
    private PhonePeFragment walletLinkFragment = null;
    private Toolbar toolbar;

    /**
     * One tag for both fragments, so the lookup in onCreate finds whichever fragment was added
     * earlier.
     */
    public static final String FRAGMENT_TAG = "com.valvavo.android.view.activity.PhonePeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonepe);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.phonepe_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (PhonePeActivity.this);
        // A missing preference key reads as false and leads to the registration branch.
        if (!preferences.getBoolean("phonepe_wallet_link", false)) {
            android.support.v4.app.Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (frag == null) {
                phonePeFragment = new PhonePeRegisterFragment();
                // Retaining the instance keeps the fragment through configuration changes, and the
                // tag lookup above stops a second copy from being added.
                phonePeFragment.setRetainInstance(true);
                if (getSupportFragmentManager().beginTransaction() != null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.phonePe_screen, phonePeFragment, FRAGMENT_TAG).commit();
                }
            } else if (frag instanceof SearchFragment) {
                        phonePeFragment = (PhonePeRegisterFragment) frag;
                   }

        } else {
            android.support.v4.app.Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (frag == null) {
                walletLinkFragment = new PhonePeFragment();
                walletLinkFragment.setShowDialog(false);
                walletLinkFragment.setRetainInstance(true);
                if (getSupportFragmentManager().beginTransaction() != null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.phonePe_screen, walletLinkFragment, FRAGMENT_TAG).commit();
                }
            } else if (frag instanceof SearchFragment) {
                walletLinkFragment = (PhonePeFragment) frag;
            }


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home runs onBackPressed and then still falls through to the superclass handler.
        if (android.R.id.home == id) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
