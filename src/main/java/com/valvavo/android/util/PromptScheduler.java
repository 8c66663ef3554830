package com.valvavo.android.util;

import android.os.Handler;

import java.util.HashMap;
import java.util.Random;

/** Singleton class that takes care of scheduling all the prompts */
public class PromptScheduler {
  private static PromptScheduler instance;
  private int HIGH_PRIORITY_DELAY = 5000;
  private int MEDIUM_PRIORITY_DELAY = 10000;
  private int LOW_PRIORITY_DELAY = 15000;
  /**
   * Keyed by PromptConfig, which compares by key only, so configs with the same key share one
   * last-shown time.
   */
  private HashMap<PromptConfig, Long> lastShownTimes;

  private PromptScheduler() {
    lastShownTimes = new HashMap<>();
  }

  public static PromptScheduler getInstance() {
    if (instance == null) {
      synchronized (PromptScheduler.class) {
        if (instance == null) instance = new PromptScheduler();
      }
    }
    return instance;
  }

  /**
   * Schedule a request to show some prompt on the screen
   *
   * @param request A request to show the prompt
   */
  public void schedule(PromptRequest request, boolean immediate) {
    if (request == null || request.config == null) return;

    if (immediate) {
      if (request.callback != null) {
        // Immediate prompts skip the repeatable check and are recorded only when a callback
        // exists.
        request.callback.onPromptReady(request.config);
        lastShownTimes.put(request.config, currentTime());
      }
    } else {
      // Check if this prompt was not already shown and cannot be shown again
      if (lastShownTimes.containsKey(request.config) && !request.config.isRepeatable()) {
        // Ignore this prompt request
        return;
      }
      postWithDelay(request);
    }
  }

  /** Implementation of schedule posting to the handler */
  private void postWithDelay(final PromptRequest request) {
    // Check if it is yet time to show the prompt again
    Long lastShownTime = lastShownTimes.get(request.config);
    if (lastShownTime == null) lastShownTime = Long.valueOf(0);
    // With no earlier show the baseline is 0, so the time since the epoch nearly always exceeds
    // the config delay. abs keeps clock jumps backward from blocking the prompt.
    Long timeSinceLast = Math.abs(currentTime() - lastShownTime);
    if (timeSinceLast < request.config.getDelayMs()) return;

    Long delay = getDelayFor(request.config);
    // Handler() binds to the calling thread's Looper, so schedule must run on a thread that has
    // one, such as the main thread.
    Handler handler = new Handler();
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            // Check if it is still valid to post this prompt
            if (lastShownTimes.containsKey(request.config) && !request.config.isRepeatable()) {
              // Ignore this prompt request
              return;
            }
            if (request.callback != null) {
              request.callback.onPromptReady(request.config);
            }

            // Update the time shown
            lastShownTimes.put(request.config, currentTime());
          }
        },
        delay);
  }

  /**
   * Retrieves the delay for the given prompt config
   *
   * @param config The configuration of the prompt to be shown
   * @return Long representing the delay based on the priority of the prompt
   */
  private Long getDelayFor(PromptConfig config) {
    // Random delay below the priority's cap, e.g. HIGH gives 0 to 4999 ms. A null priority throws
    // in the switch, so callers must set one.
    long delay = 1000;
    switch (config.getPriority()) {
      case HIGH:
        delay = new Random().nextInt(HIGH_PRIORITY_DELAY);
        break;
      case MEDIUM:
        delay = new Random().nextInt(MEDIUM_PRIORITY_DELAY);
        break;
      case LOW:
        delay = new Random().nextInt(LOW_PRIORITY_DELAY);
        break;
    }
    return delay;
  }

  private long currentTime() {
    return ServerClock.getInstance().getCurrentTimeMillis();
  }

  public interface PromptListener {
    void onPromptReady(PromptConfig config);
  }
}
