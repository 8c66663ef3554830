/*
 * Shows the confirmation screen after an order cancellation is received: it renders the
 * cancellation message or next steps, an optional policy line with a tappable tracking link, and
 * support contact actions. onCreate reads the cancellation data, order code, sku, order detail and
 * reason from the launching intent or saved state, then builds the views from those fields. It
 * also attaches a retained recommendation fragment that loads suggestions for the cancelled sku.
 * Back navigation returns to the main activity with flags asking it to show the home screen, while
 * the toolbar home button opens the orders tab.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.cart.CartHorizontalListFragment;
import com.valvavo.android.cart.HorizontalListAdapter;
import com.valvavo.android.cart.RecommendationAdapter;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.Shipment;
import com.valvavo.android.model.response.CheckoutItem;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.order.myorder.ValvavoMyOrderTabActivity;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.NextStepAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Gets informed about the Order Cancellation
 */
public class CancelReceivedActivity extends BaseActivity implements View.OnClickListener,
    CartHorizontalListFragment.Callback2 {

  public static final String TAG = "com.valvavo.android.view.activity.CancelReceivedActivity";
  /**
   * Cancellation payload that drives the message, next-step list and policy line; when null, both
   * show methods return without touching the views.
   */
  private Shipment cancellationInfo;
  private String orderCode;
  private String sku;
  private ReturnDetails orderDetail;
  private String reason;
  private CartHorizontalListFragment recommendationFragment;

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cancellation_request_recieved);
    setupActionBar();
    if (savedInstanceState == null) {
      // Fresh launches read every field from the intent extras, using the same keys that saveState
      // writes.
      cancellationInfo = getIntent().getParcelableExtra(AppConstants.orderCancelThankYouKey);
      orderCode = getIntent().getStringExtra("code");
      sku = getIntent().getStringExtra("sku");
      orderDetail =
          getIntent().getParcelableExtra("orderDetailWithPackageCancellation");
      reason = getIntent().getStringExtra("reason");
    } else {
      cancellationInfo = savedInstanceState.getParcelable(AppConstants.orderCancelThankYouKey);
      orderCode = savedInstanceState.getString("code");
      sku = getIntent().getStringExtra("sku");
      orderDetail =
          savedInstanceState.getParcelable("orderDetailWithPackageCancellation");
      reason = savedInstanceState.getString("reason");
    }
    // The show steps must run after the fields above are assigned, because each one reads
    // cancellationInfo.
    showCancelDetails();
    showCancelPolicy();
    setClickListeners();
    showActionButtons();

    // Reports the cancellation using the first item of the first group in the order detail's
    // grouped items, so orderDetail must be set and hold at least one group with one item.
    AppsFlyerEvents.trackOrderCancel(this, "cancelled_product", reason,
        (OrderItem) ((ArrayList) orderDetail.getItemsByGroup()
            .get(orderDetail.getItemsByGroup().keySet().toArray()[0])).get(0));

    //DisplayiNG Recommendation Fragment
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
    // A null result means no recommendation fragment is registered under TAG yet, so a new one is
    // created and retained; otherwise the existing instance is reused across recreation.
    if (fragment == null) {
      recommendationFragment = new CartHorizontalListFragment();
      recommendationFragment.setRetainInstance(true);
      Bundle data = new Bundle();
      recommendationFragment.setArguments(data);
      if (getSupportFragmentManager().beginTransaction() != null) {
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.recommdation_fragment_container, recommendationFragment, TAG)
            .commit();
      }
    } else {
      recommendationFragment = (CartHorizontalListFragment) fragment;
    }
    // The configuration below runs on both the new and the reused fragment, so a recreated
    // activity wires its own adapter and container again.
    RecommendationAdapter adapter = new RecommendationAdapter(this);
    recommendationFragment.setCompact(true);
    adapter.setPageName("Recommendation");
    adapter.setSourceActivity("Cancellation_recommendation_used");
    recommendationFragment.setContainer(findViewById(R.id.recommdation_fragment_container));
    recommendationFragment.setSourceScreen("OrderCancellation");
    recommendationFragment.setCallbacks(adapter, null);
    //load recommendations
    JSONArray prodSkuArr = new JSONArray();
    // Recommendations load only when the parsed sku is positive; for example, sku "123" becomes
    // the array [123], while any value that parses to 0 or less skips loading.
    int intSku = AppHelper.parseIntSafe(sku);
    if (intSku > 0) {
      prodSkuArr.put(intSku);
      recommendationFragment.loadRecommendations(this, prodSkuArr);
    }
    AnalyticsEvents.sendEvent("Recommendation", "Cancellation_recommendation_load");
  }

  private void showActionButtons() {
    findViewById(R.id.linear_enquire).setVisibility(View.VISIBLE);
    findViewById(R.id.relative_phone_pe_balance_check).setVisibility(View.GONE);
  }

  @Override public void onBlock(ResponseHolder response) {
    super.onBlock(response);
    // Only responses with page index 163 are handled here, and the progress dialog is hidden
    // before the retry-count branches run.
    if (response.getPageIndex() == 163) {
      hideProgressDialog();
      if (response.getMaxRetries() == 6) {
        // A response with max-retries 6 carries a CheckoutItem, which is saved as the wallet
        // before the wallet screen opens; a null raw payload opens nothing.
        CheckoutItem checkoutItem = (CheckoutItem) response.getRawData();
        if (checkoutItem != null) {
          AppHelper.savePhonePeWallet(this, checkoutItem);
          NavigationHelper.openPhonePe(this, false);
        }
      } else if (response.getMaxRetries() == 5) {
        Toast.makeText(this, response.getRequestId(), Toast.LENGTH_LONG).show();
      }
    }
  }

  private void setupActionBar() {
    initToolbar();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle("Order Cancellation");
  }

  /**
   * Writes each field under the key that onCreate and restoreState read back.
   */
  @Override protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(AppConstants.orderCancelThankYouKey, cancellationInfo);
    outState.putString("code", orderCode);
    outState.putString("sku", sku);
    outState.putParcelable("orderDetailWithPackageCancellation", orderDetail);
    outState.putString("reason", reason);
  }

  @Override protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    cancellationInfo = savedInstanceState.getParcelable(AppConstants.orderCancelThankYouKey);
    orderCode = savedInstanceState.getString("code");
    sku = savedInstanceState.getString("sku");
    orderDetail =
        savedInstanceState.getParcelable("orderDetailWithPackageCancellation");
  }

  /**
   * Both the card and the plain text variants of each support action share one case, so either
   * view triggers the same behaviour.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_continue_shopping:
        AnalyticsTracker.trackEvent(null, "OrderCancellation", "CancellationProcessed",
            "Click_Here or Continue_Shopping", null);
        onBackPressed();
        break;
      case R.id.card_thank_faq:
      case R.id.thank_faq:
        String url = RemoteConfig.getInstance(this).getFaqUrl();
        openWebPage(AppHelper.appendMobileAppFlag(url), "FAQ");
        break;
      case R.id.card_thank_email:
      case R.id.thank_email:
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A mailto URI built from the remote-config support email, sent through a chooser so the
        // user can pick an email app.
        intent.setData(Uri.parse("mailto:" + RemoteConfig.getInstance(this).getSupportEmail()));
        startActivity(Intent.createChooser(intent, "Send Email"));
        return;
      case R.id.card_thank_phone:
      case R.id.thank_phone:
        // The dialler opens only when the SIM reports ready; otherwise a message explains why the
        // call cannot be placed.
        if (AppHelper.isSimReady(this)) {
          AppHelper.dialPhone(this, RemoteConfig.getInstance(this).getSupportPhone());
        } else {
          showMessage("Either sim card is not available or not ready for the call.");
        }
        break;
    }
  }

  /**
   * Back always leaves this screen for the main activity; the clear-top and single-top flags reuse
   * an existing instance instead of stacking a new one.
   */
  @Override public void onBackPressed() {
    Intent intentHome = new Intent(this, ValvavoMainActivity.class);
    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intentHome.putExtra("is_from_thank_you_screen", true);
    intentHome.putExtra("is_from_thank_you_page", true);
    intentHome.putExtra("move_to_home_screen", true);
    startActivity(intentHome);
    finish();
    overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
    super.onBackPressed();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home button goes to the orders tab screen instead of the main activity that the
    // back key opens.
    if (item.getItemId() == android.R.id.home) {
      Intent intentHome = new Intent(this, ValvavoMyOrderTabActivity.class);
      intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intentHome);
      finish();
      overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Make the Top most message and  other message visible
   */
  private void showCancelDetails() {
    // Does nothing without cancellation data, which leaves the layout's default visibility in
    // place.
    if (cancellationInfo == null) {
      return;
    }
    //Top Message
    String title = RemoteConfig.getInstance(this).getMessages().getCommonDataValue("cancel_title", "");
    if (!StringHelper.isBlank(title)) {
      TextView titleText = (TextView) findViewById(R.id.txtv_cancel_title);
      titleText.setText(title);
    }
    TextView textView = (TextView) findViewById(R.id.text_cancel_message);
    // Shows the order reference as HTML when it is not blank and hides the message view otherwise.
    if (!StringHelper.isBlank(cancellationInfo.getOrderRef())) {
      String htmlMessage = cancellationInfo.getOrderRef();
      textView.setText(Html.fromHtml(htmlMessage.trim()));
      textView.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.GONE);
    }
    // When next-step events exist, the list replaces the message view and hides it, which
    // overrides the visibility set just above; without events the message view is forced visible
    // even when the reference was blank.
    if (cancellationInfo.getEvents() != null) {
      NextStepAdapter adapter =
          new NextStepAdapter(CancelReceivedActivity.this, cancellationInfo);
      ListView nextStepListView = (ListView) findViewById(R.id.listview_next_step_summary);
      nextStepListView.setAdapter(adapter);
      findViewById(R.id.next_step_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.text_cancel_message).setVisibility(View.GONE);
    } else {
      findViewById(R.id.next_step_layout).setVisibility(View.GONE);
      findViewById(R.id.text_cancel_message).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the Policy message which contains tracker url and carrier code
   */
  private void showCancelPolicy() {
    // Returns early so that hasPolicyText never runs against a null cancellation.
    if (cancellationInfo == null) {
      return;
    }
    TextView cancelPolicy = (TextView) findViewById(R.id.text_cancel_policy);
    if (hasPolicyText()) {
      cancelPolicy.setVisibility(View.VISIBLE);
      // The status text has its tracking number replaced by the carrier code; for example, a
      // status "Track ABC123 here" with tracking number "ABC123" and carrier "XYZ" becomes "Track
      // XYZ here", and the carrier code is then coloured.
      String text =
          cancellationInfo.getStatus().replace(cancellationInfo.getTrackingNumber(),
              cancellationInfo.getCarrierCode());
      cancelPolicy.setText(AppHelper.colorizeSubstring(this, new SpannableStringBuilder(text), text,
          cancellationInfo.getCarrierCode()));
      cancelPolicy.setClickable(true);
      makePolicyClickable(cancelPolicy);
    } else {
      cancelPolicy.setVisibility(View.GONE);
    }
  }

  /**
   * The policy line is shown only when status, tracking number, tracking URL and carrier code are
   * all non-blank, since the replacement, the colouring and the link each need one of them.
   */
  private boolean hasPolicyText() {
    return !(StringHelper.isBlank(cancellationInfo.getStatus()) ||
        StringHelper.isBlank(cancellationInfo.getTrackingNumber()) ||
        StringHelper.isBlank(cancellationInfo.getTrackingUrl()) ||
        StringHelper.isBlank(cancellationInfo.getCarrierCode()));
  }

  /**
   * Registers this activity for every support and continue-shopping view; onClick tells them apart
   * by view id.
   */
  private void setClickListeners() {
    findViewById(R.id.btn_continue_shopping).setOnClickListener(this);
    findViewById(R.id.thank_phone).setOnClickListener(this);
    findViewById(R.id.thank_email).setOnClickListener(this);
    findViewById(R.id.thank_faq).setOnClickListener(this);
    findViewById(R.id.card_thank_email).setOnClickListener(this);
    findViewById(R.id.card_thank_phone).setOnClickListener(this);
    findViewById(R.id.card_thank_faq).setOnClickListener(this);
  }

  /**
   * Makes the tracker URL clickable in the policy text
   */
  private void makePolicyClickable(TextView text) {
    // A custom movement method is used so that a tap anywhere on a coloured span opens the
    // tracking URL, because the text holds colour spans rather than URL spans.
    text.setMovementMethod(new LinkMovementMethod() {
      @Override public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger-up event is checked, so a tap opens the page at most once per gesture.
        if (event.getAction() != MotionEvent.ACTION_UP) {
          return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch point to text-layout coordinates; for example, a touch at x=50 with
        // left padding 16 and scroll 0 gives x=34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // An empty start-to-start range returns the spans that cover the touched character offset.
        ForegroundColorSpan[] link = buffer.getSpans(off, off, ForegroundColorSpan.class);

        if (link.length != 0) {
          openWebPage(cancellationInfo.getTrackingUrl(), "Cancellation Policy");
        }
        // Returns false even after a match, so the touch is not reported as consumed.
        return false;
      }
    });
  }

  @Override public void onAdapterReady(HorizontalListAdapter adapter) {

  }

  @Override public void onViewAllClicked() {

  }
}
