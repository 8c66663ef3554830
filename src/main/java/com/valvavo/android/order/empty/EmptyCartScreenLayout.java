/*
 * Empty shopping-cart screen built on the order-history empty layout, so it keeps the parent's
 * category tabs and back-to-home setup and then adjusts views for login state. Each refresh runs
 * the parent's refresh first and setupCartViews after it, so the visibility choices made here win
 * over the parent's. Guests get a styled sign-in prompt in subtitle1Text that opens the login
 * screen on tap, plus a divider above the category header. Signed-in users see neither, and the
 * header text changes to match.
 */
package com.valvavo.android.order.empty;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.util.AppHelper;

public class EmptyCartScreenLayout extends ValvavoOrderHistoryEmptyLayout {

    private View categoriesDivider;
    private View headerDivider;
    private CustomFontTextView headerTextView;

    public EmptyCartScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Runs after super.refresh so the GONE settings below override the parent's setLeftAction,
        // which had made titleTextView visible.
        setupCartViews();
    }

    public void setupCartViews() {
        // These views are looked up again on every call, including the first refresh that runs
        // from within the base constructor.
        categoriesDivider = findViewById(R.id.empty_screen_categories_divider_view);
        headerTextView = (CustomFontTextView) findViewById(R.id.divider_header_text_empty_screen);
        headerDivider = findViewById(R.id.header_divider_with_txtv);
        if (headerDivider.getVisibility() == View.GONE) {
            headerDivider.setVisibility(View.VISIBLE);
        }
        if (!AppHelper.isLoggedIn(getContext())) {
            // The whole subtitle view is the click target, not only the sign-in word.
            subtitle1Text.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    AppHelper.openLoginScreen(EmptyCartScreenLayout.this.getContext());
                }
            });
            buildSubtitle();
            subtitle1Text.setAllCaps(false);
            subtitle1Text.setVisibility(VISIBLE);
            categoriesDivider.setVisibility(VISIBLE);
            headerTextView.setText(getResources().getString(R.string.or_browser_from_popular_categories));
        } else {
            subtitle1Text.setVisibility(GONE);
            categoriesDivider.setVisibility(GONE);
            headerTextView.setText(getResources().getString(R.string.add_items_from_popular_categories));
        }
        // Hidden for guests and signed-in users alike, together with the center button and the
        // left action view.
        subtitle2Text.setVisibility(GONE);
        leftActionButton.setVisibility(GONE);
        titleTextView.setVisibility(GONE);
    }

    // Guest prompt: the message, a highlighted sign-in word, then the closing text.
    private void buildSubtitle() {
        SpannableStringBuilder ssb1 =
                new SpannableStringBuilder(getResources().getString(R.string.guest_user_empty_cart_message));
        ssb1.setSpan(new CustomTypefaceSpan(3), 0, ssb1.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color_66)), 0,
                ssb1.length(), 0);

        // The sign-in word gets typeface 2 and color_f0700d, while the parts around it use
        // typeface 3 and text_color_66.
        SpannableString ss2 = new SpannableString(getResources().getString(R.string.SIGN_IN));
        ss2.setSpan(new CustomTypefaceSpan(2), 0, ss2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss2.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_f0700d)), 0,
                ss2.length(), 0);
        int textSizeBig = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_14);
        ssb1.setSpan(new AbsoluteSizeSpan(textSizeBig), 0, ssb1.length(), 0);

        SpannableStringBuilder ssb2 = new SpannableStringBuilder(getResources().getString(R.string.to_see_your_cart));
        ssb2.setSpan(new CustomTypefaceSpan(3), 0, ssb2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb2.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color_66)), 0,
                ssb2.length(), 0);

        // append changes ssb1 in place and returns it, so finalSSB is the same builder as ssb1
        // with the sign-in word and closing text added.
        final SpannableStringBuilder finalSSB = ssb1.append("\n").append(ss2).append(" ").append(ssb2);
        subtitle1Text.setText(finalSSB);
    }
}
