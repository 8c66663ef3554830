/*
 * Lets a logged-in user view and change newsletter settings; without a login it starts the login
 * screen and finishes at once. Otherwise it loads the current settings as request 170 and shows
 * them in three checkboxes and a frequency radio group. Submit builds the preferences JSON and
 * sends it as request 171, and unsubscribe sends request 172 to the subscription URL followed by
 * the user's email. sendRequest routes every request through CacheRouter, and each answer comes
 * back to onBlock. onBlock dispatches by request id, shows the server message, sets the
 * unsubscribe button's state and hides the loading dialog.
 */
package com.valvavo.android.view.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.login.ValvavoAuthActivity;
import com.valvavo.android.login.ValvavoMainLoginCheckoutFragment;
import com.valvavo.android.model.NotificationSettings;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterUnsubscribeActivity extends BaseActivity {

    private Toolbar toolbar;
    private CustomFontButton unsubscribeButton;
    private CustomFontButton submitButton;

    private CheckBox salesCheckBox;
    private CheckBox trendsCheckBox;
    private CheckBox recommendationsCheckBox;
    private RadioGroup frequencyGroup;
    private RadioButton dailyButton;
    private RadioButton thriceWeekButton;
    private RadioButton weeklyButton;

    private LinearLayout notificationLayout;
    private CustomFontTextView messageText;

    /**
     * Base URL from ApiEndpoint. sendRequest substitutes it for an empty url, and unsubscribe
     * appends a slash and the email.
     */
    private String subscriptionUrl;

    /**
     * Filled when request 170 answers; unsubscribe reads the email from it.
     */
    private NotificationSettings subscription;

    /** The preferences subscribe built last, posted by request 171. */
    private JSONObject preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptionUrl = ApiEndpoint.getNewsletterSubscription.getApiUrl(this);

        // When not logged in, the login screen starts, opens this screen again once logged in and
        // this one closes; no layout or view is set up here, so the settings are read only once
        // the views are there for onBlock.
        if (!AppHelper.isLoggedIn(this)) {
            Intent loginIntent = new Intent(this, ValvavoAuthActivity.class);
            loginIntent.putExtra("fragName", ValvavoMainLoginCheckoutFragment.class.getName());
            loginIntent.putExtra("screen_mode", 4);
            loginIntent.putExtra("cpnname", new ComponentName(this, NewsletterUnsubscribeActivity.class));
            startActivity(loginIntent);
            finish();
        } else {
            setContentView(R.layout.newsletter_subscription_layout);

            sendRequest("", 170);
            showLoading("Loading");
            // Main layout
            notificationLayout = (LinearLayout) findViewById(R.id.subscription_notification);
            messageText = (CustomFontTextView) findViewById(R.id.subscription_message);
            // News letter checkbox's
            salesCheckBox = (CheckBox) findViewById(R.id.sales_checkbox);
            trendsCheckBox = (CheckBox) findViewById(R.id.trends_checkbox);
            recommendationsCheckBox = (CheckBox) findViewById(R.id.recommendations_checkbox);
            // Radio group
            frequencyGroup = (RadioGroup) findViewById(R.id.frequency_of_alerts);
            dailyButton = (RadioButton) findViewById(R.id.daily);
            thriceWeekButton = (RadioButton) findViewById(R.id.thrice_a_week);
            weeklyButton = (RadioButton) findViewById(R.id.once_a_week);
            // Toolbar
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Toolbar navigation acts like the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Buttons
            submitButton = (CustomFontButton) findViewById(R.id.submit_button);
            unsubscribeButton = (CustomFontButton) findViewById(R.id.unsubscribe_button);
            // Set on click listeners
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribe();
                }
            });
            unsubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unsubscribe();
                }
            });
        }
    }

    @Override
    public void onBlock(ResponseHolder response) {
        super.onBlock(response);

        // Status 6 counts as success and is dispatched by request id. Any other status shows the
        // error, greys out unsubscribe and hides the loading dialog. A status 6 answer with an id
        // other than 170, 171 or 172 changes nothing.
        if (response.getStatusCode() == 6) {
            switch (response.getPageIndex()) {
                // An unsubscribe answer clears every checkbox and the frequency choice, and
                // disables unsubscribe in grey because nothing is left to unsubscribe from.
                case 172:
                    notificationLayout.setVisibility(View.VISIBLE);
                    JSONObject unsubscribeResponse = response.getPayload();

                    // Only the first entry of the "message" array is shown; a message that is not
                    // an array is shown as its plain text, and an absent one as empty.
                    JSONArray messages = unsubscribeResponse.optJSONArray("message");
                    String message = messages != null ? messages.optString(0) : unsubscribeResponse.optString("message");
                    messageText.setText(message);

                    salesCheckBox.setChecked(false);
                    recommendationsCheckBox.setChecked(false);
                    trendsCheckBox.setChecked(false);
                    frequencyGroup.clearCheck();

                    unsubscribeButton.setEnabled(false);
                    unsubscribeButton.setTextColor(
                            getResources().getColor(R.color.text_color_99));

                    if (isProgressShowing())
                        hideProgressDialog();

                    break;

                // A subscribe answer re-enables unsubscribe in orange; the boxes keep the choices
                // just sent.
                case 171:
                    notificationLayout.setVisibility(View.VISIBLE);
                    JSONObject subscribeResponse = response.getPayload();

                    JSONArray subscribeMessages = subscribeResponse.optJSONArray("message");
                    // Read the same way as the unsubscribe message.
                    String subscribeMessage = subscribeMessages != null ? subscribeMessages.optString(0) : subscribeResponse.optString("message");
                    messageText.setText(subscribeMessage);

                    unsubscribeButton.setEnabled(true);
                    unsubscribeButton.setTextColor(
                            getResources().getColor(R.color.primary_orange));

                    if (isProgressShowing())
                        hideProgressDialog();

                    break;

                case 170:
                    // The raw data of a 170 answer is cast to NotificationSettings; any other type
                    // fails the cast.
                    subscription = (NotificationSettings) response.getRawData();
                    showSubscription(subscription);

                    if (isProgressShowing())
                        hideProgressDialog();

                    break;
            }
        } else {
            showErrorResponse(response);

            unsubscribeButton.setEnabled(false);
            unsubscribeButton.setTextColor(getResources().getColor(R.color.text_color_99));

            if (isProgressShowing())
                hideProgressDialog();
        }
    }

    /**
     * Only checks boxes and never unchecks them, so a box the settings do not set keeps whatever
     * state it had. isEnabled maps to sales, isSmsEnabled to recommendations and isPushEnabled to
     * trends.
     */
    private void showSubscription(NotificationSettings subscription) {
        boolean alertsEnabled = false;
        // News Letters
        if (subscription.isEnabled()) {
            salesCheckBox.setChecked(true);

            alertsEnabled = true;
        }

        if (subscription.isSmsEnabled()) {
            recommendationsCheckBox.setChecked(true);

            alertsEnabled = true;
        }

        if (subscription.isPushEnabled()) {
            trendsCheckBox.setChecked(true);

            alertsEnabled = true;
        }
        // Frequency
        NotificationSettings.Frequency alertFrequency = subscription.getFrequency();

        // A frequency other than the three handled leaves the group as it was.
        switch (alertFrequency) {
            case DAILY:
                frequencyGroup.check(R.id.daily);
                break;

            case MIDWEEK:
                frequencyGroup.check(R.id.thrice_a_week);
                break;

            case WEEKLY:
                frequencyGroup.check(R.id.once_a_week);
                break;
        }

        // With no alert type on, that is with all three flags false, unsubscribe is disabled in
        // grey.
        if (!alertsEnabled) {
            unsubscribeButton.setEnabled(false);
            unsubscribeButton.setTextColor(getResources().getColor(R.color.text_color_99));
        }
    }

    /**
     * The analytics event is sent before the request, so it counts taps, not successful
     * unsubscribes.
     */
    private void unsubscribe() {
        AnalyticsEvents.sendEvent("subscription", "newsletter_unsubscribe", "NA");

        // The message area stays hidden until onBlock shows the answer's message.
        notificationLayout.setVisibility(View.GONE);

        // The base URL, a slash and the email from the loaded settings.
        String unsubscribeUrl = subscriptionUrl + "/" + subscription.getEmail();

        showLoading("Loading");
        sendRequest(unsubscribeUrl, 172);
    }

    private void subscribe() {
        notificationLayout.setVisibility(View.GONE);

        try {
            // preferences must be stored before sendRequest, which reads it as the body for 171.
            // If validation throws, a toast shows its text, no request is sent and the message
            // area stays hidden.
            preferences = buildPreferences();

            showLoading("Loading");
            sendRequest(subscriptionUrl, 171);
        } catch (InvalidPropertiesFormatException e) {
            AppHelper.showToast(this, e.getMessage());
        }
    }

    /**
     * Collects the checked types in box order into a list, and into a "|"-joined analytics string
     * that ends with the frequency label. Sales and recommendations with Daily give
     * ["sales","recommendations"] and "sales|recommendations|Daily". Each later type is preceded
     * by "|" whether or not sales came first, so trends alone with Once a week gives "|trends|Once
     * a week".
     */
    private JSONObject buildPreferences() throws InvalidPropertiesFormatException {
        StringBuilder data = new StringBuilder();
        JSONObject result = new JSONObject();
        // This local list shadows the preferences field, which subscribe sets from the returned
        // object.
        ArrayList<String> preferences = new ArrayList<>();

        boolean preferenceChosen = false;
        String frequency;

        if (salesCheckBox.isChecked()) {
            preferences.add("sales");

            data.append("sales");

            preferenceChosen = true;
        }

        if (trendsCheckBox.isChecked()) {
            preferences.add("trends");

            data.append("|");
            data.append("trends");

            preferenceChosen = true;
        }

        if (recommendationsCheckBox.isChecked()) {
            preferences.add("recommendations");

            data.append("|");
            data.append("recommendations");

            preferenceChosen = true;
        }

        // Checked before the frequency, so a form missing both reports the missing type first.
        if (!preferenceChosen)
            throw new InvalidPropertiesFormatException(
                    "Please choose one type of newsletter subscription");

        int freq = frequencyGroup.getCheckedRadioButtonId();

        // A radio group with nothing checked returns -1, which reaches the default and throws.
        switch (freq) {
            case R.id.daily:
                frequency = "Daily";

                data.append("|");
                data.append("Daily");

                break;

            case R.id.thrice_a_week:
                frequency = "2-3 times a week";

                data.append("|");
                data.append("2-3 times a week");

                break;

            case R.id.once_a_week:
                frequency = "Once a week";

                data.append("|");
                data.append("Once a week");

                break;

            default:
                throw new InvalidPropertiesFormatException("Please choose a frequency");
        }

        // The result is {"frequency": label, "preferences": [types]}. A JSONException only shows a
        // toast, and the object is still returned, possibly without both keys.
        try {
            JSONArray preferenceArray = new JSONArray(preferences);

            result.put("frequency", frequency);
            result.put("preferences", preferenceArray);
        } catch (JSONException e) {
            AppHelper.showToast(this, e.getMessage());
        }

        // Sent only once both checks pass, carrying the joined string.
        AnalyticsEvents.sendEvent("subscription", "newsletter_subscribe", data.toString());

        return result;
    }

    /**
     * An empty url reads the settings at the subscription URL; a subscribe (171) posts the
     * preferences built last. The answer comes back to onBlock under requestId.
     */
    private void sendRequest(String url, int requestId) {
        // Only 171 carries a body, the preferences subscribe stored just before; other requests
        // send null.
        String body = requestId == 171 ? preferences.toString() : null;
        // onTaskResult(this) sends the result to this activity, and the id set here is what
        // onBlock reads back through getPageIndex.
        CacheRouter.getInstance().sendNewsletterRequest(this, url.isEmpty() ? subscriptionUrl : url, body, getActivityKey())
                .onTaskResult(this).setRequestId(requestId).execute();
    }
}
