/*
 * Presents a category's tree of catalog nodes as a drill-down: a header label with an image or a
 * paging carousel of top-level siblings, above a list of the current level's children. Tapping a
 * row calls switchList to descend, the up and back controls ascend, and leaf rows or the leaf
 * placeholder open a deep link through openChildItem. selectedItem holds the current node, is null
 * at the category root, and changes only in the transition's end callback, so every branch of
 * switchList reads the level being left. Two RecyclerViews take turns: the hidden one receives the
 * new level and fades in while the shown one fades out.
 */
package com.valvavo.android.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.CategoryPageTransformer;
import com.valvavo.android.view.adapter.DrillDownAdapter;
import com.valvavo.android.view.adapter.PeekInPagerAdapter;

import java.util.ArrayList;

public class CategoryDrillDownFragment extends BaseDialogFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, DrillDownAdapter.OnDrillDownClickListener {

    /**
     * Adapter paired with listView; onPageSelected may replace it, and switchList reuses whichever
     * instance the field holds.
     */
    private DrillDownAdapter adapter;
    private DrillDownAdapter animAdapter;
    private RecyclerView listView;
    /**
     * Alternate list for cross-fades; switchList treats one of the two lists as outgoing,
     * depending on whether listView is GONE.
     */
    private RecyclerView animListView = null;
    private TextView goBackView;
    private ImageView upButton;

    private SelectionItem category = null;

    private LinearLayoutManager layoutManager;

    private TextView categoryNameView;
    /**
     * Floating copy of a label that moveLabelTo places over its source and switchList slides
     * toward its destination.
     */
    private TextView animateView;

    private TextView emptyView;

    private PeekInPagerAdapter pagerAdapter;

    private ViewPager categoryPager;

    private ImageView categoryImageView;

    private Context context = null;

    private Toolbar toolbar;

    /**
     * Window Y of the last tapped row, recorded by onItemClick; when going up, the floating label
     * slides back toward this height.
     */
    private int selectedY = 0;

    /**
     * Node whose children are listed now; null means the category root, and a node with a null
     * parent is a direct child of the root.
     */
    private CatalogNode selectedItem;

    /**
     * Key of the category's selection item, saved across recreation so the item can be fetched
     * from RemoteConfig when category was never set.
     */
    private String selectedCategory = "";

    @Override public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Shows the toolbar before fading it from 0 to 1 alpha over 500 ms, so this also reveals a
     * toolbar that onCreateView hid under the compact-toolbar flag.
     */
    public void fadeInToolbar() {
        toolbar.setAlpha(0.0f);
        toolbar.setVisibility(View.VISIBLE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeIn);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedCategory", selectedCategory);
    }

