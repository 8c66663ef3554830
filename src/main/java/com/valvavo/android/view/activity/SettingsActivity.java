/*
 * Settings screen for switching the server environment, entering a custom base URL and password,
 * replacing the session id, and copying the session id or a stored token to the clipboard.
 * initEnvironments fills a map of five preset entries keyed by spinner position. Applying a choice
 * copies the chosen entry, or the custom fields, into baseUrl and password, writes them into
 * static AppConstants fields, resets the session and starts a new one. onSessionResult then either
 * stores the spinner index and finishes with RESULT_OK, or reports the failure. The single
 * preferences editor created in bindViews is shared by saveSettings and onSessionResult.
 */
package com.valvavo.android.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.session.SessionManager;
import com.valvavo.android.model.SessionRequest;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for Settings screen
 *
 */
public class SettingsActivity extends BaseActivity implements SessionManager.SessionListener {

	private Button applyButton;

	/**
	 * Preset environments keyed by spinner positions 0 to 4, each with url and password entries;
	 * position 5 has no entry.
	 */
	private Map<Integer, Map<String, String>> environments;

	/**
	 * Spinner position last chosen; the apply button reads it to pick either a preset or the
	 * custom fields.
	 */
	private int selectedEnvironment;


	/**
	 * Values chosen on apply; baseUrl has no scheme, and applyEnvironment adds the http and https
	 * prefixes.
	 */
	private String baseUrl, password;

	private EditText baseUrlEdit;

	private EditText passwordEdit;

	private EditText sessionIdEdit;

	private LinearLayout advancedLayout;

	private Spinner environmentSpinner;

	/**
	 * Default shared preferences; the editor below is created once and reused for every commit on
	 * this screen.
	 */
	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	private Button setSessionButton;

	private TextView sessionIdText;

	private TextView tokenView;

