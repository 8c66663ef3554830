/*
 * Shows a numbered list of step strings, taken from a ReturnPageResponse's options or a
 * StepsPage's events depending on which constructor is used. Each row gets a 1-based step number
 * and text in which the part between "{link}" markers becomes an HTML link. buildLinkedText
 * produces that markup. setStepText installs a touch handler that highlights the link on press
 * and, on release, passes its URL to openUrl, which launches ValvavoWebViewActivity. The link
 * target is the return page's note when a return page was given.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.StepsPage;
import com.valvavo.android.model.response.LinkResponse;
import com.valvavo.android.model.response.ReturnPageResponse;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;

import java.util.ArrayList;

public class NextStepAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set only by the ReturnPageResponse constructor; when present, it supplies the link target.
     */
    private ReturnPageResponse returnPage;
    private StepsPage pageInfo;
    private LinkResponse fallbackSource;
    private LayoutInflater inflater;
    /**
     * Replaced by the list from whichever constructor runs; a null list shows no rows.
     */
    private ArrayList<String> steps = new ArrayList<String>();

    /**
     * constructor for setting up step list item
     */
    public NextStepAdapter(Context context, ReturnPageResponse page) {
        this.context = context;
        this.returnPage = page;
        this.steps = page.getOptions();
        inflater = LayoutInflater.from(context);
    }

    public NextStepAdapter(Context context, StepsPage page) {
        this.context = context;
        this.pageInfo = page;
        this.steps = page.getEvents();
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return steps == null ? 0 : steps.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StepViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new StepViewHolder();
            convertView = inflater.inflate(R.layout.row_next_step_return_page, parent, false);
            viewHolder.text = (TextView) convertView.findViewById(R.id.next_step_txt);
            viewHolder.stepCount = (TextView) convertView.findViewById(R.id.step_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StepViewHolder) convertView.getTag();
        }
        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.stepCount.setText("" + (position + 1));

        setStepText(viewHolder.text, steps.get(position));
        return convertView;
    }

    private void setStepText(final TextView view, String text) {
        view.setClickable(true);
        // A new movement method is set on each bind, replacing whatever a recycled row had.
        view.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Converts the touch point from view coordinates to text layout coordinates by
                    // removing padding and adding scroll. For example, a tap at x=40 with 10 px
                    // left padding and no scroll maps to x=30 in the layout.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // A zero-length range at the touched offset returns any clickable span
                    // covering that character.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        // Release opens the URL, while press only selects the link's text as
                        // feedback. Only URLSpan links open anything.
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                openUrl(((URLSpan) link[0]).getURL());
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        // Both events are consumed here, so the default handler never acts on the
                        // link as well.
                        return true;
                    } else {
                        // A touch away from any link clears a leftover highlight before the
                        // default handling runs.
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });
        // Html.fromHtml turns the anchor into a URLSpan, which is the span type the touch handler
        // above opens.
        view.setText(Html.fromHtml(buildLinkedText(text)));
    }

    // Wraps the text between the first and last "{link}" markers in an anchor
    private String buildLinkedText(String text) {
        // Text with no marker, or with a single marker, is passed through as is.
        if (!text.contains("{link}")) {
            return text;
        }
        int start = text.indexOf("{link}");
        int end = text.lastIndexOf("{link}");
        if (start == end) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        // For "See {link}details{link} now", start is 4 and end is 17. The 6 added below is the
        // length of "{link}", so the anchor text is "details" and " now" follows the closing tags.
        // With three markers, the middle one stays inside the anchor text.
        sb.append(text.substring(0, start));
        sb.append("<font color=#222222><u><a href='");
        // With neither returnPage nor fallbackSource set, the href is left empty.
        if (returnPage != null) {
            sb.append(returnPage.getNote());
        } else if (fallbackSource != null) {
            sb.append(fallbackSource.getTrackingNumber());
        }
        sb.append("'>");
        sb.append(text.substring(start + 6, end));
        sb.append("</a></u></font>");
        sb.append(text.substring(end + 6, text.length()));
        if (SessionFlags.sessionActive) {
            Log.d("JB", "Here link : " + sb.toString());
        }
        return sb.toString();
    }

    private static class StepViewHolder {
        public TextView text;
        public TextView stepCount;
    }

    private void openUrl(String url) {
        // Blank URLs, including those from links with an empty href, open nothing.
        if (StringHelper.isBlank(url)) {
            return;
        }
        // The extras carry the page URL, a header title and a flag read by the web view screen.
        Intent i = new Intent(context, ValvavoWebViewActivity.class);
        i.putExtra("is_having_return_thank_you_more_url", true);
        i.putExtra("static_web_page_url", url);
        i.putExtra("web_page_header_title", "Return");
        context.startActivity(i);
    }
}
