/*
 * Builds a scrollable row of tabs for a ViewPager and keeps it in step with the pager.
 * setViewPager creates one tab view per adapter page inside a SlidingTabStrip and installs an
 * internal listener on the pager. That listener passes scroll progress to the strip, scrolls this
 * view to keep the current tab in sight, updates which tab looks selected, and forwards every
 * event to an optional external listener. Tab clicks go the other way, setting the pager's current
 * page. The tab layout ids and the even-distribution flag are read only while tabs are being
 * built, so they must be set before setViewPager.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.view.adapter.WishListPagerAdapter;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout
 * is being used for.</p>
 */
public class SlidingTabLayout extends HorizontalScrollView {

  /**
   * How far the selected tab is kept from the left edge when scrolling, in dp. The constructor
   * converts it to pixels: 20 dp at density 2 gives 40 px.
   */
  private static final int TITLE_OFFSET_DIPS = 20;

  /**
   * Sole child of this scroll view; it holds the tab views, and their child index equals the page
   * index.
   */
  private final SlidingTabStrip tabStrip;
  private int tabLayoutResId;
  private int tabTitleResId;
  private int scrollOffset;
  private boolean distributeEvenly;
  private ViewPager viewPager;
  /**
   * Optional content descriptions keyed by page index; populateTabStrip applies any it finds.
   */
  private SparseArray<String> tabDescriptions = new SparseArray<String>();
  /**
   * External listener that receives every page event after the internal handling. The pager itself
   * always holds the internal listener.
   */
  private ViewPager.OnPageChangeListener pageChangeListener;

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setHorizontalScrollBarEnabled(false);
    // Make sure that the Tab Strips fills this View
    setFillViewport(true);

    scrollOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

    tabStrip = new SlidingTabStrip(context);
    addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  public void setCustomTabColorizer(TabColorizer tabColorizer) {
    tabStrip.setCustomTabColorizer(tabColorizer);
  }

  public void setDistributeEvenly(boolean distributeEvenly) {
    this.distributeEvenly = distributeEvenly;
  }

  public void setSelectedIndicatorColors(int... colors) {
    tabStrip.setSelectedIndicatorColors(colors);
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  /**
   * textLayoutId is the layout inflated for each tab, and tab_title_resId is the TextView inside
   * it that shows the page title. Leaving the layout id at 0 makes each tab a default TextView.
   */
  public void setTabViewIds(int textLayoutId, int tab_title_resId) {
    this.tabLayoutResId = textLayoutId;
    this.tabTitleResId = tab_title_resId;
  }

  /**
   * Clears existing tabs first, so calling this again rebuilds the row instead of adding to it.
   * Passing null only clears the tabs. Any listener set on the pager before this call is replaced.
   */
  public void setViewPager(ViewPager viewPager) {
    tabStrip.removeAllViews();

    this.viewPager = viewPager;
    if (viewPager != null) {
      viewPager.setOnPageChangeListener(new InternalPageChangeListener());
      populateTabStrip();
    }
  }

  protected TextView createDefaultTabView(Context context) {
    TextView textView = new TextView(context);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    // Use the theme's selectableItemBackground so that the tab has a pressed state
    TypedValue outValue = new TypedValue();
    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
        outValue, true);
    textView.setBackgroundResource(outValue.resourceId);

    int padding = (int) (8 * getResources().getDisplayMetrics().density);
    textView.setPadding(padding, padding, padding, padding);

    textView.setTextColor(Color.WHITE);

    return textView;
  }

