/*
 * Shows a text bubble next to an anchor view by inflating a tooltip layout into a container found
 * by walking up from the anchor. create builds the instance, setPosition and setContainer may
 * adjust it, and show adds the view, positions it after its first layout pass, sizes it to its
 * text and schedules a fade-out. The fade starts from run, posted on the main looper after the
 * duration, or from any touch on the container or bubble. When the fade animation ends, dismiss
 * removes the bubble, the container's touch listener and the pending callback.
 */
package com.valvavo.android.view.widget;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;

public final class Tooltip implements Runnable {
  private int duration = DURATION_LONG;
  private View anchorView;
  private Handler handler;
  private CharSequence text;
  private View tooltipView;
  private int position = POSITION_RIGHT;
  private ViewGroup container;
  private ViewGroup initialContainer;
  private int verticalOffset;
  private float maxWidthRatio;
  /**
   * Screen width divided by 2.1; a 1080-pixel screen gives 514.
   */
  private int maxWidth =
      (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.1);
  private Animation fadeOutAnimation;

  public static final int DURATION_LONG = 1;
  public static final int DURATION_SHORT = 0;
  public static final int POSITION_RIGHT = 1;
  public static final int POSITION_LEFT = 2;
  public static final int POSITION_TOP = 3;

  private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
      dismiss();
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }
  };

  /**
   * verticalOffset is 18 dp in pixels, taken from the system display density; maxWidthRatio caps
   * the bubble at 67% of the container width.
   */
  private Tooltip(ViewGroup container, View tooltip, View anchor) {
    this.tooltipView = tooltip;
    this.container = container;
    initialContainer = container;
    anchorView = anchor;
    fadeOutAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.fade_out);
    fadeOutAnimation.setRepeatCount(0);
    fadeOutAnimation.setAnimationListener(animationListener);
    verticalOffset =
        (int) (Resources.getSystem().getDisplayMetrics().density * 18);
    maxWidthRatio = 0.67f;
  }

  /**
   * Returns null when no suitable container exists above the anchor, so callers must check before
   * calling show. The layout is inflated against the container to get its layout params but is not
   * attached.
   */
  public static Tooltip create(View anchor, String text, int duration) {
    ViewGroup suitableContainer = findSuitableContainer(anchor);
    if (suitableContainer != null) {
      View tooltip =
          LayoutInflater.from(suitableContainer.getContext()).inflate((R.layout.layout_tooltip),
              suitableContainer, false);
      Tooltip frameworkToolTip = new Tooltip(suitableContainer, tooltip, anchor);
      frameworkToolTip.setDuration(duration);
      frameworkToolTip.setText(text);
      return frameworkToolTip;
    } else {
      return null;
    }
  }

  public void setContainer(ViewGroup container) {
    this.container = container;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void show() {
    TextView textview = (TextView) tooltipView.findViewById(R.id.tv_text);
    textview.setText(text);

    // Removes an earlier bubble with the rl_tooltip id from the container before adding this one.
    View vButton = container.findViewById(R.id.rl_tooltip);
    if (container.findViewById(R.id.rl_tooltip) != null) {
      container.removeView(vButton);
    }

    // Placement needs the bubble's measured size, so it is done on the first global layout, after
    // which the listener removes itself. Right placement starts 10 dp left of the anchor's left
    // edge, left placement lines up the right edges, and top placement puts the bubble's bottom at
    // the anchor's top.
    tooltipView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            if (position == POSITION_RIGHT) {
              tooltipView.setTranslationX(anchorView.getLeft()
                  - 10 * Resources.getSystem().getDisplayMetrics().density);
              tooltipView.setTranslationY(anchorView.getTop() + verticalOffset);
            } else if (position == POSITION_LEFT) {
              tooltipView.setTranslationX(
                  anchorView.getRight() - tooltipView.getMeasuredWidth());
              tooltipView.setTranslationY(anchorView.getTop() + verticalOffset);
            } else if (position == POSITION_TOP) {
              tooltipView.setTranslationX(anchorView.getLeft()
                  - 10 * Resources.getSystem().getDisplayMetrics().density);
              tooltipView.setTranslationY(anchorView.getTop() - tooltipView.getMeasuredHeight());
            }
            tooltipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });

    container.addView(tooltipView);
    tooltipView.setVisibility(View.VISIBLE);

    // For left placement the pointer triangle moves to the right end; top placement hides it and
    // shows the second triangle instead.
    if (position == POSITION_LEFT) {
      LinearLayout.LayoutParams triangleparams =
          (LinearLayout.LayoutParams) tooltipView.findViewById(R.id.v_triangle).getLayoutParams();
      triangleparams.gravity = Gravity.RIGHT;
      tooltipView.findViewById(R.id.v_triangle).setLayoutParams(triangleparams);
    }

    if (position == POSITION_TOP) {
      tooltipView.findViewById(R.id.v_triangle).setVisibility(View.GONE);
      tooltipView.findViewById(R.id.v_triangle2).setVisibility(View.VISIBLE);
    } else {
      // For placements other than top, the vertical position is set before layout as well; the
      // layout listener sets the same value again.
      tooltipView.setTranslationY(anchorView.getTop() + verticalOffset);
    }

    // Measures the width of the text drawn in the default typeface at the TextView's size. Wider
    // text is capped at 67% of the container, so a 1000-pixel container allows 670 pixels.
    int measuredWidth = measureText(text.toString(), (int) textview.getTextSize());

    if ((container.getMeasuredWidth()) * maxWidthRatio < measuredWidth) {
      tooltipView.getLayoutParams().width = (int)(container.getMeasuredWidth() * maxWidthRatio);
      tooltipView.setLayoutParams(tooltipView.getLayoutParams());
    } else {
      tooltipView.getLayoutParams().width = measuredWidth;
      tooltipView.setLayoutParams(tooltipView.getLayoutParams());
    }

    handler = new Handler(Looper.getMainLooper());
    int duration;
    // Both named codes and any unknown code give 5000 ms; only code 2 gives 8000 ms.
    switch (this.duration) {
      case DURATION_LONG:
        duration = 5000;
        break;
      case DURATION_SHORT:
        duration = 5000;
        break;
      case 2:
        duration = 8000;
        break;

      default:
        duration = 5000;
    }
    handler.postDelayed(this, duration);
    // Returning false lets the touch continue to other views. Any touch in the container starts
    // the fade, and dismiss() clears the listener from the container.
    if (container != null) container.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override public boolean onTouch(View v, MotionEvent event) {
        tooltipView.startAnimation(fadeOutAnimation);
        return false;
      }
    });
    if (tooltipView != null) {
      tooltipView.setOnTouchListener(new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override public boolean onTouch(View v, MotionEvent event) {
          tooltipView.startAnimation(fadeOutAnimation);
          return false;
        }
      });
    }
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setText(CharSequence text) {
    this.text = text;
  }

  /**
   * Finds a suitable root view for a Tooltip by walking up the view hierarchy, starting from
   * the anchor view.
   *
   * @return a ViewGroup that is suitable to display
   * the tooltip in, or {@code null} if no suitable
   * container was found.
   */
  private static ViewGroup findSuitableContainer(View anchor) {
    ViewGroup latestContainer = null;
    // The walk stops at the first parent that is not a View.
    for (View child = anchor; child != null; child = child.getParent() instanceof View ?
        (View) child.getParent() : null) {
      if (child instanceof CoordinatorLayout) {
        return (ViewGroup) child;
      } else if (child instanceof FrameLayout) {
        if (child.getId() == android.R.id.content) {
          return (ViewGroup) child;
        } else {
          latestContainer = (ViewGroup) child;
        }
      } else if (child instanceof RelativeLayout) {
        if (child.getId() == R.id.rl_content || child.getId() == R.id.layout_summary_top) {
          return (ViewGroup) child;
        }
        latestContainer = (ViewGroup) child;
      }
    }
    // Otherwise the outermost FrameLayout or RelativeLayout found on the way up
    return latestContainer;
  }

  /**
   * Each step checks for null, so it can run before show, while handler is still null, and again
   * after the bubble is gone.
   */
  public void dismiss() {
    if (container != null) container.removeView(tooltipView);
    if (container != null) container.setOnTouchListener(null);
    if (handler != null) handler.removeCallbacks(this);
  }

  /**
   * Runs on the main looper when the delay posted by show expires. It only starts the fade; the
   * animation listener does the removal.
   */
  @Override public void run() {
    if (tooltipView == null) return;
    tooltipView.startAnimation(fadeOutAnimation);
  }

  /**
   * Returns the pixel width of the text's tight bounding box, which measures the glyphs and not
   * the advance width.
   */
  private int measureText(String text, int textSize) {
    Paint p = new Paint();
    Rect bounds = new Rect();
    p.setTypeface(Typeface.DEFAULT);
    p.setTextSize(textSize);
    int height;
    p.getTextBounds(text, 0, text.length(), bounds);
    height = bounds.width();
    return height;
  }
}
