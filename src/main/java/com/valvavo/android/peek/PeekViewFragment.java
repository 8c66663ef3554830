/*
 * Shows a dimmed, frameless dialog previewing one product: name, short description, image, prices
 * and discount, with an optional ribbon of action icons. Callers build the arguments with
 * newArguments and may call setPeekItems and setTooltipXOffset before show. onCreateView then
 * binds the views, fills them from the arguments, builds the ribbon and vibrates. The caller
 * forwards touch events through handleTouchEvent, which sends each one to the ribbon item under
 * the finger. That item's listener shows its tooltip and runs its action on release, and a release
 * anywhere else or a pause dismisses the dialog with an animation.
 */
package com.valvavo.android.peek;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class PeekViewFragment extends DialogFragment {

    /**
     * Vibration length in milliseconds, used both when the dialog opens and when a tooltip first
     * appears.
     */
    private final int vibrateDurationMs = 25;
    private TextView productName;
    private TextView productShortDescription;
    private ImageView productImage;
    private TextView sellingPrice;
    private TextView originalPrice;
    private TextView discountView;

    /**
     * Set only by setPeekItems, which must run before onCreateView; otherwise the ribbon layout is
     * hidden.
     */
    private boolean hasPeekItems = false;
    private ArrayList<PeekItem> peekItems;
    /**
     * itemViews, tooltipWindows and itemButtons are parallel lists. Index n in each belongs to the
     * same peek item, which hideTooltip relies on.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();

    private ArrayList<PopupWindow> tooltipWindows = new ArrayList<PopupWindow>();
    private ArrayList<ImageButton> itemButtons = new ArrayList<ImageButton>();
    private Vibrator vibrator;

    private String baseUrl;

    private int tooltipXOffset = 0;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The vibrator is fetched here because onCreateView and showTooltip use it without a null
        // check.
        vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onPause() {
        // Dismisses on pause so the preview does not survive the screen going to the background.
        if (getDialog() != null) {
            dismiss();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.peek_view, container, false);

        // Views must be bound before bindArguments fills them.
        bindViews(rootView);

        // Kept so animateDismiss can animate the whole view later.
        this.rootView = rootView;

        baseUrl = AppHelper.getProductImageType(getContext());

        bindArguments(getArguments());
        // The ribbon is built only when items were supplied. Without them, its layout is removed
        // from view with GONE.
        if (hasPeekItems) {
            buildPeekItems(rootView);
        } else {
            View riboonLayout = rootView.findViewById(R.id.product_ribbon_layout);
            riboonLayout.setVisibility(View.GONE);
        }

        vibrator.vibrate(vibrateDurationMs);

        rootView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.peek_pop_in));
        return rootView;
    }

    public void show(Activity activity, FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds the fragment with only a tag and no container. The dialog fragment shows itself as
        // a dialog, and allowing state loss lets this run even after state is saved.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    private void animateDismiss() {
        // dismiss runs in onAnimationEnd, so the pop-out animation plays out before the dialog
        // closes.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.peek_pop_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        rootView.startAnimation(animation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        // Removes the title bar, then makes the window background transparent and dims the screen
        // behind it to 40%.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.4f);

        // The 200 ms background fade is applied only when the feature flag allows it.
        if (FeatureFlags.isTransitionFadeEnabled()) {
            window.setTransitionBackgroundFadeDuration(200);
        }


    } //onViewCreated()

    // Forwards a touch to the ribbon item under it; a release outside every item dismisses the peek.
    public void handleTouchEvent(MotionEvent e) {
        boolean handled = false;
        for (View v : itemViews) {
            // Raw coordinates are used because the touches come from another window. Each item hit
            // gets the event, and every other item has its tooltip closed, looked up by index.
            if (isPointInView(v, (int)e.getRawX(), (int)e.getRawY())) {
                v.dispatchTouchEvent(e);
                handled = true;
            } else {
                hideTooltip(itemViews.indexOf(v));
            }
        }

        // An ACTION_UP that hit no item closes the dialog, but only while it is showing.
        if (e.getAction() == MotionEvent.ACTION_UP && getDialog() != null && getDialog().isShowing() && !handled) {
            animateDismiss();
        }
    }

    public void setTooltipXOffset(int xOffset) {
        tooltipXOffset = xOffset;
    }

    public void setPeekItems(ArrayList<PeekItem> items) {
        // Storing the list also turns the ribbon on for the next onCreateView.
        hasPeekItems = true;
        peekItems = items;
    }

    private boolean isPointInView( View view, int rx, int ry) {
        Rect location = new Rect();
        int[] coords = new int[2];

        // The drawing rect is in the view's own coordinates, so it is moved to screen space. For
        // example, an 80x60 view at screen (100,400) becomes (100,400,180,460), which contains the
        // point (150,420).
        view.getDrawingRect(location);

        view.getLocationOnScreen(coords);

        location.offset(coords[0], coords[1]);

        return location.contains(rx, ry);
    }

    private void buildPeekItems(View rootView) {
        LinearLayout riboonLayout = (LinearLayout)rootView.findViewById(R.id.product_ribbon_layout);

        for (final PeekItem i : peekItems) {
            final ImageButton button = new ImageButton(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            final LinearLayout layout = new LinearLayout(getContext());
            // Width 0 with weight 1 gives every item an equal share of the ribbon width.
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            button.setBackgroundResource(i.getIconRes());
            button.setLayoutParams(params);

            final PopupWindow tooltip = new PopupWindow(getContext());
            // The button is not clickable, so touches fall to the wrapping layout's listener
            // below.
            button.setClickable(false);

            // Down and move show the tooltip; up runs the item's action and closes the peek, while
            // a cancel only drops the press and the tooltip.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            button.setPressed(true);
                            showTooltip(tooltip, i.getTitle(), v);
                            break;
                        case MotionEvent.ACTION_UP:
                            // The action runs before the tooltip closes and the dismiss animation
                            // starts.
                            i.getAction().perform();
                            button.setPressed(false);
                            tooltip.dismiss();
                            animateDismiss();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        default:
                            if (tooltip.isShowing()) {
                                button.setPressed(false);
                                tooltip.dismiss();
                            }
                            break;
                    }
                    // Always consumes the event so the layout keeps getting the rest of the
                    // gesture.
                    return true;
                }
            });

            layout.addView(button);
            riboonLayout.addView(layout);

            // All three lists are appended in one step so their indexes stay aligned.
            itemViews.add(layout);
            tooltipWindows.add(tooltip);
            itemButtons.add(button);
        }
    }

    private void showTooltip(PopupWindow tooltip, String title, View iconView) {
        // Repeated down and move events reach here, but the vibration and inflation happen only on
        // the first one.
        if (!tooltip.isShowing()) {
            vibrator.vibrate(vibrateDurationMs);

            tooltip.setBackgroundDrawable(null);
            View contentLayout = LayoutInflater.from(iconView.getContext()).inflate(R.layout.peek_tooltip_layout, null);

            CustomFontTextView tooltipText = (CustomFontTextView) contentLayout.findViewById(R.id.text_peek_tooltip);
            tooltipText.setText(title);

            tooltip.setContentView(contentLayout);
            if (FeatureFlags.isTooltipGravityEnabled()) {
                // With the gravity flag on, the caller's x offset is applied; without it, the x
                // offset is 0. Both place the popup 250 pixels up from the icon's anchor point.
                tooltip.showAsDropDown(iconView, tooltipXOffset, -250 , Gravity.CENTER);
                tooltip.update();
            } else {
                tooltip.showAsDropDown(iconView, 0, -250);
                tooltip.update();
            }
        }
    }

    private void hideTooltip(int idx) {
        PopupWindow tooltip = tooltipWindows.get(idx);
        ImageButton button = itemButtons.get(idx);
        // Only a showing tooltip is closed and its button released, so calling this for idle items
        // does nothing.
        if (tooltip.isShowing()) {
            tooltip.dismiss();
            button.setPressed(false);
        }
    }

    private void bindViews(View v) {
        productName = (TextView) v.findViewById(R.id.product_name);
        productShortDescription = (TextView) v.findViewById(R.id.product_short_description);
        sellingPrice = (TextView) v.findViewById(R.id.selling_price);
        originalPrice = (TextView) v.findViewById(R.id.original_price);
        // Adds strike-through to the original price while keeping the view's other paint flags.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountView = (TextView) v.findViewById(R.id.discount);
        productImage = (ImageView) v.findViewById(R.id.product_image);
    }

    /**
     * A null bundle leaves the layout's own default text in place.
     */
    private void bindArguments(Bundle b) {
        if (b != null) {
            productName.setText(b.getString("title", ""));
            productShortDescription.setText(b.getString("shortDesc", ""));

            loadProductImage(b.getString("imageUrl", ""), b.getString("preImage", ""));

            // A missing or null price reads as "0". For example, original "999" with selling "699"
            // shows both prices with the currency prefix, original struck through.
            String originalPriceValue = b.getString("originalPrice", "0");
            String sellingPriceValue = b.getString("sellingPrice", "0");

            // Discount text is parsed as HTML. A blank discount hides the view with INVISIBLE, so
            // the layout keeps its space.
            if (!StringHelper.isBlank(b.getString("discount"))) {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(Html.fromHtml(b.getString("discount")));
            } else {
                discountView.setVisibility(View.INVISIBLE);
            }

            // When the selling price is blank, "0" or equal to the original price, only the
            // original amount is shown, placed in the selling price view, and the original view is
            // hidden.
            if (!StringHelper.isBlank(sellingPriceValue) && !sellingPriceValue.equals("0") && !sellingPriceValue.equals(originalPriceValue)) {
                sellingPrice.setText(getString(R.string.string_rs) + sellingPriceValue);
                originalPrice.setText(getString(R.string.string_rs) + originalPriceValue);
            } else {
                originalPrice.setVisibility(View.INVISIBLE);
                sellingPrice.setText(getString(R.string.string_rs) + originalPriceValue);
            }

        }
    }

    private void loadImage(final String url, final  String preImage, final ImageView imageView) {

        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void onImageReady(final Bitmap bitmap) {
                super.onImageReady(bitmap);
                // isAdded guards getResources and the request manager once the fragment has left
                // its activity.
                if (isAdded()) {
                    if (bitmap != null) {
                        // A loaded bitmap becomes the placeholder while the full url loads, unless
                        // the url equals the preImage ignoring case. A null bitmap loads the url
                        // with no placeholder.
                        if (!url.equalsIgnoreCase(preImage)) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                            ImageLoader2.load(ImageLoader2.requestManager(PeekViewFragment.this),
                                    imageView, drawable, url);
                        }
                    } else {

                        ImageLoader2.load(ImageLoader2.requestManager(PeekViewFragment.this), imageView, url);
                    }
                }
            }
        };
        // A non-blank preImage is loaded first, and the listener then moves on to the full url.
        // With a blank preImage the first load is the url itself.
        boolean shouldThumb = !StringHelper.isBlank(preImage);
        String loadUrl = shouldThumb ? preImage : url;
        ImageLoader2.load(ImageLoader2.requestManager(PeekViewFragment.this), imageView, listener,
                loadUrl);
    }

    private void loadProductImage(String imageUrl, String preImage) {
        // The final address is built from the raw image url, the target view and the context
        // before loading.
        String finalUrl = AppHelper.buildProductImageUrl(imageUrl,
                productImage, getContext());
        loadImage(finalUrl, preImage, productImage);
    }

    /**
     * The keys must match those read in bindArguments. Note that thumb is stored under "preImage".
     */
    public static Bundle newArguments(String name, String shortDescription, String thumb, String imageUrl,
                                      String originalPrice, String sellingPrice, String discount) {
        Bundle b = new Bundle();
        b.putString("title", name);
        b.putString("shortDesc", shortDescription);
        b.putString("preImage", thumb);
        b.putString("imageUrl", imageUrl);
        b.putString("originalPrice", originalPrice);
        b.putString("sellingPrice", sellingPrice);
        b.putString("discount", discount);
        return b;
    }

}
