package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MenuSectionFactory;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.activity.callbacks.ViewFilter;
import com.valvavo.android.view.activity.callbacks.ViewHolderBinder;
import com.valvavo.android.view.adapter.AccountSectionAdapter;

import java.util.ArrayList;

/**
 * The "Me" hub, opened from the drawer (BaseActivity.openAccountSection) and the me, credits and
 * personal deep links: the account entries in sections (AccountSectionAdapter, rows built by
 * MenuSectionFactory as "title/id"), and the phone verification row while the phone is not
 * verified. A tapped row opens its screen by its id.
 */
public class AccountSectionActivity extends BaseActivity implements ViewFilter, ViewHolderBinder {

    /** Layout types of a section (its quantity field): one column of rows, or a grid of images. */
    public static final int LAYOUT_TYPE_LIST = 1;
    public static final int LAYOUT_TYPE_IMAGE = 2;
    /** Orientation of the section list, for its divider. */
    public static final int VERTICAL_LIST = android.support.v7.widget.LinearLayoutManager.VERTICAL;

    static final int ID_PROFILE = 1;
    static final int ID_ADDRESSES = 2;
    static final int ID_CARDS = 3;
    static final int ID_BANK_DETAILS = 4;
    /** Gift card balance: the id MenuSectionFactory shows the balance for. */
    static final int ID_GIFT_CARDS = 5;
    static final int ID_POINTS = 6;
    static final int ID_REFERRAL = 7;
    static final int ID_SETTINGS = 9;
    static final int ID_LOGOUT = 10;
    /** PhonePe wallet: the id MenuSectionFactory shows the link state or balance for. */
    static final int ID_PHONEPE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_section);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitleText(getTitleText());
        RecyclerView list = (RecyclerView) findViewById(R.id.account_sections);
        list.setLayoutManager(new LinearLayoutManager(this));
        showSections();
        // The credits link (is_coming_from_deeplink_for_credits): CREDITS, the section above MORE, at the top.
        if (getIntent().getBooleanExtra("is_coming_from_deeplink_for_credits", false)) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(list.getAdapter().getItemCount() - 2, 0);
        }
    }

    private void showSections() {
        AccountSectionAdapter adapter = new AccountSectionAdapter(this, buildSections(), this);
        adapter.setActionListener(this);
        ((RecyclerView) findViewById(R.id.account_sections)).setAdapter(adapter);
    }

    /** Back from the PhonePe screen (NavigationHelper.openPhonePe's request 103): its row shows the new link state or balance. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            showSections();
        }
    }

    @Override
    protected String getTitleText() {
        return "My account";
    }

    private ArrayList<Product2> buildSections() {
        ArrayList<Product2> sections = new ArrayList<>();
        sections.add(MenuSectionFactory.buildWalletSection("ACCOUNT", new String[]{
                "Profile/" + ID_PROFILE, "Saved Addresses/" + ID_ADDRESSES,
                "Saved Cards/" + ID_CARDS, "Bank Details/" + ID_BANK_DETAILS}, LAYOUT_TYPE_LIST, this, false));
        sections.add(MenuSectionFactory.buildWalletSection("CREDITS", new String[]{
                "Gift Cards/" + ID_GIFT_CARDS, "Points/" + ID_POINTS, "PhonePe/" + ID_PHONEPE,
                "Invite Friends/" + ID_REFERRAL}, LAYOUT_TYPE_LIST, this, false));
        // A guest has nothing to log out of.
        sections.add(MenuSectionFactory.buildWalletSection("MORE", AppHelper.isLoggedIn(this)
                ? new String[]{"Settings/" + ID_SETTINGS, "Logout/" + ID_LOGOUT} : new String[]{"Settings/" + ID_SETTINGS},
                LAYOUT_TYPE_LIST, this, false));
        return sections;
    }

    /** A tapped row: its node (the row's tag) carries the id. */
    @Override
    public boolean accept(View view) {
        if (!(view.getTag() instanceof CatalogNode)) {
            return false;
        }
        int id = ((CatalogNode) view.getTag()).getPosition();
        switch (id) {
            case ID_PROFILE:
                openProfile(MyProfileActivity.TAB_PROFILE);
                break;
            case ID_ADDRESSES:
                openProfile(MyProfileActivity.TAB_ADDRESSES);
                break;
            case ID_CARDS:
                openProfile(MyProfileActivity.TAB_CARDS);
                break;
            case ID_BANK_DETAILS:
                openProfile(MyProfileActivity.TAB_BANK_DETAILS);
                break;
            case ID_GIFT_CARDS:
                openGiftCards(null);
                break;
            case ID_POINTS:
                NavigationHelper.openValvavoPoints(this, true, null);
                break;
            case ID_PHONEPE:
                NavigationHelper.openPhonePe(this, true);
                break;
            case ID_REFERRAL:
                openReferralScreen();
                break;
            case ID_SETTINGS:
                NavigationHelper.openSettings(this);
                break;
            case ID_LOGOUT:
                logoutUser();
                showSections();
                break;
            default:
                return false;
        }
        return true;
    }

    private void openProfile(int tab) {
        if (!AppHelper.isLoggedIn(this)) {
            openLoginFor(MyProfileActivity.class);
            return;
        }
        Intent intent = new Intent(this, MyProfileActivity.class);
        intent.putExtra("current_tab_index", tab);
        startActivity(intent);
    }

    /** The phone verification row: its button opens the OTP screen. */
    @Override
    public void bind(RecyclerView.ViewHolder holder) {
        AccountSectionAdapter.AccountVerifyViewHolder verify = (AccountSectionAdapter.AccountVerifyViewHolder) holder;
        verify.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openVerify(AccountSectionActivity.this, "me");
            }
        });
    }
}
