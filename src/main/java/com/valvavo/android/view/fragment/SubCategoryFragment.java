/*
 * Shows a row of category tabs over a ViewPager whose pages are CategoryTreeFragment instances.
 * onCreateView installs the toolbar as the action bar, with a back arrow that finishes the
 * activity, and asks RemoteConfig for the category group; when a non-null group arrives while the
 * fragment is added, loadCategories builds the pager adapter, links the tabs and selects the page
 * named by the CLICKED_POSITION argument. The categories list is shared by those methods and stays
 * null until that result arrives. The toolbar title follows the selected category and is set again
 * on tab change, menu creation and resume.
 */
package com.valvavo.android.view.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.fonts.FontSpan;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.view.activity.CategoriesActivity;
import com.valvavo.android.view.widget.CategoryTabWidget;

import java.util.List;

public class SubCategoryFragment extends Fragment {

    public static final String activityName = CategoriesActivity.class.getName();
    private ViewPager viewPager;
    private Toolbar toolbar;

    /**
     * Null until the RemoteConfig result arrives; it is set just before loadCategories creates
     * viewPager, so a non-null list means viewPager is set too.
     */
    private List<SelectionItem> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called to hide the cart item and set the search icon.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater
                .inflate(R.layout.fragment_category_tree, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.render_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.header_back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The result may arrive after this method returns. A null entry, or one arriving after
        // the fragment has been left, leaves categories unset, and loadCategories is not called.
        RemoteConfig.getInstance(getContext()).loadHomeModel(new RemoteConfig.Callback2<SelectionGroup>() {
            @Override
            public void onResult(SelectionGroup entry) {
                if (entry != null && isAdded()) {
                    categories = entry.getAllItemList();
                    loadCategories(rootView);
                }
            }
        });

        CategoryTabWidget tabs = (CategoryTabWidget) rootView.findViewById(R.id.ctw_main);

        // Margins are in pixels from dp: with density 2, 19 dp gives a 38 px left margin.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // This runs on the tabs present when the view is inflated, before any categories have been
        // loaded, so it may touch none.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            params.width = (int) getResources().getDimension(R.dimen.category_tab_item);
            params.height = (int) getResources().getDimension(R.dimen.category_tab_item);

            params.setMargins((int) (density * (19)), 0, 0, 0);
            tab.setPadding(0, 0, 0, 0);
            tab.setBackgroundColor(Color.parseColor("#ffffff"));
            tab.requestLayout();

            // The last tab also gets a right margin of the same size, so the row ends with the
            // same gap it starts with.
            if (i == tabs.getTabCount() - 1) {
                params.setMargins((int) (density * (19)), 0, (int) (density * (19)), 0);

            }
        }

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab index is used directly as an index into categories, which works because
                // populateTabs and the adapter are built from the same list in the same order.
                setToolbarTitle(categories.get(tab.getPosition()).getLabel().toUpperCase());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    private void loadCategories(View rootView) {
        Bundle args = getArguments();
        // A null list shows the error text and leaves the pager without an adapter.
        if (categories == null) {
            rootView.findViewById(R.id.tv_errorMsg).setVisibility(View.VISIBLE);
            return;
        }
        CategoryTabWidget tabs = (CategoryTabWidget) rootView.findViewById(R.id.ctw_main);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_catTree);
        CategoryPagerAdapter adapter;
        // On every API level the adapter uses the child manager, so the pages belong to this
        // fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            adapter = new CategoryPagerAdapter(categories, getChildFragmentManager());
        } else {
            adapter = new CategoryPagerAdapter(categories, getChildFragmentManager());
        }

        viewPager.setAdapter(adapter);

        tabs.setupWithViewPager(viewPager);
        tabs.populateTabs(categories);
        if (args != null) {
            // The position defaults to 0, and a value outside the list is ignored, so 5 with three
            // categories leaves the first page selected.
            int pos = args.getInt("CLICKED_POSITION", 0);
            if (pos > -1 && pos < categories.size()) {
                viewPager.setCurrentItem(pos);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the same finishing back action again once the view exists.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        if (getActivity() instanceof CategoriesActivity) {
            ((CategoriesActivity) getActivity()).onDone();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.menu_cart);
        if (item != null) {
            item.setVisible(false);
        }

        MenuItem search = menu.findItem(R.id.search);
        if (search != null) {
            search.setIcon(R.drawable.ic_search_new);
        }

        // The title is taken from the current page only once the categories have loaded, since
        // both the list and viewPager are needed.
        if (getArguments() != null && categories != null) {
            setToolbarTitle(categories.get(
                    viewPager.getCurrentItem()).getLabel().toUpperCase());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewPager != null && categories != null) {
            setToolbarTitle(categories.get(
                    viewPager.getCurrentItem()).getLabel().toUpperCase());
        }

        if (toolbar != null) {
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.header_back_arrow));
        }
    }

    private void setToolbarTitle(String title) {
        if (toolbar == null)
            return;
        SpannableString s = new SpannableString(title);
        // Without a loaded font the title is shown plain this time and a loader is created, so
        // later calls get the font span over the whole title.
        if (FontLoader.instance != null) {
            s.setSpan(new FontSpan(FontLoader.instance), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            //to make sure fonts are loaded
            FontLoader.instance = new FontLoader(getContext());
        }
        toolbar.setTitle(s);

    }

    /**
     * Pages are made on demand by getItem and their state is kept by the state adapter, so only
     * the list is held here.
     */
    public static class CategoryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private List<SelectionItem> categories;

        public CategoryPagerAdapter(List<SelectionItem> categories, FragmentManager fm) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the value and label of the category at its position.
            return CategoryTreeFragment.newInstance(
                    categories.get(position).getValue(), categories.get(position).getLabel());
        }

        @Override
        public int getCount() {
            // A null list gives no pages instead of throwing.
            return categories == null ? 0 : categories.size();
        }
    }
}
