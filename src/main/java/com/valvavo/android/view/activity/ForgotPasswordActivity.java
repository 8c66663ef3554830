/*
 * Hosts ValvavoForgotPasswordFragment under a toolbar with a home button. Responses go first to
 * the base onBlock and then on to the shown fragments.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.login.ValvavoForgotPasswordFragment;
import com.valvavo.android.model.response.ResponseHolder;

public class ForgotPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setupToolbar();
		// A new fragment instance is created on first creation and placed into the
		// forgot_password_fragment container.
		if (savedInstanceState == null) {
			final ValvavoForgotPasswordFragment forgotPasswordFragment = new ValvavoForgotPasswordFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.forgot_password_fragment, forgotPasswordFragment)
											.commit();
		}
		setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		boolean result;
		switch (itemId) {
			case android.R.id.home:
				finish();
				// Home closes the screen and returns false without passing the item to super.
				result = false;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setTitleText(getString(R.string.title_forgot_password));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setSubtitleText(null);
	}

	public void onCancel() {
		finish();
	}

	@Override
	public void onBlock(final ResponseHolder apiResponse) {
		super.onBlock(apiResponse);
		dispatchResponse(apiResponse);
	}
}
