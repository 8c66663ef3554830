// Stand-in for the Accengage (Ad4Screen) SDK (not served): see A4S. A message's rich display
// (Accengage's own screen) is not rebuilt; display reports the message back as shown.
package com.ad4screen.sdk;

import android.content.Context;

public class Message {

    private String title;
    private String text;
    private boolean read;
    private boolean archived;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void display(Context context, A4S.Callback<Message> callback) {
        if (callback != null) {
            callback.onResult(this);
        }
    }
}
