package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.valvavo.android.R;
import com.valvavo.android.config.AccountSection;
import com.valvavo.android.view.adapter.AccountPagerAdapter;

/**
 * Profile host: the profile, saved addresses, saved cards and bank details pages in tabs
 * (AccountPagerAdapter). The starting tab comes in the "current_tab_index" extra.
 */
public class MyProfileActivity extends BaseActivity {

    public static final int TAB_PROFILE = AccountSection.PROFILE.ordinal();
    public static final int TAB_ADDRESSES = AccountSection.ADDRESSES.ordinal();
    public static final int TAB_CARDS = AccountSection.SAVED_CARDS.ordinal();
    public static final int TAB_BANK_DETAILS = AccountSection.BANK_DETAIL.ordinal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitleText(getTitleText());
        ViewPager pager = (ViewPager) findViewById(R.id.profile_pager);
        pager.setAdapter(new AccountPagerAdapter(getSupportFragmentManager(), this, null));
        ((TabLayout) findViewById(R.id.profile_tabs)).setupWithViewPager(pager);
        pager.setCurrentItem(getIntent().getIntExtra("current_tab_index", TAB_PROFILE));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.profile_tab);
    }

    /** Shown by the pages, as a message of this screen. */
    public void showErrorMessage(String message) {
        showMessage(message);
    }
}
