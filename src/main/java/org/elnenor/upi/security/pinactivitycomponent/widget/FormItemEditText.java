package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * PIN field: keeps the cursor at the end, and fades its clear icon in while it has text.
 */
public class FormItemEditText extends EditText {

    Drawable clearDrawable;
    View.OnClickListener endClickListener;
    private ValueAnimator alphaAnimator;

    public FormItemEditText(Context context) {
        this(context, null);
    }

    public FormItemEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new SelectEndClickListener(this));
        setOnLongClickListener(new SelectEndLongClickListener(this));
    }

    /**
     * The click handler runs after the cursor was moved to the end.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        endClickListener = listener;
    }

    public void setClearDrawable(Drawable drawable) {
        clearDrawable = drawable;
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        showClearDrawable(getText() != null && getText().length() > 0);
    }

    /**
     * Fades the clear icon to fully shown (255) or hidden (0).
     */
    public void showClearDrawable(boolean show) {
        if (clearDrawable == null) {
            return;
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        alphaAnimator = ValueAnimator.ofInt(clearDrawable.getAlpha(), show ? 255 : 0);
        alphaAnimator.addUpdateListener(new AlphaUpdateListener(this));
        alphaAnimator.start();
    }
}
