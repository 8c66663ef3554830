/*
 * Loads, shows, validates and saves the user's profile form. The account detail is fetched once
 * the fragment is both visible and has a view. Its CheckoutDetails fills the fields, and edits are
 * checked against MessagesModel rules from RemoteConfig before being posted. Both responses reach
 * onBlock through executeResult(ChainedRequest), and onBlock switches on the numbers passed to
 * setRequestId (35 for the load, 107 for the save). The model field is the shared state: it is
 * saved and restored through getSavedState/restoreState, so a recreated view refills without
 * refetching. The year, month and day fields carry the date of birth between the picker, the text
 * field and the request.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.broadcasts.BroadcastListener;
import com.valvavo.android.broadcasts.BroadcastManager;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.MyProfileActivity;
import com.valvavo.android.view.activity.callbacks.ActivityLauncher;
import com.valvavo.android.view.activity.callbacks.ExtendedBlockListener;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.dialog.DatePickerFragment;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.android.view.widget.FloatLabelSpinnerText;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ProfileEditFragment extends BaseFragment implements View.OnClickListener, BroadcastListener, RequestListener, ChainedRequest.ResultCallback2, ActivityLauncher,
        ExtendedBlockListener, DatePickerFragment.DatePickerListener {

    /**
     * Date of birth kept with a 1-based month (1..12). onDateSet adds one to the picker's 0-based
     * month, and onClick subtracts one before reopening the picker. These defaults remain when the
     * profile carries no date.
     */
    private int year = 1970, month = 1, day = 1;
    private String defaultDateOfBirth = "01-01-2016";

    private FloatLabelEditText firstNameField;
    private FloatLabelEditText lastNameField;
    private FloatLabelEditText emailField;
    private FloatLabelEditText mobileField;
    private FloatLabelEditText currentPasswordField;
    private FloatLabelEditText newPasswordField;
    private FloatLabelEditText confirmPasswordField;
    private FloatLabelSpinnerText dateOfBirthField;
    private RadioGroup genderGroup;
    private View changePasswordContainer;
    private View passwordContainer;
    private Drawable profilePicDrawable;
    private DatePickerFragment datePickerFragment;
    /**
     * Last value given to setUserVisibleHint. onCreateView reads it to fetch when visibility was
     * granted before the view existed.
     */
    private boolean userVisible;
    /**
     * Read in onActivityCreated and used by validateForm and validateMobile.
     */
    private MessagesModel messages;
    /**
     * Profile returned by request 35, or restored state. While it is null, the fragment fetches
     * again whenever it becomes visible with a view.
     */
    private CheckoutDetails model;
    /**
     * Read in onCreateView, and used only to cap the mobile field's length in initViews.
     */
    private MessagesModel cachedMessages;
    private View rootView;

    /**
     * Casts to TrackedRequest, so any other BaseRequest would throw ClassCastException here.
     */
    @Override
    public void executeResult(BaseRequest baseRequest) {
        handleTrackedResult((TrackedRequest) baseRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_edit_fragment, container, false);
        setProgressVisible(rootView, false);
        setViewEnabled(rootView, true);
        // Covers the case where setUserVisibleHint ran before rootView existed and so could not
        // fetch. fetchProfile only touches rootView's progress state, which is why it can run
        // before initViews.
        if (userVisible && model == null) {
            fetchProfile();
        }
        RemoteConfig remoteConfig = RemoteConfig.getInstance(getActivity());
        cachedMessages = remoteConfig.getMessages();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once per view and removed in onDestroyView.
        BroadcastManager.getInstance().addListener(this);
        // A restored or earlier-fetched model will not arrive through onBlock again, so it is
        // written into the new fields here.
        if (model != null) {
            populateViews();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // With no rootView yet, the fetch is left to onCreateView.
        if (isVisibleToUser && model == null && rootView != null) {
            fetchProfile();
        }
    }

    private void fetchProfile() {
        // When offline, the form is disabled and the error goes through MyProfileActivity. This
        // cast requires the host activity to be that class.
        if (AppHelper.isNetworkConnected(getContext())) {
            // Request id 35 is the value onBlock matches to recognise this response.
            CacheRouter.getInstance().fetchUserAccountDetail(getContext(), -1, null, getClassName())
                    .setListener(this).setRequestId(35).execute();
            setProgressVisible(rootView, true);
        } else {
            setProgressVisible(rootView, false);
        setViewEnabled(rootView, false);
            ((MyProfileActivity) getActivity()).showErrorMessage(getString(R.string.error_internet_not_working));
        }
    }

    @Override
    protected void restoreState(Object model) {
        // Also called from handleTrackedResult with response data, so whatever is passed must be a
        // CheckoutDetails.
        this.model = (CheckoutDetails) model;
    }

    @Override
    protected Object getSavedState() {
        return model;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance(getActivity());
        messages = remoteConfig.getMessages();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run after rootView is inflated and before populateViews, which writes into the fields
     * assigned here.
     */
    private void initViews() {
        changePasswordContainer = rootView.findViewById(R.id.edit_change_password_container);
        passwordContainer = rootView.findViewById(R.id.edit_password_container);

        firstNameField = (FloatLabelEditText) rootView.findViewById(R.id.edit_first_name);
        lastNameField = (FloatLabelEditText) rootView.findViewById(R.id.edit_last_name);
        emailField = (FloatLabelEditText) rootView.findViewById(R.id.edit_email);
        mobileField = (FloatLabelEditText) rootView.findViewById(R.id.edit_mobile);
        currentPasswordField = (FloatLabelEditText) rootView.findViewById(R.id.edit_current_password);
        newPasswordField = (FloatLabelEditText) rootView.findViewById(R.id.edit_new_password);
        confirmPasswordField = (FloatLabelEditText) rootView.findViewById(R.id.edit_confirm_new_password);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.edit_gender);
        dateOfBirthField = (FloatLabelSpinnerText) rootView.findViewById(R.id.date_of_birth);
        rootView.findViewById(R.id.edit_done).setOnClickListener(this);
        dateOfBirthField.setOnClickListener(this);
        changePasswordContainer.setOnClickListener(this);
        // Email is shown but not editable. submitProfile validates it, but buildParams does not
        // send it.
        emailField.getEditText().setEnabled(false);

        // Without cached messages, the mobile field keeps its own length limit.
        if (cachedMessages != null)
            mobileField.setMaxLength(cachedMessages.getMobile().getMessages().getMaxLength());
    }

    private void populateViews() {
        // The profile model reuses generic getters: seller name holds the date of birth in epoch
        // millis, price holds the phone, description and image URL hold first and last name,
        // subtitle the email, link the gender.
        String dateOfBirth = model.getSellerName();
        // Fills year, month and day, which updateDateText renders a few lines below.
        setDateOfBirth(dateOfBirth);
        String phone = model.getPrice();
        // Strips the country prefix for display, so "+911234567890" shows as "1234567890". The
        // verification check at the end still receives the unstripped value.
        if (phone != null && phone.startsWith("+91")) {
            phone = phone.substring(3, phone.length());
        }
        // Activities started by the mobile field go through this fragment's startActivity
        // override, so their results return with request code 42.
        mobileField.setmActivityStarter(this);
        setFieldText(firstNameField, model.getDescription());
        setFieldText(lastNameField, model.getImageUrl());
        setFieldText(emailField, model.getSubtitle());
        setFieldText(mobileField, phone);
        setGender(genderGroup, model.getLink());
        updateDateText(year, month, day);
        loadProfilePicture();
        // The initial verification check is made explicitly on the next line, so it does not
        // depend on the watcher.
        addMobileTextWatcher();
        mobileField.checkPhoneVerification(model.getPrice(), getActivity());
    }

    private void addMobileTextWatcher() {
        mobileField.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs after each edit with the new text: empty text hides the verification
                // layout, any other value rechecks verification for it.
                if (charSequence.toString().length() == 0) {
                    mobileField.hidePhoneLayout();
                } else {
                    mobileField.checkPhoneVerification(charSequence.toString(), getActivity());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Expects epoch milliseconds as text. The value is formatted in the device's default time zone
     * as yyyy-MM-dd and split into three parts, so "0" yields 1970, 1, 1 on a UTC device. A blank
     * value leaves the current fields unchanged. Only the integer parsing is inside the try, so a
     * non-numeric string throws from Long.parseLong.
     */
    private void setDateOfBirth(String dateOfBirth) {
        if (!StringHelper.isBlank(dateOfBirth)) {
            Long timeInMillis = Long.parseLong(dateOfBirth);
            Date dobDate = new Date(timeInMillis);
            String formattedDob = new SimpleDateFormat("yyyy-MM-dd").format(dobDate);
            String[] dateParts = formattedDob.split("-");
            if (dateParts.length == 3) {
                try {
                    year = Integer.parseInt(dateParts[0]);
                    month = Integer.parseInt(dateParts[1]);
                    day = Integer.parseInt(dateParts[2]);
                } catch (NumberFormatException ex) {
                    Logger.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * A blank value leaves whatever the field already shows.
     */
    private void setFieldText(FloatLabelEditText editText, String value) {
        if (!StringHelper.isBlank(value)) {
            editText.setText(value);
        }
    }

    /**
     * Only "male" or "female", in any case, checks a button. Any other value leaves the group as
     * it is, and getGenderValue then falls back to the model's value.
     */
    private void setGender(RadioGroup genderGroup, String gender) {
        if (!StringHelper.isBlank(gender)) {
            if (gender.equalsIgnoreCase("male")) {
                genderGroup.check(R.id.edit_gender_male);
            } else if (gender.equalsIgnoreCase("female")) {
                genderGroup.check(R.id.edit_gender_female);
            }
        }
    }

    /**
     * Renders day/month/year without zero padding, for example 5/3/1990. Nothing is written if any
     * part is zero or negative.
     */
    private void updateDateText(int year, int month, int day) {
        if (year > 0 && month > 0 && day > 0) {
            String dateString = "" + day + "/" + month + "/" + year;
            dateOfBirthField.setText(dateString);
        }
    }

    /**
     * Returns upper-case MALE or FEMALE for the checked button, otherwise defaultGender. A null
     * default makes validateForm reject the form.
     */
    private String getGenderValue(RadioGroup genderGroup, String defaultGender) {
        int selectedId = genderGroup.getCheckedRadioButtonId();
        switch (selectedId) {
            case R.id.edit_gender_female:
                return "FEMALE";
            case R.id.edit_gender_male:
                return "MALE";
            default:
                return defaultGender;
        }
    }

    /**
     * Logged-out users get the default picture. For a logged-in user with a first name, its first
     * letter is drawn white on orange into a square bitmap sized by the drawer dimension. With no
     * first name, profilePicDrawable keeps its previous value, which starts as null. It runs again
     * after a successful save, once the typed first name has been stored in preferences.
     */
    private void loadProfilePicture() {
        if (!AppHelper.isLoggedIn(getActivity())) {
            profilePicDrawable = getResources().getDrawable(R.drawable.user_pic_def);
        } else {
            final CustomFontTextView textView = new CustomFontTextView(getActivity());
            textView.setTextSize(30);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getResources().getColor(R.color.primary_orange));
            textView.setTypeface(Typeface.DEFAULT);
            String userFirstName = AppHelper.getUserFirstName(getActivity());
            if (!StringHelper.isBlank(userFirstName)) {
                textView.setText(userFirstName.toUpperCase().substring(0, 1));
                int imageViewSize = getResources().getDimensionPixelOffset(R.dimen.drawer_user_profile_pic_height_width);
                Bitmap bitmap = AppHelper.viewToBitmap(textView, imageViewSize, imageViewSize);
                profilePicDrawable = new BitmapDrawable(bitmap);
            }
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.edit_user_picture_view);
        AppHelper.loadUserImage(getActivity(), imageView, profilePicDrawable);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onViewStateRestored reopen the password section after recreation.
        outState.putBoolean("isChangePasswordContainerVisible", passwordContainer.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastManager.getInstance().removeListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Reapplies the same state as the onClick path: an open section leaves the header
        // unclickable.
        if (savedInstanceState != null) {
            boolean isChangePasswordContainerVisible = savedInstanceState.getBoolean("isChangePasswordContainerVisible", false);
            if (changePasswordContainer != null)
                changePasswordContainer.setClickable(!isChangePasswordContainerVisible);
            if (passwordContainer != null)
                passwordContainer.setVisibility(isChangePasswordContainerVisible ? View.VISIBLE : View.GONE);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        // Progress is cleared and the form re-enabled for every response, before the request id is
        // examined.
        dismissProgress();
        setProgressVisible(rootView, false);
        setViewEnabled(rootView, true);
        switch (responseHolder.getPageIndex()) {
            case 35:
                // isSelected() marks a successful load. On failure, the holder's message is shown
                // instead.
                if (responseHolder.getCallback().isSelected()) {
                    model = (CheckoutDetails) responseHolder.getRawData();
                    // Caches phone and verification status locally; the phone is cached only when
                    // the profile carries one.
                    if (model != null) {
                        // The phone is stored trimmed and still carrying any prefix, together with
                        // the server's verification flag.
                        if (model.getPrice() != null)
                            AppPreferences.getInstance(getActivity()).putString("user_phone_no_key", model.getPrice().trim());
                        AppPreferences.getInstance(getActivity()).setBoolean("user_phone_verified_key", model.isAvailable());
                        populateViews();
                    } else
                        setTextVisibility(getView(), null, true);
                } else
                    showErrorMessage(responseHolder.getMessage());
                break;
            case 107:
                // The branch taken when getMaxRetries() returns 6 stores the names and phone
                // exactly as typed, trimmed but not prefix-stripped. Only the verification flag
                // comes from the response. Any other value just shows the message.
                if (responseHolder.getMaxRetries() == 6) {
                    CheckoutDetails userDetails = (CheckoutDetails) responseHolder.getRawData();
                    AppPreferences.getInstance(getActivity()).putString("user_name_key", firstNameField.getText().toString().trim());
                    AppPreferences.getInstance(getActivity()).putString("user_lastname_key", lastNameField.getText().toString().trim());
                    AppPreferences.getInstance(getActivity()).putString("user_phone_no_key", mobileField.getText().toString().trim());
                    AppPreferences.getInstance(getActivity()).setBoolean("user_phone_verified_key", userDetails.isAvailable());
                    AppHelper.showToast(getActivity(), responseHolder.getMessage());
                    // Rebuilds the initial-letter picture so a changed first name is reflected.
                    loadProfilePicture();
                } else
                    AppHelper.showToast(getActivity(), responseHolder.getMessage());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_of_birth:
                // DatePicker months are 0-based, so month 3 (March) is passed as 2.
                showDatePicker(year, month - 1, day);
                break;
            case R.id.edit_done:
                try {
                    // A thrown UnsupportedEncodingException is only logged, and the form stays as
                    // it is.
                    submitProfile();
                } catch (UnsupportedEncodingException e) {
                    Logger.error(e.getMessage(), e);
                }
                break;
            case R.id.edit_change_password_container:
                // Once the section is open, the header stops reacting, and nothing in this class
                // hides the section again.
                changePasswordContainer.setClickable(false);
                passwordContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showDatePicker(int year, int month, int day) {
        // Avoids stacking a second picker while one is showing.
        if (datePickerFragment != null && datePickerFragment.isVisible())
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("YEAR", year);
        bundle.putInt("MONTH", month);
        bundle.putInt("DAY", day);
        // Passes the current time as the upper bound for the date that can be chosen.
        bundle.putLong("MAX_ALLOWED_TIME", System.currentTimeMillis());
        datePickerFragment = new DatePickerFragment();
        // Targeting this fragment routes the chosen date back to onDateSet.
        datePickerFragment.setTargetFragment(this, Activity.RESULT_OK);
        datePickerFragment.setRetainInstance(true);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Collects trimmed field values. Gender falls back to the loaded model when no button is
     * checked. After validation, the phone loses any "+91" prefix and request 107 is sent. The
     * password fields are validated, but their values are not included in the parameters.
     */
    private void submitProfile() throws UnsupportedEncodingException {
        final String firstName = firstNameField.getText().trim();
        final String lastName = lastNameField.getText().trim();
        final String email = emailField.getText().trim();
        final String phone = mobileField.getText().trim();
        final String newPassword = newPasswordField.getText().trim();
        final String confirmPassword = confirmPasswordField.getText().trim();
        final String currentPassword = currentPasswordField.getText().trim();
        final String gender = getGenderValue(genderGroup, model == null ? null : model.getLink());

        boolean valid = validateForm(messages, firstName, lastName, email, phone, gender, newPassword, confirmPassword);
        if (valid) {
            String phoneWithoutPrefix = phone;
            if (phone.startsWith("+91")) {
                phoneWithoutPrefix = phone.substring(3, phone.length());
            }
            HashMap<String, String> params = buildParams(firstName, lastName, gender, phoneWithoutPrefix);
            setProgressVisible(rootView, true);
            CacheRouter.getInstance().fetchUserProfile(getContext(), params, getClassName())
                    .setListener(this)
                    .setRequestId(107).execute();
        }
    }

    private HashMap<String, String> buildParams(String firstName, String lastName, String gender, String phone) {
        HashMap<String, String> params = new HashMap<>();
        // The 1-based month kept in the fields is passed to AppHelper.dateToMillis together with
        // day and year.
        params.put("dob", String.valueOf(AppHelper.dateToMillis(day, month, year)));
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("gender", gender);
        params.put("phone", phone);
        return params;
    }

    /**
     * Checks run in a fixed order: gender, first name, last name, email, then the new password if
     * one was typed, then mobile. The first failure shows its message, focuses its field and
     * returns false, so only one error appears at a time.
     */
    private boolean validateForm(MessagesModel messages, String firstName, String lastName,
                                 String email, String phone, String gender, String newPassword,
                                 String confirmPassword) {
        if (StringHelper.isBlank(gender)) {
            showErrorAndFocus("Gender is mandatory field", genderGroup);
            return false;
        } else if (firstName.equalsIgnoreCase("")) {
            showErrorAndFocus(messages.getFirst_name().getLabel() + " : " + messages.getFirst_name().getMessages().getRequiredMessage(), firstNameField);
            return false;
        } else if (firstName.length() < 2) {
            showErrorAndFocus(messages.getFirst_name().getLabel() + " : " + "Min " + messages.getFirst_name().getMessages().getMinLength() + " characters", firstNameField);
            return false;
        } else if (!Pattern.compile(messages.getFirst_name().getValidation().getRegex()).matcher(firstName).matches()) {
            showErrorAndFocus(messages.getFirst_name().getMessages().getPatternMessage(), firstNameField);
            return false;
        } else if (lastName.equalsIgnoreCase("")) {
            showErrorAndFocus(messages.getLast_name().getLabel() + " : " + messages.getLast_name().getMessages().getRequiredMessage(), lastNameField);
            return false;
        } else if (lastName.length() < 2) {
            showErrorAndFocus(messages.getLast_name().getLabel() + " : " + "Min " + messages.getLast_name().getMessages().getMinLength() + " characters", lastNameField);
            return false;
        } else if (!Pattern.compile(messages.getFirst_name().getValidation().getRegex()).matcher(lastName).matches()) {
            showErrorAndFocus(messages.getLast_name().getMessages().getPatternMessage(), lastNameField);
            return false;
        } else if (email.equalsIgnoreCase("")) {
            showErrorAndFocus(messages.getEmail().getLabel() + " : " + messages.getEmail().getMessages().getRequiredMessage(), emailField);
            return false;
        } else if (!AppHelper.matchesRegex(email, "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            showErrorAndFocus(messages.getEmail().getLabel() + " : " + messages.getEmail().getMessages().getInvalidMessage(), emailField);
            return false;
        }
        // An empty new-password field skips all password checks, so the profile can be saved
        // without changing the password.
        if (newPassword.length() > 0) {
            int maxPasswordLength = messages.getPassword().getMessages().getMaxLength();
            int minPasswordLength = messages.getPassword().getMessages().getMinLength();

            if (StringHelper.isBlank(newPassword)) {
                showErrorAndFocus(messages.getPassword().getLabel() + " : " + messages.getPassword().getMessages().getRequiredMessage(), newPasswordField);
                return false;
            }

            // The server message has its placeholder replaced by the limit. With a minimum of 6,
            // "abc12" fails here.
            if (newPassword.length() < minPasswordLength) {
                String message = AppHelper.replaceCategoryPlaceholder(messages.getPassword().getMessages().getMinLengthMessage(), String.valueOf(messages.getPassword().getMessages().getMinLength()));
                showErrorAndFocus(messages.getPassword().getLabel() + " : " + message, newPasswordField);
                return false;
            }

            if (newPassword.length() > maxPasswordLength) {
                String message = AppHelper.replaceCategoryPlaceholder(messages.getPassword().getMessages().getMaxLengthMessage(), String.valueOf(messages.getPassword().getMessages().getMaxLength()));
                showErrorAndFocus(messages.getPassword().getLabel() + " : " + message, newPasswordField);
                return false;
            }

            // "abc123" against "abc124" fails here, and focus goes to the new-password field
            // rather than the confirmation field.
            if (!newPassword.equals(confirmPassword)) {
                showErrorAndFocus("Confirm password is not matching", newPasswordField);
                return false;
            }
        }
        // Mobile is checked last, so it only runs once everything above has passed.
        return validateMobile(messages, phone);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        // Converts the picker's 0-based month, so picker month 2 is stored as 3 and shown as
        // d/3/y.
        this.month = month + 1;
        this.day = day;
        updateDateText(this.year, this.month, this.day);
    }

    @Override
    public void handleTrackedResult(TrackedRequest baseRequest) {
        // Accepted response data replaces model, but the fields are not refilled here.
        if (handleResponse(baseRequest.getResponse()))
            restoreState(baseRequest.getResponseData());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * With no messages, every phone passes. Otherwise the checks are empty, then over the server's
     * maximum length, then the server regex. With a maximum of 10, an 11-digit number fails on
     * length.
     */
    private boolean validateMobile(MessagesModel messages, String phone) {
        if (messages != null) {
            if (phone.equalsIgnoreCase("")) {
                showErrorAndFocus(messages.getMobile().getLabel() + " : " + messages.getMobile().getMessages().getRequiredMessage(), mobileField);
                return false;
            } else if (phone.length() > messages.getMobile().getMessages().getMaxLength()) {
                String message = AppHelper.replaceCategoryPlaceholder(messages.getMobile().getMessages().getMaxLengthMessage(), String.valueOf(messages.getMobile().getMessages().getMaxLength()));
                showErrorAndFocus(messages.getMobile().getLabel() + " : " + message, mobileField);
                return false;
            } else if (!AppHelper.matchesRegex(phone, messages.getMobile().getValidation().getRegex())) {
                showErrorAndFocus(messages.getMobile().getLabel() + " : " + messages.getMobile().getMessages().getInvalidMessage(), mobileField);
                return false;
            }
        }
        return true;
    }

    @Override
    public void executeResult(ChainedRequest chainedRequest) {
        // The path by which responses 35 and 107 reach onBlock, once handleResponse accepts them.
        if (handleResponse(chainedRequest.getResponse()))
            onBlock(chainedRequest.getResponse());
    }

    @Override
    public void onPhoneVerified() {
        mobileField.refreshPhoneVerification();
    }

    @Override
    public void onOtpBackPressed() {

    }

    @Override
    public void startActivity(Intent optionsActivityIntent) {
        // Every launch from this fragment uses request code 42, so the result comes back to
        // onActivityResult.
        startActivityForResult(optionsActivityIntent, 42);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 32 for request 42 is handled. A non-blank phone_no_otp extra then
        // replaces the mobile field's text.
        if (requestCode == 42 && resultCode == 32) {
            String phoneno = data.getStringExtra("phone_no_otp");
            if (!StringHelper.isBlank(phoneno) && mobileField != null)
                mobileField.setText(phoneno);
        }
    }
}