	/**
	 * called when activity starts
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setupToolbar();

		// Must run before the apply button is used, since it fills the map that button reads.
		initEnvironments();

		// Must come before the lines below, which use the views and prefs it assigns.
		bindViews();

		final CheckBox checkbox = ((CheckBox) findViewById(R.id.sc_enable));

		// The checkbox mirrors the static flag, and onCheckboxClicked writes it back.
		checkbox.setChecked(AppConstants.scEnabled);

		sessionIdText.setText(SessionManager.getInstance(this).getSessionId());
		environmentSpinner.setSelection(prefs.getInt(AppConstants.PREF_ENVIRONMENT_INDEX, 0));
		// Both the spinner and this field read the same stored index, with 0 as the default.
		selectedEnvironment = prefs.getInt(AppConstants.PREF_ENVIRONMENT_INDEX, 0);

		// The fields show the last saved custom values, which saveSettings writes only for the
		// custom environment.
		baseUrlEdit.setText(prefs.getString(AppConstants.PREF_BASE_URL, ""));
		passwordEdit.setText(prefs.getString(AppConstants.PREF_SERVER_PASSWORD, ""));

		sessionIdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard =  (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("sessionId", sessionIdText.getText());
				clipboard.setPrimaryClip(clip);
				Context context = getApplicationContext();
				CharSequence text = "Session ID Copied to Clipboard";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		});

		environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				SettingsActivity.this.selectedEnvironment = pos;
				String selectedItem = parent.getItemAtPosition(pos).toString();
				// Custom is matched by its label here but by position 5 in the apply handler, so
				// the spinner must keep Custom at position 5.
				if (selectedItem.equals("Custom")) {
					advancedLayout.setVisibility(View.VISIBLE);
					baseUrlEdit.requestFocus();
				} else {
					advancedLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection, the first preset is used.
				advancedLayout.setVisibility(View.GONE);
				SettingsActivity.this.selectedEnvironment = 0;
			}

		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean customURL = false;

				// position 5 is the custom environment entered by hand
				if (SettingsActivity.this.selectedEnvironment == 5) {
					customURL = true;
					SettingsActivity.this.baseUrl = SettingsActivity.this.baseUrlEdit.getText().toString();
					SettingsActivity.this.password = SettingsActivity.this.passwordEdit.getText().toString();
				} else {
					customURL = false;
					// Any position other than 5 must be one of the keys 0 to 4 in environments.
					SettingsActivity.this.baseUrl = SettingsActivity.this.environments.get(SettingsActivity.this.selectedEnvironment).get("url");
					SettingsActivity.this.password = SettingsActivity.this.environments.get(SettingsActivity.this.selectedEnvironment).get("password");
				}

				// An empty or blank base URL stops here, without saving anything or touching the
				// session.
				if (!SettingsActivity.this.isBaseUrlValid()) {
					AppUtils.showToast(SettingsActivity.this, getString(R.string.base_url_empty));
				} else {
					// Order matters: values are saved only for the custom choice, then written to
					// AppConstants before the session is reset and restarted against the new URL.
					saveSettings(customURL);
					applyEnvironment();
					SessionManager.getInstance(SettingsActivity.this).resetSession();
					refreshSession();
				}
			}
		});

		setSessionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String sessionIdEditString = SettingsActivity.this.sessionIdEdit.getText().toString().trim();
				if (StringUtils.isEmpty(sessionIdEditString)) {
					AppUtils.showToast(SettingsActivity.this, "Session ID cannot be empty.");
				} else {
					String oldSessionId = SessionManager.getInstance(SettingsActivity.this).getSessionId();
					// The same id as the current one is refused; the comparison is exact, after
					// trimming the input.
					if (!oldSessionId.equals(sessionIdEditString)) {
						SessionManager.getInstance(SettingsActivity.this).setSessionId(sessionIdEditString);
						sessionIdEdit.clearFocus();
						AppUtils.showToast(SettingsActivity.this, "Session successfully updated.");
						sessionIdText.setText(sessionIdEditString);
					} else {
						AppUtils.showToast(SettingsActivity.this, "Same session provided, please provide another one.");
					}
				}
			}
		});

		// An empty stored token shows a placeholder text instead.
		String token = AppPreferences.getInstance(this).getString("dpt");

		if (StringUtils.isEmpty(token)) {
			tokenView.setText("No token found");
		}else{
			tokenView.setText(token);
		}

		tokenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toast is shown before the copy; the copied text is whatever the view shows,
				// including the placeholder when no token exists.
				Toast.makeText(SettingsActivity.this, "Token Copied to Clipboard", Toast.LENGTH_SHORT).show();
				ClipboardManager clipboard =  (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("token", tokenView.getText().toString());
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	private void bindViews() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		sessionIdText = ((TextView) findViewById(R.id.session_id_text));
		environmentSpinner = ((Spinner) findViewById(R.id.spinner_environments));
		advancedLayout = ((LinearLayout) findViewById(R.id.environment_advanced));
		applyButton = ((Button) findViewById(R.id.apply_settings));
		baseUrlEdit = ((EditText) findViewById(R.id.server_base_url));
		passwordEdit = ((EditText) findViewById(R.id.server_password));
		setSessionButton = (Button) findViewById(R.id.set_session);
		sessionIdEdit = (EditText) findViewById(R.id.session_id_edit);
		tokenView = (TextView) findViewById(R.id.token_id);

	}

	/**
	 * Writes only when persistChange is true, so choosing a preset never overwrites the stored
	 * custom URL and password; commit writes synchronously.
	 */
	private void saveSettings(boolean persistChange) {
		if (persistChange) {
			prefsEditor.putString(AppConstants.PREF_BASE_URL, baseUrl);
			prefsEditor.putString(AppConstants.PREF_SERVER_PASSWORD, password);
			prefsEditor.commit();
		}
	}

	private void applyEnvironment() {
		String httpPrefix = "http://";
		String httpsPrefix = "https://";

		AppConstants.baseUrl = httpPrefix + baseUrl;
		AppConstants.secureBaseUrl = httpsPrefix + baseUrl;
		AppConstants.serverPassword = password;
	}

