/*
 * Shows a focusable popup that lists the given strings as clickable text rows next to an anchor
 * view. The constructor builds the row layout once and estimates the menu's size. show() then
 * attaches the caller's click listener and tag to every row, decides whether the menu fits below
 * the anchor or must go above it, and shows it with offsets computed from that estimate. When the
 * anchor reports a screen position of (0, 0), show() marks a pending layout, and a one-shot
 * global-layout listener later replaces the estimate with the measured size and calls show() again
 * through reposition().
 */
package com.valvavo.android.view.widget;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.AppUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * PopupWindow showing a vertical list of clickable text items
 *
 */
public class CartPopupMenu extends PopupWindow {

    /**
     * Set when show() finds the anchor at (0, 0). The global-layout callback only re-measures and
     * re-shows while it is true, and applyAnimation() leaves the style untouched while it is set.
     */
    private boolean pendingLayout = false;

    /**
     * Estimated in buildMenu() from resource sizes and text bounds, then replaced by the laid-out
     * size after a pending layout; show() uses these values to place the menu.
     */
    private int menuWidth = 0;
    private int menuHeight = 0;

    private int xOffset = 0;
    private int yOffset = 0;

    private String[] items;
    /**
     * Copied onto every row view in show(), so it must be set before show() for click handlers to
     * read it from the clicked view.
     */
    private Object tag;

    private View.OnClickListener itemClickListener;
    private Activity activity;
    private LinearLayout menuLayout;
    private View anchorView;

