/*
 * Settings for one prompt that PromptScheduler reads; equality and hash use only the key, so
 * configs sharing a key share one last-shown time in the scheduler's map.
 */
package com.valvavo.android.util;

public class PromptConfig {

  private PromptPriority priority;
  private String key;
  /**
   * Minimum gap in milliseconds since the prompt was last shown; a non-immediate request that
   * arrives sooner is dropped.
   */
  private int delayMs;
  private boolean repeatable;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public PromptPriority getPriority() {
    return priority;
  }

  public void setPriority(PromptPriority priority) {
    this.priority = priority;
  }

  public int getDelayMs() {
    return delayMs;
  }

  public void setDelayMs(int delayMs) {
    this.delayMs = delayMs;
  }

  public boolean isRepeatable() {
    return repeatable;
  }

  public void setRepeatable(boolean repeatable) {
    this.repeatable = repeatable;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PromptConfig)) return false;
    PromptConfig other = (PromptConfig) o;
    // The key must be set first, or this throws NullPointerException.
    return this.key.equals(other.key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  public enum PromptPriority {
    LOW,
    MEDIUM,
    HIGH;
  }
}
