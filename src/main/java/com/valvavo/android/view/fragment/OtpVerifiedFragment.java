/*
 * Shows a confirmation dialog saying that OTP verification for the given text is done, then calls
 * the listener's onRefresh after two seconds or when the close icon is tapped. The timed path runs
 * on a java.util.Timer thread and posts to the UI thread before it calls the listener.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valvavo.android.R;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.callbacks.RefreshListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.Timer;
import java.util.TimerTask;

public class OtpVerifiedFragment extends BaseDialogFragment implements View.OnClickListener,
		ChainedRequest.ResultCallback2, FloatLabelEditText.RightButtonListener {

	/**
	 * Set only through the one-argument constructor and inserted into the title text.
	 */
	public String message;
	public CustomFontTextView titleView;
	public View rootView;
	/**
	 * Must be set before the timer fires or the close icon is tapped, because both paths call
	 * onRefresh without a null check.
	 */
	private RefreshListener listener;
	/**
	 * Created in onViewCreated and cancelled by the close handler.
	 */
	private Timer timer;

	public OtpVerifiedFragment() {
	}

	public OtpVerifiedFragment(String message) {
		this.message = message;
	}

	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_verify_otp, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (CustomFontTextView) rootView.findViewById(R.id.text_title);
		rootView.findViewById(R.id.img_cross).setOnClickListener(this);
		startSlideInAnimation();
		titleView.setText("Great! Your OTP verification for " + message + " is done");
		timer = new Timer();
		// Runs DismissTask once, 2000 ms from now.
		timer.schedule(new DismissTask(),2000);

	}

	/**
	 * Runs on the Timer's background thread, so it posts onRefresh to the UI thread. It skips the
	 * call when the fragment is no longer attached to an activity.
	 */
	private class DismissTask extends TimerTask {
		@Override
		public void run() {
			if(getActivity()!= null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRefresh();
					}
				});
			}
		}
	}

	private void startSlideInAnimation() {
		Animation slidein = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.slide_in_up);
		rootView.findViewById(R.id.rel_account_verify).startAnimation(slidein);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.img_cross) {
			AppHelper.hideKeyboard((Context) getActivity());
			// Closing early cancels the timer, so onRefresh runs only once.
			timer.cancel();
			listener.onRefresh();
		}
	}

	@Override
	public void onRightButtonClick(View v) {

	}

	@Override
	public void executeResult(ChainedRequest request) {

	}
}
