/*
 * Wraps the platform DatePickerDialog in a listener dialog fragment. The arguments give the
 * initial year, month and day, an optional maximum ("MAX_ALLOWED_TIME") and minimum ("min_date")
 * in milliseconds, and an object that is attached as the picker's tag. The listener receives date
 * selection, cancel from the negative button and dismissal, with dismissal also reported on back
 * press.
 */
package com.valvavo.android.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DatePickerFragment extends BaseListenerDialog<DatePickerFragment.DatePickerListener> {

	private DatePickerDialog datePicker;

	/**
	 * The Interface DatePickerListener.
	 */
	public interface DatePickerListener
			extends DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	}

	@Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
		// Missing keys read as 0, and the month is zero-based as DatePickerDialog expects.
		int mYear = bundle.getInt("YEAR");
		int mMonth = bundle.getInt("MONTH");
		int mDay = bundle.getInt("DAY");
		final long timeMilliSecCurrentPlusDelay = bundle.getLong("MAX_ALLOWED_TIME");
		final long timeTemp = bundle.getLong("min_date");
		final Object associatedObj = bundle.get("associated_obj");

		datePicker = new DatePickerDialog(getActivity(), getListener(), mYear, mMonth, mDay) {

			@Override public void onBackPressed() {
				super.onBackPressed();
				// Back press calls onDismiss directly, and the dismiss listener set below fires as
				// well when the dialog closes, so the listener may see onDismiss twice.
				getListener().onDismiss(this);
			}

			@Override public void onClick(final DialogInterface dialog, final int which) {
				super.onClick(dialog, which);
				// BUTTON2 has the same value as BUTTON_NEGATIVE, so the negative button is
				// reported as a cancel.
				if (which == DialogInterface.BUTTON2) {
					getListener().onCancel(dialog);
				}
			}
		};

		datePicker.setOnDismissListener(getListener());
		// A value of 0 or a missing key leaves that side of the range open.
		if (timeMilliSecCurrentPlusDelay > 0) {
			datePicker.getDatePicker().setMaxDate(timeMilliSecCurrentPlusDelay);
		}
		if (timeTemp > 0) {
			datePicker.getDatePicker().setMinDate(timeTemp);
		}
		// Shows only the spinners, with no calendar view.
		datePicker.getDatePicker().setCalendarViewShown(false);
		// The listener can read the associated object back from the DatePicker's tag in onDateSet.
		datePicker.getDatePicker().setTag(associatedObj);
		datePicker.setCanceledOnTouchOutside(false);
		return datePicker;
	}

}
