package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.valvavo.android.R;

import java.math.BigDecimal;

/**
 * Widget that lets users select a minimum and maximum value on a custom drawable.
 *
 * @param <T>
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   
    /**
     * Thumb sizes below are read once from the default bitmap; replacing the bitmap later does not
     * change them.
     */
    private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.apptheme_scrubber_control_normal_holo_white);
    private Bitmap thumbBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.apptheme_scrubber_control_pressed_holo_white);

    private final float thumbWidth = thumbBitmap.getWidth();
    private final float halfThumbWidth = 0.5f * thumbWidth;

    private final float thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
    /**
     * Track thickness is a tenth of the thumb's half height, e.g. a 40 px thumb gives 20 px and a
     * 2 px line.
     */
    private final float lineWidth = 0.1f * thumbHalfHeight;
    /**
     * Half a thumb of padding on each side keeps a thumb at 0 or 1 fully inside the view.
     */
    private final float thumbPaddingLeft = halfThumbWidth;

    private final static double NORMALIZED_MIN = 0d;
    private final static double NORMALIZED_MAX = 1d;
    /**
     * The selection is kept in [0, 1] with min <= max, as the normalized setters enforce.
     */
    private double normalized_selected_min = NORMALIZED_MIN;
    private double normalized_selected_max = NORMALIZED_MAX;

    private double rangeMin;
    private double rangeMax;
    
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = true;
    private RangeSeekBarListener<T> listener;
    private int activePointerId = 255;

    /**
     * Static, so setDefaultColor changes it for every instance.
     */
    public static int defaultColor = Color.argb(0xFF, 51, 181, 229);

    private final NumberType numberType;
    private T absoluteMinValue, absoluteMaxValue;

    private int touchSlop;
    private float touchX;
    private boolean dragging;

    /**
     * The two thumbs of the slider.
     */
    private enum Thumb {
        MIN, MAX
    }

    /**
     * An interface for listening to changes in the range, with "side-channel" for getting the minimum and maximum
     * values.
     * 
     * @param <T>
     */
    public interface RangeSeekBarListener<T> {
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, 
        		T minValue, T maxValue);
    }

    /**
     * Creates a new seek bar instance
     * 
     * @param abslouteMinValue
     *            The minimum value for this {@link RangeSeekBar} (i.e. the value corresponding to the left
     *            end of the line)
     * @param absoluteMaxValue
     *            The maximum value for this {@link RangeSeekBar} (i.e. the value corresponding to the right
     *            end of the line)
     */
    public RangeSeekBar(T abslouteMinValue, T absoluteMaxValue, Context context, AttributeSet attrs) throws IllegalArgumentException {
    	super(context, attrs);
        // The minimum's class fixes the type of every value handed out; an unsupported class
        // throws here.
        this.numberType = NumberType.fromNumber(abslouteMinValue);
        setRange(abslouteMinValue, absoluteMaxValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();
    }
    
    /**
     * The normalized selection is left as is, so selected values follow a new range
     * proportionally.
     */
    public void setRange(T minValue, T maxValue) {
    	absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        rangeMin = absoluteMinValue.doubleValue();
        rangeMax = absoluteMaxValue.doubleValue();
    }

    private final void initTouchSlop() {
    	touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setThumbBitmap(int resId) {
        thumbBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setThumbBitmapPressed(int resId) {
        thumbBitmapPressed = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is true.
     * 
     * @param flag
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range that has been set at construction time.
     * 
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range that has been set at construction time.
     * 
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     * 
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalized_selected_min);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     * 
     * @param value
     *            The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
    	// A zero-width range would divide by zero, so min is pinned to 0 and max to 1.
    	if (0 == (rangeMax - rangeMin)) {
    		setNormalizedMinValue(0d);
    	} else {
    		setNormalizedMinValue(valueToNormalized(value));
    	}
    }

    /**
     * Returns the currently selected max value.
     * 
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalized_selected_max);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     * 
     * @param value
     *            The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        if (0 == (rangeMax - rangeMin)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     * 
     * @param listener
     *            The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width, fall back to 200 px; the height is the thumb's, limited by
        // any given bound.
        int width = 200;

        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = thumbBitmap.getHeight();

        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is centred vertically and inset by half a thumb on both ends.
        RectF rect = new RectF(thumbPaddingLeft, (getHeight() - lineWidth) * 0.5f, getWidth() - thumbPaddingLeft,
                (getHeight() + lineWidth) * 0.5f);
        Float x = lineWidth * 0.5f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0xFF, 204, 204, 204));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.3f);
        canvas.drawRoundRect(rect, x, x, paint);

        // The same rect is reused for the selected segment, with its ends moved to the thumbs.
        rect.left = normalizedToX(normalized_selected_min);
        rect.right = normalizedToX(normalized_selected_max);
        paint.setColor(defaultColor);
        canvas.drawRect(rect, paint);

        drawThumb(normalizedToX(normalized_selected_min), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToX(normalized_selected_max), Thumb.MAX.equals(pressedThumb), canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	// The last pointer's id becomes the active one; later reads use findPointerIndex
            	// with it.
            	activePointerId = event.getPointerId(event.getPointerCount() - 1);
            	touchX = event.getX(event.findPointerIndex(activePointerId));

                pressedThumb = getThumbAt(this.touchX);
                
                // Only handle thumb presses.
                if (pressedThumb == null) {
                    // Touches off both thumbs go to the ImageView handling.
                    return super.onTouchEvent(event);
                }

                setPressed(true);
                invalidate();
                
                startDrag();
                trackTouchEvent(event);
                disallowParentIntercept();

                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (dragging) {
                        trackTouchEvent(event);
                    } else {
                    	/**
                    	 * Start dragging once the touch moves past the slop
                    	 */
                        final float x = event.getX(event.findPointerIndex(activePointerId));
                        // Dragging starts only past the touch slop, so small jitter does not move
                        // a thumb.
                        if (Math.abs(x - touchX) > touchSlop) {

                            setPressed(true);
                            invalidate();
                            
    						startDrag();
    						trackTouchEvent(event);
    						disallowParentIntercept();
                        }
                    }

                    // This fires on every move while a thumb is pressed, even before dragging has
                    // started.
                    if (notifyWhileDragging && listener != null) {
                    	listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackTouchEvent(event);
                    stopDrag();
                    setPressed(false);
                } else {
                	// A release without a drag still applies the final position once, so a tap
                	// moves the pressed thumb to the touch.
                	startDrag();
                    trackTouchEvent(event);
                    stopDrag();
                }

                pressedThumb = null;
                invalidate();
                // The listener gets the values on every release, whether or not a thumb was
                // pressed.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer becomes active, and touchX resets so the slop is measured
                // from it.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                	stopDrag();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private final void onSecondaryPointerUp(MotionEvent event) {
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            float mDownMotionX = event.getX(newPointerIndex);
            this.touchX = mDownMotionX;
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private final void trackTouchEvent(MotionEvent event) {
        final float x = event.getX(event.findPointerIndex(activePointerId));

        if (Thumb.MIN.equals( pressedThumb)) {
            setNormalizedMinValue(xToNormalized(x));
        } else if (Thumb.MAX.equals( pressedThumb)) {
            setNormalizedMaxValue(xToNormalized(x));
        }
    }

    /**
     * Tries to make the parent View not intercept this event
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbBitmapPressed : thumbBitmap, screenCoord - halfThumbWidth, (getHeight() * 0.5f)
                - thumbHalfHeight, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     * 
     * @param touchX
     *            The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getThumbAt(float touchX) {
        boolean minThumbPressed = isThumbHit(touchX, normalized_selected_min);
        boolean maxThumbPressed = isThumbHit(touchX, normalized_selected_max);
        if (minThumbPressed && maxThumbPressed) {
            // When both thumbs are hit, a touch in the right half picks MIN and one in the left
            // half picks MAX. A thumb pinned against the other can then be dragged away from it.
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     * 
     * @param touchX
     *            The x-coordinate in screen space to check.
     * @param normalized_thumb_value
     *            The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isThumbHit(float touchX, double normalized_thumb_value) {
        // The hit area is half a thumb width on either side, on x only.
        return Math.abs(touchX - normalizedToX(normalized_thumb_value)) <= halfThumbWidth;
    }

    // Code added for View state saving/restoring
    protected Parcelable onSaveInstanceState() {
        // Only normalized positions are saved; restored values map onto whatever range is set at
        // that time.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalized_selected_min);
        bundle.putDouble("MAX", normalized_selected_max);
        return bundle;
    }

    // Code added for View state saving/restoring
    protected void onRestoreInstanceState(Parcelable parcel) {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalized_selected_min = bundle.getDouble("MIN");
        normalized_selected_max = bundle.getDouble("MAX");
    }

    /**
     * Value to normalized method
     * This method converts a value to a range of 0 and 1
     * 
     * @param value
     * @return normalized_value
     */
    private double valueToNormalized(T value) {
        if (0d == rangeMax - rangeMin) {
        	return 0d;
        }
        // E.g. range 100..500 with value 200 gives 0.25; values outside the range give <0 or >1,
        // which the setters clamp.
        return (value.doubleValue() - rangeMin) / (rangeMax - rangeMin);
    }

    /**
     * Normalized to value method
     * This method converts a normalized value to a proper range from the originally provided min to max
     * 
     * @param normalized
     * @return value
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // E.g. 0.25 on 100..500 gives 200.0; integer types are then truncated toward zero by the
        // casts.
        return (T) numberType.toNumber(rangeMin + normalized * (rangeMax - rangeMin));
    }

    /**
     * Normalized to x method
     * This method converts a normalized value to the x axis coordinate
     * 
     * @param normalized
     * @return x coordinate
     */
    private float normalizedToX(double normalized) {
        // E.g. width 400 and padding 20 give 20 + 0.25 * 360 = 110 for 0.25.
        return (float) (thumbPaddingLeft + normalized * (getWidth() - 2 * thumbPaddingLeft));
    }

    /**
     * X to normalized value method
     * This method converts an x coordinate to a normalized value
     * 
     * @param x
     * @return double value
     */
    private double xToNormalized(float x) {
        int width = getWidth();
        // A view no wider than the two paddings has no usable track, so this avoids dividing by
        // zero or a negative width.
        if (width <= 2 * thumbPaddingLeft) {
            return 0d;
        } else {
            // Touches beyond either end clamp to 0 or 1.
            return Math.min(1d, Math.max(0d, (x - thumbPaddingLeft) / (width - 2 * thumbPaddingLeft)));
        }
    }

    protected void setDefaultColor(int color) {
        defaultColor = color;
    }

    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            // A null value fails every instanceof check and throws NullPointerException here
            // instead.
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    // Narrowing casts truncate, and SHORT and BYTE wrap on overflow, e.g. 300
                    // becomes 44 as a byte.
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
    
    void startDrag() {
		dragging = true;
	}

	void stopDrag() {
		dragging = false;
	}
	
	/**
	 * Sets the normalized minimum value for this seekbar.
	 * 
	 * @param value
	 *            The normalized minimum value to set.
	 */
	public void setNormalizedMinValue(double value) {
		// Clamped to [0, current max], e.g. with max 0.6 a request of 0.8 gives 0.6.
		normalized_selected_min = Math.max(NORMALIZED_MIN, Math.min(NORMALIZED_MAX, Math.min(value, normalized_selected_max)));
		invalidate();
	}

	/**
	 * Sets the normalized maximum value for this seekbar.
	 * 
	 * @param value
	 *            The normalized maximum value to set.
	 */
	public void setNormalizedMaxValue(double value) {
		// Clamped to [current min, 1], so max never drops below min.
		normalized_selected_max = Math.max(NORMALIZED_MIN, Math.min(NORMALIZED_MAX, Math.max(value, normalized_selected_min)));
		invalidate();
	}
}