    /**
     * Without saved state, setCategory must already have been called, because category's value
     * becomes the key that onSaveInstanceState stores.
     */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedCategory")) {
            selectedCategory = savedInstanceState.getString("selectedCategory");
        } else {
            selectedCategory = category.getValue();
        }
    }

    public void setCategory(final SelectionItem category) {
        this.category = category;
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_drill_down, container, false);
        listView = (RecyclerView) view.findViewById(R.id.drill_down_list);
        animListView = (RecyclerView) view.findViewById(R.id.drill_down_list_anim);

        toolbar = (Toolbar) view.findViewById(R.id.render_toolbar);

        // The flag only hides the toolbar; it is still installed as the support action bar below,
        // so home-as-up and the cross icon are set up either way.
        if (FeatureFlags.isCompactToolbarEnabled()) {
            toolbar.setVisibility(View.GONE);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.drill_down_cross_button));

        emptyView = (TextView) view.findViewById(R.id.drill_down_empty_view);
        emptyView.setOnClickListener(this);

        // Entry animation: the list rises 100 px while fading in over 400 ms.
        listView.setAlpha(0f);
        ObjectAnimator computeTransY = ObjectAnimator.ofFloat(listView, "translationY", 100, 0);
        ObjectAnimator appear = ObjectAnimator.ofFloat(listView, "alpha", 0f, 1.0f);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(computeTransY, appear);
        animationSet.setDuration(400);
        animationSet.start();

        categoryPager = (ViewPager) view.findViewById(R.id.category_image_crowsel);
        categoryImageView = (ImageView) view.findViewById(R.id.category_image);
        // With padding clipping off, the neighbouring pages can show beside the centred one.
        categoryPager.setClipToPadding(false);
        categoryPager.setPageTransformer(false, new CategoryPageTransformer());
        categoryPager.addOnPageChangeListener(this);

        categoryNameView = (TextView) view.findViewById(R.id.category_name);
        animateView = (TextView) view.findViewById(R.id.animateView);

        upButton = (ImageView) view.findViewById(R.id.up_button);
        goBackView = (TextView) view.findViewById(R.id.go_back);

        upButton.setOnClickListener(this);
        goBackView.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        animListView.setLayoutManager(new LinearLayoutManager(context));

        // With no category, the item is looked up by the saved key once the selection group loads,
        // and bindCategory then runs from that callback.
        if (category != null) {
            bindCategory(context, category);
        } else {
            RemoteConfig.getInstance(context).loadSelectionGroup(new RemoteConfig.Callback2<SelectionGroup>() {
                @Override public void onResult(SelectionGroup data) {
                    category = data.getSelectedItems().get(selectedCategory);
                    bindCategory(context, category);
                }
            });
        }

        return view;
    }

    /**
     * Builds adapters over the root's children, then restores the header from selectedItem: a
     * top-level node shows the carousel, a deeper node shows its own image, and no node shows the
     * root label and image with the up controls hidden.
     */
    private void bindCategory(Context context, SelectionItem category) {
        adapter = new DrillDownAdapter(context, category.getDetails().getChildren());
        animAdapter = new DrillDownAdapter(context, category.getDetails().getChildren());
        pagerAdapter = new PeekInPagerAdapter(category.getDetails().getChildren(), context);

        adapter.setClickListener(this);
        animAdapter.setClickListener(this);
        listView.setAdapter(adapter);

        if (selectedItem != null && selectedItem.getParent() == null) {
            upButton.setAlpha(1.0f);
            goBackView.setAlpha(1.0f);
            adapter.setItems(selectedItem.getChildren());
            categoryNameView.setText(selectedItem.getDescription());

            pagerAdapter = new PeekInPagerAdapter(this.category.getDetails().getChildren(), this.context);
            categoryPager.setAdapter(pagerAdapter);
            int position = this.category.getDetails().getChildren().indexOf(selectedItem);

            // Worked example of the offset: with 5 children and the node at index 3, the pager
            // goes to 3 + 500 - 2 = 501, which onPageSelected maps back to (501 + 2) % 5 = 3.
            categoryPager.setCurrentItem(position + this.category.getDetails().getChildren().size() * 100 - 2);
            categoryImageView.setAlpha(0.0f);
            categoryPager.setAlpha(1.0f);
        } else if (selectedItem != null) {
            upButton.setAlpha(1.0f);
            goBackView.setAlpha(1.0f);
            adapter.setItems(selectedItem.getChildren());
            loadCategoryImage(selectedItem.getUrl());
            categoryNameView.setText(selectedItem.getDescription());
            categoryImageView.setAlpha(1.0f);
            categoryPager.setAlpha(0.0f);
        } else {
            upButton.setAlpha(0.0f);
            goBackView.setAlpha(0.0f);

            adapter.setItems(this.category.getDetails().getChildren());
            categoryNameView.setText(this.category.getLabel());
            categoryImageView.setAlpha(1.0f);
            categoryPager.setAlpha(0.0f);
            loadCategoryImage(this.category.getKey());
        }
    }

    /**
     * Reports the current node's description, or the category label when at the root.
     */
    public void trackClosed() {
        String navigatedTo = category.getLabel();
        if (selectedItem != null) navigatedTo = selectedItem.getDescription();
        AnalyticsTracker.trackEvent(null, "CategoryDrillDown", "DrillDownClosed", navigatedTo, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Resolves the key to an image source for categoryImageView and loads it with a white
     * placeholder; callers pass either a node URL or the category key.
     */
    public void loadCategoryImage(String key) {
        String source = NavigationHelper.resolveSource(key, categoryImageView, null, context);
        ImageLoader2.load(ImageLoader2.requestManager(this), categoryImageView,
                ImageLoader2.defaultOptions().placeholder(R.drawable.drill_down_placeholder_white), source);
    }

    /**
     * Placeholder taps open the leaf node that onPageSelected stored in its tag. Up and back taps
     * do nothing at the root; otherwise they show the parent level, which is the root's children
     * when the current node is top-level.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drill_down_empty_view:
                if (view.getTag() != null) openChildItem(((CatalogNode) view.getTag()));
                break;
            case R.id.up_button:
            case R.id.go_back:
                if (selectedItem == null) return;

                AnalyticsTracker.trackEvent(null,
                        "CategoryDrillDown",
                        "ParentSelected",
                        categoryNameView.getText().toString(),
                        null);
                // Places the floating label over the header before switchList moves it.
                moveLabelTo(categoryNameView);

                if (selectedItem.getParent() == null) {
                    switchList(null, category.getDetails().getChildren(), 2);
                } else {
                    switchList(null, selectedItem.getParent().getChildren(), 2);
                }
                break;
        }
    }

    /**
     * Shows the view's text in the floating label at the view's window X, raised by half the
     * label's height.
     */
    private void moveLabelTo(TextView view) {
        int[] p = new int[2];
        view.getLocationInWindow(p);
        animateView.setText(view.getText());
        animateView.setVisibility(View.VISIBLE);
        animateView.setAlpha(1.0f);

        animateView.setX(p[0]);
        animateView.setY(p[1] - animateView.getHeight() / 2);
    }

    /**
     * direction 1 descends into node and 2 ascends, when node may be null. items fill the incoming
     * list. All animators play together for 200 ms, and selectedItem and the header text change
     * only when they end.
     */
    private void switchList(final CatalogNode node, ArrayList<CatalogNode> items, final int direction) {
        // The list that is GONE becomes the incoming one; a list that onPageSelected left
        // INVISIBLE still counts as outgoing.
        final RecyclerView newList = listView.getVisibility() != View.GONE ? animListView : listView;
        final RecyclerView oldList = listView.getVisibility() != View.GONE ? listView : animListView;
        final DrillDownAdapter targetAdapter = newList == animListView ? animAdapter : adapter;

        AnimatorSet animatorSet = new AnimatorSet();
        newList.setAlpha(0);
        newList.setVisibility(View.VISIBLE);

        emptyView.setVisibility(View.GONE);

        final ArrayList<Animator> animators = new ArrayList<>();

        int[] p = new int[2];
        categoryNameView.getLocationOnScreen(p);

        final ObjectAnimator nameDisappear = ObjectAnimator.ofFloat(categoryNameView, "alpha", 1.0f, 0);
        animators.add(nameDisappear);

        ValueAnimator sizeChange;
        ObjectAnimator goToLabel;

        if (direction == 2) {
            sizeChange =
                    ValueAnimator.ofFloat(categoryNameView.getTextSize(), context.getResources().getDimension(R.dimen.text_size_18));
            // Going up, the label flies to one label height above the Y saved from the row that
            // was tapped to descend.
            goToLabel = ObjectAnimator.ofFloat(animateView, "y", (selectedY - animateView.getHeight()));
        } else {
            sizeChange =
                    ValueAnimator.ofFloat(context.getResources().getDimension(R.dimen.text_size_18), categoryNameView.getTextSize());

            // Going down, the label settles over the header, shifted by half the height difference
            // so the two are centred on each other.
            goToLabel = ObjectAnimator.ofFloat(animateView, "y",
                    p[1] - animateView.getHeight() / 2 - (animateView.getHeight() - categoryNameView.getHeight()) / 2);
        }

        sizeChange.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                animateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });

        animators.add(goToLabel);

        // The up controls fade out when ascending from a top-level node to the root, and fade in
        // when descending while they are not fully opaque.
        if (selectedItem != null && selectedItem.getParent() == null && direction == 2) {
            final ObjectAnimator backDisappear = ObjectAnimator.ofFloat(upButton, "alpha", 1.0f, 0);
            animators.add(backDisappear);
            animators.add(ObjectAnimator.ofFloat(goBackView, "alpha", 1.0f, 0));
        } else if (upButton.getAlpha() != 1.0f && direction == 1) {
            final ObjectAnimator backAppear = ObjectAnimator.ofFloat(upButton, "alpha", 0, 1.0f);
            animators.add(backAppear);
            animators.add(ObjectAnimator.ofFloat(goBackView, "alpha", 0, 1.0f));
        }

        // Descending from the root into a top-level node swaps the image for the carousel, centred
        // on that node with the same offset as bindCategory; a selection event fired while the
        // pager is still transparent is dropped by onPageSelected.
        if (selectedItem == null && direction == 1) {
            pagerAdapter = new PeekInPagerAdapter(category.getDetails().getChildren(), context);
            categoryPager.setAdapter(pagerAdapter);
            int position = category.getDetails().getChildren().indexOf(node);
            position += category.getDetails().getChildren().size() * 100;

            categoryPager.setCurrentItem(position - 2);
            categoryImageView.setAlpha(1.0f);
            categoryPager.setAlpha(0.0f);

            animators.add(ObjectAnimator.ofFloat(categoryImageView, "alpha", 1.0f, 0.0f));
            animators.add(ObjectAnimator.ofFloat(categoryPager, "alpha", 0.0f, 1.0f));
        } else if (selectedItem != null && selectedItem.getParent() == null) {
            // Going down shows the tapped node's image; going up to the root shows the category's.
            loadCategoryImage(direction == 1 ? node.getUrl() : category.getKey());
            categoryImageView.setAlpha(0.0f);
            categoryPager.setAlpha(1.0f);
            animators.add(ObjectAnimator.ofFloat(categoryImageView, "alpha", 0.0f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(categoryPager, "alpha", 1.0f, 0.0f));
        } else if (selectedItem != null && selectedItem.getParent() != null && selectedItem.getParent().getParent() == null &&
                direction == 2) {
            pagerAdapter = new PeekInPagerAdapter(category.getDetails().getChildren(), context);
            categoryPager.setAdapter(pagerAdapter);
            int position = category.getDetails().getChildren().indexOf(selectedItem.getParent());

            categoryPager.setCurrentItem(position + category.getDetails().getChildren().size() * 100 - 2);
            categoryImageView.setAlpha(1.0f);
            categoryPager.setAlpha(0.0f);

            animators.add(ObjectAnimator.ofFloat(categoryImageView, "alpha", 1.0f, 0.0f));
            animators.add(ObjectAnimator.ofFloat(categoryPager, "alpha", 0.0f, 1.0f));
        }
        // The incoming list gets the adapter paired with it, so adapter and animAdapter stay
        // matched to listView and animListView.
        targetAdapter.setItems(items);
        newList.setAdapter(targetAdapter);

        // Ascending slides the new list down from 100 px above; descending slides it up from 100
        // px below.
        if (direction == 2) {
            animators.add(ObjectAnimator.ofFloat(newList, "translationY", -100, 0));
        } else {
            animators.add(ObjectAnimator.ofFloat(newList, "translationY", 100, 0));
        }
        animators.add(ObjectAnimator.ofFloat(newList, "alpha", 0, 1.0f));
        animators.add(ObjectAnimator.ofFloat(oldList, "alpha", 1.0f, 0));
        animatorSet.playTogether(animators);

        final RecyclerView finalOldList = oldList;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }

            @Override public void onAnimationEnd(Animator animation) {
                // Hiding the outgoing list as GONE makes it the incoming list of the next switch.
                finalOldList.setVisibility(View.GONE);

                animateView.setVisibility(View.GONE);
                categoryNameView.setAlpha(1.0f);

                // Ascending moves selectedItem to its parent, or from a top-level node back to
                // null with the category label; descending makes node the current level.
                if (selectedItem != null && direction == 2) {
                    if (selectedItem.getParent() == null) {
                        categoryNameView.setText(category.getLabel());
                        selectedItem = null;
                    } else {
                        categoryNameView.setText(selectedItem.getParent().getDescription());
                        selectedItem = selectedItem.getParent();
                    }
                } else {
                    categoryNameView.setText(node.getDescription());
                    selectedItem = node;
                }
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * The row view must be a TextView, since moveLabelTo receives it cast; its window Y is kept in
     * selectedY for the return movement.
     */
    @Override public void onItemClick(View itemView, final CatalogNode item) {
        moveLabelTo((TextView) itemView);

        int[] p = new int[2];
        itemView.getLocationInWindow(p);
        selectedY = p[1];

        switchList(item, item.getChildren(), 1);

        AnalyticsTracker.trackEvent(null,
                "CategoryDrillDown",
                "ItemSelected",
                item.getDescription() + "|" + item.getPosition() + "|parent",
                null);
    }

    /**
     * Logs the selection, then opens the node's deep link: under the new-navigation flag with
     * FLAG_ACTIVITY_REORDER_TO_FRONT while the host stays open, otherwise with
     * FLAG_ACTIVITY_CLEAR_TOP followed by finishing the host activity.
     */
    private void openChildItem(CatalogNode item) {
        AnalyticsEvents.sendEvent("search", "browse_category", item.getName());

        AnalyticsTracker.trackEvent(null, "CategoryDrillDown", "ItemSelected",
                item.getDescription() + "|" + item.getPosition() + "|child", null);

        if (FeatureFlags.isNewNavigationEnabled()) {
            NavigationHelper.openDeepLinkAt(context, item.getDescription(), item.getName(),
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, null, null);
            return;
        }
        NavigationHelper
                .openDeepLinkAt(context, item.getDescription(), item.getName(), Intent.FLAG_ACTIVITY_CLEAR_TOP, null, null);
        getActivity().finish();
    }

    @Override public void onLeafClick(View itemView, CatalogNode item) {
        openChildItem(item);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A swipe on the shown carousel makes the selected sibling the current level at once, with no
     * transition.
     */
    @Override public void onPageSelected(int position) {
        // While the pager is transparent the single image is on show, so selection changes from
        // setCurrentItem calls made before it fades in are dropped.
        if (categoryPager.getAlpha() == 0.0f) return;
        // the centred page sits two positions after the selected one
        position = (position + 2) % pagerAdapter.getItems().size();
        final RecyclerView list = listView.getVisibility() == View.VISIBLE ? listView : animListView;
        CatalogNode node = pagerAdapter.getItems().get(position);

        selectedItem = node;
        categoryNameView.setText(node.getDescription());
        // A node with children gets a new adapter on the visible list, stored in the matching
        // field so switchList reuses it; a leaf instead shows the placeholder, tagged with the
        // node for onClick, and the list is only made INVISIBLE.
        if (node.getChildren() != null) {
            DrillDownAdapter adapter = new DrillDownAdapter(context, node.getChildren());
            list.setAdapter(adapter);
            if (list == animListView) {
                animAdapter = adapter;
                animAdapter.setClickListener(this);
            } else {
                this.adapter = adapter;
                this.adapter.setClickListener(this);
            }
            list.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText(node.getDescription());
            emptyView.setTag(node);
            emptyView.setVisibility(View.VISIBLE);

            list.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }
}