  /**
   * Builds one tab per adapter page and then marks the pager's current page as selected. If a
   * custom layout has no view with the title id and its root is not a TextView, titleView stays
   * null and setting the title fails.
   */
  private void populateTabStrip() {
    final PagerAdapter adapter = viewPager.getAdapter();
    final OnClickListener tabClickListener = new TabClickListener();

    for (int i = 0; i < adapter.getCount(); i++) {
      View tabView = null;
      TextView titleView = null;

      if (tabLayoutResId != 0) {
        // If there is a custom tab view layout id set, try and inflate it
        tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
        titleView = (TextView) tabView.findViewById(tabTitleResId);
      }

      if (tabView == null) {
        tabView = createDefaultTabView(getContext());
      }

      if (titleView == null && TextView.class.isInstance(tabView)) {
        titleView = (TextView) tabView;
      }

      // Width 0 with weight 1 splits the strip's width equally among the tabs. This needs the tab
      // to already carry LinearLayout params, which the inflated and default tab views both have.
      if (distributeEvenly) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        lp.width = 0;
        lp.weight = 1;
      }

      titleView.setText(adapter.getPageTitle(i));
      tabView.setOnClickListener(tabClickListener);
      String desc = tabDescriptions.get(i, null);
      if (desc != null) {
        tabView.setContentDescription(desc);
      }

      tabStrip.addView(tabView);
    }
    // Sets the starting alpha for each tab; the scroll position is handled separately in
    // onAttachedToWindow.
    setSelectedTab(viewPager.getCurrentItem());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (viewPager != null) {
      // Scrolls so the current page's tab is in view once the view is attached.
      scrollToTab(viewPager.getCurrentItem(), 0);
    }
  }

  /**
   * Ignores indexes outside the strip. Otherwise it scrolls so the tab's left edge, plus
   * positionOffset, sits scrollOffset pixels in from the left. For example, a tab at left 300 with
   * offset 0, index 2 and a 40 px scrollOffset scrolls to 260. The first tab with no offset
   * scrolls to 0, so the strip is not pulled past its start.
   */
  private void scrollToTab(int tabIndex, int positionOffset) {
    final int tabStripChildCount = tabStrip.getChildCount();
    if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
      return;
    }

    View selectedChild = tabStrip.getChildAt(tabIndex);
    if (selectedChild != null) {
      int targetScrollX = selectedChild.getLeft() + positionOffset;

      if (tabIndex > 0 || positionOffset > 0) {
        // If we're not at the first child and are mid-scroll, make sure we obey the offset
        targetScrollX -= scrollOffset;
      }

      scrollTo(targetScrollX, 0);
    }
  }

  /**
   * Finds the clicked view's index among the tabs and shows that page in the pager, also marking
   * the tab selected.
   */
  private void onTabClicked(View view) {
    for (int i = 0; i < tabStrip.getChildCount(); i++) {
      if (view == tabStrip.getChildAt(i)) {
        viewPager.setCurrentItem(i);
        setSelectedTab(i);
        return;
      }
    }
  }

  /**
   * The selected tab is drawn at full alpha and every other tab at half alpha. For a
   * WishListPagerAdapter, each tab is cast to CustomFontTextView and its title rewritten. The
   * selected tab gets the plain title. An unselected tab 0 gets the session count appended when it
   * is positive, e.g. "Title (3)", and an unselected tab 1 gets the pending-message count
   * appended.
   */
  public void setSelectedTab(int position) {
    for (int i = 0; i < tabStrip.getChildCount(); i++) {
      if (position == i) {
        tabStrip.getChildAt(i).setAlpha(1.0f);
        if (viewPager.getAdapter() instanceof WishListPagerAdapter) {
          ((CustomFontTextView) tabStrip.getChildAt(i)).setText(viewPager.getAdapter().getPageTitle(i));
        }
      } else {
        tabStrip.getChildAt(i).setAlpha(0.5f);
        if (viewPager.getAdapter() instanceof WishListPagerAdapter) {
          if (i == 0 && Valvavo.sessionCount > 0) {
            ((CustomFontTextView) tabStrip.getChildAt(i)).setText(viewPager.getAdapter().getPageTitle(i) + " (" + Valvavo.sessionCount + ")");
          } else if (i == 1 && Valvavo.getPendingMessages().size() > 0) {
            ((CustomFontTextView) tabStrip.getChildAt(i)).setText(viewPager.getAdapter().getPageTitle(i) + " (" + Valvavo.getPendingMessages().size() + ")");
          }
        }
      }
    }
  }

  /**
   * Allows complete control over the colors drawn in the tab layout. Set with
   * {@link #setCustomTabColorizer(TabColorizer)}.
   */
  public interface TabColorizer {

    /**
     * @return return the color of the indicator used when {@code position} is selected.
     */
    public int getIndicatorColor(int position);

    /**
     * @return return the color of the divider drawn to the right of {@code position}.
     */
    public int getDividerColor(int position);

  }

  private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Last scroll state from the pager; onPageSelected uses it to tell a settled page change from
     * one made during a drag or settle.
     */
    private int scrollState;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      int tabStripChildCount = tabStrip.getChildCount();
      if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
        return;
      }

      tabStrip.onPageScrolled(position, positionOffset);

      View selectedTitle = tabStrip.getChildAt(position);
      // Scrolls partway toward the next tab in proportion to how far the page has scrolled. For
      // example, offset 0.5 on a 200 px tab adds 100 px.
      int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth())
          : 0;
      scrollToTab(position, extraOffset);

      if (SlidingTabLayout.this.pageChangeListener != null) {
        SlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset,
            positionOffsetPixels);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      this.scrollState = state;

      if (SlidingTabLayout.this.pageChangeListener != null) {
        SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(int position) {
      // During a drag or settle, onPageScrolled already moves the strip. A page selected while
      // idle, such as from a tab click, has no scroll events, so the strip is moved here instead.
      if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
        tabStrip.onPageScrolled(position, 0.0f);
        scrollToTab(position, 0);
      }

      if (SlidingTabLayout.this.pageChangeListener != null) {
        SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
      }
      // Runs for every selection, whatever the scroll state, so tab alpha and titles follow the
      // current page.
      setSelectedTab(position);
    }

  }

  private class TabClickListener implements OnClickListener {

    @Override
    public void onClick(View v) {
      onTabClicked(v);
    }
  }

}
