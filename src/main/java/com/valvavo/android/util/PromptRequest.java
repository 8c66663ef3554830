/*
 * Pairs a prompt config with the listener PromptScheduler calls once the prompt is ready.
 */
package com.valvavo.android.util;

public class PromptRequest {
  PromptScheduler.PromptListener callback;
  PromptConfig config;

  public void setConfig(PromptConfig config) {
    this.config = config;
  }

  public void setCallback(PromptScheduler.PromptListener callback) {
    this.callback = callback;
  }
}
