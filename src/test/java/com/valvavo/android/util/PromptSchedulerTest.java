/*
 * Checks PromptScheduler, a shared instance that posts prompts to the main looper by priority and
 * remembers which one-off prompts it has shown. Requests built with AppHelper.buildFilterRequest
 * go through schedule, and the listener records each prompt's key when it is shown. The test
 * advances Robolectric's main-looper clock to see what arrives when, and the second round relies
 * on the state the first round left in the same instance.
 */
package com.valvavo.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start-up prompts (switch feeds, beacon): when each priority is let through, and how often. */
@RunWith(RobolectricTestRunner.class)
public class PromptSchedulerTest {

    @Test
    public void promptsComeWithinTheirPriorityWindowAndOneOffsOnlyOnce() {
        List<String> shown = new ArrayList<>();
        PromptScheduler.PromptListener listener = config -> shown.add(config.getKey());
        PromptScheduler scheduler = PromptScheduler.getInstance();

        // The last argument marks a prompt as repeatable: false for p-high, true for p-low.
        scheduler.schedule(AppHelper.buildFilterRequest("p-high", PromptConfig.PromptPriority.HIGH, 0, listener, false), false);
        scheduler.schedule(AppHelper.buildFilterRequest("p-low", PromptConfig.PromptPriority.LOW, 0, listener, true), false);
        // schedule only posts work, so nothing is shown until the looper runs.
        assertEquals(0, shown.size());
        // Five seconds of looper time are enough for the HIGH prompt to arrive.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(true, shown.contains("p-high"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // After fifteen seconds in all, both prompts have been shown, once each.
        assertEquals(2, shown.size());

        // Shown once: the one-off prompt is not posted again, the repeatable one is.
        shown.clear();
        scheduler.schedule(AppHelper.buildFilterRequest("p-high", PromptConfig.PromptPriority.HIGH, 0, listener, false), false);
        scheduler.schedule(AppHelper.buildFilterRequest("p-low", PromptConfig.PromptPriority.LOW, 0, listener, true), false);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Only the repeatable p-low arrives the second time.
        assertEquals(java.util.Collections.singletonList("p-low"), shown);
    }
}
