/*
 * Builds a vertical empty-state screen from R.layout.empty_screen_layout: an image, a title, two
 * subtitles, two action views and a TabLayout. The constructor inflates the layout, reads texts
 * and image from the EmptyScreenLayout styleable attributes, binds the child views and then calls
 * refresh(), which subclasses override. The base refresh copies the stored resource ids into the
 * views and shows the TabLayout only for TYPE_TABLAYOUT. Because refresh() runs inside the base
 * constructor, subclass overrides run before the subclass constructor body. Taps on the two action
 * views come back through onClick and go to the matching OnActionClickListener.
 */
package com.valvavo.android.order.empty;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;

public abstract class BaseEmptyLayout extends LinearLayout implements View.OnClickListener {

    private int centerActionTextRes;

    private int leftActionTextRes;

    private int titleTextRes;

    private int subtitle1TextRes;

    private int subtitle2TextRes;

    private Context context;

    private OnActionClickListener leftActionListener;

    private OnActionClickListener centerActionListener;

    protected CustomFontButton leftActionButton;

    protected CustomFontTextView titleTextView;

    protected CustomFontTextView titleText;

    protected CustomFontTextView subtitle1Text;

    protected CustomFontTextView subtitle2Text;

    protected TabLayout tabLayout;

    private ImageView emptyImageView;

    private int emptyImageRes;

    public enum LayoutType {
        TYPE_SUBTITLE, TYPE_TABLAYOUT
    }

    /**
     * Set from styleable index 3, then usually replaced by a subclass constructor through
     * setmLayoutType.
     */
    private LayoutType layoutType;

    public BaseEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this LinearLayout puts the inflated children inside it, so findViewById in
        // bindViews can reach them.
        inflater.inflate(R.layout.empty_screen_layout, this, true);
        setOrientation(VERTICAL);
        readStyleAttributes(attrs);
        bindViews();
    }

    private void readStyleAttributes(AttributeSet attrs) {
        // Attributes are read by position in the EmptyScreenLayout styleable, and each
        // getResourceId default applies when that attribute is absent. The finally block recycles
        // the TypedArray even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyScreenLayout, 0, 0);
        try {
            // Index 3 holds the layout type as an integer; if it is absent the value is 0, which
            // is TYPE_SUBTITLE.
            int layoutIndex = a.getInt(3, 0);
            // Out-of-range values fall back to the first layout type.
            layoutType = LayoutType.values()[
                    layoutIndex >= 0 && layoutIndex < LayoutType.values().length ? layoutIndex : 0];

            leftActionTextRes = a.getResourceId(4, R.string.back_to_home);

            centerActionTextRes = a.getResourceId(1, R.string.add_items_now);

            titleTextRes = a.getResourceId(2, R.string.your_shopping_bag_is_empty);

            subtitle1TextRes = a.getResourceId(5, R.string.add_items_to_your_bag_now);

            subtitle2TextRes = a.getResourceId(6, R.string.add_items_to_your_bag_now);

            emptyImageRes = a.getResourceId(0, R.drawable.bag_icon_empty_screen);
        } finally {
            a.recycle();
        }
    }

    private void bindViews() {
        // titleTextView gets the view with id left_click_to_action and leftActionButton the one
        // with id center_call_to_action; setLeftAction, setCenterAction and onClick all depend on
        // this pairing.
        titleTextView = (CustomFontTextView) findViewById(R.id.left_click_to_action);
        leftActionButton = (CustomFontButton) findViewById(R.id.center_call_to_action);
        titleText = (CustomFontTextView) findViewById(R.id.text_empty_screen_title);
        subtitle1Text = (CustomFontTextView) findViewById(R.id.text_empty_screen_subtitle1);
        subtitle2Text = (CustomFontTextView) findViewById(R.id.text_empty_screen_subtitle2);
        emptyImageView = (ImageView) findViewById(R.id.empty_screen_image);
        tabLayout = (TabLayout) findViewById(R.id.empty_layout_tablayout);

        // This is the first refresh, run from inside the base constructor, so an override sees
        // these views bound while its own class's field initializers have not yet run.
        refresh();
    }

    /**
     * Every stored resource id goes into its view here. Values from the setm setters only appear
     * once this runs again.
     */
    private void bindContent() {
        titleTextView.setText(leftActionTextRes);
        leftActionButton.setText(centerActionTextRes);
        titleText.setText(titleTextRes);
        subtitle1Text.setText(subtitle1TextRes);
        subtitle2Text.setText(subtitle2TextRes);
        emptyImageView.setImageResource(emptyImageRes);

        if (layoutType == LayoutType.TYPE_TABLAYOUT) {
            tabLayout.setVisibility(VISIBLE);
        } else {
            tabLayout.setVisibility(GONE);
        }
    }

    /**
     * Only stores the id; it is not shown until bindContent runs on a later refresh.
     */
    public void setmTitleTextRes(int titleTextRes) {
        this.titleTextRes = titleTextRes;
    }

    public void setmEmptyImageBgRes(int emptyImageBgRes) {
        this.emptyImageRes = emptyImageBgRes;
    }

    public void setmSubtitle1TextRes(int subtitle1TextRes) {
        this.subtitle1TextRes = subtitle1TextRes;
    }

    public void setmSubtitle2TextRes(int subtitle2TextRes) {
        this.subtitle2TextRes = subtitle2TextRes;
    }

    /**
     * The text is shown at once and its id is also stored, so a later bindContent keeps it instead
     * of going back to the attribute value. Registering this class as the click listener sends
     * taps to onClick.
     */
    public void setLeftAction(int textRes, OnActionClickListener onActionClickListener) {
        leftActionTextRes = textRes;
        titleTextView.setText(context.getString(textRes));
        this.leftActionListener = onActionClickListener;
        titleTextView.setOnClickListener(this);
        titleTextView.setVisibility(VISIBLE);
    }

    /**
     * Works like setLeftAction, but for the view with id center_call_to_action.
     */
    public void setCenterAction(int textRes, OnActionClickListener onActionClickListener) {
        centerActionTextRes = textRes;
        leftActionButton.setText(context.getString(textRes));
        this.centerActionListener = onActionClickListener;
        leftActionButton.setOnClickListener(this);
        leftActionButton.setVisibility(VISIBLE);
    }

    /**
     * Refreshes immediately so the TabLayout visibility follows the new type.
     */
    protected void setmLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
        refresh();
    }

    protected void refresh() {
        bindContent();
    }

    @Override public void onClick(View v) {
        // Taps are dispatched by view id; if no listener is set for that action, the tap does
        // nothing.
        switch (v.getId()) {
        case R.id.center_call_to_action:
            if (centerActionListener != null) {
                centerActionListener.onAction(v);
            }
            break;
        case R.id.left_click_to_action:
            if (leftActionListener != null) {
                leftActionListener.onAction(v);
            }
        default:
            break;
        }
    }

    public interface OnActionClickListener {
        void onAction(View view);
    }
}
