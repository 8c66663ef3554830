/*
 * Builds one step of a return status indicator: a circle, shown either as a numbered label or as a
 * tick image, between left and right connector lines, with a status title. The constructor fills
 * defaults, lets XML attributes override them, inflates the child layout into this view and then
 * styles those children once. The order matters, because updateViews looks up children that exist
 * only after inflation. Fields are set only during construction, so the styling is applied just
 * that once.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;

/**
 * custom view for showing return status
 */
public class ReturnFormStatusLayout extends LinearLayout {

    /**
     * Integer codes read from XML: lineState 0 shows only the right line, 2 only the left, and
     * anything else both; stepType 0 uses the number text and anything else the tick image;
     * stepState 1 marks the step enabled.
     */
    private int circleSize, lineState, stepType, stepState, leftLineColor, rightLineColor, statusTextColor;

    private String titleLabel, statusTitle;

    private Context context;

    public ReturnFormStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept for initDefaults, which reads resources before anything else is set.
        this.context = context;

        //set the defaults
        initDefaults();

        //readAttributes
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ReturnFormStatusLayoutAttr, 0, 0));

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.return_form_status_layout, this, true);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        updateViews();

    }

    /**
     * set defaults
     */

    private void initDefaults() {
        // Pixel size of the circle, used for both width and height; a dimension given in the
        // attribute at index 0 replaces it.
        circleSize = context.getResources().getDimensionPixelOffset(R.dimen.return_status_circle_radius);
        lineState = 1;//this indicates the both line
        stepType = 0;//this indicates the number circle
        leftLineColor = context.getResources().getColor(R.color.gray_circle_border_color);
        rightLineColor = context.getResources().getColor(R.color.gray_circle_border_color);
        statusTextColor = context.getResources().getColor(R.color.disable_step_text_color);
        stepState = 0;//step state is disable by default
    }


    private void readAttributes(TypedArray arr) {
        // Each attribute falls back to its default when absent; getDimension returns a float, so
        // 24.6 px becomes 24. The two strings have no default and stay null when absent.
        circleSize = (int) arr.getDimension(0, circleSize);
        lineState = arr.getInt(2, lineState);
        leftLineColor = arr.getColor(3, leftLineColor);
        rightLineColor = arr.getColor(5, rightLineColor);
        stepType = arr.getInt(4, stepType);
        stepState = arr.getInt(6, stepState);
        titleLabel = arr.getString(1);
        statusTitle = arr.getString(7);
        statusTextColor = arr.getColor(8, statusTextColor);
        //recycling the TypedArray
        arr.recycle();
    }


    private void updateViews() {

        int shapeResID = R.drawable.return_gray_circle_shape;
        if (stepState == 1)//enable
        {
            shapeResID = R.drawable.green_with_white_dot;
        }

        // The same square params go to whichever circle view is shown.
        LayoutParams lp = new LayoutParams(circleSize, circleSize);

        //If circle type is NUMBER
        if (stepType == 0) {
            //visible
            findViewById(R.id.number_txt_view).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.number_txt_view)).setText(titleLabel);

            //invisible
            findViewById(R.id.tick_image_view).setVisibility(GONE);

            ((TextView) findViewById(R.id.number_txt_view)).setBackgroundResource(shapeResID);
            ((TextView) findViewById(R.id.number_txt_view)).setLayoutParams(lp);
        } else {

            // Tick steps pick their own enabled shape, replacing the one chosen above.
            shapeResID = R.drawable.return_gray_circle_shape;
            if (stepState == 1)//enable
            {
                shapeResID = R.drawable.return_green_circle_shape_with_shadow;
            }

            //INVISIBLE
            findViewById(R.id.number_txt_view).setVisibility(GONE);

            //VISIBLE
            findViewById(R.id.tick_image_view).setVisibility(VISIBLE);

            ((ImageView) findViewById(R.id.tick_image_view)).setBackgroundResource(shapeResID);
            ((ImageView) findViewById(R.id.tick_image_view)).setLayoutParams(lp);
        }

        switch (lineState) {
            case 0:// right line only
                findViewById(R.id.left_line).setVisibility(INVISIBLE);
                findViewById(R.id.right_line).setVisibility(VISIBLE);
                break;

            case 1:// both will be visible
            // Unknown lineState values fall through to the default and show both lines.
            default:
                findViewById(R.id.left_line).setVisibility(VISIBLE);
                findViewById(R.id.right_line).setVisibility(VISIBLE);
                break;

            case 2:// left line only
                findViewById(R.id.left_line).setVisibility(VISIBLE);
                findViewById(R.id.right_line).setVisibility(INVISIBLE);
                break;


        }

        // Colors are applied even to a line that is currently invisible.
        findViewById(R.id.left_line).setBackgroundColor(leftLineColor);
        findViewById(R.id.right_line).setBackgroundColor(rightLineColor);

        //icon title
        ((TextView) findViewById(R.id.status_title_txt)).setText(statusTitle);

        //icon title text color
        ((TextView) findViewById(R.id.status_title_txt)).setTextColor(statusTextColor);


    }
}
