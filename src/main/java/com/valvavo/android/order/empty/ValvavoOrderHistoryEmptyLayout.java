/*
 * Empty order-history screen that always uses the tab layout type and fills the TabLayout with
 * category tabs from the remote selection group. Its refresh greys and upper-cases subtitle1Text.
 * setupContent then hides subtitle2Text and the center button, installs a back-to-home left
 * action, starts loading tabs and finally runs the base bindContent. Each tab is tagged with its
 * item's value, and selecting a tab opens the main page for that value. Refresh runs once from the
 * base constructor and again when this constructor sets the layout type.
 */
package com.valvavo.android.order.empty;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class ValvavoOrderHistoryEmptyLayout extends BaseEmptyLayout implements TabLayout.OnTabSelectedListener {

    /**
     * Upper limit on the number of category tabs that get created.
     */
    private int maxTabCount = 4;

    public ValvavoOrderHistoryEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValvavoOrderHistoryEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setmLayoutType(LayoutType.TYPE_TABLAYOUT);
    }

    private void loadCategoryTabs() {
        // The group arrives through this callback; a null group leaves the tabs untouched.
        RemoteConfig.getInstance(getContext()).fetchSelectionGroup(new RemoteConfig.Callback2<SelectionGroup>() {
            @Override
            public void onResult(SelectionGroup selectionGroup) {
                if (selectionGroup != null) {
                    Collection<SelectionItem> selectionItems = selectionGroup.getSelectedItems().values();
                    // Tabs are only added once, up to maxTabCount of them.
                    if (tabLayout.getTabCount() <= 0) {
                        // i is advanced with ++i when the view is built, so tabs get 1-based
                        // indices and the loop stops after maxTabCount. For example, six items
                        // give tabs 1 to 4, in the iteration order of values().
                        int i = 0;
                        for (SelectionItem selectedItem : selectionItems) {
                            if (i >= maxTabCount) {
                                break;
                            }
                            TabLayout.Tab tab = tabLayout.newTab();
                            tab.setCustomView(
                                    createTabView(selectedItem.getLabel(), selectedItem.getKey(), ++i, false));
                            tab.setTag(selectedItem.getValue());
                            // Tabs are added unselected, so none starts selected and the first tap
                            // reaches onTabSelected.
                            tabLayout.addTab(tab, false);
                        }
                    }
                    tabLayout.addOnTabSelectedListener(ValvavoOrderHistoryEmptyLayout.this);
                }
            }
        });
    }

    /**
     * Inflates one tab view with no parent. The only caller passes false for isFirstViewSelected,
     * so the white-background, darker-text branch is not taken there.
     */
    private View createTabView(String tabName, String firstChildDropDown, int index, boolean isFirstViewSelected) {
        View rootView = inflate(getContext(), R.layout.category_tab_bg_transparent, null);
        final CustomFontTextView categoryText = (CustomFontTextView) rootView.findViewById(R.id.txtCategoryName);
        if (isFirstViewSelected) {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
            categoryText.setTextColor(getResources().getColor(R.color.text_color_66));
        }
        final ImageView categoryView = (ImageView) rootView.findViewById(R.id.category_view);
        if (isFirstViewSelected) {
            // The two names differ only in the separator: tab 2 gets 2_category_name_transition
            // when selected and 2-category_name_transition otherwise.
            ViewCompat.setTransitionName(categoryView, index + "_category_name_transition");
        } else {
            ViewCompat.setTransitionName(categoryView, index + "-category_name_transition");
        }
        final String imageUrl = NavigationHelper.resolveSource(firstChildDropDown, categoryView, null, getContext());
        // The image load is skipped unless the context is a BaseActivity that is not finishing or
        // destroyed. The resolved URL is still stored as the image view's tag either way.
        if (getContext() != null && getContext() instanceof BaseActivity && !((BaseActivity) getContext())
                .isFinishingOrDestroyed()) {
            ImageLoader2.load(ImageLoader2.requestManager(getContext()), imageUrl, categoryView,
                    R.drawable.drill_down_placeholder_white);
        }
        categoryView.setTag(imageUrl);
        categoryText.setText(tabName);
        return rootView;
    }

    /**
     * super.refresh is not called here; setupContent ends with it, so bindContent runs after the
     * left action is set.
     */
    @Override protected void refresh() {
        subtitle1Text.setAllCaps(true);
        subtitle1Text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_bbbbbb, null));
        setupContent();
    }

    protected void setupContent() {
        subtitle2Text.setVisibility(View.GONE);
        leftActionButton.setVisibility(View.GONE);
        // setLeftAction makes the left action view visible; EmptyCartScreenLayout hides it again
        // after this refresh.
        setLeftAction(R.string.back_to_home, new OnActionClickListener() {
            @Override public void onAction(View view) {
                NavigationHelper.openHome(getContext());
            }
        });
        loadCategoryTabs();
        super.refresh();
    }

    @Override public void onTabSelected(TabLayout.Tab tab) {
        // The tag holds the SelectionItem value set in loadCategoryTabs.
        NavigationHelper.openMainPage(getContext(), tab.getTag().toString(), (WeakReference) null,
                (MynacoEvent) null);
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override public void onTabReselected(TabLayout.Tab tab) {

    }
}
