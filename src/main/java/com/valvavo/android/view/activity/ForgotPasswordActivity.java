/*
 * Hosts ForgotPasswordFragment under a toolbar with a home button. The fragment reports
 * cancellation through its Listener interface, which closes the screen. API responses go first to
 * the base handleResponse and then to processResponse.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.view.fragment.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordFragment.Listener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setupToolbar();
		// A new fragment instance is created on every onCreate and placed into the
		// forgot_password_fragment container.
		final ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.forgot_password_fragment, forgotPasswordFragment)
										.commit();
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

	@Override
	public void onCancel() {
		finish();
	}

	@Override
	public void handleResponse(final ApiResponse apiResponse) {
		super.handleResponse(apiResponse);
		processResponse(apiResponse);
	}
}
