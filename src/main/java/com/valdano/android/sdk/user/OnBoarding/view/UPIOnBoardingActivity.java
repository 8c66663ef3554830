/*
 * Hosts the UPI onboarding steps (mobile verification, VPA setup and bank-account selection) as
 * fragments in one container, and picks the first step from an integer type in the launching
 * intent's extras. Static factories build those intents. createFragment reads the type back,
 * records it in intentType along with the matching fragment tag, and showFragment adds the
 * fragment. When a step reports success, getNextIntent uses the recorded type (and, after
 * verification, the presenter's registration check) to build the next step's extras, which pass
 * through createFragment again. Other outcomes set the activity result and finish, and intentType
 * is saved across recreation so the chain resumes from the saved step.
 */
package com.valdano.android.sdk.user.OnBoarding.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.core.mvp.contract.ViewContract;
import com.valdano.android.sdk.core.mvp.contract.PaymentPresenter;
import com.valdano.android.sdk.core.mvp.contract.AnalyticsTracker;
import com.valdano.android.sdk.core.mvp.view.BasePaymentActivity;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.user.OnBoarding.view.injection.OnBoardingInjector.OnBoardingComponent;
import com.valdano.android.sdk.user.OnBoarding.view.presenter.OnBoardingPresenter;
import com.valdano.basephonepemodule.model.ModuleResult;
import com.valdano.networkclient.logging.Logger;
import com.valdano.networkclient.logging.LoggerFactory;
import com.valdano.onboarding.sms.SmsTokenEncoder;
import com.valdano.onboarding.contract.OnboardingScreen;
import com.valdano.onboarding.contract.OnboardingListener;
import com.valdano.onboarding.contract.OnboardingNavigator;
import com.valdano.onboarding.ui.events.VerificationListener;
import com.valdano.onboarding.ui.events.VerificationEvent;
import com.valdano.onboarding.ui.mobileverification.VerificationScreen;
import com.valdano.onboarding.ui.vpa.VpaScreen;
import com.valdano.onboarding.ui.bankaccount.BankAccountScreen;

import javax.inject.Inject;

public class UPIOnBoardingActivity extends BasePaymentActivity implements OnboardingScreen, OnboardingListener, OnboardingNavigator, VerificationListener {

    /**
     * Extras keys that the factories write and createFragment reads back; STATE_INTENT_TYPE is the
     * only key written to saved instance state.
     */
    private static final String INTENT_EXTRA_TYPE = "intent_type";
    private static final String INTENT_EXTRA_SHOW_TUTORIAL = "show_tutorial";
    private static final String INTENT_EXTRA_MAILBOX_ID = "mailbox_id";
    private static final String INTENT_EXTRA_LINK_OTHER_BANK = "link_other_bank";
    private static final String INTENT_EXTRA_EXIT_AFTER_VERIFICATION = "exit_after_verification";
    /**
     * Added by createIntentForFlags on top of the type-specific extras; it is true only when VPA
     * registration is required and no account check is asked for.
     */
    private static final String SHOULD_VPA_REGISTRATION_BE_DONE = "should_vpa_registration_to_be_done_again";
    private static final String STATE_INTENT_TYPE = "state_intent_type";

    /**
     * Step codes stored under INTENT_EXTRA_TYPE. 0 is also what getInt returns for an absent key,
     * so extras with no type open the verification step.
     */
    private static final int TYPE_VERIFICATION = 0;
    private static final int TYPE_VPA = 1;
    private static final int TYPE_BANK_ACCOUNT = 2;
    /**
     * Only createIntentForType takes this code as input; the intent it produces carries
     * TYPE_VERIFICATION with the exit-after-verification flag set.
     */
    private static final int TYPE_BANK_ACCOUNT_UPDATE = 3;

    private static final String INTENT_EXTRA_SHOW_REGISTRATION = "show_registration";
    private static final String INTENT_EXTRA_CHECK_ACCOUNT_EXIST = "check_account_exist";
    private static final String INTENT_EXTRA_IS_FIRST_TIME_USER = "is_first_time_user";

    private String tag = UPIOnBoardingActivity.class.getSimpleName();

