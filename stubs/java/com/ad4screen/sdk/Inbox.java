// Stand-in for the Accengage (Ad4Screen) SDK (not served): see A4S.
package com.ad4screen.sdk;

import java.util.ArrayList;
import java.util.List;

public class Inbox {

    private final List<Message> messages = new ArrayList<>();

    public int countMessages() {
        return messages.size();
    }

    public int countUnReadMessages() {
        int count = 0;
        for (Message message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public void getMessage(int index, A4S.MessageCallback callback) {
        if (index >= 0 && index < messages.size()) {
            callback.onResult(messages.get(index), index);
        } else {
            callback.onError(0, "No message at " + index);
        }
    }
}
