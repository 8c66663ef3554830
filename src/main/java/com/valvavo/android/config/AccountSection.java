package com.valvavo.android.config;

/**
 * The pages of the profile pager (AccountPagerAdapter), in the order of its fragments.
 */
public enum AccountSection {
    PROFILE,
    ADDRESSES,
    SAVED_CARDS,
    BANK_DETAIL
}