    /**
     * Tags used when adding fragments. currentFragmentTag holds the tag of the fragment built
     * last, and onCreate looks it up again on recreation.
     */
    private String mobileVerificationFragmentTag = "mobile_verification_fragment";
    private String vpaFragmentTag = "vpa_fragment";
    private String currentFragmentTag;

    private Logger logger = LoggerFactory.getLogger(UPIOnBoardingActivity.class);

    /**
     * Step code of the fragment currently shown. createFragment sets it, or onCreate restores it,
     * and getNextIntent branches on it.
     */
    int intentType;

    /**
     * presenter and basePresenter stay null until getPresenter runs the component injection, so
     * getAnalyticsTracker returns null before that call.
     */
    @Inject
    OnBoardingPresenter presenter;

    @Inject
    AnalyticsTracker basePresenter;

    /**
     * Maps a step code to a launch intent with fixed default options, and an unknown code matches
     * no case and returns null. For example, TYPE_BANK_ACCOUNT yields showRegistration,
     * checkAccountExists and showTutorial true, with linkOtherBank false.
     */
    public static Intent createIntentForType(int type, Context context) {

        Intent intent = null;

        switch (type) {

            case TYPE_VERIFICATION:
                intent = createVerificationIntent(context, null, true);
                break;

            case TYPE_VPA:
                intent = createVpaIntent(context);
                break;

            case TYPE_BANK_ACCOUNT:
                intent = createBankAccountIntent(context, true, true, false, true);
                break;
            case TYPE_BANK_ACCOUNT_UPDATE:
                intent = createVerificationExitIntent(context, null, true);
                break;
        }

        return intent;
    }

