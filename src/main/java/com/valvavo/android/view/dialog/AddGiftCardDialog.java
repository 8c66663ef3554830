/*
 * Shows a gift card passed in the arguments under "add_gc" and lets the user add another card or
 * finish. The card's weight is shown as the amount, its name as the card number and its unit,
 * formatted as a date, as the validity. The balance shown is a stored float preference with the
 * rupee symbol in front. A click on either button notifies the listener and then closes the
 * dialog. On screens that are not large, onResume widens the window to the full screen width.
 */
package com.valvavo.android.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.MeasuredItem;
import com.valvavo.android.util.AppUtils;

public class AddGiftCardDialog extends BaseListenerDialog<AddGiftCardDialog.AddGiftCardListener> implements View.OnClickListener {
    /**
     * Only the setListener override below writes this field, and onClick reads only this field. A
     * listener that the base class resolves in onAttach goes into the inherited field, so it never
     * reaches onClick.
     */
    private com.valvavo.android.view.dialog.AddGiftCardDialog.AddGiftCardListener addGiftCardListener;
    private MeasuredItem giftCard;

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The base class's result is ignored; the view returned is this dialog's own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.alert_add_gc, container, false);
        // getArguments() must not be null here. If the card is missing, the texts keep their
        // layout defaults, but both buttons are still wired below.
        giftCard = getArguments().getParcelable("add_gc");
        // The amount and the balance go through Float.valueOf before formatting, and the validity
        // is getUnit() read as a date.
        if (giftCard != null) {
            ((TextView) view.findViewById(R.id.tv_amount)).setText(" " + AppUtils.formatFloat(Float.valueOf(giftCard.getWeight())));
            ((TextView) view.findViewById(R.id.tv_balance)).setText(
                    getString(R.string.rupee_symbol) + " " + AppUtils.formatFloat(Float.valueOf(AppUtils.getFloatPref(getContext()))));
            ((TextView) view.findViewById(R.id.tv_gc_number)).setText(giftCard.getName());
            ((TextView) view.findViewById(R.id.tv_gc_validity)).setText(AppUtils.formatDateDdMmmYy(giftCard.getUnit()));
        }
        view.findViewById(R.id.btn_add_new).setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);
        return view;
    }

    @Override public void onClick(final View v) {
        if (addGiftCardListener != null) {
            switch (v.getId()) {
                case R.id.btn_add_new:
                    addGiftCardListener.onAddNewClick();
                    break;
                case R.id.btn_done:
                    addGiftCardListener.onDoneClick();
                    break;
            }
        }
        // The dialog closes on every click, even when no listener is set. A listener that is set
        // is called before the dialog closes.
        this.dismiss();
    }

    @Override public void onResume() {
        super.onResume();
        // On large screens the theme's default window size is kept.
        if (!Valvavo.isLargeScreen) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    @Override public void setListener(final AddGiftCardListener listener) {
        addGiftCardListener = listener;
    }

    public interface AddGiftCardListener {
        void onAddNewClick();
        void onDoneClick();
    }
}
