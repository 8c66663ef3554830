/*
 * Collects gift wrap details (recipient, sender, message and occasion) on a form and hands them
 * back to the caller. The form is pre-filled from a GiftWrapSelection passed in the extras under
 * "gift_wrap_data". When Done passes validation, a new GiftWrapSelection is returned under the
 * same key with RESULT_OK; cancel and back return RESULT_CANCELED. onCreate must bind the views
 * before it builds the hints, fills the fields, sets the length limits from RemoteConfig and
 * resolves the occasion label. The occasion is picked in a SingleChoiceDialog (request 1015), and
 * its index lives in selectedOccasionIndex, which saveState and restoreState carry. The recipient
 * can also come from the contact picker (request 1001).
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.GiftWrapOccassion;
import com.valvavo.android.model.response.GiftWrapSelection;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.ChoiceAdapter;
import com.valvavo.android.view.dialog.SingleChoiceDialog;

import java.util.ArrayList;

public class GiftWrapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selection passed in by the caller. It stays null when there are no extras or no entry under
     * the key, and then nothing is pre-filled or matched.
     */
    private GiftWrapSelection giftWrapData;

    private EditText messageField;

    private EditText recipientField;

    private EditText senderField;

    private CustomFontTextView occasionView;

    private ChoiceAdapter<GiftWrapOccassion> occasionAdapter;

    /**
     * Index into the RemoteConfig occasion list, where -1 means none. It is set by a dialog click,
     * by restoreState, or by a name match in setupOccasionView.
     */
    private int selectedOccasionIndex = -1;

    /**
     * Number of products to wrap, read from the extras. It stays 0 when the key is absent, and
     * then the header text is left as laid out.
     */
    private int productCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_wrap);
        setupToolbar();
        applyActionBarDefaults();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            giftWrapData = bundle.getParcelable("gift_wrap_data");
            productCount = bundle.getInt(AppConstants.giftWrapItemsCountKey);
        }

        // This must run first, because every later step reads the view fields it assigns and would
        // hit null fields otherwise.
        onDone();
        setupHints();
        fillExistingData();
        applyInputLimits();
        setupOccasionView();
        hideSplitterFooter();
        AnalyticsTracker
                .trackScreenView(getIntent().getExtras(), "GiftWrap",
                        this);
    }

    /**
     * Binds the four input views and routes the Done, cancel, contact icon and occasion clicks to
     * onClick.
     */
    private void onDone() {
        messageField = (EditText) findViewById(R.id.edt_gift_message);
        recipientField = (EditText) findViewById(R.id.edt_to_name);
        senderField = (EditText) findViewById(R.id.edt_sender_name);
        occasionView = (CustomFontTextView) findViewById(R.id.occasions_spinner);
        findViewById(R.id.done_container_layout).setOnClickListener(this);
        findViewById(R.id.cancel_icon_container).setOnClickListener(this);
        ((ImageView) findViewById(R.id.to_icon)).setOnClickListener(this);
        occasionView.setOnClickListener(this);
    }

    /**
     * The message hint is the label, then the configured maximum message length, then the suffix,
     * so its number matches the limit applied in applyInputLimits.
     */
    private void setupHints() {
        SpannableString recipientHintBuilder = new SpannableString(
                getString(R.string.gift_message_max) + RemoteConfig.getInstance(this)
                        .getMessages().getGiftWrapMessage().getValidation().getMaxLength() + getString(
                        R.string.characters));
        // The first 12 characters are styled as the label, the rest as the limit note
        recipientHintBuilder.setSpan(new RelativeSizeSpan(1f), 0, 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recipientHintBuilder.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.txt_color_dark_grey_nine)), 0, 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The combined hint must be at least 12 characters long, or setSpan throws
        // IndexOutOfBoundsException for these ranges.
        recipientHintBuilder.setSpan(new RelativeSizeSpan(0.7f), 12, recipientHintBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recipientHintBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.indicator_non_seleced_bg)),
                12, recipientHintBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageField.setHint(recipientHintBuilder);

        CustomFontTextView headerView = (CustomFontTextView) findViewById(R.id.giftwrap_header_text);
        // For 1 the header ends with the singular product string, for 3 with the plural one, and
        // for 0 or less it is not touched.
        if (productCount > 0) {
            if (productCount == 1) {
                headerView.setText(getString(R.string.gift_wrap_data) + productCount + getString(
                        R.string.product));
            } else {
                headerView.setText(getString(R.string.gift_wrap_data) + productCount + getString(
                        R.string.products));
            }
        }
    }

    /**
     * Each LengthFilter drops typed or pasted characters beyond its own RemoteConfig maximum, and
     * it replaces any filters the field already had.
     */
    private void applyInputLimits() {
        InputFilter.LengthFilter recipientFilter = new InputFilter.LengthFilter(
                RemoteConfig.getInstance(this).getMessages().getGiftWrapRecipient().getValidation()
                        .getMaxLength());
        recipientField.setFilters(new InputFilter[] {
                recipientFilter
        });
        InputFilter.LengthFilter messageFilter = new InputFilter.LengthFilter(
                RemoteConfig.getInstance(this).getMessages().getGiftWrapMessage().getValidation()
                        .getMaxLength());
        messageField.setFilters(new InputFilter[] {
                messageFilter
        });
        InputFilter.LengthFilter signFilter = new InputFilter.LengthFilter(
                RemoteConfig.getInstance(this).getMessages().getGiftWrapSender().getValidation()
                        .getMaxLength());
        senderField.setFilters(new InputFilter[] {
                signFilter
        });
    }

    private void fillExistingData() {
        if (giftWrapData != null) {
            recipientField.setText(giftWrapData.getRecipientName());
            senderField.setText(giftWrapData.getSenderName());
            String existingMessage = giftWrapData.getMessage();
            // A blank stored message is skipped so that the styled hint stays visible.
            if (!StringHelper.isBlank(existingMessage)) {
                messageField.setText(existingMessage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_container_layout:
                // On failure the error is shown and the screen stays open, with no result set.
                if (validateInputs()) {
                    returnResult();
                }
                break;
            case R.id.occasions_spinner:
                showOccasionDialog();
                break;
            case R.id.cancel_icon_container:
                setResult(RESULT_CANCELED, new Intent());
                closeScreen();
                break;
            case R.id.to_icon:
                // Let the user pick a contact as the recipient
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Asks the picker for phone data rows, whose URI onActivityResult queries for
                // DISPLAY_NAME.
                intent.setType("vnd.android.cursor.dir/phone_v2");
                // The picker is launched only if some app can handle it; otherwise the tap does
                // nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 1001);
                }
                break;
        }
    }

    @Override protected void restoreState(Object object) {
        ArrayList list = (ArrayList) object;
        // Element 0 is the Integer added by saveState, unboxed back into the index.
        selectedOccasionIndex = (int) list.get(0);
    }

    @Override protected Object saveState() {
        ArrayList list = new ArrayList();
        list.add(selectedOccasionIndex);
        return list;
    }

    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("gift_wrap_data", buildGiftWrapData());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        closeScreen();
    }

    /**
     * Copies the three fields as typed, untrimmed, and attaches an occasion. It takes a real list
     * entry only when the label shows a chosen name and an index exists; otherwise it attaches an
     * empty GiftWrapOccassion.
     */
    private GiftWrapSelection buildGiftWrapData() {
        GiftWrapSelection data = new GiftWrapSelection();
        data.setRecipientName(recipientField.getText().toString());
        data.setSenderName(senderField.getText().toString());
        data.setMessage(messageField.getText().toString());
        // After the placeholder path, the label text is "" (setText(null) clears it), which passes
        // this check. Then selectedOccasionIndex is -1, so the empty occasion on the branch below
        // is used. When the list was empty, the label shows the not-found text and this check
        // fails.
        if (!occasionView.getText().toString().equalsIgnoreCase(getString(R.string.occasion))
                && !occasionView.getText().toString()
                .equalsIgnoreCase(getString(R.string.no_occasion_found))) {
            if (selectedOccasionIndex != -1) {
                ArrayList<GiftWrapOccassion> occasions = RemoteConfig.getInstance(this)
                        .getGiftWrapOccasions();
                data.setOccasion(occasions.get(selectedOccasionIndex));
            } else {
                data.setOccasion(new GiftWrapOccassion());
            }
        } else {
            data.setOccasion(new GiftWrapOccassion());
        }
        return data;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick with a data URI is handled; a cancelled pick leaves the
        // recipient unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri contactUri = data.getData();
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            };
            Cursor cursor =
                    getContentResolver().query(contactUri, projection, null, null, null);
            // Only the first row's display name is used, and the cursor is closed whether or not a
            // row was found.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex =
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String name = cursor.getString(nameIndex);
                recipientField.setText(name);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override public void onBackPressed() {
        // Sets the cancel result and plays the exit animation before the default back handling,
        // which also finishes the activity.
        setResult(RESULT_CANCELED, new Intent());
        closeScreen();
        super.onBackPressed();
    }

    private void closeScreen() {
        // The transition override comes after finish so that the screen slides out at the bottom
        // instead of using the default animation.
        finish();
        overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
    }

    /**
     * Checks the recipient, then the sender, and reports only the first empty one, so the message
     * and occasion are optional. The error text is the configured label, " : ", then the
     * configured error message; for example, a recipient label "To" reads "To : " followed by its
     * message.
     */
    private boolean validateInputs() {
        if (StringHelper.isBlank(recipientField.getText().toString().trim())) {
            showErrorAndFocus(RemoteConfig.getInstance(this).getMessages().getGiftWrapRecipient().getLabel() + " : "
                    + RemoteConfig.getInstance(this).getMessages().getGiftWrapRecipient().getValidation()
                    .getErrorMessage(), recipientField);
            return false;
        } else if (StringHelper.isBlank(senderField.getText().toString().trim())) {
            showErrorAndFocus(RemoteConfig.getInstance(this).getMessages().getGiftWrapSender().getLabel() + " : "
                    + RemoteConfig.getInstance(this).getMessages().getGiftWrapSender().getValidation()
                    .getErrorMessage(), senderField);
            return false;
        }
        return true;
    }

    private void showOccasionDialog() {
        // Request code 1015 is the value that onDialogListItemClick matches to recognise this
        // dialog.
        DialogParams params =
                new DialogParams(1015,
                        getString(R.string.ocassions_prompt), null, null);
        params.setHeaderText(getResources().getString(R.string.ocassions_prompt));
        // The adapter is built once and reused, so its highlighted row persists between openings
        // of the dialog.
        if (occasionAdapter == null) {
            occasionAdapter =
                    new ChoiceAdapter<GiftWrapOccassion>(this, RemoteConfig.getInstance(this)
                            .getGiftWrapOccasions());
        }
        // With no stored index, the dialog opens with whatever selection the reused adapter
        // already holds.
        if (selectedOccasionIndex != -1) {
            occasionAdapter.setSelectedPosition(selectedOccasionIndex);
            params.setSelectedPosition(selectedOccasionIndex);
        }
        params.setAdapter(occasionAdapter);
        SingleChoiceDialog.newInstance(params)
                .show(getSupportFragmentManager(), params.getTag());
    }

    @Override public void onDialogListItemClick(int requestCode, DialogFragment fragment,
            AdapterView<?> parent, View view, int position, long id) {
        if (requestCode == 1015) {
            // Takes the adapter from the dialog's list, highlights the clicked row and redraws it
            // before storing the index.
            occasionAdapter = (ChoiceAdapter<GiftWrapOccassion>) parent.getAdapter();
            occasionAdapter.setSelectedPosition(position);
            occasionAdapter.notifyDataSetChanged();
            selectedOccasionIndex = position;
            // The name is routed through onRequestResult with code 223 rather than set on the
            // view directly.
            onRequestResult(223,
                    occasionAdapter.getItem(position).getOccassionName());
        }
        super.onDialogListItemClick(requestCode, fragment, parent, view, position, id);
    }

    @Override public void onRequestResult(int resultCode, Object data) {
        // 223 carries the name of the chosen occasion
        if (resultCode == 223) {
            occasionView.setText((String) data);
        }
        // Every code, including 223, is still passed on to the base class.
        super.onRequestResult(resultCode, data);
    }

    /**
     * Picks the label text. A stored index wins; failing that, the incoming occasion name is
     * matched by case-sensitive equality and the first match becomes the index. With no match and
     * no incoming name, the placeholder hint shows with empty text.
     */
    private void setupOccasionView() {
        ArrayList<GiftWrapOccassion> occasions = RemoteConfig.getInstance(this).getGiftWrapOccasions();
        if (occasions != null && occasions.size() > 0) {
            if (selectedOccasionIndex > -1) {
                occasionView.setText(occasions.get(selectedOccasionIndex).getOccassionName());
            } else if (giftWrapData != null && giftWrapData.getOccasion() != null && !StringHelper
                    .isBlank(giftWrapData.getOccasion().getOccassionName())) {
                int occasionIndex = -1;
                for (int i = 0; i < occasions.size(); i++) {
                    if (occasions.get(i).getOccassionName()
                            .equals(giftWrapData.getOccasion().getOccassionName())) {
                        occasionIndex = i;
                        break;
                    }
                }
                // A name that is no longer in the configured list is dropped and shown as the
                // placeholder, leaving the index at -1.
                if (occasionIndex != -1) {
                    selectedOccasionIndex = occasionIndex;
                    occasionView.setText(giftWrapData.getOccasion().getOccassionName());
                }else{
                    occasionView.setHint(getString(R.string.occasion).toString());
                    occasionView.setText(null);
                }

            } else {
                occasionView.setHint(getString(R.string.occasion).toString());
                occasionView.setText(null);
            }
            occasionView.setClickable(true);
        } else {
            occasionView.setText(getString(R.string.no_occasion_found).toString());
            occasionView.setClickable(false);
        }
    }


    private void hideSplitterFooter() {
        // The footer is hidden only on API 21 and above; older devices keep it visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.splitter_footer).setVisibility(View.GONE);
        }
    }
}