	/**
	 * Blank input such as three spaces trims to empty and fails the check.
	 */
	private boolean isBaseUrlValid() {
		return !StringUtils.isEmpty(baseUrl.trim());
	}

	/**
	 * Shows a loading dialog, clears stored session data, installs a fresh SessionRequest and
	 * starts the session with this activity as listener; onSessionResult hides the dialog.
	 */
	private void refreshSession() {
		showLoading("Loading");
		SessionManager sessionManager = SessionManager.getInstance(this);

		sessionManager.clearSessionData();

		SessionRequest request = new SessionRequest();
		sessionManager.setSessionRequest(request);

		sessionManager.startSession(this);
	}

	/**
	 * called to create the activity options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menuItem) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setTitleText(getResources().getString(R.string.settings_page_title));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setSubtitleText(null);
		return true;
	}

	/**
	 * called when navigation bar is clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * called when session result is returned
	 */
	@Override
	public void onSessionResult(boolean result, String... responseMessages) {
		// On success, any user session is cleared, the spinner index is stored so onCreate
		// restores it next time, and the activity finishes with RESULT_OK. On failure,
		// applyEnvironment runs again with the current values and a toast explains why.
		hideProgressDialog();

		if (result) {
			if (AppUtils.hasUserSession(this)) {
				AppUtils.clearUserSession(this);
			}

			setResult(RESULT_OK);

			prefsEditor.putInt(AppConstants.PREF_ENVIRONMENT_INDEX, environmentSpinner.getSelectedItemPosition());
			prefsEditor.commit();

			finish();
		} else {
			applyEnvironment();

			if (responseMessages.length > 0) {
				// A blank first message falls back to an error code in the second entry; for
				// example, messages (null, "4") show Validation Error, and an unknown code shows
				// Invalid Settings.
				if (responseMessages[0] == null || responseMessages[0].trim().isEmpty()) {
					String errorCode = responseMessages[1];

					switch (errorCode) {
					case "1":
						AppUtils.showToast(this, "Exception occurred");
						break;
					case "4":
						AppUtils.showToast(this, "Validation Error");
						break;
					case "8":
						AppUtils.showToast(this, "Local Error");
						break;
					default:
						AppUtils.showToast(this, "Invalid Settings");
					}
				} else {
					String message = responseMessages[0];
					AppUtils.showToast(this, message);
				}
			} else {
				// Receiving no messages at all is reported as a password problem.
				AppUtils.showToast(this, getString(R.string.please_check_password));
			}
		}
	}

	/**
	 * initializes the predefined server environments
	 */
	private void initEnvironments() {
		String originalUrl = AppConstants.baseUrl;

		originalUrl.substring(AppConstants.HTTP_PREFIX.length(), originalUrl.length());

		environments = new HashMap<Integer, Map<String, String>>();

		// Keys match spinner positions, and every preset has an empty password.
		environments.put(0, new HashMap<String, String>() {
			{
				put("url", "gw.store.example");
				put("password", "");
			}
		});

		environments.put(1, new HashMap<String, String>() {
			{
				put("url", "fe1.store-staging.example:8000");
				put("password", "");
			}
		});

		environments.put(2, new HashMap<String, String>() {
			{
				put("url", "gw-preprod2.store-staging.example");
				put("password", "");
			}
		});

		environments.put(3, new HashMap<String, String>() {
			{
				put("url", "sc-gw-int.store-staging.example");
				put("password", "");
			}
		});

		environments.put(4, new HashMap<String, String>() {
			{
				put("url", "sc-gw-qa.store-staging.example");
				put("password", "");
			}
		});
	}
	/**
	 * called when checkbox is clicked
	 */
	public void onCheckboxClicked(View view) {

		boolean checked = ((CheckBox) view).isChecked();
		// Only the static flag changes, in memory; nothing here persists it.
		AppConstants.scEnabled = checked;
	}


}
