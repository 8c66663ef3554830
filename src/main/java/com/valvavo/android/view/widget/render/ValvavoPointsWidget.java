/*
 * Shows the user's reward points balance and its money worth over a banner image, in either a card
 * or a plain layout. bindSection runs only when AppHelper enables the points widget. It caches the
 * section's first catalog node, sets margins, and fills four text lines from a template whose
 * placeholders are replaced with the stored points and conversion values. It then loads the
 * banner, whose ImageLoadListener callbacks set the background of the visible layout. When
 * AppHelper says points should be fetched, a loyalty history request saves the returned balance
 * and factor and fills the texts again from the fresh values. A balance stored as "0" or "0.00"
 * hides the widget.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.fragment.BaseFragment;

import java.lang.ref.WeakReference;

public class ValvavoPointsWidget extends LinearLayout implements ImageLoadListener.Callback2, RenderWidget {

    /**
     * pointsKey and worthKey name the placeholders that AppHelper.replacePlaceholders fills in the
     * info template.
     */
    private final String pointsKey = "valvavo_points";
    private final String worthKey = "worth";
    private Product2 section;
    /**
     * One slot per text line. setInfoTexts overwrites all four slots on every call.
     */
    private String[] infoTexts = {"", "", "", ""};
    private Context context;
    /**
     * First node of the bound section. It supplies the banner URL and colour, and while it is null
     * bindSection returns before touching any view.
     */
    private CatalogNode sectionItem;

    public ValvavoPointsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void bindSection(Object value) {
        bindSection((Product2) value);

    }

    @Override
    public void bindWidget(Object value) {
        refresh((Product2) value);
    }

    @Override
    public void bindItem(Object item) {
        onDataBound((Product2) item);
    }

    public void bindSection(Product2 value) {
        if (AppHelper.isPointsWidgetEnabled(context)) {
            // The section and its first node are taken again whenever a different section is bound.
            if (section != value) {
                section = value;
                sectionItem = null;
                if (section.getCatalogNodes() != null && section.getCatalogNodes().size() > 0) {
                    sectionItem = section.getCatalogNodes().get(0);
                }
            }
            // A section without nodes returns here and leaves every visibility as it was.
            if (sectionItem == null) {
                return;
            }
            int sectionTopMargin, sectionMargin;
            if (!StringHelper.isBlank(section.getBrand())) {
                findViewById(R.id.render_section_title).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title)).setText(section.getBrand());
            } else {
                findViewById(R.id.render_section_title).setVisibility(GONE);
            }
            // reviewCount is read as the side margin in dp and deliveryDays as the top margin in
            // dp. The top margin is dropped to 0 when a title is shown above.
            sectionMargin = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
            sectionTopMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());

            if (section.isAvailable()) {
                findViewById(R.id.card_layout).setVisibility(View.GONE);
                findViewById(R.id.non_card_layout).setVisibility(VISIBLE);
                LinearLayout.LayoutParams nonCardParams = (LinearLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.non_card_layout)).getLayoutParams();
                if (!StringHelper.isBlank(section.getBrand())) {
                    nonCardParams.setMargins(sectionMargin, 0, sectionMargin, 0);
                } else {
                    nonCardParams.setMargins(sectionMargin, sectionTopMargin, sectionMargin, 0);
                }
            } else {
                findViewById(R.id.card_layout).setVisibility(VISIBLE);
                findViewById(R.id.non_card_layout).setVisibility(View.GONE);
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) findViewById(R.id.card_layout).getLayoutParams();
                if (!StringHelper.isBlank(section.getBrand())) {
                    cardParams.setMargins(sectionMargin, 0, sectionMargin, 0);
                } else {
                    cardParams.setMargins(sectionMargin, sectionTopMargin, sectionMargin, 0);
                }
            }

            // Two sets of four views are filled, one set per layout, so the banner callbacks can
            // switch layouts without filling the texts again.
            final CustomFontTextView viewMil = (CustomFontTextView) findViewById(R.id.valvavo_point);
            final CustomFontTextView viewWorth = (CustomFontTextView) findViewById(R.id.valvavo_point_conversion);
            final CustomFontTextView viewWorth2 = (CustomFontTextView) findViewById(R.id.valvavo_points_info_text1);
            final CustomFontTextView viewWorth3 = (CustomFontTextView) findViewById(R.id.valvavo_points_info_text2);
            final CustomFontTextView viewMil1 = (CustomFontTextView) findViewById(R.id.valvavo_point1);
            final CustomFontTextView viewWorth1 = (CustomFontTextView) findViewById(R.id.valvavo_point_conversion1);
            final CustomFontTextView viewWorth21 = (CustomFontTextView) findViewById(R.id.valvavo_points_info_text11);
            final CustomFontTextView viewWorth31 = (CustomFontTextView) findViewById(R.id.valvavo_points_info_text21);

            // A balance stored as "0" or "0.00" hides the title and both layouts; no banner is
            // loaded.
            if (!(AppHelper.getPointsValue(context).equalsIgnoreCase("0") || AppHelper.getPointsValue(context).equalsIgnoreCase("0.00"))) {
                // Default template when the first node gives no description; {valvavo_points} and
                // {worth} are replaced below and "<br/>" separates the four lines.
                String infoText = "{valvavo_points}<br/>(1 POINT = Rs. {worth})<br/>Reward points in your account.<br/>Use them before expiry.";
                // The first node's description replaces the default template when that node
                // exists.
                if (value.getCatalogNodes() != null && value.getCatalogNodes().size() > 0) {
                    if (value.getCatalogNodes().get(0) != null) {
                        infoText = value.getCatalogNodes().get(0).getDescription();
                    }
                }
                // The worth placeholder gets the stored conversion factor divided by the stored
                // balance, from formatConversion.
                infoText = AppHelper.replacePlaceholders(infoText, pointsKey, AppHelper.getPointsValue(context), worthKey, formatConversion(AppHelper.getPointsValue(context), AppHelper.getConversionFactor(context)));
                setInfoTexts(infoText);
                viewMil.setText(infoTexts[0]);
                viewWorth.setText(infoTexts[1]);
                viewWorth2.setText(infoTexts[2]);
                viewWorth3.setText(infoTexts[3]);
                viewMil1.setText(infoTexts[0]);
                viewWorth1.setText(infoTexts[1]);
                viewWorth21.setText(infoTexts[2]);
                viewWorth31.setText(infoTexts[3]);
                //load banner
                loadBanner(sectionItem.getUrl());
            } else {
                findViewById(R.id.render_section_title).setVisibility(GONE);
                findViewById(R.id.card_layout).setVisibility(View.GONE);
                findViewById(R.id.non_card_layout).setVisibility(View.GONE);
            }


            // The fetch runs after the stored values are shown and even when they were hidden, so
            // a new non-zero balance can bring the layouts back.
            if (AppHelper.shouldFetchPoints(context)) {
                ChainedRequest points = CacheRouter.getInstance().fetchLoyaltyHistory(getContext(), true, BaseFragment.class.getName());
                points.setCallback(new ChainedRequest.ResultCallback2() {
                    @Override
                    public void executeResult(ChainedRequest data) {
                        // The callback casts the context to BaseActivity and skips all view
                        // updates once that activity is finishing or destroyed.
                        if (!((BaseActivity) getContext()).isFinishingOrDestroyed()) {
                            ResponseHolder networkPacket = data.getResponse();
                            if (networkPacket != null) {
                                if (networkPacket.getRawData() != null) {
                                    // Only a response whose getMaxRetries() returns 6 is used; any
                                    // other response leaves the shown values unchanged.
                                    if (networkPacket.getMaxRetries() == 6) {
                                        if (networkPacket.getRawData() != null) {
                                            SearchResult result = (SearchResult) networkPacket.getRawData();
                                            if (result != null) {
                                                String infoText = "{valvavo_points}<br/>(1 POINT = Rs. {worth})<br/>Reward points in your account.<br/>Use them before expiry.";
                                                // The result title holds the balance and the
                                                // subtitle holds the conversion factor. Both are
                                                // saved before the zero check, so later binds start
                                                // from them.
                                                AppHelper.savePointsValue(context, result.getTitle());
                                                AppHelper.saveConversionFactor(context, result.getSubtitle());
                                                if (AppHelper.getPointsValue(context).equalsIgnoreCase("0") || AppHelper.getPointsValue(context).equalsIgnoreCase("0.00")) {
                                                    findViewById(R.id.card_layout).setVisibility(GONE);
                                                    findViewById(R.id.non_card_layout).setVisibility(GONE);
                                                } else {
                                                    // Reads the section field at callback time, so a
                                                    // section bound after the request was sent decides
                                                    // the layout. The text views were captured from the
                                                    // bind that sent it.
                                                    if (section.isAvailable()) {
                                                        findViewById(R.id.card_layout).setVisibility(GONE);
                                                        findViewById(R.id.non_card_layout).setVisibility(VISIBLE);
                                                    } else {
                                                        findViewById(R.id.card_layout).setVisibility(VISIBLE);
                                                        findViewById(R.id.non_card_layout).setVisibility(GONE);
                                                    }
                                                    if (section.getCatalogNodes() != null && section.getCatalogNodes().size() > 0) {
                                                        if (section.getCatalogNodes().get(0) != null) {
                                                            infoText = section.getCatalogNodes().get(0).getDescription();
                                                        }
                                                    }
                                                    // The fresh result values are used directly rather
                                                    // than read back from storage.
                                                    infoText = AppHelper.replacePlaceholders(infoText, pointsKey, result.getTitle(), worthKey, formatConversion(result.getTitle(), result.getSubtitle()));
                                                    setInfoTexts(infoText);
                                                    viewMil.setText(infoTexts[0]);
                                                    viewWorth.setText(infoTexts[1]);
                                                    viewWorth2.setText(infoTexts[2]);
                                                    viewWorth3.setText(infoTexts[3]);
                                                    viewMil1.setText(infoTexts[0]);
                                                    viewWorth1.setText(infoTexts[1]);
                                                    viewWorth21.setText(infoTexts[2]);
                                                    viewWorth31.setText(infoTexts[3]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                points.setRequestId(201);
                points.execute();
            }
        } else {
            // With the widget disabled, the title and both layouts are hidden on every bind.
            findViewById(R.id.render_section_title).setVisibility(GONE);
            findViewById(R.id.card_layout).setVisibility(View.GONE);
            findViewById(R.id.non_card_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Splits the text on "<br/>" into at most four parts, so any further "<br/>" stays inside the
     * fourth line. Unused slots are blanked. Example: "A<br/>B" gives ["A", "B", "", ""].
     */
    public void setInfoTexts(String infoText) {
        int i = 0;
        String[] items = infoText.split("<br/>", 4);
        for (String item : items) {
            infoTexts[i] = item;
            i++;
        }

        while (i < infoTexts.length) {
            infoTexts[i] = "";
            i++;
        }
    }

    /**
     * Binds the widget again with the given section.
     */
    public void refresh(Product2 section) {
        bindSection(section);
    }

    /**
     * The URL is resolved against non_card_layout and the node colour. The listener reports back
     * to this widget's onLoaded overloads.
     */
    private void loadBanner(String url) {
        url = NavigationHelper.resolveSource(url, findViewById(R.id.non_card_layout), sectionItem.getColor(), getContext());
        ImageLoadListener listener = new ImageLoadListener();
        listener.setCallback(ValvavoPointsWidget.this);
        ImageLoader2.load(ImageLoader2.requestManager(ValvavoPointsWidget.this), listener, url);
    }

    @Override
    public void onLoaded(String url, Bitmap bitmap) {
        // The bitmap is set on whichever layout is shown.
        if (section.isAvailable()) {
            findViewById(R.id.non_card_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.card_layout_rl).setVisibility(View.GONE);
            findViewById(R.id.non_card_layout).setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            findViewById(R.id.non_card_layout).setVisibility(View.GONE);
            findViewById(R.id.card_layout_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.card_layout_rl).setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    @Override
    public void onLoaded(String url) {
        // On failure the bundled banner is shown as a background of the visible layout instead.
        if (section.isAvailable()) {
            findViewById(R.id.non_card_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.card_layout_rl).setVisibility(View.GONE);
            findViewById(R.id.non_card_layout).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.banner_valvavo_points_widget));
        } else {
            findViewById(R.id.non_card_layout).setVisibility(View.GONE);
            findViewById(R.id.card_layout_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.card_layout_rl).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.banner_valvavo_points_widget));
        }
    }

    /**
     * Gives worth divided by points to two decimals, or "0.00" when either value parses to zero.
     * Example: points "500" and worth "125" give 0.25, formatted as "0.25".
     */
    private String formatConversion(String points, String worth) {
        float fPoints = AppHelper.parseFloatSafe(points),
                fWorth = AppHelper.parseFloatSafe(worth);
        if (fPoints != 0.0f && fWorth != 0.0f) {
            return AppHelper.formatTwoDecimals("" + (fWorth / fPoints));
        }
        return "0.00";
    }

    @Override
    public int convertDpToPx(float dp) {
        return 0;
    }

    public void onDataBound(Product2 section) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMynacoEventListener(WeakReference anAnalyticsTracker) {

    }
}
