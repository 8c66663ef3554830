/*
 * Runs the SMS-based mobile number check as a bound Android service: it asks for SMS templates,
 * sets up the token the user's SMS must carry, watches the SMS provider for that outgoing message
 * and polls the server for the verification result. A client binds through the binder, must call
 * setLoaderManager and setStatusListener first, then startSmsVerification. The template loader
 * result flows into loadSmsTemplates, then onVerificationStarted starts polling, and each polled
 * status row goes through processStatusCursor. State shared across these steps includes
 * smsTemplates, templateIndex, verificationToken and expectedSmsText, plus the once-only flags
 * that stop listener callbacks repeating within one polling session.
 */
package com.valdano.onboarding.sms;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdano.basephonepemodule.crypto.TokenCrypto;
import com.valdano.basephonepemodule.loader.DataLoader;
import com.valdano.networkclient.logging.Logger;
import com.valdano.networkclient.logging.LoggerFactory;
import com.valdano.networkclient.rest.response.ErrorResponse;
import com.valdano.networkclient.rest.response.SmsTemplateResponse;
import com.valdano.networkclient.rest.response.VerificationResponse;
import com.valdano.onboarding.injection.component.OnboardingComponent;
import com.valdano.onboarding.loader.SmsLoaderHelper;
import com.valdano.onboarding.preference.OnboardingPreferences;
import com.valdano.onboarding.presenter.verification.SmsVerificationContract;
import com.valdano.onboarding.util.SmsTokenEncoder;
import com.valdano.phonepecore.model.UserRecord;
import com.valdano.phonepecore.provider.PhonePeContentProvider;
import com.valdano.phonepecore.provider.uri.VerificationUriFactory;
import com.valdano.phonepecore.security.NativeSupport;
import com.valdano.phonepecore.util.DeviceIdentityProvider;
import com.valdano.phonepecore.util.VerificationFlagUpdater;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MobileVerificationService extends Service implements Loader.OnLoadCompleteListener, SmsVerificationContract.SmsTokenCallback {

    /**
     * Loader ids that onStatusUpdated switches on to tell which request a status update belongs
     * to.
     */
    private static final int LOADER_ID_REQUEST_SMS_TEMPLATE_STATUS = 3000;

    private static final int LOADER_ID_REQUEST_MOBILE_VERIFICATION_STATUS = 4000;

    private static final int LOADER_CHECK_PREV_MOBILE_REG_STATUS = 100001;

    private final Logger logger = LoggerFactory.getLogger(MobileVerificationService.class);

    /**
     * This field and the three below are package-private and get filled by the component injection
     * in onCreate, so they are null before onCreate runs.
     */
    VerificationUriFactory uriFactory;

    Gson gson;

    DeviceIdentityProvider deviceIdProvider;

    OnboardingPreferences preferences;

    /**
     * Decrypted token that is appended to the template message; it is reset to null before each
     * decryption and stays null when decryption fails.
     */
    private String verificationToken;
    /**
     * Full text the user is expected to send, built as "<template message> <verificationToken>";
     * for example, message "VERIFY" and token "abc" give "VERIFY abc".
     */
    private String expectedSmsText;

    private MobileVerificationStatusListener statusListener;
    private SmsLoaderHelper loaderManager;
    /**
     * Position in smsTemplates of the template now in use; it is set to 0 when templates load and
     * moved forward by advanceTemplateIndex.
     */
    private int templateIndex = 0;
    private List<SmsTemplateResponse.SmsTemplate> smsTemplates;
    /**
     * Keyed by verificationToken; marks that observer registration and onSMSTemplateFetched
     * already happened for that token, because polling reports the fetching status again and
     * again.
     */
    private HashMap<String, Boolean> templateFetchedFlags = new HashMap<>();

    /**
     * This flag is used to prevent sending multiple {@link MobileVerificationStatusListener#onUserRegistered(boolean)}
     * callback with true value. Without this, events might be duplicated in this case.
     */
    private boolean userRegisteredNotified = false;

    /**
     * Makes sure the failure or mismatch callbacks fire at most once per polling session;
     * startStatusPolling resets it.
     */
    private boolean failureReported = false;
    private final IBinder binder = new MobileVerificationServiceBinder();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the service, so
     * observer callbacks are posted to that thread.
     */
    SmsObserver smsObserver = new SmsObserver(this, new Handler(),
            new SmsObserver.OutgoingSmsListener() {
                @Override
                public void onOutGoingSMSDetected(String phone, String smsText) {
                    // If templates are not loaded yet, or the index is out of range, the detected
                    // SMS is ignored.
                    if (smsTemplates != null && smsTemplates.size() > templateIndex) {
                        // Both numbers go through the same SmsTokenEncoder.encode call, so only
                        // their encoded forms are compared.
                        String targetPhone = SmsTokenEncoder.encode(phone, true);
                        String templatePhone = SmsTokenEncoder.encode(smsTemplates.get(templateIndex).getPhoneNumber(), true);
                        // The SMS text must equal "<template message> <verificationToken>" for
                        // the template at templateIndex exactly.
                        if (targetPhone.equals(templatePhone)
                                && smsText.equals(smsTemplates.get(templateIndex).getMessage() + " " + verificationToken)) {
                            if (null != statusListener) {
                                statusListener.onSMSSendSuccessfullyRead();
                            }
                        } else {
                            // A mismatched SMS only produces a log entry, written at error level
                            // and only when debug logging is on; the listener is not told.
                            if (logger.isDebugEnabled()) {
                                logger.error("You are playing prank with me Bro!");
                            }
                        }
                    }
                }
            }
    );

    DataLoader.DataLoaderCallback loaderCallback = new DataLoader.DataLoaderCallback() {


        @Override
        public void onDataUpdated(int loaderId, Cursor cursor) {


        }

        // Reads only the first row's code, response and status_code columns, then dispatches by
        // loader id; an empty cursor gives no callback.
        @Override
        public void onStatusUpdated(int loaderId, Cursor cursor) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int loaderStatus = cursor.getInt(cursor.getColumnIndex("code"));
                String errorResponse = cursor.getString(cursor.getColumnIndex("response"));
                int status_code = cursor.getInt(cursor.getColumnIndex("status_code"));

                switch (loaderId) {
                    case LOADER_ID_REQUEST_MOBILE_VERIFICATION_STATUS:

                        // The row's status_code is passed as processStatusCursor's loaderStatus
                        // argument, and code as its status argument, which processStatusCursor
                        // re-reads for each row anyway.
                        processStatusCursor(cursor,
                                status_code,
                                loaderStatus,
                                errorResponse);
                        break;

                    case LOADER_CHECK_PREV_MOBILE_REG_STATUS:
                        // Previous-registration check: code 1 is only logged, code 2 reuses the
                        // verification-status handling, and code 3 tells the listener to resume
                        // after an error.
                        switch (loaderStatus) {
                            case 1:
                                if (logger.isDebugEnabled()) {
                                    logger.debug("REFACTOR MVF LOADER_CHECK_PREV_MOBILE_REG_STATUS  : REQUEST_STATUS_FETCHING");
                                }
                                break;
                            case 2:
                                if (logger.isDebugEnabled()) {
                                    logger.debug("REFACTOR MVF LOADER_CHECK_PREV_MOBILE_REG_STATUS  : REQUEST_STATUS_COMPLETED");
                                }
                                processStatusCursor(cursor,
                                        status_code,
                                        loaderStatus,
                                        errorResponse);
                                break;
                            case 3:
                                if (logger.isDebugEnabled()) {
                                    logger.debug("REFACTOR MVF LOADER_CHECK_PREV_MOBILE_REG_STATUS  : REQUEST_STATUS_ERROR");
                                }
                                statusListener.resumeMVFError();
                                break;
                        }
                }
            }
        }

        // Handles status-only updates, which are acted on only for the SMS template loader; other
        // loader ids fall through with nothing done.
        @Override
        public void onStatusUpdated(int loaderId, int status, int errCode, String errMessage, String errorResponse) {
            switch (loaderId) {
                case LOADER_ID_REQUEST_SMS_TEMPLATE_STATUS:
                    switch (status) {
                        case 1:
                            if (logger.isDebugEnabled()) {
                                logger.debug("REFACTOR MVF LOADER_ID_REQUEST_SMS_TEMPLATE_STATUS  : REQUEST_STATUS_FETCHING");
                            }
                            break;
                        case 2:
                            if (logger.isDebugEnabled()) {
                                logger.debug("REFACTOR MVF LOADER_ID_REQUEST_SMS_TEMPLATE_STATUS : REQUEST_STATUS_COMPLETED");
                            }
                            // On completion the body arrives in the errorResponse parameter and is
                            // parsed as the template response.
                            SmsTemplateResponse smsTemplateResponse = gson.fromJson(errorResponse, SmsTemplateResponse.class);
                            if (smsTemplateResponse != null) {
                                statusListener.onSMSTokenResponse(true);
                                // Template loading and token decryption continue on a background
                                // AsyncTask; polling starts only from its onPostExecute.
                                loadSmsTemplates(smsTemplateResponse);
                            } else {
                                statusListener.onSMSTokenResponse(false);
                                if (statusListener != null) {
                                    statusListener.onSMSTemplateFetchFailed();
                                }
                            }
                            break;
                        case 3:
                            if (logger.isDebugEnabled()) {
                                logger.debug("REFACTOR MVF LOADER_ID_REQUEST_SMS_TEMPLATE_STATUS : REQUEST_STATUS_ERROR");
                            }
                            statusListener.onSMSTokenResponse(false);
                            // Error code 6020 is reported as an invalid device; every other error
                            // code is reported as a template fetch failure.
                            switch (errCode) {
                                case 6020:
                                    if (null != statusListener) statusListener.onInvalidDevice();
                                    break;
                                default:
                                    if (null != statusListener) statusListener.onSMSTemplateFetchFailed();
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }

    };


    /**
     * Explicit intent for starting or binding this service.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MobileVerificationService.class);
    }

    /**
     * Walks every row of the status cursor and acts on each row's code column: 1 means still
     * fetching, 2 means completed and 3 means error. The completed case returns at once, so rows
     * after it are not processed.
     */
    private void processStatusCursor(Cursor data, int loaderStatus, int status, String errorResponse) {


        if (data.getCount() > 0) {

            data.moveToFirst();

            while (!data.isAfterLast()) {
                status = data.getInt(data.getColumnIndex("code"));

                if (logger.isDebugEnabled()) {
                    logger.debug("TESTING POLLING FLOW from mobile verification " + status);
                }

                switch (status) {
                    case 1:
                        if (logger.isDebugEnabled()) {
                            logger.debug("REFACTOR MVF LOADER_ID_REQUEST_MOBILE_VERIFICATION_STATUS : REQUEST_STATUS_FETCHING");
                        }
                        boolean hasStartTemplateFetch = false;
                        if (templateFetchedFlags.get(verificationToken) != null) {
                            hasStartTemplateFetch = templateFetchedFlags.get(verificationToken).booleanValue();
                        }
                        // Only when the status code is 107 and this token has not started yet does
                        // the service begin watching outgoing SMS and hand the target number,
                        // expected text and token to the listener.
                        if (loaderStatus == 107 && !hasStartTemplateFetch) {
                            templateFetchedFlags.put(verificationToken, true);
                            registerSmsObserver();
                            if (statusListener != null && smsTemplates != null && smsTemplates.size() > templateIndex) {
                                statusListener.onSMSTemplateFetched(smsTemplates.get(templateIndex).getPhoneNumber(), expectedSmsText, verificationToken);
                            }
                        }
                        break;
                    case 2:
                        if (logger.isDebugEnabled()) {
                            logger.debug("REFACTOR MVF LOADER_ID_REQUEST_MOBILE_VERIFICATION_STATUS : REQUEST_STATUS_COMPLETED");
                        }
                        // A null parse result makes the listener resume after an error, with no
                        // failure report.
                        final VerificationResponse verificationResponse = gson.fromJson(data.getString(data.getColumnIndex("response")), VerificationResponse.class);
                        if (verificationResponse != null) {
                            //Saving user details in database in a separate thread
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    // Clears the role 2 and 3 tokens and the saved verification
                                    // token before checking the response, so they are removed even
                                    // when the response later counts as a failure.
                                    clearTokens();
                                    preferences.setVerificationToken(null);
                                    String mobileNumber = NativeSupport.g(verificationResponse.getEncryptedPhoneNumber(), new DeviceIdentityProvider().getDeviceId(getContentResolver()).getBytes());
                                    // An empty server token counts as failure: onPostExecute then
                                    // resumes after an error and reports the failure once.
                                    if (TextUtils.isEmpty(verificationResponse.getToken())) {
                                        return false;
                                    } else {
                                        // These steps run on the AsyncTask worker thread, so
                                        // onUserRegistered(true) is delivered off the main thread,
                                        // and only once per polling session.
                                        updateVerificationFlag(true);
                                        if (!userRegisteredNotified) {
                                            userRegisteredNotified = true;
                                            statusListener.onUserRegistered(true);
                                        }

                                        // Existing users finish here as a success without a local
                                        // save.
                                        if (verificationResponse.isExistingUser()) {
                                            return true;
                                        }
                                        try {
                                            // saveUser wraps provider failures in
                                            // IllegalStateException, and this turns them into a
                                            // false result and so into a failure report.
                                            saveUser(mobileNumber, verificationResponse.getName(), verificationResponse.getEmail(), verificationResponse.getVersion(), verificationResponse.getToken());
                                        } catch (IllegalStateException e) {
                                            return false;
                                        }
                                        return true;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Boolean success) {
                                    super.onPostExecute(success);
                                    // onPostExecute runs on the main thread, where the success or
                                    // failure callback is chosen.
                                    if (success) {
                                        if (statusListener != null) {
                                            statusListener.onNumberVerificationSucceded();
                                        }
                                    } else {
                                        statusListener.resumeMVFError();
                                        reportVerificationFailure(errorResponse);
                                    }
                                }
                            }.execute();
                        } else {
                            statusListener.resumeMVFError();
                        }
                        return;
                    case 3:
                        if (logger.isDebugEnabled()) {
                            logger.debug("REFACTOR MVF LOADER_ID_REQUEST_MOBILE_VERIFICATION_STATUS : REQUEST_STATUS_ERROR");
                        }
                        // For the error case, loaderStatus holds the row's status_code and selects
                        // the branch.
                        switch (loaderStatus) {
                            case 6035:
                                ErrorResponse errorResponse1 = gson.fromJson(data.getString(data.getColumnIndex("response")), ErrorResponse.class);
                                // Only an error body whose code equals USR1039 (ignoring case) is
                                // handled as a number mismatch; any other 6035 body gets no
                                // callback.
                                if (errorResponse1 != null && errorResponse1.getCode() != null && "USR1039".equalsIgnoreCase(errorResponse1.getCode())) {
                                    statusListener.resumeMVFError();
                                    // On a mismatch the verification flag is still set to true and
                                    // the saved token is cleared, then the mismatch callback fires
                                    // once per session.
                                    updateVerificationFlag(true);
                                    preferences.setVerificationToken(null);
                                    if (!failureReported) {
                                        failureReported = true;
                                        statusListener.onNumberVerificationFailedWithMobileNumberMismatch();
                                    }
                                }
                                break;
                            default:
                                statusListener.resumeMVFError();
                                // Any other error status makes the listener resume and, once per
                                // session, reports the failure with the cursor-derived error text.
                                reportVerificationFailure(errorResponse);
                                break;
                        }
                        break;
                }
                data.moveToNext();
            }
        }

    }

    /**
     * Stores the tokens from the response, derives the verification token and loads the SMS templates.
     *
     * @param smsTemplateResponse object from the request.
     */
    private void loadSmsTemplates(final SmsTemplateResponse smsTemplateResponse) {

        // Storing the tokens, decrypting and the provider delete all happen on the background
        // thread; the result is checked on the main thread.
        new AsyncTask<Void, Void, List<SmsTemplateResponse.SmsTemplate>>() {

            @Override
            protected List<SmsTemplateResponse.SmsTemplate> doInBackground(Void... voids) {

                // An existing role 1 token, if there is one, is used in place of the token from
                // the response when saving the role 2 and 3 tokens.
                String roleOneToken = findRoleOneToken();
                if (!TextUtils.isEmpty(roleOneToken)) {
                    saveTokens(roleOneToken);
                } else {
                    saveTokens(smsTemplateResponse.getToken());
                }
                smsTemplates = smsTemplateResponse.getTemplates();
                // Reloading templates restarts at the first template and drops any previous token
                // before decrypting the new one.
                templateIndex = 0;
                verificationToken = null;
                try {
                    // The device id is the decryption key. If decryption fails, verificationToken
                    // stays null, the template failure is reported and onPostExecute does not
                    // start verification.
                    verificationToken = TokenCrypto.decrypt(smsTemplateResponse.getEncryptedToken(), deviceIdProvider.getDeviceId(getContentResolver()));
                } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException ex) {
                    if (statusListener != null) {
                        statusListener.onSMSTemplateFetchFailed();
                    }
                }
                // Role data for role 78 is deleted whether or not decryption succeeded.
                getContentResolver().delete(uriFactory.getRoleDataUri(78), null, null);
                return smsTemplates;
            }

            @Override
            protected void onPostExecute(List<SmsTemplateResponse.SmsTemplate> smsTemplates) {
                super.onPostExecute(smsTemplates);
                // A failed decryption already told the listener, so nothing more happens here.
                if (MobileVerificationService.this.verificationToken == null) {
                    return;
                }
                if (smsTemplates != null && smsTemplates.size() > templateIndex) {
                    // The local named verificationToken holds the template message, while the
                    // field of the same name holds the decrypted token.
                    String verificationToken = smsTemplates.get(templateIndex).getMessage();
                    expectedSmsText = verificationToken + " " + MobileVerificationService.this.verificationToken;
                    onVerificationStarted(MobileVerificationService.this.verificationToken);
                } else {
                    if (statusListener != null) {
                        statusListener.onSMSTemplateFetchFailed();
                    }
                }
            }
        }.execute();

    }


    /**
     * Builds the template URI from the two arguments and the query and option stored in
     * preferences; startSmsVerification passes smsThreadUuid as senderMsisdn and mobileNumber as
     * token.
     */
    private void startSmsTemplateLoad(String senderMsisdn, String token) {

        Uri contentUri = uriFactory.getSmsTemplateUri(senderMsisdn,
                token,
                preferences.getSmsTemplateQuery(),
                preferences.getSmsTemplateOption(true));
        loaderManager.startLoader(contentUri, LOADER_ID_REQUEST_SMS_TEMPLATE_STATUS, true);
    }

    /**
     * Saves the user's details in the database.
     */
    private void saveUser(String phoneNo, String name, String email, long version, String token) {
        // Builds the user record from the verification response fields before saving it through
        // the content provider.
        UserRecord record = new UserRecord(phoneNo);
        record.setName(name);
        record.setEmail(email);
        record.setVersion(version);
        record.setToken(token, true);
        try {
            record.save(uriFactory, getContentResolver(), preferences, true, false, true);
        } catch (RemoteException | OperationApplicationException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("TESTING SAVE USER : " + e.getMessage());
                e.printStackTrace();
            }
            // Wrapping the checked exceptions lets the background task in processStatusCursor
            // catch one unchecked type and report failure.
            throw new IllegalStateException(e);
        }
        // The phone number preference is written only after a successful save.
        preferences.setUserPhoneNumber(phoneNo);
    }

    /**
     * Updates whether the user is verified or not.
     */
    private void updateVerificationFlag(boolean verificationFlag) {
        // A fresh updater is built for each call and given the flag URI for role 78 and the new
        // flag value.
        VerificationFlagUpdater updater = new VerificationFlagUpdater(getApplicationContext().getContentResolver());
        updater.execute(uriFactory.getVerificationFlagUri(78, verificationFlag));
    }

    /**
     * Sends the failure callbacks only on the first failure of a polling session; resumeMVFError
     * goes out here as well as from the callers before them.
     */
    private void reportVerificationFailure(String errorResponse) {
        if (!failureReported) {
            failureReported = true;
            statusListener.resumeMVFError();
            statusListener.onUserRegistered(false);
            statusListener.onNumberVerificationFailed(errorResponse);
        }
    }

    /**
     * Saves the token for roles 2 and 3.
     */
    private void saveTokens(String roleOneToken) {

        // Both inserts go into one batch, so the role 2 and role 3 rows are applied together.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentValues viewerValues = new ContentValues();
        viewerValues.put("token", roleOneToken);
        viewerValues.put("role", 2);
        operations.add(ContentProviderOperation.newInsert(uriFactory.getAuthTokenUri()).withValues(viewerValues).build());

        ContentValues providerValues = new ContentValues();
        providerValues.put("token", roleOneToken);
        providerValues.put("role", 3);
        operations.add(ContentProviderOperation.newInsert(uriFactory.getAuthTokenUri()).withValues(providerValues).build());

        // Any exception from applyBatch is caught and dropped, so callers get no sign of whether
        // the tokens were stored.
        try {
            getContentResolver().applyBatch(PhonePeContentProvider.authority, operations);
        } catch (Exception e) {

        }

    }

    /**
     * Starts a new polling session: both once-only flags are cleared so this session can notify
     * again, and the timeout from preferences is turned from seconds to milliseconds, for example
     * 30 to 30000.
     */
    private void startStatusPolling(String verificationToken) {
        this.userRegisteredNotified = false;
        this.failureReported = false;
        Uri contentUri = uriFactory.getVerificationStatusUri(verificationToken,
                true, preferences.getPollingTimeout() * 1000L);
        loaderManager.startPollingLoader(contentUri, LOADER_ID_REQUEST_MOBILE_VERIFICATION_STATUS, false, true, 78);
    }

    /**
     * Notifies the listener and starts polling for the verification status.
     *
     * @param verificationToken Verification token
     */
    private void onVerificationStarted(String verificationToken) {
        if (logger.isDebugEnabled()) {
            logger.debug("Tracking the status of mobile verification");
        }
        // The listener ingests security data and hears that verification began before polling
        // starts, so it is ready for the first status row.
        statusListener.ingestSecurityData();
        statusListener.onMobileVerificationStatusInitiated(verificationToken);
        startStatusPolling(verificationToken);
    }

    /**
     * Scans every token row and returns the token of the last row with role 1, or null if there is
     * none or the query returns null.
     */
    private String findRoleOneToken() {
        String roleOneToken = null;
        int role;
        Cursor cursor = getContentResolver()
                .query(uriFactory.getAuthTokenUri(), null, null, null, null);
        if (cursor != null) {

            // On an empty cursor isAfterLast is already true, so the loop body is skipped.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                role = cursor
                        .getInt(cursor
                                .getColumnIndex("role"));
                if (role == 1) {
                    roleOneToken = cursor.getString(cursor
                            .getColumnIndex("token"));
                }

                cursor.moveToNext();
            }
            cursor.close();
        }

        return roleOneToken;
    }

    private void clearTokens() {
        // The selection uses bound arguments so that only role 2 and role 3 rows are deleted.
        String selection = "role=?"
                + " OR role=?";
        String[] selectionArgs = {
                String.valueOf(2),
                String.valueOf(3),
        };
        getContentResolver().delete(uriFactory.getAuthTokenUri(), selection, selectionArgs);
    }

    private void registerSmsObserver() {
        // notifyForDescendants is true, so changes anywhere under the SMS provider URI reach the
        // observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
    }

    private void unregisterSmsObserver() {

        // Called from onDestroy so the content resolver stops sending changes to the observer once
        // the service is gone.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }

    }

    @Override
    public void persistVerificationToken() {
        if (logger.isDebugEnabled()) {
            logger.debug("TEST_NEW_SAFETY  saving  mvf token ");
        }
        // Stores the current decrypted token, which is null until loadSmsTemplates decrypts one.
        preferences.setVerificationToken(verificationToken);
    }

    public void handleLoadedCursor(Loader<Cursor> loader, Cursor data) {

    }

    /**
     * Sets loader manager for data processing logic
     *
     * @param loaderManager Loader manager to handle database updates for the service.
     */
    public void setLoaderManager(SmsLoaderHelper loaderManager) {

        // Must be called before any load is started, since the loading methods use loaderManager
        // directly; it also routes loader status updates to loaderCallback.
        this.loaderManager = loaderManager;
        this.loaderManager.setCallback(loaderCallback);
    }

    /**
     * Sets up callback for identifying the SMS verification status.
     */
    public void setStatusListener(MobileVerificationStatusListener listener) {
        // Should be set before loading starts: many callbacks are made without a null check.
        this.statusListener = listener;
    }


    /**
     * Callbacks through which the service reports each stage of verification to its bound client.
     */
    public interface MobileVerificationStatusListener {

        /**
         * Sent when an observed outgoing SMS goes to the current template's number with exactly
         * the expected text.
         */
        void onSMSSendSuccessfullyRead();

        /**
         * Sent when the template request fails with error code 6020.
         */
        void onInvalidDevice();
        /**
         * Notifies whether the SMS templates response was received.
         *
         * @param resultSuccessful
         */
        void onSMSTokenResponse(boolean resultSuccessful);

        /**
         * Asks the listener to ingest security data for the current device.
         */
        void ingestSecurityData();

        /**
         * Sent when the template response cannot be parsed, the token cannot be decrypted, no
         * template exists at the current index, or the template request fails with another error
         * code.
         */
        void onSMSTemplateFetchFailed();

        /**
         * Notifies that the SMS templates were fetched from the server.
         *
         * @param messageTemplate Number the SMS is to be sent to.
         * @param patternToBeWatched Expected SMS text.
         * @param messageToBeSent Verification token.
         */
        void onSMSTemplateFetched(String messageTemplate, String patternToBeWatched, String messageToBeSent);

        /**
         * Sent by startSmsVerification with its arguments unchanged, before the template request
         * starts.
         */
        void onSMSTokenInitiate(String smsThreadUuid, String mobileNumber, String deviceId, String smsSim);

        /**
         * Sent with the decrypted token right before status polling begins.
         */
        void onMobileVerificationStatusInitiated(String verificationToken);

        /**
         * @param success true if the phone number is verified.
         */
        void onUserRegistered(boolean success);

        /**
         * Notifies when verification is successful.
         */
        void onNumberVerificationSucceded();

        void onSMSTampered();

        /**
         * If number verification failed with error
         *
         * @param errorResponse response of the failed request.
         */
        void onNumberVerificationFailed(String errorResponse);

        /**
         * This callback is only for USR1039 error code.
         */
        void onNumberVerificationFailedWithMobileNumberMismatch();

        /**
         * Sent on most error paths, sometimes more than once for one failure.
         */
        void resumeMVFError();
    }

    /**
     * Checks the registration status of the given mobile number.
     */
    @Override
    public void requestRegistrationStatus(String mobileNumber) {

        // Without a stored install id no polling starts and the listener gets no callback.
        String installId = preferences.getInstallId();

        if (!TextUtils.isEmpty(installId)) {
            // Polls the previous-registration status using the timeout from preferences, turned
            // from seconds to milliseconds.
            Uri statusPollingUri = uriFactory.getRegistrationStatusUri(mobileNumber, true, preferences.getPollingTimeout() * 1000L);
            loaderManager.startPollingLoader(statusPollingUri, LOADER_CHECK_PREV_MOBILE_REG_STATUS,
                    false, true, 78);
        }
    }

    /**
     * Notifies the listener and starts loading the SMS templates.
     */
    public void startSmsVerification(String smsThreadUuid, String mobileNumber, String deviceId, String smsSim) {
        if (logger.isDebugEnabled()) {
            logger.debug("Fetching information about where to recipient of SMS for verification");
        }
        // The listener is told first, then the template request starts; its result arrives in
        // loaderCallback.
        notifySmsTokenInitiate(smsThreadUuid, mobileNumber, deviceId, smsSim);
        startSmsTemplateLoad(smsThreadUuid, mobileNumber);
    }

    @Override
    public SmsPayload getNextSmsPayload() {
        // Moves to the next template first, so the first call after loading gives index 1, not 0.
        int idx = advanceTemplateIndex();
        // With three templates, calls give indexes 1 and 2, then the index returns to 0 and null
        // is returned.
        if (idx != -1 && smsTemplates != null && smsTemplates.size() > idx) {
            // The payload text is built like expectedSmsText, but from the template at the new
            // index.
            String smsTemplate = smsTemplates.get(idx).getMessage() + " " + verificationToken;
            String targetNumber = smsTemplates.get(idx).getPhoneNumber();
            return new SmsPayload(targetNumber, smsTemplate, verificationToken);
        }

        return null;
    }

    /**
     * Forwards directly to the listener, which must already be set.
     */
    public void notifySmsTokenInitiate(String smsThreadUuid, String mobileNumber, String deviceId, String smsSim) {
        statusListener.onSMSTokenInitiate(smsThreadUuid, mobileNumber, deviceId, smsSim);
    }

    @Override
    public String getCurrentSmsText() {
        // Returns the phone number of the template at templateIndex, not its message, or null when
        // no such template exists.
        return smsTemplates != null && smsTemplates.size() > templateIndex ? smsTemplates.get(templateIndex).getPhoneNumber() : null;
    }

    @Override
    public void clearVerificationFlag() {
        // Sets the stored verification flag to false through the same updater used on success.
        updateVerificationFlag(false);
    }

    @Override
    public void restartStatusLoader() {
        // Restarts only the previous-registration polling loader, not the verification-status
        // loader.
        loaderManager.restartLoader(MobileVerificationService.LOADER_CHECK_PREV_MOBILE_REG_STATUS);
    }

    /**
     * Moves to the next template; past the end, or with no templates, the index returns to 0 and
     * -1 is returned.
     */
    public int advanceTemplateIndex() {
        templateIndex++;
        if (smsTemplates != null && templateIndex < smsTemplates.size()) {
            return templateIndex;
        } else {
            templateIndex = 0;
        }
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection fills uriFactory, gson, deviceIdProvider and preferences, which the other
        // methods need.
        OnboardingComponent.Initializer.init(getApplicationContext()).inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops SMS observation when the service is destroyed.
        unregisterSmsObserver();
    }

    /**
     * Loader completion results are cast to Cursor and passed on to handleLoadedCursor.
     */
    @Override
    public void onLoadComplete(Loader loader, Object data) {
        handleLoadedCursor(loader, (Cursor) data);
    }

    /**
     * Gives bound clients in the same process direct access to the service instance, so they can
     * set the listener and the loader manager.
     */
    public class MobileVerificationServiceBinder extends Binder {
        public MobileVerificationService getService() {
            return MobileVerificationService.this;
        }
    }
}
