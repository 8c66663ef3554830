/*
 * Drives the app's account screens under Robolectric against a BackendServer started once
 * in-process and shared by all the tests, whose store() is both checked for results and edited
 * directly to seed or undo records. Most tests load the remote switches, log in through the login
 * form, then build a screen, type into its fields and click. After each click they idle the main
 * looper with settleUntil until a condition holds, then assert on the screen and on the server's
 * data. Tests that add records remove them, or put back a saved copy, so later tests see the
 * seeded data. The helpers layOut, find and tapText locate views by their text in a laid-out
 * window, and linked follows the deep-link screen to the activity it starts.
 */
package com.valvavo.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.android.model.response.address.CustomerAddress;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.AccountSectionActivity;
import com.valvavo.android.view.activity.AddressActivity;
import com.valvavo.android.view.activity.MyProfileActivity;
import com.valvavo.android.view.activity.ValvavoOTPActivity;
import com.valvavo.android.view.fragment.OtpVerifiedFragment;
import com.valvavo.android.view.fragment.SavedAddressFragment;
import com.valvavo.android.view.fragment.SavedCardFragment;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.stub.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import com.valvavo.testsupport.JobsTestSupport;

/** The account jobs, each through its screen against the backend stand-in started in-process. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Static, so every test reaches the same server and the same live data; nothing here resets
     * that data between tests.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started before any test builds an activity, so the first screen's requests already have
        // a server to reach.
        backend = JobsTestSupport.startStandIn();
        // Set as a system property before any activity exists, so anything that reads this
        // property during setup sees this server's base URL.
        System.setProperty("valvavo.host", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after the last test; the server stays up between tests, so each test's own
        // cleanup must not stop it.
        backend.stop();
    }

    /** The mobileapps switches (configuration, form messages) the app fetches at start. */
    private static void loadSwitches() throws Exception {
        // Cleared first so that the ready flag below is set by this load, not by switches left
        // over from an earlier test.
        SwitchManager.getInstance("mobileapps").clear();
        // A one-element array because a lambda may only capture effectively final locals; the
        // callback changes the element, not the variable.
        boolean[] ready = {false};
        SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        // Waits for the load callback, the referral switch reading as enabled and the password
        // message being present. The last two show the fetched values have reached the app's
        // config, and the callback alone does not prove that.
        settleUntil(() -> ready[0] && AppHelper.isReferralEnabled(null)
                && RemoteConfig.getInstance(RuntimeEnvironment.getApplication()).getMessages().getPassword() != null);
    }

    private static void settleUntil(BooleanSupplier done) throws Exception {
        // Idles repeatedly until done returns true; the three numbers are passed through as given.
        JobsTestSupport.idleUntil(done, 200, 100, 50);
        // One more idle after the condition holds runs whatever the last callback posted, so
        // assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity auth(String fragment) {
        // The fragName extra names the fragment class the auth activity shows: login, sign-up or
        // forgot password.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoAuthActivity.class);
        intent.putExtra("fragName", fragment);
        // setup() drives create, start, post-create, resume and visible, so the activity is fully
        // up before any lookup.
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, intent).setup().get();
        // Runs work posted to the main looper during start-up before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Each id passed must belong to a FloatLabelEditText; a plain view here throws
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((FloatLabelEditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInWithAWrongPasswordThenTheRightOneThenLogOut() throws Exception {
        loadSwitches();
        // Uses auth() instead of logIn() because the first attempt below has to fail.
        Activity a = auth(ValvavoMainLoginFragment.class.getName());
        // The app's own start-up fetch of the same feed may still be rewriting the form messages.
        settleUntil(() -> RemoteConfig.getInstance(a).getMessages().getPassword() != null);
        // The seeded user's email with a wrong password; the server refuses it and the reply comes
        // back as a toast.
        type(a, R.id.edit_email_login, "asha@example.com");
        type(a, R.id.edit_password_login, "wrongpass");
        a.findViewById(R.id.btn_login_new).performClick();
        // Waits for any toast, because the refusal comes only after the server answers.
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        // A refused login leaves no session.
        assertFalse(AppHelper.isUserLoggedIn(a));

        // Only the password is retyped; the email from the first attempt stays in its field.
        type(a, R.id.edit_password_login, "secret123");
        a.findViewById(R.id.btn_login_new).performClick();
        settleUntil(() -> AppHelper.isUserLoggedIn(a));
        assertTrue(AppHelper.isUserLoggedIn(a));
        // A successful login finishes the auth activity.
        assertTrue(a.isFinishing());

        // Log out from the account hub's last row.
        AccountSectionActivity hub = Robolectric.buildActivity(AccountSectionActivity.class).setup().get();
        // Idles so the hub's rows exist before tapText lays them out and searches them.
        shadowOf(Looper.getMainLooper()).idle();
        tapText(hub, "Logout");
        // Done when the dialog the logout opened has closed.
        settleUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppHelper.isUserLoggedIn(hub));
        // the server's answer ends the Loading dialog
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signUpRefusesABadEmailThenCreatesTheAccountWithTheLinkedReferralCode() throws Exception {
        loadSwitches();
        // Built by hand instead of with auth() because the referral code has to be on the intent
        // when the fragment starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoAuthActivity.class);
        intent.putExtra("fragName", ValvavoSignUpFragment.class.getName());
        intent.putExtra("referral_code_from_utm", "FRIEND10");
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checked straight after setup, before any typing, so the extra alone ticked the referral
        // box.
        assertTrue(((CheckBox) a.findViewById(R.id.cb_referral)).isChecked());
        type(a, R.id.edt_first_name, "Ravi");
        type(a, R.id.edt_last_name, "Kumar");
        // No dot after the @. The form refuses this itself, so the toast is asserted below without
        // waiting, and no such user reaches the store.
        type(a, R.id.edt_sigup_email, "ravi@example");
        type(a, R.id.edt_signup_password, "ravi12345");
        type(a, R.id.edt_mobile, "9812345678");
        a.findViewById(R.id.btn_signup).performClick();
        // The toast is the field's label, " : ", then the validation message.
        assertEquals("Email : Please enter a valid email", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store().findUser("ravi@example"));

        // Only the email is retyped; the other fields keep their values from the first attempt.
        type(a, R.id.edt_sigup_email, "ravi@example.com");
        a.findViewById(R.id.btn_signup).performClick();
        settleUntil(() -> AppHelper.isUserLoggedIn(a));
        assertTrue(AppHelper.isUserLoggedIn(a));
        // The mobile typed on the form is what the server stored for the new user.
        assertEquals("9812345678", backend.store().findUser("ravi@example.com").phone);
    }

    @Test
    public void aReferralLinkOnAFreshInstallOpensTheSignUpFormWithTheBundledMessages() throws Exception {
        // a fresh install: nobody logged in, nothing stored until the app's start stores the bundled switches
        AppHelper.logout(RuntimeEnvironment.getApplication());
        // Logging out and clearing the switches mimics a fresh install; only the switches bundled
        // with the app are then loaded, so the form works from those messages.
        SwitchManager.getInstance("mobileapps").clear();
        com.valvavo.android.app.Valvavo.getInstance().loadBundledSwitches();
        // linked() follows the deep-link screen to the auth activity it starts; the fragName on
        // that intent picks sign-up.
        Intent next = linked("valvavo://in/r/ASHA1001", ValvavoAuthActivity.class);
        assertEquals(ValvavoSignUpFragment.class.getName(), next.getStringExtra("fragName"));
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, next).setup().get();
        // Asserted straight after setup with no idle, so the sign-up form is shown by the time
        // setup returns.
        assertTrue(a.findViewById(R.id.btn_signup).isShown());
    }

    @Test
    public void verifyThePhoneRefusesAWrongCodeThenTakesTheSentOne() throws Exception {
        loadSwitches();
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoOTPActivity.class);
        // The number the code is sent to; the server keeps the sent code in its otps map under
        // this number.
        intent.putExtra("phone", "9876543210");
        Activity a = Robolectric.buildActivity(ValvavoOTPActivity.class, intent).setup().get();
        // The server records a code for this phone only after the screen asks for one, so this
        // wait shows the request went out on start.
        settleUntil(() -> backend.store().otps.containsKey("9876543210"));
        String sent = backend.store().otps.get("9876543210");
        // Picks a code that always differs from the sent one: if the sent code is 0000 the wrong
        // one is 1111, otherwise 0000.
        String wrong = sent.equals("0000") ? "1111" : "0000";
        // Typing alone starts the check here; no button is clicked.
        type(a, R.id.et_otp, wrong);
        settleUntil(() -> "Incorrect OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Incorrect OTP", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_otp, sent);
        FragmentManager fm = ((ValvavoOTPActivity) a).getSupportFragmentManager();
        // The right code makes the activity add an OtpVerifiedFragment under the tag otp_success.
        settleUntil(() -> fm.findFragmentByTag("otp_success") != null);
        assertTrue(fm.findFragmentByTag("otp_success") instanceof OtpVerifiedFragment);
        assertTrue(AppHelper.isPhoneVerified(a));
        // The server removes a code once it has been used.
        assertFalse(backend.store().otps.containsKey("9876543210"));
    }

    @Test
    public void theOtpScreenSaysWhichPhoneTheCodeWentTo() throws Exception {
        loadSwitches();
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoOTPActivity.class);
        // A number no other test here uses, so the message can only contain it because of this
        // intent.
        intent.putExtra("phone", "9876543211");
        Activity a = Robolectric.buildActivity(ValvavoOTPActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String message = ((TextView) a.findViewById(R.id.tv_message)).getText().toString();
        // The message is passed as the failure text, so a failed run shows what the screen said.
        assertTrue(message, message.contains("9876543211"));
    }

    @Test
    public void theHubOpensTheProfileWhichIsEditedOnTheServer() throws Exception {
        loadSwitches();
        logIn();
        AccountSectionActivity hub = Robolectric.buildActivity(AccountSectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the Profile label clicks its nearest clickable ancestor. The hub's start request
        // is read from the shadow and is not run by Robolectric.
        tapText(hub, "Profile");
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent so it carries whatever extras the hub set.
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, started).setup().get();
        FloatLabelEditText firstName = (FloatLabelEditText) profile.findViewById(R.id.edit_first_name);
        // The first name arrives from the server after setup, so the test waits for it.
        settleUntil(() -> "Asha".equals(firstName.getText()));
        assertEquals("Asha", firstName.getText());

        firstName.setText("");
        // An empty first name is refused on the screen; the toast starts with the field's label.
        profile.findViewById(R.id.edit_done).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("First name"));
        firstName.setText("Ashwini");
        profile.findViewById(R.id.edit_done).performClick();
        // Checked in the store, not on screen, because the edit only counts once the server holds
        // it.
        settleUntil(() -> "Ashwini".equals(backend.store().findUser("asha@example.com").firstName));
        assertEquals("Ashwini", backend.store().findUser("asha@example.com").firstName);
    }

    @Test
    public void savedAddressesAreListedAndOneIsDeleted() throws Exception {
        loadSwitches();
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class);
        // The tab extra opens the profile straight on its addresses page.
        intent.putExtra("current_tab_index", MyProfileActivity.TAB_ADDRESSES);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        ListView list = (ListView) profile.findViewById(R.id.list_view_shipping_address);
        // Waits until the adapter holds exactly one row, the seeded address.
        settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());

        // A ListView only creates its row views during layout; without this, getChildAt(0) would
        // return null.
        layOut(profile);
        View overflow = list.getChildAt(0).findViewById(R.id.overflow_menu);
        SavedAddressFragment page = null;
        // Keeps the last SavedAddressFragment found among the profile's fragments.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedAddressFragment) {
                page = (SavedAddressFragment) f;
            }
        }
        // The row's menu (a support PopupMenu, not shadowed here) holds the row's id for the
        // delete dialog, as its Delete item does; the dialog's OK then deletes.
        java.lang.reflect.Field pending = SavedAddressFragment.class.getDeclaredField("pendingDeleteId");
        // setAccessible lifts Java's access check so the private field can be written from here.
        pending.setAccessible(true);
        // The value written is what the row's tag, the row's CustomerAddress, returns from
        // getArea.
        pending.set(page, ((CustomerAddress) overflow.getTag()).getArea());
        // Calls the dialog's OK handler directly with the arguments as written; it deletes the
        // pending record on the server.
        page.onDialogPositiveClick(1020, null, null);
        // The delete counts only once the server's list for the user is empty.
        settleUntil(() -> backend.store().findUser("asha@example.com").addresses.isEmpty());
        assertTrue(backend.store().findUser("asha@example.com").addresses.isEmpty());
    }

    private static void logIn() throws Exception {
        // Shared by most tests that need a session; it fails the calling test if the login doesn't
        // take.
        Activity a = auth(ValvavoMainLoginFragment.class.getName());
        // The app's own start-up fetch of the same feed may still be rewriting the form messages.
        settleUntil(() -> RemoteConfig.getInstance(a).getMessages().getPassword() != null);
        // The seeded user's email with the password the server accepts.
        type(a, R.id.edit_email_login, "asha@example.com");
        type(a, R.id.edit_password_login, "secret123");
        a.findViewById(R.id.btn_login_new).performClick();
        // Waits until the app records the session; callers then open their screens as a logged-in
        // user.
        settleUntil(() -> AppHelper.isUserLoggedIn(a));
        assertTrue(AppHelper.isUserLoggedIn(a));
    }

    private static View layOut(Activity a) {
        // The window's root view; measuring it lays out every view the activity holds.
        View root = a.getWindow().getDecorView();
        // Exactly 480 by 5000 pixels. The tall height gives lists room to create rows for their
        // items, so text searches can reach them.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // Layout is what makes lists build their child rows.
        root.layout(0, 0, 480, 5000);
        // Returned so a caller can search straight away, as find(layOut(a), text).
        return root;
    }

    private static void tapText(Activity a, String text) {
        // Lays the window out fresh before each search, so rows added since the last layout are
        // found.
        View v = find(layOut(a), text);
        // The matched label may not take clicks itself, so this climbs to its nearest clickable
        // ancestor. It stops at the label if the label is clickable, or at the top if no ancestor
        // is.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // A click on a non-clickable view still calls any listener set on it.
        v.performClick();
    }

    private static View find(View v, String text) {
        // Only a whole-text match counts. contentEquals compares with any CharSequence, so styled
        // text matches too, but a label with any extra text does not.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Searches depth-first, parent before children, in child order, and returns the first
        // match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree shows the text.
        return null;
    }

    // ---- addresses added, saved cards ----

    @Test
    public void anAddressWithoutItsPinIsRefusedThenAdded() throws Exception {
        loadSwitches();
        logIn();
        // Counted first because other tests may have changed this list; the checks below are
        // relative to this count.
        int before = backend.store().findUser("asha@example.com").addresses.size();
        Activity add = Robolectric.buildActivity(AddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This id is the name field on the address form.
        type(add, R.id.edt_first_name, "Asha Rao");
        type(add, R.id.edt_mobile, "9876543210");
        // Done is pressed with no pincode.
        add.findViewById(R.id.done_linear_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is found by its text inside the laid-out window rather than read from a
        // toast.
        assertTrue(find(layOut(add), "Pin Code : Please enter the pincode") != null);
        // Nothing reached the server.
        assertEquals(before, backend.store().findUser("asha@example.com").addresses.size());

        // Entering a pincode starts a lookup, and its reply fills in the city; the wait is for
        // that reply.
        type(add, R.id.edt_pincode, "400001");
        FloatLabelEditText city = (FloatLabelEditText) add.findViewById(R.id.edt_city);
        settleUntil(() -> "Mumbai".equals(city.getText()));
        // the lookup's locality is offered in the picker, which says so; picked, it goes out with the address
        TextView locality = (TextView) add.findViewById(R.id.spinner_locality);
        assertTrue(locality.isShown() && "Select locality".contentEquals(locality.getHint()));
        // Clicking the locality field opens a dialog with a list of choices; the idle lets it
        // show.
        locality.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // performItemClick needs a row view, so the adapter builds the first one and it is passed
        // with position 0 and id 0.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        type(add, R.id.edt_address, "4 Marine Drive");
        add.findViewById(R.id.done_linear_layout).performClick();
        // The screen finishes once the server accepts the address.
        settleUntil(add::isFinishing);
        // Exactly one address was added.
        assertEquals(before + 1, backend.store().findUser("asha@example.com").addresses.size());
        // The new address sits at index before, the end of the list, and carries the first
        // locality offered.
        assertEquals("Fort", backend.store().findUser("asha@example.com").addresses.get(before).get("locality").getAsString());
        // the other tests of this class read Asha's seeded addresses
        backend.store().findUser("asha@example.com").addresses.remove(before);
    }

    @Test
    public void savedCardsAreListedAndOneIsDeleted() throws Exception {
        loadSwitches();
        logIn();
        // The wait below expects exactly this many rows.
        int before = backend.store().findUser("asha@example.com").savedCards.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class);
        intent.putExtra("current_tab_index", MyProfileActivity.TAB_CARDS);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        ListView list = (ListView) profile.findViewById(R.id.saved_card_list_view);
        settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == before);
        // The test needs at least one card to delete.
        assertTrue(before > 0);
        // The seeded card is shown with its masked number exactly as stored.
        assertTrue(find(layOut(profile), "4111 XXXX XXXX 1111") != null);

        // Clicks delete on the first row; the idle lets its confirmation dialog show.
        list.getChildAt(0).findViewById(R.id.card_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the dialog's OK, with the same arguments the address test uses, to every
        // SavedCardFragment the profile holds.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedCardFragment) {
                ((SavedCardFragment) f).onDialogPositiveClick(1020, null, null);
            }
        }
        // Done once the server holds one card fewer.
        settleUntil(() -> backend.store().findUser("asha@example.com").savedCards.size() == before - 1);
        assertEquals(before - 1, backend.store().findUser("asha@example.com").savedCards.size());
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordRefusesAnUnknownEmailThenResetsAsha() throws Exception {
        loadSwitches();
        Activity login = auth(ValvavoMainLoginFragment.class.getName());
        // The forgot-password link starts another auth activity; its intent is taken from the
        // shadow's queue of started activities.
        login.findViewById(R.id.forgot_password_login).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ValvavoForgotPasswordFragment.class.getName(), started.getStringExtra("fragName"));
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Sent with an empty field, it is refused with a toast that is read straight after the
        // click.
        a.findViewById(R.id.btn_send_email).performClick();
        assertEquals("Please provide email id", ShadowToast.getTextOfLatestToast());

        type(a, R.id.edit_email_forgot_password, "nobody@example.com");
        a.findViewById(R.id.btn_send_email).performClick();
        // An unknown email goes to the server, and the refusal names that email.
        settleUntil(() -> "No account found for nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No account found for nobody@example.com", ShadowToast.getTextOfLatestToast());

        type(a, R.id.edit_email_forgot_password, "asha@example.com");
        a.findViewById(R.id.btn_send_email).performClick();
        // Success shows in a dialog, so the text is searched in the dialog window's view tree, not
        // in the activity or a toast.
        settleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your password has been reset. Check your mail") != null);
        assertTrue(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your password has been reset. Check your mail") != null);
    }

    // ---- rate the app ----

    @Test
    public void rateTheAppRefusesNoStarsThenRecordsTheRating() throws Exception {
        // Built with no switches and no login.
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.RatingsActivity.class).setup().get();
        // Submitting with no stars keeps the screen open.
        a.findViewById(R.id.linear_submit).performClick();
        assertFalse(a.isFinishing());
        // A refused submit leaves isRatingCountReached true.
        assertTrue(AppHelper.isRatingCountReached(a));

        ((android.widget.RatingBar) a.findViewById(R.id.rating_bar)).setRating(4f);
        // Four stars shows the fourth message string from the app's resources.
        assertEquals(a.getString(R.string.play_store_msg4), ((TextView) a.findViewById(R.id.rating_msg)).getText().toString());
        a.findViewById(R.id.linear_submit).performClick();
        // A rated submit finishes the screen and turns isRatingCountReached false.
        assertTrue(a.isFinishing());
        assertFalse(AppHelper.isRatingCountReached(a));
    }

    // ---- gift cards ----

    @Test
    public void aGiftCardWithAShortThenAWrongPinIsRefusedThenLinked() throws Exception {
        loadSwitches();
        logIn();
        // Counted first; the refused attempts must leave this count unchanged.
        int before = backend.store().findUser("asha@example.com").giftcards.size();
        Activity add = Robolectric.buildActivity(com.valvavo.android.view.activity.AddGiftCardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the inputs' labels and the help line from the messages; its Help centre opens the stand-in's help page
        assertEquals("Gift card number", ((FloatLabelEditText) add.findViewById(R.id.et_gc_num)).getEditText().getHint().toString());
        assertEquals("PIN", ((FloatLabelEditText) add.findViewById(R.id.et_gc_pin)).getEditText().getHint().toString());
        TextView line = add.findViewById(R.id.tv_gc_tc);
        assertEquals("For questions on Gift card, visit our Help centre or Terms and conditions", line.getText().toString());
        // Finds where "Help centre" starts in the line, so the ClickableSpan covering that
        // character can be taken.
        int at = line.getText().toString().indexOf("Help centre");
        ((android.text.Spanned) line.getText()).getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(line);
        // Clicking the span starts a web screen; the page URL is in its static_web_page_url extra.
        String page = shadowOf(add).getNextStartedActivity().getStringExtra("static_web_page_url");
        // Fetches that URL from the test itself. A Scanner using the start-of-input delimiter
        // reads the whole stream as one token, which must contain the heading.
        assertTrue(new java.util.Scanner(new java.net.URL(page).openStream()).useDelimiter("\\A").next().contains("<h1>Help centre</h1>"));
        type(add, R.id.et_gc_num, "6001220099998888");
        // A one-digit PIN is refused on the screen by its length, so the toast is read at once and
        // no card is linked.
        type(add, R.id.et_gc_pin, "1");
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gift Card Pin should be of"));
        assertEquals(before, backend.store().findUser("asha@example.com").giftcards.size());

        // Six digits passes the length check, but the server refuses this PIN for the card.
        type(add, R.id.et_gc_pin, "123456");
        add.findViewById(R.id.btn_add).performClick();
        // the stand-in refuses the PIN; the screen shows its message
        settleUntil(() -> "Invalid gift card or PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid gift card or PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.store().findUser("asha@example.com").giftcards.size());

        // The PIN the server accepts for this card number.
        type(add, R.id.et_gc_pin, "482913");
        add.findViewById(R.id.btn_add).performClick();
        // The screen sets result code 1 once the card is linked; the checks that follow rely on
        // it.
        settleUntil(() -> shadowOf(add).getResultCode() == 1);
        assertEquals(before + 1, backend.store().findUser("asha@example.com").giftcards.size());
        // the success dialog with the card's 500 over the form, and the linked card handed back for the list to reload
        assertEquals(" 500", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_amount)).getText().toString());
        // valid till the card's expiry at the stand-in
        long expiry = backend.store().findUser("asha@example.com").giftcards.get(before).get("expiry").getAsLong();
        // Formatted as two-digit day, short English month and two-digit year in the JVM's default
        // time zone, as the screen's line is expected to be.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yy", java.util.Locale.ENGLISH).format(new java.util.Date(expiry)),
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_gc_validity)).getText().toString());
        assertEquals(1, shadowOf(add).getResultCode());

        // the history shows the 600 spent of the seeded card's 1000
        Activity cards = Robolectric.buildActivity(com.valvavo.android.view.activity.GiftCardActivity.class).setup().get();
        // The history comes from the server after setup, so the test waits for the spent line.
        settleUntil(() -> find(layOut(cards), "- Rs. 600") != null);
        assertTrue(find(layOut(cards), "- Rs. 600") != null);
        // Removes the new card so later tests see the seeded list.
        backend.store().findUser("asha@example.com").giftcards.remove(before);
    }

    // ---- refund bank accounts ----

    @Test
    public void bankDetailsListsTheSavedAccountRefusesAShortIfscThenAddsOne() throws Exception {
        loadSwitches();
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class);
        // The tab extra opens the profile straight on its bank details page.
        intent.putExtra("current_tab_index", MyProfileActivity.TAB_BANK_DETAILS);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) profile.findViewById(R.id.recyclerview_bank_empty_support);
        // Waits for any items, then expects exactly two.
        settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());

        layOut(profile);
        // Opens the new-account form; its fields belong to the same profile activity, so they are
        // typed through it.
        tapText(profile, "ADD NEW ACCOUNT");
        int before = backend.store().findUser("asha@example.com").bankAccounts.size();
        type(profile, R.id.edt_bank_name, "ICICI Bank");
        type(profile, R.id.edt_account_holder_name, "Asha Verma");
        type(profile, R.id.edt_account_number, "998877665544");
        type(profile, R.id.edt_confirm_account_number, "998877665544");
        // Eight characters. It is refused on the screen with no request, so the toast is checked
        // without waiting.
        type(profile, R.id.edt_ifsc_code, "ICIC0001");
        type(profile, R.id.edt_branch_name, "Fort");
        ((CheckBox) profile.findViewById(R.id.check_confirm_submission)).setChecked(true);
        ((CheckBox) profile.findViewById(R.id.checkbox_confirm_promotion)).setChecked(true);
        profile.findViewById(R.id.btn_save_cont_new_bank).performClick();
        // The refusal is the IFSC message, so the other fields passed.
        assertEquals("Please enter a valid IFSC code", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.store().findUser("asha@example.com").bankAccounts.size());

        // Eleven characters, which passes.
        type(profile, R.id.edt_ifsc_code, "ICIC0001234");
        profile.findViewById(R.id.btn_save_cont_new_bank).performClick();
        // Done once the server holds one account more.
        settleUntil(() -> backend.store().findUser("asha@example.com").bankAccounts.size() == before + 1);
        assertEquals("Account added successfully", ShadowToast.getTextOfLatestToast());
        // Removes the added account so later tests see the seeded accounts.
        backend.store().findUser("asha@example.com").bankAccounts.remove(before);
    }
    // ---- points, referral, newsletter, settings, address edit, Google and Facebook ----

    @Test
    public void theHubsPointsRowShowsTheBalanceAndItsHistory() throws Exception {
        loadSwitches();
        logIn();
        AccountSectionActivity hub = Robolectric.buildActivity(AccountSectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping Points starts the points screen; its intent is taken from the shadow and run
        // here.
        tapText(hub, "Points");
        Intent started = shadowOf(hub).getNextStartedActivity();
        Activity points = Robolectric.buildActivity(com.valvavo.android.view.activity.ValvavoPointsActivity.class, started).setup().get();
        // Waits for the signed history line; the checks after look for the balance and the entry's
        // label anywhere on screen.
        settleUntil(() -> find(layOut(points), "+ 250.00") != null);
        assertTrue(find(layOut(points), "250.00") != null);
        assertTrue(find(layOut(points), "Points added") != null);
    }

    @Test
    public void inviteSharesTheShortLinkAndAReferralCodeIsAppliedWithItsOtp() throws Exception {
        loadSwitches();
        logIn();
        Activity program = Robolectric.buildActivity(com.valvavo.android.view.activity.ValvavoRefferalProgramActivity.class).setup().get();
        TextView code = (TextView) program.findViewById(R.id.txt_refferal_code);
        // The code comes from the server, so the test waits until the screen shows it.
        settleUntil(() -> "ASHA1001".contentEquals(code.getText()));
        program.findViewById(R.id.btn_invite_friends).performClick();
        // Peeking leaves the started intent queued, so the next line can still take it.
        settleUntil(() -> shadowOf(program).peekNextStartedActivity() != null);
        // Invite starts a chooser, and the share intent sits in the chooser's EXTRA_INTENT.
        Intent shared = shadowOf(program).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds a short link under the backend's base URL.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(backend.baseUrl() + "/s/"));

        // the sign-up's handleReferral hands its own extras on, the code from the link among them
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.ReferralActivity.class);
        intent.putExtra("referral_code_from_utm", "ASHA1001");
        // Opened with the referral code as the sign-up hands it on.
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.ReferralActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_continue).performClick();
        // Continue moves to the OTP step; the wait is until its field exists.
        settleUntil(() -> a.findViewById(R.id.et_otp) != null);
        type(a, R.id.et_phone, "9812345670");
        // The phone field's right-hand text sends the code, and the server then keeps one for the
        // number.
        a.findViewById(R.id.et_phone).findViewById(R.id.right_text).performClick();
        settleUntil(() -> backend.store().otps.containsKey("9812345670"));
        String sent = backend.store().otps.get("9812345670");
        // Always a wrong code: 1111 if the sent code is 0000, otherwise 0000.
        type(a, R.id.et_otp, sent.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.btn_continue).performClick();
        settleUntil(() -> "Incorrect OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Incorrect OTP", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_otp, sent);
        a.findViewById(R.id.btn_continue).performClick();
        // Waits until the server has used up the code and the OTP fragment, tagged referral_otp,
        // is gone.
        settleUntil(() -> !backend.store().otps.containsKey("9812345670") && ((com.valvavo.android.view.activity.ReferralActivity) a).getSupportFragmentManager().findFragmentByTag("referral_otp") == null);
        // The success message shows in a dialog, so it is searched in the dialog's window.
        android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(find(done.getWindow().getDecorView(), "Referral code ASHA1001 applied: Rs. 100 is on its way") != null);
        assertFalse(backend.store().otps.containsKey("9812345670"));
    }

    @Test
    public void settingsRefusesAnEmptyCustomHostThenSwitchesToTheGivenOne() throws Exception {
        // Saved so the refused apply can be shown to leave the URL untouched.
        String before = AppConstants.baseUrl;
        // what NavigationHelper.openSettings starts, behind the developer gate that stays closed here
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.SettingsActivity.class,
                new Intent("com.valvavo.android.SETTINGS").setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        ((android.widget.Spinner) a.findViewById(R.id.spinner_environments)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.environment_advanced).getVisibility());
        // Applying with the host field empty is refused with the base_url_empty string.
        a.findViewById(R.id.apply_settings).performClick();
        assertEquals(a.getString(R.string.base_url_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppConstants.baseUrl);

        String host = android.net.Uri.parse(backend.baseUrl()).getEncodedAuthority();
        ((android.widget.EditText) a.findViewById(R.id.server_base_url)).setText(host);
        a.findViewById(R.id.apply_settings).performClick();
        // An accepted apply finishes the screen.
        assertTrue(a.isFinishing());
        assertEquals("http://" + host, AppConstants.baseUrl);
        assertEquals("https://" + host, AppConstants.secureBaseUrl);
        // The chosen index is kept in the default shared preferences.
        assertEquals(5, android.preference.PreferenceManager.getDefaultSharedPreferences(a).getInt(AppConstants.PREF_ENVIRONMENT_INDEX, 0));
        // Points the app back at the backend so later tests reach it.
        AppConstants.setServerHost(backend.baseUrl());
    }

    @Test
    public void anEditedAddressWithoutItsNameIsRefusedThenSavedOnTheServer() throws Exception {
        loadSwitches();
        logIn();
        // Asha's one address, whatever the other tests of this class left
        java.util.List<com.google.gson.JsonObject> addresses = backend.store().findUser("asha@example.com").addresses;
        // A copy of the old entries, put back at the end.
        java.util.List<com.google.gson.JsonObject> before = new java.util.ArrayList<>(addresses);
        // Replaced by one known address so the list has exactly one row.
        addresses.clear();
        addresses.add(new com.google.gson.JsonParser().parse("{\"id\": 601, \"name\": \"Asha Verma\", \"mobile\": \"9876543210\", \"email\": \"asha@example.com\","
                + " \"streetAddress\": \"12 Lake View Road\", \"locality\": \"Indiranagar\", \"city\": \"Bengaluru\", \"state\": {\"code\": \"KA\", \"name\": \"Karnataka\"},"
                + " \"pincode\": \"560038\", \"addressType\": \"HOME\", \"isDefault\": true}").getAsJsonObject());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class);
        intent.putExtra("current_tab_index", MyProfileActivity.TAB_ADDRESSES);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        ListView list = (ListView) profile.findViewById(R.id.list_view_shipping_address);
        settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        layOut(profile);
        // what the row menu's Edit item starts (a support PopupMenu, not shadowed here)
        Intent edit = new Intent(profile, AddressActivity.class);
        edit.putExtra("com.data.title", "Edit Address");
        // The row's overflow tag is the parsed address; it goes to the edit screen as an extra.
        edit.putExtra("com.data.addressList", (CustomerAddress) list.getChildAt(0).findViewById(R.id.overflow_menu).getTag());
        Activity a = Robolectric.buildActivity(AddressActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FloatLabelEditText street = (FloatLabelEditText) a.findViewById(R.id.edt_address);
        // The street is filled in from the address passed.
        assertEquals("12 Lake View Road", street.getText());
        type(a, R.id.edt_first_name, "");
        a.findViewById(R.id.done_linear_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty name is refused and the screen stays open.
        assertFalse(a.isFinishing());

        type(a, R.id.edt_first_name, "Asha Verma");
        type(a, R.id.edt_address, "14 Lake View Road");
        a.findViewById(R.id.done_linear_layout).performClick();
        // The screen finishes once the server saves the edit.
        settleUntil(() -> a.isFinishing());
        assertEquals("14 Lake View Road", backend.store().findUser("asha@example.com").addresses.get(0).get("streetAddress").getAsString());
        // The address type isn't typed, so it comes back unchanged from the loaded address.
        assertEquals("HOME", backend.store().findUser("asha@example.com").addresses.get(0).get("addressType").getAsString());
        // the state and locality of the edited address go back as the pincode lookup and the list gave them
        assertEquals("Karnataka", backend.store().findUser("asha@example.com").addresses.get(0).getAsJsonObject("state").get("name").getAsString());
        assertEquals("Indiranagar", backend.store().findUser("asha@example.com").addresses.get(0).get("locality").getAsString());
        // Puts back the addresses that were there before.
        addresses.clear();
        addresses.addAll(before);
    }

    // log in through Google (Play services' part is the test's stand-in, GoogleSignInHost)

    @Test
    public void googleSignInRefusesAnUnknownAccountsTokenThenLogsInAKnownOne() throws Exception {
        loadSwitches();
        Activity a = auth(ValvavoMainLoginFragment.class.getName());
        // A Google account the server doesn't know.
        googleSignIn(a, "nobody@example.com");
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Google sign-in failed: no account for this Google token", ShadowToast.getTextOfLatestToast());
        // A failed sign-in keeps the login open.
        assertFalse(a.isFinishing());

        googleSignIn(a, "asha@example.com");
        // The login finishes once the server accepts the known account.
        settleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertTrue(AppHelper.isUserLoggedIn(a));
        // The stored email is the Google account's.
        assertEquals("asha@example.com", AppHelper.getUserEmail(a));
    }

    /** Taps Google; the sign-in screen it starts answers with the device's account email. */
    private static void googleSignIn(Activity a, String email) throws Exception {
        // Tapping Google starts the sign-in request for a result.
        a.findViewById(R.id.btn_google_login).performClick();
        // Peeking leaves the request queued; its intent is what the Google sign-in screen is built
        // from.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The sign-in screen is built from the requested intent so its result can be read
        // afterwards.
        Activity hub = Robolectric.buildActivity(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, started).setup().get();
        com.valvavo.start.GoogleSignInHost.signIn(hub, (android.support.v4.app.FragmentActivity) a, email);
        // Hands that screen's result code and data back to the login, as if it came back from
        // startActivityForResult with that intent.
        shadowOf(a).receiveResult(started, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    // ---- the rule the login form rests on ----

    /** A link opens the login before any switch feed: the form checks with the messages that came in since. */
    @Test
    public void theLoginFormChecksWithTheMessagesThatCameInAfterItOpened() throws Exception {
        // Cleared before the login opens, so the form is created with no switches; they are loaded
        // only afterwards.
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoAuthActivity.class);
        intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        boolean[] ready = {false};
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        settleUntil(() -> ready[0] && com.valvavo.android.prefs.RemoteConfig.getInstance(a).getMessages().getPassword() != null);
        // Clicking with empty fields must use the messages that arrived after the form opened.
        a.findViewById(R.id.btn_login_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected toast is built from the current messages: the email label, " : ", then its
        // required message.
        assertEquals(com.valvavo.android.prefs.RemoteConfig.getInstance(a).getMessages().getEmail().getLabel() + " : "
                + com.valvavo.android.prefs.RemoteConfig.getInstance(a).getMessages().getEmail().getEmailValidation().getRequiredMessage(),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // ---- log in through Facebook (Facebook's part is the test's stand-in: FacebookSignInHost, GraphStub) ----

    @Test
    public void facebookSignInRefusesAnUnknownAccountThenLogsInAKnownOne() throws Exception {
        loadSwitches();
        // The graph server is started, then handed to both the backend and the Facebook helper
        // before the login opens.
        com.facebook.stub.GraphStub graph = new com.facebook.stub.GraphStub().start(0);
        try {
            backend.setFacebookGraph(graph.baseUrl());
            com.valvavo.start.FacebookSignInHost.install(RuntimeEnvironment.getApplication(), graph);
            Activity a = auth(ValvavoMainLoginFragment.class.getName());
            // An email the server has no account for.
            facebookSignIn(a, graph, "nobody@example.com");
            settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Facebook sign-in failed: no account for this Facebook login", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());

            // that person leaves Facebook on the device; Asha logs in there
            com.facebook.login.LoginManager.getInstance().logOut();
            facebookSignIn(a, graph, "asha@example.com");
            settleUntil(a::isFinishing);
            assertTrue(AppHelper.isUserLoggedIn(a));
            assertEquals("asha@example.com", AppHelper.getUserEmail(a));
        } finally {
            // Runs even when an assertion fails, so the backend stops using the graph and its
            // server stops.
            backend.setFacebookGraph(null);
            graph.stop();
        }
    }

    /** Taps Facebook; on the SDK's login screen it starts, the person logs in with the email. */
    private static void facebookSignIn(Activity a, com.facebook.stub.GraphStub graph, String email) throws Exception {
        a.findViewById(R.id.btn_facebook_login).performClick();
        // Peeking leaves the request queued; its intent starts the SDK's login screen.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<com.facebook.FacebookActivity> screen =
                Robolectric.buildActivity(com.facebook.FacebookActivity.class, started);
        // Set on the shadow before setup, so the SDK screen has the login as its caller from
        // create onward.
        shadowOf(screen.get()).setCallingActivity(a.getComponentName());
        Activity login = screen.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The helper signs the person in on the graph; true means it did.
        assertTrue(com.valvavo.start.FacebookSignInHost.signIn(graph, email));
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the SDK screen's result back to the login.
        shadowOf(a).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    // ---- newsletter preferences, credits history ----

    private static Activity newsletter() throws Exception {
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.NewsletterUnsubscribeActivity.class).setup().get();
        // Waits until the progress indicator is gone, which marks the preferences as loaded.
        settleUntil(() -> !((com.valvavo.android.view.activity.BaseActivity) a).isProgressShowing());
        return a;
    }

    @Test
    public void newsletterPreferencesRefuseNoChoiceThenAreSavedAndShownAgain() throws Exception {
        loadSwitches();
        logIn();
        Activity a = newsletter();
        // Neither a type nor a frequency is chosen; both refusals come from the screen, and the
        // server's list stays empty.
        a.findViewById(R.id.submit_button).performClick();
        assertEquals("Please choose one type of newsletter subscription", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.recommendations_checkbox)).setChecked(true);
        a.findViewById(R.id.submit_button).performClick();
        assertEquals("Please choose a frequency", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store().findUser("asha@example.com").newsletters.isEmpty());

        ((CheckBox) a.findViewById(R.id.sales_checkbox)).setChecked(true);
        ((android.widget.RadioButton) a.findViewById(R.id.daily)).setChecked(true);
        a.findViewById(R.id.submit_button).performClick();
        // Done once the confirmation block shows.
        settleUntil(() -> a.findViewById(R.id.subscription_notification).getVisibility() == View.VISIBLE);
        assertEquals("You will get sales, recommendations newsletters daily", ((TextView) a.findViewById(R.id.subscription_message)).getText().toString());
        // The server stores the chosen frequency.
        assertEquals("Daily", backend.store().findUser("asha@example.com").newsletterFrequency);

        // A new screen reloads from the server, so its boxes show what was stored.
        Activity again = newsletter();
        assertTrue(((CheckBox) again.findViewById(R.id.sales_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.recommendations_checkbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.trends_checkbox)).isChecked());
        assertEquals(R.id.daily, ((android.widget.RadioGroup) again.findViewById(R.id.frequency_of_alerts)).getCheckedRadioButtonId());

        // Unsubscribing clears them on the server and on screen, and leaves nothing more to unsubscribe from.
        again.findViewById(R.id.unsubscribe_button).performClick();
        // Done once the unsubscribe button is disabled.
        settleUntil(() -> !again.findViewById(R.id.unsubscribe_button).isEnabled());
        assertFalse(((CheckBox) again.findViewById(R.id.sales_checkbox)).isChecked());
        assertTrue(backend.store().findUser("asha@example.com").newsletters.isEmpty());
        // A third screen loads the cleared state and has nothing left to unsubscribe from.
        assertFalse(newsletter().findViewById(R.id.unsubscribe_button).isEnabled());
    }

    /** A saved or unsubscribed reply whose message comes in plain words, or not at all, is shown as it is. */
    @Test
    public void newsletterRepliesWithAPlainMessageOrNoneAreShown() throws Exception {
        loadSwitches();
        logIn();
        com.valvavo.android.view.activity.NewsletterUnsubscribeActivity a = (com.valvavo.android.view.activity.NewsletterUnsubscribeActivity) newsletter();
        TextView message = a.findViewById(R.id.subscription_message);
        // Calls onBlock directly with parsed replies, skipping the network; the request ids are
        // passed as written.
        a.onBlock(new com.valvavo.android.parser2.NotificationSettingsParser().parseObject(171, new org.json.JSONObject(
                "{\"email\":\"asha@example.com\",\"preferences\":[\"sales\"],\"frequency\":\"Daily\",\"message\":\"Saved\"}"), null));
        // A plain message is shown word for word.
        assertEquals("Saved", message.getText().toString());
        a.onBlock(new com.valvavo.android.parser2.NotificationSettingsParser().parseObject(172, new org.json.JSONObject(
                "{\"email\":\"asha@example.com\",\"preferences\":[],\"frequency\":\"\"}"), null));
        // With no message key the text is empty; with no preferences the boxes clear and
        // unsubscribe is disabled.
        assertEquals("", message.getText().toString());
        assertFalse(((CheckBox) a.findViewById(R.id.sales_checkbox)).isChecked());
        assertFalse(a.findViewById(R.id.unsubscribe_button).isEnabled());
    }

    /** Opened logged out (the subscription link), the screen hands over to the login and reads nothing it could not show. */
    @Test
    public void newsletterPreferencesOpenedLoggedOutAskForTheLoginFirst() throws Exception {
        // Clears the session so the screen opens logged out.
        com.valvavo.android.utils.AppUtils.clearUserSession(RuntimeEnvironment.getApplication());
        assertFalse(AppHelper.isUserLoggedIn(RuntimeEnvironment.getApplication()));
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.NewsletterUnsubscribeActivity.class).setup().get();
        // long enough for the stand-in to answer a request, had one gone out
        JobsTestSupport.idleUntil(() -> false, 10, 100, 50);
        // It starts the auth activity instead of showing itself.
        assertEquals(ValvavoAuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Its form was never inflated.
        assertNull(a.findViewById(R.id.submit_button));
    }

    /** Nothing in the app starts the credits history: it is opened as its starter would, with the history the app fetched. */
    @Test
    public void theCreditsHistoryListsTheGiftCardsAddedAndSpentFrom() throws Exception {
        loadSwitches();
        logIn();
        // A one-element array so the callback lambda can store the response.
        Object[] fetched = {null};
        com.valvavo.android.api.ChainedRequest request = com.valvavo.android.api.CacheRouter.getInstance()
                .getJrpHistory(RuntimeEnvironment.getApplication(), getClass().getName());
        // The callback keeps the parsed response of the request.
        request.setCallback(r -> fetched[0] = ((com.valvavo.android.api.ChainedRequest) r).getResponseData());
        request.execute();
        // Done once the response has arrived.
        settleUntil(() -> fetched[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.JrpHistoryActivity.class);
        // Handed over as a Parcelable under jrpHistory.
        intent.putExtra("jrpHistory", (android.os.Parcelable) fetched[0]);
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.JrpHistoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int balance = 0;
        // Sums every gift card's balance in the store; cards holding 400 and 100 give 500.
        for (com.google.gson.JsonObject card : backend.store().findUser("asha@example.com").giftcards) balance += card.get("balance").getAsInt();
        assertTrue(find(layOut(a), "You have Rs. " + balance + " of gift credits to spend") != null);
        assertTrue(find(layOut(a), "Gift card XXXX 2222 added") != null);
        assertTrue(find(layOut(a), "- Rs. 600") != null);
    }

    /** A guest's referral link asks for the login with the link's message on top. */
    @Test
    public void aGuestsReferralLinkAsksForTheLoginWithItsMessage() throws Exception {
        loadSwitches();
        AppHelper.logout(RuntimeEnvironment.getApplication());
        // A guest following the referral link lands on the auth screen.
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, linked("valvavo://in/referral/ASHA1001", ValvavoAuthActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The top line shows the link's message.
        assertEquals("Log in to invite your friends", ((TextView) a.findViewById(R.id.text_top_info)).getText().toString());
    }

    /** The credits link opens the account hub at its CREDITS section. */
    @Test
    public void theCreditsLinkOpensTheHubAtItsCredits() throws Exception {
        loadSwitches();
        logIn();
        // The credits link leads to the hub.
        Activity hub = Robolectric.buildActivity(AccountSectionActivity.class, linked("valvavo://in/credits", AccountSectionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first section label is CREDITS.
        assertEquals("CREDITS", JobsTestSupport.texts(hub.findViewById(R.id.account_sections)).get(0));
    }

    /** The screen a VIEW link leads to, as the deep-link screen starts it. */
    private static Intent linked(String link, Class<?> screen) {
        // The deep-link screen handles the VIEW intent and starts its next screen during setup.
        Robolectric.buildActivity(com.valvavo.android.view.activity.DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup();
        Intent next;
        // Each call takes the next started intent off the application's queue, skipping any for
        // another class. The body is empty because the condition does the work, and the loop ends
        // on a match or when the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !screen.getName().equals(next.getComponent().getClassName())) { }
        // Null if no intent for the wanted screen was started.
        return next;
    }

    /** A saved card's row shows the card's expiry month and year (it showed the holder's name there). */
    @Test
    public void aSavedCardsRowShowsItsExpiry() throws Exception {
        loadSwitches();
        logIn();
        com.google.gson.JsonObject card = new com.google.gson.JsonObject();
        // Added for this test only, on the server's live list.
        card.addProperty("instrumentId", "card-9");
        card.addProperty("maskedCardNumber", "5500 XXXX XXXX 0004");
        card.addProperty("cardType", "MASTER");
        card.addProperty("expiryMonth", "11");
        card.addProperty("expiryYear", "2031");
        card.addProperty("cardHolderName", "Asha Verma");
        java.util.List<com.google.gson.JsonObject> cards = backend.store().findUser("asha@example.com").savedCards;
        cards.add(card);
        // The finally block removes the card even if an assertion fails.
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class);
            intent.putExtra("current_tab_index", MyProfileActivity.TAB_CARDS);
            MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
            ListView list = (ListView) profile.findViewById(R.id.saved_card_list_view);
            // Waits until the adapter holds every stored card, the new one included.
            settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == cards.size());
            // The row is the parent of the masked-number text.
            View row = (View) find(layOut(profile), "5500 XXXX XXXX 0004").getParent();
            // Month and year joined by a slash: 11 and 2031 give 11/2031.
            assertEquals("11/2031", ((TextView) row.findViewById(R.id.txtv_expiry_date)).getText().toString());
        } finally {
            cards.remove(card);
        }
    }

    /** Closing the phone's verified screen before its timer runs tells the screen's listener once, not again when the timer fires. */
    @Test
    public void closingTheVerifiedScreenEarlyRefreshesItsListenerOnce() throws Exception {
        loadSwitches();
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoOTPActivity.class);
        intent.putExtra("phone", "9876543212");
        Activity a = Robolectric.buildActivity(ValvavoOTPActivity.class, intent).setup().get();
        settleUntil(() -> backend.store().otps.containsKey("9876543212"));
        // The sent code goes in at once.
        type(a, R.id.et_otp, backend.store().otps.get("9876543212"));
        FragmentManager fm = ((ValvavoOTPActivity) a).getSupportFragmentManager();
        settleUntil(() -> fm.findFragmentByTag("otp_success") != null);
        OtpVerifiedFragment verified = (OtpVerifiedFragment) fm.findFragmentByTag("otp_success");
        int[] refreshed = {0};
        // Replaces the listener with a counter.
        verified.setListener(() -> refreshed[0]++);
        // Closes the screen with its cross before the timer runs.
        verified.getView().findViewById(R.id.img_cross).performClick();
        // past the screen's two seconds
        JobsTestSupport.idleUntil(() -> false, 30, 100, 100);
        // Exactly one call: closing early counted, and the timer added none.
        assertEquals(1, refreshed[0]);
    }

    /** With no cards the list goes on to the expired ones; the first card linked then shows once the list reloads. */
    @Test
    public void theFirstCardLinkedShowsInTheReloadedList() throws Exception {
        loadSwitches();
        logIn();
        // The server's live list of gift cards.
        java.util.List<com.google.gson.JsonObject> linked = backend.store().findUser("asha@example.com").giftcards;
        // A copy of the seeded cards, put back at the end.
        java.util.List<com.google.gson.JsonObject> seeded = new java.util.ArrayList<>(linked);
        linked.clear();
        com.valvavo.android.view.activity.GiftCardActivity cards = Robolectric.buildActivity(com.valvavo.android.view.activity.GiftCardActivity.class).setup().get();
        Fragment[] page = {null};
        // Polls for the list fragment and its view; the array holds the fragment because a lambda
        // cannot assign a local.
        settleUntil(() -> {
            for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.valvavo.android.view.fragment.GiftCardListFragment) page[0] = f;
            }
            return page[0] != null && page[0].getView() != null;
        });
        // no active cards: the list asks for the expired ones (none either)
        JobsTestSupport.idleUntil(() -> false, 10, 100, 50);
        // The list shows no items.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) page[0].getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        cards.findViewById(R.id.btn_add_gift_card).performClick();
        // The add screen's intent, kept so its result can be delivered below.
        Intent add = shadowOf(cards).getNextStartedActivity();
        // the add screen links a card at the stand-in and answers 1
        com.google.gson.JsonObject card = seeded.get(0).deepCopy();
        // A copy of a seeded card with a new id and number, so it can be told apart.
        card.addProperty("giftcard_id", "gc-9001");
        card.addProperty("cardNumber", "6001220033334444");
        linked.add(card);
        // Delivers result code 1 as if the add screen had returned it.
        shadowOf(cards).receiveResult(add, 1, new Intent());
        // Matches text ending in the new number, so any prefix the row adds still matches.
        BooleanSupplier shown = () -> JobsTestSupport.texts(layOut(cards)).stream().anyMatch(t -> t.endsWith("6001220033334444"));
        settleUntil(shown);
        // Captured before the seeded list is put back, so the restore runs even if the assertion
        // then fails.
        boolean listed = shown.getAsBoolean();
        linked.clear();
        linked.addAll(seeded);
        assertTrue(listed);
    }

    /** Opened logged out, the screen gives way to the login, which opens it again once logged in, with its settings. */
    @Test
    public void newsletterPreferencesOpenedLoggedOutShowAfterTheLogin() throws Exception {
        loadSwitches();
        AppHelper.logout(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(com.valvavo.android.view.activity.NewsletterUnsubscribeActivity.class).setup().get();
        // The screen starts the login at once; that intent builds the login activity.
        Activity login = Robolectric.buildActivity(ValvavoAuthActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Waits for the form messages, which the login check needs.
        settleUntil(() -> RemoteConfig.getInstance(login).getMessages().getPassword() != null);
        type(login, R.id.edit_email_login, "asha@example.com");
        type(login, R.id.edit_password_login, "secret123");
        login.findViewById(R.id.btn_login_new).performClick();
        // Done once the login finishes.
        settleUntil(() -> login.isFinishing());
        // The newsletter screen the login replaced has finished too.
        assertTrue(a.isFinishing());
        // After login the app starts the newsletter screen again.
        Intent again = shadowOf(login).getNextStartedActivity();
        assertEquals(com.valvavo.android.view.activity.NewsletterUnsubscribeActivity.class.getName(), again.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(com.valvavo.android.view.activity.NewsletterUnsubscribeActivity.class, again).setup().get();
        // Waits until its preferences have loaded.
        settleUntil(() -> !((com.valvavo.android.view.activity.BaseActivity) shown).isProgressShowing());
        // The form is inflated this time.
        assertTrue(shown.findViewById(R.id.submit_button) != null);
    }
}
