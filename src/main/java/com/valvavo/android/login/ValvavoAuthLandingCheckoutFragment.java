package com.valvavo.android.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valvavo.android.R;

public class ValvavoAuthLandingCheckoutFragment extends ValvavoAuthLandingFragment implements View.OnClickListener {

    @Override
    protected String getRequestUrl() {
        // Relative endpoint used by the parent landing fragment.
        return "checkout/login";
    }

    @Override
    protected String getSignUpButtonText() {
        return mActivity.getString(R.string.guest);
    }

    @Override
    protected View.OnClickListener getClickListener() {
        return this;
    }

    /**
     * Login and guest buttons add their fragment over the container with the back stack tag TAG,
     * so Back returns here; the social buttons start their login flows.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;

        switch (v.getId()) {

            case R.id.btn_login:

                fragment = new ValvavoMainLoginCheckoutFragment();
                fragment.setRetainInstance(true);
                //Put the fragment over the main screen
                if (((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction() != null)
                    ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                            .addToBackStack(TAG)
                            .add(R.id.fragment_container, fragment, TAG)
                            .commitNow();
                break;

            case R.id.btn_signup:
                fragment = new ValvavoGuestCheckoutFragment();
                fragment.setRetainInstance(true);
                //Put the fragment over the main screen
                if (((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction() != null)
                    ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                            .addToBackStack(TAG)
                            .add(R.id.fragment_container, fragment, TAG)
                            .commitNow();
                break;

            case R.id.btn_facebook_login:
                // These numbers are handed to the parent's login helpers as is.
                loginWithFb(67, "");
                break;

            case R.id.btn_google_login:
                loginWithGplus(82, "");
                break;
        }
    }
}