    /**
     * Writes the same extras as createVerificationIntent except that the exit flag is true, which
     * createFragment then passes to VerificationScreen.create as exitAfterVerification.
     */
    private static Intent createVerificationExitIntent(Context context, String mailboxId, boolean isFirstTimeUser) {

        Intent intent = new Intent(context, UPIOnBoardingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(INTENT_EXTRA_TYPE, TYPE_VERIFICATION);
        extras.putString(INTENT_EXTRA_MAILBOX_ID, mailboxId);
        extras.putBoolean(INTENT_EXTRA_IS_FIRST_TIME_USER, isFirstTimeUser);
        extras.putBoolean(INTENT_EXTRA_EXIT_AFTER_VERIFICATION, true);
        intent.putExtras(extras);

        return intent;

    }

    public static Intent createVpaIntent(Context context) {
        Intent intent = new Intent(context, UPIOnBoardingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(INTENT_EXTRA_TYPE, TYPE_VPA);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * mailboxId may be null, and createFragment then reads it back as null.
     */
    public static Intent createVerificationIntent(Context context, String mailboxId, boolean isFirstTimeUser) {

        Intent intent = new Intent(context, UPIOnBoardingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(INTENT_EXTRA_TYPE, TYPE_VERIFICATION);
        extras.putBoolean(INTENT_EXTRA_EXIT_AFTER_VERIFICATION, false);
        extras.putString(INTENT_EXTRA_MAILBOX_ID, mailboxId);
        extras.putBoolean(INTENT_EXTRA_IS_FIRST_TIME_USER, isFirstTimeUser);
        intent.putExtras(extras);

        return intent;

    }

    /**
     * Picks the start step from two flags. With neither set it returns plain verification; with
     * only checkAccountExist, verification with the VPA flag false; with only
     * vpaRegistrationRequired, the VPA step with it true; with both, the bank-account step with it
     * false.
     */
    public static Intent createIntentForFlags(Context context, boolean showRegistration, boolean checkAccountExist, boolean vpaRegistrationRequired) {
        Intent intent;
        if (!vpaRegistrationRequired && !checkAccountExist) {
            intent = createIntentForType(TYPE_VERIFICATION, context);

        } else if (!vpaRegistrationRequired && checkAccountExist) {
            intent = createIntentForType(TYPE_VERIFICATION, context);
            // createIntentForType returns a non-null intent for these known codes, and each
            // factory puts extras, so b is non-null here.
            Bundle b = intent.getExtras();
            // checkAccountExist is true on this branch, so this always stores false.
            b.putBoolean(SHOULD_VPA_REGISTRATION_BE_DONE, !checkAccountExist);
            intent.putExtras(b);

        } else if (vpaRegistrationRequired && !checkAccountExist) {
            intent = createIntentForType(TYPE_VPA, context);
            // getExtras returns a copy of the intent's extras, so each branch writes its flag
            // back with putExtras.
            Bundle b = intent.getExtras();
            b.putBoolean(SHOULD_VPA_REGISTRATION_BE_DONE, true);
            intent.putExtras(b);

        } else {
            intent = createIntentForType(TYPE_BANK_ACCOUNT, context);
            Bundle b = intent.getExtras();
            b.putBoolean(SHOULD_VPA_REGISTRATION_BE_DONE, false);
            intent.putExtras(b);
        }

        return intent;

    }

    /**
     * The four booleans are stored as given, and createFragment reads them back under the same
     * keys for the bank-account screen.
     */
    public static Intent createBankAccountIntent(Context context, boolean showRegistration,
                                                 boolean checkAccountExists, boolean linkOtherBank, boolean showTutorial) {
        Intent intent = new Intent(context, UPIOnBoardingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(INTENT_EXTRA_TYPE, TYPE_BANK_ACCOUNT);
        extras.putBoolean(INTENT_EXTRA_SHOW_REGISTRATION, showRegistration);
        extras.putBoolean(INTENT_EXTRA_CHECK_ACCOUNT_EXIST, checkAccountExists);
        extras.putBoolean(INTENT_EXTRA_LINK_OTHER_BANK, linkOtherBank);
        extras.putBoolean(INTENT_EXTRA_SHOW_TUTORIAL, showTutorial);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Adds the fragment under currentFragmentTag, so createFragment must run first to set that
     * tag. A null fragment from an unknown type or from null extras adds nothing.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            addFragment(R.id.id_container, fragment, currentFragmentTag, false, null);
        }
    }

    /**
     * Returns the new fragment and, as side effects, records intentType and currentFragmentTag.
     * Null extras leave both fields unchanged and return null, while an unknown code still updates
     * intentType but returns null and leaves the tag as it was.
     */
    private Fragment createFragment(Bundle extras) {
        Fragment fragment = null;
        boolean isFirstTimeUser;

        if (extras != null) {
            intentType = extras.getInt(INTENT_EXTRA_TYPE);
            switch (intentType) {
                case TYPE_VPA:
                    fragment = VpaScreen.create(new VpaScreen.Config(true, false, true, false, false));
                    currentFragmentTag = vpaFragmentTag;
                    break;

                case TYPE_VERIFICATION:
                // The factories never write TYPE_BANK_ACCOUNT_UPDATE into extras, but extras
                // carrying it are handled as verification.
                case TYPE_BANK_ACCOUNT_UPDATE:
                    isFirstTimeUser = extras.getBoolean(INTENT_EXTRA_IS_FIRST_TIME_USER);
                    String mailboxId = extras.getString(INTENT_EXTRA_MAILBOX_ID);
                    // Absent boolean keys read as false and an absent mailbox id as null.
                    Boolean exitAfterVerification = extras.getBoolean(INTENT_EXTRA_EXIT_AFTER_VERIFICATION);
                    currentFragmentTag = mobileVerificationFragmentTag;
                    fragment = VerificationScreen.create(isFirstTimeUser, mailboxId, exitAfterVerification, new VerificationScreen.Config(true, false));
                    break;

                case TYPE_BANK_ACCOUNT:
                    boolean showRegistration = extras.getBoolean(INTENT_EXTRA_SHOW_REGISTRATION);
                    boolean checkAccountExist = extras.getBoolean(INTENT_EXTRA_CHECK_ACCOUNT_EXIST);
                    boolean linkOtherBank = extras.getBoolean(INTENT_EXTRA_LINK_OTHER_BANK);
                    boolean showTutorial = extras.getBoolean(INTENT_EXTRA_SHOW_TUTORIAL);
                    fragment = BankAccountScreen.create(showRegistration, checkAccountExist, linkOtherBank, showTutorial,
                            new BankAccountScreen.Config(true));

                    currentFragmentTag = "select_bank_account";
                    break;
            }
        }

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        Fragment fragment;

        // A first launch builds the step from the launching intent. On recreation the fragment is
        // found by tag and intentType comes from saved state, so getNextIntent continues from the
        // saved step.
        if (savedInstanceState == null) {
            fragment = createFragment(getIntent().getExtras());

        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            intentType = savedInstanceState.getInt(STATE_INTENT_TYPE);

        }

        showFragment(fragment);
        initialize(savedInstanceState);
    }

    @Override
    protected AnalyticsTracker getAnalyticsTracker() {
        return this.basePresenter;
    }

    /**
     * Injection runs on every call and fills both presenter and basePresenter before presenter is
     * returned.
     */
    @Override
    protected PaymentPresenter getPresenter() {
        OnBoardingComponent.create(this, PhonePe.isDebuggable()).inject(this);
        return this.presenter;
    }

    @Override
    protected ViewContract getViewContract() {
        return null;
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    /**
     * Result data carries one placeholder extra, so the caller gets a non-null data intent along
     * with RESULT_OK.
     */
    @Override
    public void onFlowCompleted() {
        Intent intent = new Intent();
        intent.putExtra("dummy", "dummy");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Result code 100 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
     * a logout apart from both.
     */
    @Override
    protected void onLogout(int code) {
        if (logger.isDebugEnabled()) {
            Log.i("TESTING FOR ", "LOGTOUT ONBOARDING ");
        }
        setResult(100);
        finish();
    }

    @Override
    public void onUserTypeResolved(boolean isFirstTimeUser) {

    }

    @Override
    public void onModuleResult(ModuleResult result) {

    }

    @Override
    public void onVerificationEvent(VerificationEvent event) {

    }

    /**
     * For a returning user, SUCCESS advances via getNextIntent, FAILED keeps the screen open, and
     * any other result finishes without setting a result here. For a first-time user every result
     * ends the activity, with RESULT_OK only on SUCCESS.
     */
    @Override
    public void onVerificationCompleted(SmsTokenEncoder.Result result, boolean isFirstTimeUser) {
        if (!isFirstTimeUser) {
            switch (result) {
                case SUCCESS:
                    Intent intent = getNextIntent();
                    if (intent != null) {
                        // createFragment updates intentType before the fragment is added, so the
                        // next success continues from this new step.
                        showFragment(createFragment(intent.getExtras()));
                    }
                    break;
                case FAILED:
                    break;
                default:
                    finish();
            }
        } else {
            switch (result) {
                case SUCCESS:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
            }
        }
    }

    @Override
    public void onOnboardingStarted() {

    }

    /**
     * FAILED only records RESULT_CANCELED and keeps the activity open, so a later finish without a
     * new result reports cancelled.
     */
    @Override
    public void onRegistrationCompleted(SmsTokenEncoder.Result result, boolean success) {
        switch (result) {
            case SUCCESS:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case FAILED:
                setResult(Activity.RESULT_CANCELED);
                break;

            default:
                setResult(Activity.RESULT_CANCELED);
                finish();
        }
    }

    /**
     * Follows the same advance rule as a returning user's verification. For example, after VPA,
     * intentType 1 leads to the bank-account step; after bank account, getNextIntent returns null
     * and nothing new is shown.
     */
    @Override
    public void onStepCompleted(SmsTokenEncoder.Result result) {
        switch (result) {
            case SUCCESS:
                Intent intent = getNextIntent();
                if (intent != null) {
                    showFragment(createFragment(intent.getExtras()));
                }
                break;
            case FAILED:
                break;
            default:
                finish();
        }
    }

    @Override
    public void onOnboardingDismissed() {

    }

    /**
     * Verification leads to VPA when the presenter reports the user registered, and straight to
     * bank account otherwise. VPA leads to bank account, and any other step has no successor and
     * returns null.
     */
    private Intent getNextIntent() {
        Intent intent = null;
        switch (intentType) {
            case TYPE_VERIFICATION:
                intent = presenter.isRegistered()? createVpaIntent(this) : createBankAccountIntent(this, true, true, false, true);
                break;
            case TYPE_VPA:
                intent = createBankAccountIntent(this, true, true, false, true);
                break;
        }

        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button is treated as back, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's state is saved next to the activity state, with the current step; the
        // fragment tag is not included.
        presenter.saveState(outState);
        // onCreate restores this value so getNextIntent resumes from the saved step.
        outState.putInt(STATE_INTENT_TYPE, intentType);
    }

}
