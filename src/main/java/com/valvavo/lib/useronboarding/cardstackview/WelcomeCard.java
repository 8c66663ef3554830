package com.valvavo.lib.useronboarding.cardstackview;

import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One onboarding card from the promotional switch feed ("user_onboarding_data"). Besides what
 * the card shows, it carries who may see it (userMode: 0 everyone, 1 guests, 2 logged-in users),
 * on which kind of launch (appState: a mask of 4 fresh install, 2 update, 1 other; 0 any), from
 * which launch on (minLaunch) and in which window (startTime/endTime, epoch ms, 0 open).
 */
public class WelcomeCard implements Serializable, SwitchStorage.ObjectConvertible {

    private String type;
    private String title;
    private String subTitle;
    private String imageUrl;
    private String ctaText;
    private String secondCTAtext;
    private String deeplink;
    private String secondDplnk;
    private String eventTitle;
    private long eventStartTime;
    private long eventEndTime;
    private int eventAllDay;
    private int remainderFreq;
    private int userMode;
    private int appState;
    private int minLaunch;
    private long startTime;
    private long endTime;

    @Override
    public void convertToObject(JSONObject json) {
        type = json.optString("type");
        title = json.optString("title");
        subTitle = json.optString("subtitle");
        imageUrl = json.optString("imageUrl");
        ctaText = json.optString("ctaText");
        secondCTAtext = json.optString("secondCtaText");
        deeplink = json.optString("deeplink");
        secondDplnk = json.optString("secondDeeplink");
        eventTitle = json.optString("eventTitle");
        eventStartTime = json.optLong("eventStartTime");
        eventEndTime = json.optLong("eventEndTime");
        eventAllDay = json.optInt("eventAllDay");
        remainderFreq = json.optInt("reminderFreq");
        userMode = json.optInt("userMode");
        appState = json.optInt("appState");
        minLaunch = json.optInt("minLaunch");
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime");
    }

    /** Whether this card is for the given user mode, launch kind and launch count. */
    public boolean isShownFor(int mode, int versionState, int launchCount) {
        return (userMode == 0 || userMode == mode)
                && (appState == 0 || (appState & versionState) != 0)
                && launchCount >= minLaunch;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getSecondCTAtext() {
        return secondCTAtext;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getSecondDplnk() {
        return secondDplnk;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public long getEventEndTime() {
        return eventEndTime;
    }

    public int getEventAllDay() {
        return eventAllDay;
    }

    public int getRemainderFreq() {
        return remainderFreq;
    }
}
