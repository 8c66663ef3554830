/*
 * Hosts a BankDetailsFragment that shows a bank list passed in by the caller, with a close icon
 * and a header whose text depends on the launch mode. The list and the is_from_account flag come
 * from the launching Intent on first start and from the saved Bundle after recreation, and
 * onSaveInstanceState writes them back under the same keys. The fragment is reused by its tag when
 * it already exists, so its arguments are only set once.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ProductTile;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.view.fragment.BankDetailsFragment;

import java.util.ArrayList;

public class BankDetailsActivity extends BaseActivity {

    private ArrayList<ProductTile> bankList = new ArrayList<ProductTile>();

    private boolean isFromAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        if (savedInstanceState == null) {
            // When the extra is absent, is_from_account defaults to true, which makes
            // setHeaderText show the add-account wording if the fragment passes that flag through.
            bankList = getIntent().getParcelableArrayListExtra("bank_list");
            isFromAccount = getIntent().getBooleanExtra("is_from_account", true);
        } else {
            bankList = savedInstanceState.getParcelableArrayList("bank_list");
            isFromAccount = savedInstanceState.getBoolean("is_from_account", true);
        }
        // Looks the fragment up by the same tag used in the replace below, so after recreation the
        // existing fragment keeps its original arguments instead of getting a second copy.
        BankDetailsFragment fragment = (BankDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag("bank_fragment");
        if (fragment == null) {
            fragment = new BankDetailsFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_from_account", isFromAccount);
            args.putParcelableArrayList("bank_list", bankList);
            fragment.setArguments(args);
        }
        // Retaining the instance keeps the fragment object alive across configuration changes,
        // which is what lets the tag lookup above find it again.
        fragment.setRetainInstance(true);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.bank_detail_layout, fragment, "bank_fragment")
                .commit();
        findViewById(R.id.cancel_icon_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("bank_list", bankList);
        outState.putBoolean("is_from_account", isFromAccount);
    }

    /**
     * Hides the progress before the base handler runs, then hides the loading view of the
     * activity layout.
     */
    @Override
    public void onBlock(ResponseHolder holder) {
        hideProgressDialog();
        super.onBlock(holder);
        setInterstitialVisible(null, false);
    }

    @Override protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);

    }

    @Override protected void saveViewStates(Bundle savedInstanceState) {
        super.saveViewStates(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * True gives "Add Account", false gives "Select Account"; the header view must be present in
     * activity_bank_details.
     */
    public void setHeaderText(boolean isFromAccount) {
        CustomFontTextView heaterTextView = (CustomFontTextView) findViewById(R.id.bank_details_header_text);
        if (isFromAccount){
            heaterTextView.setText("Add Account");
        }else{
            heaterTextView.setText("Select Account");
        }
    }
}
