/*
 * Holds the fields of one parsed notification as plain mutable strings plus a read flag, filled in
 * through setters during parsing. The read flag can be set directly or derived from a status
 * string.
 */
package com.valvavo.notification2;

/**
 * This class holds the parsed object for one notification
 */

public class Notification2 {

  private String userId;

  /**
   * Like the other string fields, this is null until its setter runs; the parser passes "" for
   * keys missing from the payload.
   */
  private String title;

  private String imageUrl;

  /**
   * Kept as the raw string from the payload's actions object and not interpreted here.
   */
  private String markAsRead;

  private String publishTime;

  private String notificationId;

  private String notificationText;

  /**
   * False until setRead or setNotificationStatus changes it.
   */
  private boolean read;

  private String iconUrl;

  private String urlForLandingPage;

  private String utm;

  public void setUserId (String userId) {
    this.userId = userId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setMarkAsRead(String markAsRead) {
    this.markAsRead = markAsRead;
  }

  public String getMarkAsRead() {
    return markAsRead;
  }

  public void setPublishTime(String publishTime) {
    this.publishTime = publishTime;
  }

  public String getPublishTime() {
    return publishTime;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

  public String getNotificationId() {
    return notificationId;
  }
  public String getNotificationText() {
    return notificationText;
  }

  public void setNotificationText(String notificationText) {
    this.notificationText = notificationText;
  }
  public boolean isRead() {
    return read;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  /**
   * Matches "READ" without regard to case, so "read" or "Read" set the flag. Any other value,
   * including an empty string, clears it. The result replaces whatever setRead stored earlier, so
   * the order of the two calls matters.
   */
  public void setNotificationStatus(String notificationStatus) {
    read = false;
    if(notificationStatus.equalsIgnoreCase("READ")) {
      read = true;
    }
  }


  public String getIconUrl() {
    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public String getUrlForLandingPage() {
    return urlForLandingPage;
  }

  public void setUrlForLandingPage(String urlForLandingPage) {
    this.urlForLandingPage = urlForLandingPage;
  }

  public String getUtm() {
    return utm;
  }

  public void setUtm(String utm) {
    this.utm = utm;
  }
}
