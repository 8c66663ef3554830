/*
 * An ImageView drawn on a filled circle with a soft drop shadow. The constructor reads a shadow
 * radius and a colour from the CircleImageView styleable and builds the background. Because
 * supportsShadow returns false, the ShadowShape path runs, which pads the view by a border width
 * and grows its measured size by twice that. Each onMeasure rebuilds the background so the circle
 * matches the new size. Animation start and end callbacks go on to an optional listener.
 */
package com.valvavo.android.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    private int borderColor;
    private int borderWidth;
    private Animation.AnimationListener animationListener;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, com.valvavo.android.attrs.StyleableAttrs.CircleImageView, 0, 0);
        float shadowRadius;
        int shadowColor;
        try {
            // Index 1 is the radius and index 0 the colour; the defaults are 0 and fully
            // transparent.
            shadowRadius = typedArray.getFloat(1, 0f);
            shadowColor = typedArray.getColor(0, 0x00000000);
        } finally {
            typedArray.recycle();
        }
        // The shadow colour read from the attributes becomes the circle's fill colour.
        borderColor = shadowColor;
        applyBorderAndShadow(shadowRadius, borderColor);
    }

    private boolean supportsShadow() {
        return false;
    }

    private void applyBorderAndShadow(float shadowRadius, int color) {
        ShapeDrawable newBackground;
        float density = getContext().getResources().getDisplayMetrics().density;
        // Turns a radius in dp into a pixel diameter: 20 at density 2 gives 80.
        int circleDiameter = (int) ((shadowRadius * density * 2));
        final int y = (int) (1.75f * density);
        final int x = (int) (0 * density);
        // 3.5dp is 7px at density 2; it is both the padding and the width of the shadow ring.
        borderWidth = (int) (3.5f * density);
        if (supportsShadow()) {
            newBackground = new ShapeDrawable(new OvalShape());
            android.support.v4.view.ViewCompat.setElevation(this, density * 4.0F);
            bringToFront();
        } else {
            ShadowShape shadowShape = new ShadowShape(borderWidth, circleDiameter);
            newBackground = new ShapeDrawable(shadowShape);
            android.support.v4.view.ViewCompat.setLayerType(this, 1, newBackground.getPaint());
            newBackground.getPaint()
                    .setShadowLayer(borderWidth, x, y, 1342177280);
            // The padding keeps the image inside the ring where the shadow is drawn.
            setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }

        // Set last, so in either branch this colour fills the inner circle.
        newBackground.getPaint().setColor(color);
        setBackgroundDrawable(newBackground);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsShadow()) {
            // Adds the border on each side: a 100px image at density 2 becomes 114px.
            setMeasuredDimension(getMeasuredWidth() + (borderWidth * 2), getMeasuredHeight() + (borderWidth * 2));
            float density = getContext().getResources().getDisplayMetrics().density;
            // Passes a radius in dp that turns back into the inner diameter: (114 - 14) / (2 × 2)
            // = 25, and 25 × 2 × 2 is 100px.
            applyBorderAndShadow((getMeasuredWidth() - (borderWidth * 2)) / (2 * density), borderColor);
        }
    }

    private class ShadowShape extends OvalShape {

        private RadialGradient shadowGradient;
        private Paint shadowPaint;
        private int radius;
        private int diameter;

        public ShadowShape(int radius, int diameter) {
            super();
            shadowPaint = new Paint();
            this.radius = radius;
            this.diameter = diameter;
            shadowGradient = new RadialGradient(this.diameter / 2, this.diameter / 2
                    , this.radius, new int[]{
                    0x3D000000, Color.TRANSPARENT
            }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shadowGradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {

            final int viewWidth = CircleImageView.this.getWidth();
            final int viewHeight = CircleImageView.this.getHeight();
            // Draws the gradient ring first, one border width wider than the circle, then the
            // filled circle on top with the background paint, both centred in the view.
            canvas.drawCircle((viewWidth / 2), (viewHeight / 2), (diameter / 2 + radius), shadowPaint);
            canvas.drawCircle((viewWidth / 2), (viewHeight / 2), (diameter / 2), paint);
        }
    }

    public void setAnimationListener(Animation.AnimationListener l) {
        animationListener = l;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());

        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }

    }
}
