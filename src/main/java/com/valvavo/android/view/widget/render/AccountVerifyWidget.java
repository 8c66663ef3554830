/*
 * Shows a prompt asking a logged-in user to verify their phone number, as one section in a
 * rendered list. bindSection(Product2) hides all three blocks unless the user is logged in and
 * unverified and verification is enabled. Otherwise it picks the card or flat layout by
 * isAvailable() and sets margins from section fields. It then fills the title and subtitle from
 * remote config and wires the button to open verification. bindSection(Object) and bindWidget both
 * route to that binding, while bindItem reaches only an empty hook.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

import java.lang.ref.WeakReference;

public class AccountVerifyWidget extends LinearLayout implements RenderWidget{
    /**
     * Kept for the login and verification checks and for navigation from the button.
     */
    private Context context;
    private Product2 section;
    /**
     * First catalog node of the bound section; null makes binding stop after the visibility check.
     */
    private CatalogNode sectionItem;

    public AccountVerifyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindSection(Product2 product2) {
        // Any one of these conditions hides the widget.
        if(!AppHelper.isLoggedIn(context) || AppHelper.isUserPhoneVerified(context) || !AppHelper.isVerificationEnabled()){
            findViewById(R.id.render_section_title).setVisibility(GONE);
            findViewById(R.id.card_layout).setVisibility(GONE);
            findViewById(R.id.non_card_layout).setVisibility(GONE);
            return;
        }

        // The section and its first node are taken again whenever a different section is bound.
        if(section != product2) {
            section = product2;
            sectionItem = null;
            if(section.getCatalogNodes() != null && section.getCatalogNodes().size() > 0) {
                sectionItem = section.getCatalogNodes().get(0);
            }
        }
        // Returning here leaves the views as they were, so a section without nodes changes nothing
        // visible.
        if(sectionItem == null)
            return;
        // The section's brand doubles as the visible title; a blank brand hides the title block.
        if (!StringHelper.isBlank(section.getBrand())) {
            findViewById(R.id.render_section_title).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title)).setText(section.getBrand());
        } else {
            findViewById(R.id.render_section_title).setVisibility(GONE);
        }

        // getReviewCount() sets the side margins and getDeliveryDays() the top margin, both read
        // as dp and converted to pixels for this display.
        int leftRightMargin = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
        int topBottomMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());

        // isAvailable() selects the flat layout, otherwise the card layout is shown; both branches
        // apply the same margin rule.
        if (section.isAvailable()) {
            findViewById(R.id.card_layout).setVisibility(GONE);
            findViewById(R.id.non_card_layout).setVisibility(VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LayoutParams) ((RelativeLayout) findViewById(R.id.non_card_layout)).getLayoutParams();
            if (!StringHelper.isBlank(section.getBrand())) {
                // A shown title drops the top margin, while without one the block gets
                // topBottomMargin on top; the bottom margin is 0 either way.
                layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, 0);
            } else {
                layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, 0);
            }

        } else {
            findViewById(R.id.card_layout).setVisibility(VISIBLE);
            findViewById(R.id.non_card_layout).setVisibility(GONE);

            // The card's params are cast to LinearLayout.LayoutParams, so the card must sit
            // directly in this LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LayoutParams) findViewById(R.id.card_layout).getLayoutParams();
            if (!StringHelper.isBlank(section.getBrand())) {
                layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, 0);
            } else {
                layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, 0);
            }
        }

        CustomFontTextView title = (CustomFontTextView) findViewById(R.id.tv_title);
        CustomFontTextView subTitle = (CustomFontTextView) findViewById(R.id.tv_title_sub);
        CustomFontTextView verifyButton = (CustomFontTextView) findViewById(R.id.btn_verify);

        // Both texts come from the messages group of the mobile apps storage, with the given
        // strings as defaults.
        String titleText = MobileAppsConfig.getMobileAppsStorage().getString("messages", "account_title", "Verify your mobile number");
        String subTitleText = MobileAppsConfig.getMobileAppsStorage().getString("messages", "account_sub_title", "To get timely order updates and special offers.");

        title.setText(titleText);
        subTitle.setText(subTitleText);

        // Each bind installs a new listener, replacing the previous one.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores home under the screen preference key before opening verification.
                AppPreferences.getInstance().putString("screen", "home");
                NavigationHelper.openVerify(AccountVerifyWidget.this.context, "");
            }
        });
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {

    }

    @Override
    public void bindItem(Object object) {
        // Only reaches the empty onSectionChanged hook, so no views change.
        onSectionChanged((Product2) object);
    }

    public void onSectionChanged(Product2 section) {
    }

    @Override
    public void bindSection(Object object) {
        // Casts and rebinds through the typed overload; a non-Product2 argument throws
        // ClassCastException.
        refreshSection((Product2) object);
    }

    public void refreshSection(Product2 section) {
        bindSection(section);
    }

    @Override
    public void bindWidget(Object object) {
        bindSection((Product2)object);
    }

    @Override
    public int convertDpToPx(float dp) {
        // Returns 0 for every input; margins here are converted with NavigationHelper.dpToPx
        // instead.
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }
}
