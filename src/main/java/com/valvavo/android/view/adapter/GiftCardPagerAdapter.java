/*
 * Pages gift card fragments in a tabbed pager. Position 1 gets a new GiftCardHistoryFragment, and
 * every other position gets a new GiftCardListFragment carrying the optional arguments bundle. The
 * tab count and titles come from the gc_tabs string array. Each getItem call stores the fragment
 * it makes, so refresh reloads whichever list fragment was created most recently.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvavo.android.R;
import com.valvavo.android.view.fragment.GiftCardHistoryFragment;
import com.valvavo.android.view.fragment.GiftCardListFragment;

public class GiftCardPagerAdapter extends FragmentStatePagerAdapter {
    private GiftCardListFragment giftCardListFragment;
    private GiftCardHistoryFragment giftCardHistoryFragment;
    public String[] tabTitles;
    private Bundle arguments;

    /**
     * Chains to the two-argument constructor first, then keeps the bundle so it can be handed to
     * each list fragment.
     */
    public GiftCardPagerAdapter(FragmentManager fm, Context context, Bundle args) {
        this(fm, context);
        this.arguments = args;
    }

    public GiftCardPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.tabTitles = context.getResources().getStringArray(R.array.gc_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        if (position != 1) {
            this.giftCardListFragment = new GiftCardListFragment();
            if (this.arguments != null) {
                this.giftCardListFragment.setArguments(this.arguments);
            }
            return this.giftCardListFragment;
        }
        this.giftCardHistoryFragment = new GiftCardHistoryFragment();
        return this.giftCardHistoryFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        StringBuilder sb = new StringBuilder();
        // Each title is padded with two spaces on both sides, so "X" becomes "  X  ".
        sb.append("  ");
        sb.append(this.tabTitles[position]);
        sb.append("  ");
        return sb.toString();
    }

    @Override
    public int getCount() {
        return this.tabTitles.length;
    }

    public void refresh() {
        // Does nothing until getItem has created a list fragment.
        GiftCardListFragment listFragment = this.giftCardListFragment;
        if (listFragment != null) {
            listFragment.reload();
        }
    }
}
