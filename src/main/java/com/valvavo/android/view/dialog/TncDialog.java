/*
 * Shows a title and one text block per string in the params' item list, inside a scroll view that
 * is capped at two thirds of the screen height once the content is taller than that. onCreateView
 * inflates the layout, sets the title and registers a layout listener on the scroll view. It then
 * adds the messages to the container and calls the inherited setupButtons. On each layout pass the
 * listener compares the container height with computeMaxHeight. The first time the content is
 * taller, it caps the scroll view and unregisters itself. onAttach closes the dialog when no
 * params were set.
 */
package com.valvavo.android.view.dialog;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.DialogParams;

/**
 * Terms and conditions Dialog
 */

public class TncDialog extends DataDialog {
    /**
     * Holds the LinearLayout the messages are added to. It is set in onCreateView and read by
     * addTncMessage and by the layout listener.
     */
    private LinearLayout container;
    private ScrollView scrollView;

    public static TncDialog newInstance(DialogParams data) {
        TncDialog fragment = new TncDialog();
        fragment.setData(data);
        return fragment;
    }

    /**
     * Render the header, setup display sizes, and render terms and conditions
     *
     * @return View of inflated root layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.tnc_alert_message_dialog, container, false);

        if (data == null) {
            return v;
        }

        ((TextView) v.findViewById(R.id.title_common_dialog)).setText(data.getTitle());

        // The this prefix is needed here because the method parameter named container hides this
        // field.
        this.container = ((LinearLayout) v.findViewById(R.id.dialog_main_layout));
        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A container with no children counts as height 0, whatever height the layout gave
                // it.
                int contentHeight = TncDialog.this.container.getChildCount() == 0 ? 0 : TncDialog.this.container.getHeight();
                int maxHeight = computeMaxHeight();
                // While the content fits, the listener stays registered and checks again on the
                // next layout. For example, on a screen 1920 px tall the cap is 1280, so content
                // 1500 px tall sets the scroll view to 1280.
                if (contentHeight > maxHeight) {
                    scrollView.getLayoutParams().height = maxHeight;
                    scrollView.requestLayout();
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean). Older devices
                    // must use the deprecated removeGlobalOnLayoutListener name.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    } else {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                }
            }
        });

        // The messages are added before the buttons are set up. Both happen after the layout
        // listener is registered, so the first layout pass already sees the messages.
        addTncMessages(inflater);
        setupButtons(v);

        return v;
    }

    private void addTncMessages(LayoutInflater inflater) {
        // Items are appended in list order, each in its own inflated view. An empty list leaves
        // the container childless, which the layout listener treats as height 0.
        for (int i = 0; i < data.getItems().size(); i++) {
            addTncMessage(inflater, data.getItems().get(i));
        }
    }

    private void addTncMessage(LayoutInflater inflater, String tnc) {
        // No parent is passed, so the child's root layout attributes are not resolved here.
        // addView then gives the child the container's default layout params.
        View child = inflater.inflate(R.layout.layout_tnc, null, false);

        TextView tvMessage = (TextView) child.findViewById(R.id.tv_message);
        tvMessage.setText(tnc);

        container.addView(child);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The params are required. Without them, the dialog closes as soon as it attaches,
        // allowing state loss.
        if (data == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Reads the host activity's default display size and returns two thirds of its height in
     * pixels, using integer division. For example, 1280 gives 853. The fragment must be attached,
     * because getActivity is used without a check.
     */
    private int computeMaxHeight() {
        Activity activity = getActivity();
        Display display = (activity.getWindowManager()).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return (size.y * 2) / 3;
    }

}
