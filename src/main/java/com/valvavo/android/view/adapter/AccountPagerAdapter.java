/*
 * Supplies the account screen's ViewPager with one fragment per tab: profile editing, saved
 * addresses, saved cards and bank details. The pager calls getItem when it needs a page, getCount
 * for the number of pages and getPageTitle for the tab labels, which are resolved through the
 * Context given at construction.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AccountSection;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.view.fragment.BankDetailsFragment;
import com.valvavo.android.view.fragment.BaseFragment;
import com.valvavo.android.view.fragment.ProfileEditFragment;
import com.valvavo.android.view.fragment.SavedAddressFragment;
import com.valvavo.android.view.fragment.SavedCardFragment;

/**
 * Adapter class for what to show in the ViewPager
 */
public class AccountPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private CheckoutDetails account;
    private Context context;
    private BaseFragment currentFragment=null;

    /**
     * Constructor for account pager
     *
     * @param fragmentManager of the parent fragment
     * @param context         Activity context
     * @param account         Object which needs to be displayed
     */
    public AccountPagerAdapter(FragmentManager fragmentManager,
            Context context, CheckoutDetails account) {
        super(fragmentManager);
        this.account = account;
        this.context = context;
    }

    /**
     * A new fragment is built each time the pager asks for a page, so the analytics events for
     * positions 0 and 1 are sent on every creation rather than once; positions 2 and 3 send no
     * event.
     */
    @Override
    public Fragment getItem(int position) {

        BaseFragment fragment = null;

        switch (position) {
        case 0:
            fragment = new ProfileEditFragment();
            AnalyticsTracker.trackEvent((Bundle) null, "Account", "Details");
            break;
        case 1:
            fragment = new SavedAddressFragment();
            AnalyticsTracker.trackEvent((Bundle) null, "Account", "LastOrder");
            break;
        case 2:
            fragment = new SavedCardFragment();
            break;
        case 3:
            fragment = new BankDetailsFragment();
            break;
        }
        // Retained fragments are kept across configuration changes instead of being recreated with
        // the activity.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * The page count is the number of AccountSection constants, so a new constant adds a page that
     * getItem must also handle.
     */
    @Override
    public int getCount() {
        return AccountSection.values().length;
    }

    /**
     * Titles are matched against AccountSection ordinals while getItem switches on the literals 0
     * to 3, so the enum's declaration order decides which label sits over which fragment; a
     * position with no match falls back to the base class title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == AccountSection.PROFILE.ordinal()) {
            return context.getString(R.string.profile_tab);
        } else if (position == AccountSection.ADDRESSES.ordinal()) {
            return context.getString(R.string.address_tab);
        } else if (position == AccountSection.SAVED_CARDS.ordinal()) {
            return context.getString(R.string.saved_cards_tab);
        } else if (position == AccountSection.BANK_DETAIL.ordinal()) {
            return context.getString(R.string.bank_detail_tab);
        }
        return super.getPageTitle(position);
    }


}
