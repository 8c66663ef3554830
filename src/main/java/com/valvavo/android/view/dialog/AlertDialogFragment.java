/*
 * Builds an AlertDialog from a DialogParams object and reports its button presses to a
 * DataDialog.DialogListener together with the params' dialog id. newInstance keeps the params in a
 * field, and onSaveInstanceState writes them to the Bundle under "dialog_data". After recreation,
 * onCreate and onCreateDialog read them back from that Bundle. The listener is not kept in the
 * Bundle, so after recreation clicks reach no listener until setListener is called again. On
 * recreation the fragment also posts itself to a new EventBus, keyed by its runtime class name.
 */
package com.valvavo.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.WindowManager;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.cache2.Event2;
import com.valvavo.android.cache2.EventBus;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, RequestListener<BaseRequest>, Event2 {
    /**
     * Set by newInstance or restored from saved state; every part of the built dialog is read from
     * it.
     */
    private DialogParams dialogData = null;
    protected DataDialog.DialogListener listener;
    /**
     * Bundle key used both to save and to restore dialogData.
     */
    private final String dataKey = "dialog_data";

    public AlertDialogFragment() {
        super();

    }

    /**
     * The params go into a field, not the fragment arguments, so they survive recreation only
     * through onSaveInstanceState.
     */
    public static AlertDialogFragment newInstance(DialogParams data) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.dialogData = data;
        return dialog;
    }

    /**
     * Null is rejected with IllegalArgumentException, so this method can replace a listener but
     * never clear one.
     */
    public void setListener(DataDialog.DialogListener value) {
        if (value != null) {
            this.listener = value;
        } else {
            throw new IllegalArgumentException("Listener can not be null.");
        }
    }

    /**
     * Uses the runtime class, so a subclass posts under its own name rather than this class's.
     */
    public String getClassName() {
        return this.getClass().getName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dialogData = savedInstanceState.getParcelable(dataKey);
        }
        // With no params there is nothing to build, so the dialog is closed; the state-loss
        // variant does not throw if state was already saved.
        if (dialogData == null) {
            dismissAllowingStateLoss();
        }
        // Runs only when the fragment is being recreated, never on first creation.
        if (savedInstanceState != null) {
            EventBus eventBus = new EventBus();
            eventBus.post(this.getClassName(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the saved params again so the dialog is built from the restored data.
        if (savedInstanceState != null) {
            dialogData = savedInstanceState.getParcelable(dataKey);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ValvavoAlertDialog);
        this.setCancelable(dialogData.isCancelable());
        // The header is shown as the message body and parsed as HTML; any blank field leaves its
        // part out, so a blank button label means that button is not added.
        if (!StringHelper.isBlank(dialogData.getHeader())) {
            builder.setMessage(Html.fromHtml(dialogData.getHeader()));
        }
        if (!StringHelper.isBlank(dialogData.getTitle())) {
            builder.setTitle(dialogData.getTitle());
        }
        if (!StringHelper.isBlank(dialogData.getPositiveButton())) {
            builder.setPositiveButton(dialogData.getPositiveButton(), this);
        }
        if (!StringHelper.isBlank(dialogData.getNegativeButton())) {
            builder.setNegativeButton(dialogData.getNegativeButton(), this);
        }
        final AlertDialog dialog = builder.create();
        // The dialog takes 80% of the screen width; for example, 1080 px gives 1080 * 0.8 = 864
        // px, and the compound multiply truncates back to int.
        float dialogWidth = 0.8f;
        float screenWidth = NavigationHelper.getScreenWidth(getActivity());
        int width = (int) screenWidth;
        width *= dialogWidth;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);

        // Button fonts are set once the dialog is shown, when its buttons have been built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(FontLoader.instance.getTypeface(2));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(FontLoader.instance.getTypeface(2));
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Params are written before super so they are in the same Bundle that onCreate and
        // onCreateDialog read.
        outState.putParcelable(dataKey, dialogData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void executeResult(BaseRequest object) {


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks other than positive or negative are ignored, and the view argument passed on is
        // always null.
        DataDialog.DialogListener listener = this.listener;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onDialogPositiveClick(dialogData.getDialogId(), this, null);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    listener.onDialogNegativeClick(dialogData.getDialogId(), this, null);
                }
                break;
        }
    }


}
