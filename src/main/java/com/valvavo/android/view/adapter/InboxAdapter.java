package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.Inbox;
import com.ad4screen.sdk.Message;
import com.valvavo.android.R;
import com.valvavo.android.model.InboxMessageItem;

import java.util.ArrayList;

/**
 * Rows of the inbox: one per message, its title and text, unread ones in bold. Each row has its
 * item in the list handed in.
 */
public class InboxAdapter extends BaseAdapter {

    /**
     * Actions taken on a row.
     */
    public interface ItemActionListener {
    }

    private final Inbox inbox;
    private final ArrayList<InboxMessageItem> items;
    private final LayoutInflater inflater;
    private ItemActionListener itemCallback;

    public InboxAdapter(Inbox inbox, ArrayList<InboxMessageItem> items, Context context) {
        this.inbox = inbox;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemCallback(ItemActionListener itemCallback) {
        this.itemCallback = itemCallback;
    }

    @Override
    public int getCount() {
        return inbox == null ? 0 : inbox.countMessages();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = convertView != null ? convertView
                : inflater.inflate(R.layout.row_inbox_message, parent, false);
        final TextView title = (TextView) row.findViewById(R.id.inbox_message_title);
        final TextView text = (TextView) row.findViewById(R.id.inbox_message_text);
        inbox.getMessage(position, new A4S.MessageCallback() {
            @Override
            public void onResult(Message message, int index) {
                title.setText(message.getTitle());
                text.setText(message.getText());
                title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            }

            @Override
            public void onError(int errorType, String error) {
                title.setText(null);
                text.setText(null);
            }
        });
        return row;
    }
}
