/*
 * Draws a spinner-like field: a TextView that shows the hint in hintColor until a value is set,
 * with a drop-down icon and a small label above it. Setting a non-blank value slides the label in
 * and recolors the text with hintTextColor. Styling comes from XML attributes read once during
 * construction. Clicks on the inner parent layout are routed to the listener given to
 * setOnClickListener, with this view passed as the clicked view.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.attrs.StyleableAttrs;
import com.valvavo.android.util.StringHelper;

public class FloatLabelSpinnerText extends LinearLayout {
    private TextView hintView;
    private TextView editText;
    private String hint;
    private String text;
    private ImageView dropDownImage;
    private LinearLayout parentLayout;
    private int gravity;
    private float textSize;
    private int hintTextColor;
    private int hintColor;
    private int mode;
    private boolean armed = false;
    private Context context;
    private AttributeSet attrs;
    private OnClickListener clickListener = null;

    public FloatLabelSpinnerText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        initViews();
    }

    /**
     * The label is hidden and the field goes back to showing the hint, so a value shown earlier is
     * replaced on screen, although the text field keeps it.
     */
    public void setHint(String hint) {
        this.hint = hint;
        this.hintView.setText(hint);
        this.hintView.setVisibility(View.GONE);
        updateEditText();
    }

    private void initViews() {
        if (this.context == null) {
            return;
        }

        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.floatlabel_spinner, this, true);
        this.hintView = (TextView) findViewById(R.id.floating_label_hint);
        this.editText = (TextView) findViewById(R.id.floating_label_edit_text);
        this.parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        this.dropDownImage = (ImageView) findViewById(R.id.img_drop_down);

        parentLayout.setBackgroundResource(R.drawable.apptheme_textfield_default_holo_light);
        // Must come after the views are found, because the default text size is read from
        // editText.
        getAttributesFromXmlAndStoreLocally();
        updateEditText();

        setupHint();

    }

    private void getAttributesFromXmlAndStoreLocally() {
        TypedArray a = this.context.obtainStyledAttributes(this.attrs, StyleableAttrs.FloatLabelEditText);
        if (a == null) {
            return;
        }

        this.hint = a.getString(2);
        this.text = a.getString(13);
        this.gravity = a.getInt(1, Gravity.LEFT);
        // The size is read in pixels and kept in sp. For example, 42 px at a scaledDensity of 3
        // gives 14 sp.
        this.textSize = toSp(a.getDimensionPixelSize(17, (int) this.editText.getTextSize()));
        this.hintTextColor = a.getColor(15, this.context.getResources().getColor(android.R.color.black));
        this.hintColor = a.getColor(16, this.context.getResources().getColor(android.R.color.darker_gray));
        this.mode = a.getInt(0, 0);

        a.recycle();
    }

    private void updateEditText() {
        // A new click listener is installed on every call, replacing the previous one.
        this.editText.setText(this.hint);
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        this.editText.setTextColor(this.hintColor);
        this.parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(FloatLabelSpinnerText.this);
                }
            }
        });
        // Mode 0 keeps the layout's width; any positive mode forces a width derived from the
        // screen.
        if (this.mode > 0) {
            this.editText.setWidth(getSpecialWidth());
        }
        this.dropDownImage.setVisibility(View.VISIBLE);
    }

    private void setupHint() {
        this.hintView.setText(this.hint);
        this.hintView.setTextColor(this.hintColor);
        // The floating label is smaller than the field text; for example, 13 sp becomes 10 sp.
        this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (textSize / 1.3));
        this.hintView.setGravity(this.gravity);
        this.hintView.setPadding(this.editText.getPaddingLeft(), 0, 0, 0);
    }

    private void showHint() {
        this.hintView.setVisibility(View.VISIBLE);
        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.floatlabel_slide_from_bottom);
        this.hintView.startAnimation(slide);
    }

    private float toSp(float px) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Dividing by scaledDensity turns pixels into sp that follow the user's font scale.
        return px / metrics.scaledDensity;
    }

    private int getSpecialWidth() {
        int width = 0;
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        width = display.getWidth();
        float povoleno = width;
        width = this.editText.getWidth();
        // mode 2 takes half of the screen width, every other mode the full width
        switch (mode) {
            case 1:
                width = Math.round(povoleno);
                break;
            case 2:
                width = (int) Math.round(povoleno * 0.5);
                break;
            case 3:
                width = Math.round(povoleno);
                break;
            default:
                width = Math.round(povoleno);
                break;
        }

        return width;

    }

    private CharSequence getEditTextString() {
        return this.editText.getText();
    }

    public TextView getEditText() {
        return this.editText;
    }

    public String getText() {
        // Returns whatever the field displays, which is the hint text when no value has been set.
        if (getEditTextString() != null && getEditTextString().toString() != null && getEditTextString().toString().length() > 0) {
            return getEditTextString().toString();
        }
        return "";
    }

    public void setText(String value) {
        // Blank values are ignored, so the previous value and colors remain.
        if (!StringHelper.isBlank(value)) {
            if (this.hintView.getVisibility() != View.VISIBLE) {
                showHint();
            }
            this.text = value;
            this.editText.setText(value);
            this.editText.setTextColor(this.hintTextColor);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // The listener is stored instead of being passed to super, so only clicks on the inner
        // parent layout reach it.
        this.clickListener = clickListener;
    }

}