    public CartPopupMenu(Activity act, String[] items) {
        super(act);

        setFocusable(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        this.activity = act;

        this.items = items;
        buildMenu();

        // Below ICS, wrap the scroll listener so that a released anchor view does not crash the popup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);
                final Field listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                listenerField.setAccessible(true);
                // Captured before it is replaced, so the wrapper can delegate to it whenever the
                // anchor is still alive.
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listenerField.get(this);

                final PopupWindow popup = this;
                listenerField.set(CartPopupMenu.this, new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        try {
                            WeakReference anchorRef = (WeakReference) anchorField.get(popup);
                            // The anchor is held in a WeakReference. If the reference is missing
                            // or its view has been collected, the scroll event is dropped instead
                            // of being passed to the original listener.
                            if ((anchorRef == null) || (anchorRef.get() == null)) {
                                if (SessionFlags.sessionActive) {
                                    Log.d("JB", "2.3 Popup window issue avoided");
                                }
                                AppUtils.logException("Crash avoided (returned as view is null) for PopupWindow onScrollChangeListener issue in android below ICS. This client version is : " + Build.VERSION.SDK_INT, false);
                                return;
                            }
                            originalListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                AppUtils.logException("Crash handled for PopupWindow onScrollChangeListener issue in android below ICS. This client version is : " + Build.VERSION.SDK_INT, false);
            }
        }

        // Null when the items array is null or empty, because buildMenu() then returns before
        // setContentView().
        if (getContentView() != null)
            getContentView().setFocusable(true);
    }

    /**
     * Getters and setters
     *
     * @return tag
     */

    public Object getTag() {
        return tag;
    }

    public void setTag(Object t) {
        tag = t;
    }


    /**
     * Building popup menu
     *
     */
    private void buildMenu() {
        if (items == null || items.length == 0)
            return;

        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_dropdown_panel_holo_light));

        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));

        int rowWidth = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_row_width);
        int itemMargin = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_margin);
        // Each row is the row width plus a margin on both sides; for example, a row of 200 and a
        // margin of 12 give 224.
        menuWidth = rowWidth + itemMargin + itemMargin;

        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(menuWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int height = AppUtils.dpToPx(activity, 2);
        new LinearLayout.LayoutParams(menuWidth, height);

        Rect bounds = new Rect();
        // Worked estimate: with 3 items, a margin of 12 and a gap of 3 from dpToPx(2), this is
        // 3*2*12 + 2*3 = 78. The next line adds twice the dpToPx(4) value per item, and the loop
        // adds the bounds height of each text.
        menuHeight = (items.length * 2 * itemMargin) + ((items.length - 1) * height);
        menuHeight += items.length * 2 * AppUtils.dpToPx(activity, 4); // vertical padding of each item

        for (int i = 0; i < items.length; i++) {
            CustomFontTextView item = new CustomFontTextView(activity);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getInteger(R.integer.popup_menu_text_size_15));
            item.setLayoutParams(itemLayoutParams);
            item.setPadding(itemMargin, itemMargin, itemMargin, itemMargin);
            item.setBackgroundResource(R.drawable.cta_transparent_touch_interceptor);
            item.setClickable(true);
            item.setText(items[i]);
            // Ids come from the text's hashCode, so rows with equal strings get the same id.
            item.setId(items[i].hashCode());

            Paint textPaint = item.getPaint();
            textPaint.getTextBounds(items[i], 0, items[i].length(), bounds);
            menuHeight += bounds.height();

            menuLayout.addView(item);
        }

        setContentView(menuLayout);
    }

    /**
     * User actions
     *
     */
    private void reposition() {
        // Re-runs show() with the anchor and listener stored by the last call.
        show(anchorView, itemClickListener);
    }

    public void show(View anchor, View.OnClickListener listener) {
        this.itemClickListener = listener;
        this.anchorView = anchor;

        if (menuLayout == null) { // no menu is built when there are no items
            return;
        }

        ViewTreeObserver vto = menuLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so that the callback runs only once per show() call.
                    menuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (pendingLayout) {
                        pendingLayout = false;

                        // The measured size replaces the estimate before reposition() recomputes
                        // the offsets.
                        menuWidth = menuLayout.getWidth();
                        menuHeight = menuLayout.getHeight();

                        if (isShowing())
                            dismiss();

                        reposition();
                    }
                }
            });
        }

        View v;
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            v = menuLayout.getChildAt(i);
            if (v instanceof TextView) {
                // Every row gets the menu's current tag and the same listener, so one listener
                // serves all rows.
                v.setTag(getTag());
                v.setOnClickListener(listener);
            }
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // A (0, 0) screen position is treated as an anchor that has not been placed yet. Any
        // showing menu is closed, and the global-layout callback re-shows it with measured sizes;
        // the menu is still shown in this pass.
        if (location[0] == 0 && location[1] == 0) {
            if (isShowing())
                dismiss();

            pendingLayout = true;
        }

        int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        boolean drawingAbove = false;

        xOffset = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_xoffset);
        yOffset = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_yoffset);

        // Insets of the shade around the popup background
        int shadeTop = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_window_shade_top);
        int shadeBottom = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_window_shade_bottom);

        // Draw above when the menu would pass the display bottom. For example, an anchor top of
        // 1700, anchor height 100, offset 10, menu 200 and shade 8 reach 2018, which is past a
        // 1920 display.
        if (location[1] + anchor.getMeasuredHeight() + yOffset + menuHeight + shadeBottom > displayHeight) {
            yOffset = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_yoffset_while_drawing_above);
            // Simplifies to -(offset + menuHeight + anchorHeight), lifting the popup from below
            // the anchor's bottom edge to above its top; for example, 12, 200 and 100 give -312.
            yOffset = yOffset - (yOffset * 2 + menuHeight + anchor.getMeasuredHeight());
            drawingAbove = true;
        } else
            yOffset = yOffset - shadeTop;

        // A negative shift that moves the menu left of the anchor by its width plus the x offset,
        // less the image padding; for example, padding 16, width 224 and offset 8 give -216.
        xOffset = activity.getResources().getDimensionPixelOffset(R.dimen.popup_menu_image_padding_left) - (menuWidth + xOffset);

        applyAnimation(drawingAbove);
        showAsDropDown(anchor, xOffset, yOffset);
    }

    private void applyAnimation(boolean drawingAbove) {
        // While a re-show is pending, this pass keeps the current animation style.
        if (pendingLayout)
            return;

        if (drawingAbove) {
            setAnimationStyle(R.style.popup_menu_animation_when_drawn_above);
        } else {
            setAnimationStyle(R.style.popup_menu_animation);
        }
    }
}
