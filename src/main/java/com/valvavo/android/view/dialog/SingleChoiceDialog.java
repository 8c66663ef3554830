/*
 * Shows a dialog with a title, an optional footer line and a list whose adapter comes from the
 * DialogParams. Tapping a row reports it to the listener and then closes the dialog. newInstance
 * stores the params through setData before the fragment is shown, and onCreateView reads them to
 * fill the layout. onActivityCreated closes the dialog at once when there is no listener or no
 * adapter. The listener is called before dismiss, so it runs while the dialog is still showing.
 */
package com.valvavo.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.util.StringHelper;

/**
 * Single item choice list dialog
 */

public class SingleChoiceDialog extends DataDialog {

    /**
     * The fragment is built with its no-argument constructor and the params are attached
     * afterwards through setData. The later lifecycle methods read them from the inherited data
     * field.
     */
    public static SingleChoiceDialog newInstance(DialogParams data) {
        SingleChoiceDialog fragment = new SingleChoiceDialog();
        fragment.setData(data);
        return fragment;
    }

    /**
     * Call the base class implementation
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Displays the list in a dialog
     * @return Inflated dialog view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.single_choice_list_dialog, container, false);

        // With no params, the inflated layout is returned unfilled: no title, footer or list.
        if(data != null) {
            ((TextView) v.findViewById(R.id.title_common_dialog)).setText(data.getTitle());

            // Any non-blank footer shows the subtitle row with that text. A null or blank footer
            // removes the row with GONE, so it takes no space.
            if (!StringHelper.isBlank(data.getFooter())) {
                v.findViewById(R.id.subtitle_common_dialog).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.subtitle_common_dialog)).setText(data.getFooter());
            } else {
                v.findViewById(R.id.subtitle_common_dialog).setVisibility(View.GONE);
            }
            setupSizingInfo(v);
            setupList(v);
        }

        return v;
    }

    private void setupList(View v) {
        ListView listView = (ListView) v.findViewById(R.id.listview);
        listView.setAdapter(data.getAdapter());
        // The listener may be unset, so it is checked first. The dialog is dismissed after any row
        // tap, whether or not a listener was told.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onDialogListItemClick(data.getDialogId(), SingleChoiceDialog.this,
                            parent, view, position, id);
                }
                dismiss();
            }
        });
        // The params' gravity value is used as the row index scrolled to the top of the list, with
        // a 0 pixel offset. For example, gravity 3 puts row 3 at the top.
        listView.setSelectionFromTop(data.getGravity(), 0);
    }

    /**
     * Dismiss the dialog when there is no listener or no adapter
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the view is built. The state-loss variant of dismiss lets the close go
        // through even when the fragment state has already been saved.
        if ((listener == null) || (data.getAdapter() == null)) {
            dismissAllowingStateLoss();
        }
    }
}
