/*
 * Shows the HTML terms text from a string resource and handles its links itself. A custom
 * LinkMovementMethod maps each touch to a character offset and finds any clickable span there. On
 * touch down it highlights the span, and on touch up it opens the span's URL in the hosting
 * activity's web page view.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.BaseActivity;

public class TermsAndConditionView extends CustomFontTextView{
    public TermsAndConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLinks();
    }

    private void setupLinks(){
        setClickable(true);
        setText(Html.fromHtml(getContext().getResources().getString(R.string.wallets_toc)));
        setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                int action = event.getAction();

                // Only ACTION_DOWN and ACTION_UP are checked for links; every other action goes
                // straight to the default handling.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Moves the touch point from view coordinates into text-layout coordinates:
                    // subtract the padding, then add the scroll offset. Only then can the layout
                    // map it to a line and character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Any clickable span covering the touched character counts; only the first one
                    // found is used.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                URLSpan span = (URLSpan) link[0];
                                openLink(span.getURL());
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer
                                    .getSpanEnd(link[0]));
                        }
                        // Returning true over a link consumes the event, so the default link
                        // handling does not also act on it.
                        return true;
                    } else {
                        // A touch outside any link clears the highlight and falls through to the
                        // default handling.
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });
    }

    private void openLink (String url) {
        String mUrl = url;
        // Any URL containing "Terms of Use" is replaced by the store's fixed terms page, with the
        // mobile-app flag added. All other URLs open as given.
        if (url.contains("Terms of Use")) {
            mUrl = AppHelper.appendMobileAppFlag("https://www.fashionstore.example/terms_and_conditions/");
        }
        ((BaseActivity)getContext()).openWebPage(mUrl, "Terms of Use");
    }
}
