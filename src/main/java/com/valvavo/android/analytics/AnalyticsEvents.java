package com.valvavo.android.analytics;

/**
 * Class used for sending events through {@link EcommerceTracker}
 */
public final class AnalyticsEvents {

  /**
   * Sends an event.
   *
   * @param category The category string for the event
   * @param action The action string for the event
   * @param label The label string for the event
   * @param value The value int for the event
   */
  public static void sendEvent(String category, String action, String label, int value) {
    // Every event goes to the "All" tracker group.
    EcommerceTracker.pushEvent("All", category, action, label, value);

  }

  /**
   * When nonInteraction is false this falls back to the plain interactive overload.
   */
  public static void sendEvent(String category, String action, String label, int value,
      boolean nonInteraction) {
    if (nonInteraction) {
      EcommerceTracker.pushNonInteractiveEvent("All", category, action, label, value);
    } else {
      sendEvent(category, action, label, value);
    }
  }

  /**
   * Sends an event with the label "NA".
   *
   * @param category The category string for the event
   * @param action The action string for the event
   * @param value The value int for the event
   */
  public static void sendEvent(String category, String action, int value) {
    // "NA" marks events sent without a label.
    EcommerceTracker.pushEvent("All", category, action, "NA", value);
  }

  /**
   * Sends an event with the value 0.
   *
   * @param category The category string for the event
   * @param action The action string for the event
   * @param label The label string for the event
   */
  public static void sendEvent(String category, String action, String label) {
    sendEvent(category, action, label, 0);
  }

  /**
   * Sends an event with the value 0.
   *
   * @param category The category string for the event
   * @param action The action string for the event
   * @param label The label string for the event
   * @param nonInteraction - A boolean that indicates a non-interaction event.
   */
  public static void sendEvent(String category, String action, String label, boolean nonInteraction) {
    sendEvent(category, action, label, 0, nonInteraction);
  }

  /**
   * Sends an event with the label "NA" and the value 0.
   *
   * @param category The category string for the event
   * @param action The action string for the event
   */
  public static void sendEvent(String category, String action) {
    sendEvent(category, action, 0);
  }
}
