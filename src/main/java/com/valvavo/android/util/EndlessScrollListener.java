package com.valvavo.android.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Endless scroll listener for RecyclerView. Asks the callback for the next page when the end of
 * the list comes within the visible threshold.
 *
 * @see RecyclerView.OnScrollListener
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
  private static final int DEFAULT_VISIBLE_THRESHOLD = 4;

  /** Number of items before the end of the list at which the next request is made. */
  private int visibleThreshold = DEFAULT_VISIBLE_THRESHOLD;
  private boolean loading = false;
  private int currentPage = 0;
  private boolean endReached = false;
  private int lastRequestItemCount = 0;

  private LoadMoreCallback callback;

  /**
   * Create object with pre determined page number.
   *
   * @param startPage number to start request from.
   * @param callback call back to pass mentioning currentPage.
   */
  public EndlessScrollListener(int startPage, LoadMoreCallback callback) {
    this(startPage, DEFAULT_VISIBLE_THRESHOLD, callback);
  }

  /**
   * Create object with pre determined page number and reaching items before.
   *
   * @see #visibleThreshold
   * @param startPage number to start request from.
   * @param threshold number of items before the end of the list at which the next request is made.
   * @param callback calback to pass mentioning currentPage.
   */
  public EndlessScrollListener(int startPage, int threshold, LoadMoreCallback callback) {
    super();
    currentPage = startPage;
    this.callback = callback;
    visibleThreshold = threshold;
  }

  /** set current page number in the recyclerView. */
  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    int totalItemCount = linearLayoutManager.getItemCount();

    if (isNearEnd(recyclerView, dx, dy)) {
      if (!endReached && callback != null) {
        // Set only when a request is made; onLoadComplete or onLoadCompleteWithPage clears it.
        // need to check as might get two request same time on
        // or quick at specified threshold when scrolling fast.
        if (hasNewItems(totalItemCount)) {
          loading = true;
          callback.onLoadMore(currentPage);
          lastRequestItemCount = totalItemCount;
        }
      }
    } else {
      // reset at init of list. IF the first item is the last.
      if (callback != null && endReached) {
        callback.onIdle();
        endReached = false;
      }
    }
  }

  /**
   * calculate last visible item. Overrideable in case of other custom implementation of
   * RecyclerView.OnScrollListener
   *
   * @param recyclerView recyclerview in action
   * @param dx Amount of horizontal scroll.
   * @param dy Amount of vertical scroll.
   * @return true if no load is running and the end of the list is within the threshold
   */
  protected boolean isNearEnd(RecyclerView recyclerView, int dx, int dy) {
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    int totalItemCount = linearLayoutManager.getItemCount();
    int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

    // Near the end when the last fully visible position plus the threshold covers the count. With
    // 20 items and threshold 4, position 16 triggers. Lists with 0 or 1 items never trigger.
    return !loading
        && totalItemCount <= (lastVisibleItem + visibleThreshold)
        && firstVisibleItem >= 0
        && totalItemCount > 1;
  }

  /**
   * Checks if at consecutive request same item count is not used. If more items are added in the
   * list, then next request should be made
   *
   * @param totalItemCount total current items in the list to avoid 2 request if user scroll more
   *     than one cycle
   * @return boolean to denote if the scroll is for first time or different api response for a
   *     particular request
   */
  private boolean hasNewItems(int totalItemCount) {
    // Equal counts mean the last request added no items, so the end is latched here as a side
    // effect.
    if (!endReached && totalItemCount != lastRequestItemCount) {
      return true;
    } else {
      endReached = true;
    }
    return false;
  }

  /**
   * call back to denote completion. To be called by implementation and notify back
   *
   * @param success false if request is fail, no more items or on error.
   */
  public void onLoadComplete(boolean success) {
    loading = false;
    if (success) {
      currentPage++;
    } else if (callback != null) {
      callback.onIdle();
    }
  }

  /**
   * call back to denote completion and set page number. To be called by implementation and notify
   * back
   *
   * @param success false if request is fail, no more items or on error.
   * @param page new page number retrieved
   */
  public void onLoadCompleteWithPage(boolean success, int page) {
    // Unlike onLoadComplete, a failure here does not call onIdle.
    loading = false;
    if (success) {
      currentPage = page;
    }
  }

  /** call back to implement to be notified when request to load should be made. */
  public interface LoadMoreCallback {
    /**
     * call when end of the list is near
     *
     * @param currentPage current page number. preset at start or set later via callback function
     */
    void onLoadMore(int currentPage);

    /** call when this listener is now in idle state. no request to make */
    void onIdle();
  }
}
