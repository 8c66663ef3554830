/*
 * Shows one editorial article. It loads the article by id through CacheRouter and builds its
 * screen at runtime from a hero image, story text, extra image blocks and tappable product grids,
 * arranged by the article's heading. onDone starts the request, onBlock receives the result and
 * stores it in article, and populateArticle hands it to bindArticle, which appends views to
 * parent_layout and then applies the current text size. A slide-down panel lets the reader grow or
 * shrink the story text in fixed steps. The step count, panel visibility and article id survive
 * recreation through the bundle, while the loaded article is carried through saveArticleState and
 * restoreArticleState, so a recreated screen can rebind without refetching.
 */
package com.valvavo.android.view.activity;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.deeplink.DeepLinkIntentFactory;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.Attribute;
import com.valvavo.android.model.ExtendedSection;
import com.valvavo.android.model.Facet;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.ProductGridLayout;
import com.valvavo.android.view.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Also acts as the click listener for the text-size buttons and for the content areas that close
 * the panel.
 */
public class JuiceArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until onBlock stores a loaded article or restoreArticleState puts back a kept one;
     * hasArticle and populateArticle both test this.
     */
    private ExtendedSection article;
    /**
     * Taken from the "article_id" extra on a fresh start and from the bundle afterwards; it is the
     * cache key for the load and part of the tracked screen name.
     */
    private String articleId;
    private RelativeLayout textSizeLayout;
    /**
     * Whether the text-size panel should be open; it is flipped before each toggle and saved so
     * onStart can reopen the panel after recreation.
     */
    private boolean textSizeLayoutVisible = false;
    private ImageButton plusTextButton;
    private ImageButton minusTextButton;

    /**
     * These four strings are compared with article.getHeading() in bindArticle to pick a layout;
     * "1" and "2" share one layout.
     */
    private final String layoutTypeOne       = "1";
    private final String layoutTypeTwo       = "2";
    private final String layoutTypeThree     = "3";
    private final String layoutTypeFour      = "4";
    /**
     * Counts the steps taken from the default size; each step changes story text by textSizeStep
     * sp, so a factor of 3 means +6 sp.
     */
    private       int    textSizeFactor      = 0;
    private       int    textSizeStep        = 2;
    /**
     * The bounds are tested with > and <, so buttons disable only after the factor passes them,
     * giving a reachable range of -1 to 5.
     */
    private final int    maxTextSizeFactor   = 4;
    private final int    minTextSizeFactor   = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juice_article_detail_layout);
        setupToolbar();
        // Enables two action bar options before the title is cleared.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(null);
        // A null bundle means a fresh start, so the id comes from the launching intent; otherwise
        // it comes from the saved state.
        if (savedInstanceState == null) {
            articleId = getIntent().getStringExtra("article_id");
        } else {
            articleId = savedInstanceState.getString("article_id");
        }
        textSizeLayout = (RelativeLayout) findViewById(R.id.change_textsize);
        minusTextButton = (ImageButton) findViewById(R.id.minus_text);
        plusTextButton = (ImageButton) findViewById(R.id.plus_text);
        minusTextButton.setOnClickListener(this);
        plusTextButton.setOnClickListener(this);
        // Both content containers route taps to onClick, where a tap closes an open text-size
        // panel.
        findViewById(R.id.main_content_layout).setOnClickListener(this);
        findViewById(R.id.parent_layout).setOnClickListener(this);
        // Runs before any article is bound, so it only matters if textSizeFactor already holds a
        // value past its bounds at this point.
        if(textSizeFactor > maxTextSizeFactor) {
            disableIncreaseButton();
        }
        if(textSizeFactor < minTextSizeFactor) {
            disableDecreaseButton();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_juice_detail_activity, menu);
        return true;
    }

    @Override protected boolean canRestoreViews() {
        return article != null;
    }

    /**
     * Ignores the page index and extras and simply repeats the whole article load.
     */
    @Override protected void onRequestResult(final int pageIndex, Object extras) {
        onDone();
    }

    /**
     * Does nothing when no article is held; otherwise it builds the views, so it must run after
     * article has been set.
     */
    @Override protected void onRestoreReady() {
        if (article != null) {
            bindArticle(article);
        }
    }

    /**
     * Wraps the article in a list whose index 0 is what restoreState reads back; the two
     * must stay in step.
     */
    @Override protected Object saveState() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(this.article);
        return list;
    }

    @Override protected void restoreState(Object savedInstanceState) {
        this.article = (ExtendedSection) ((ArrayList) savedInstanceState).get(0);
    }

    /**
     * The keys written here must match those read in restoreViewStates, or the id, text size or
     * panel state reverts to defaults.
     */
    @Override protected void saveViewStates(Bundle savedInstanceState) {
        super.saveViewStates(savedInstanceState);
        savedInstanceState.putString("article_id", articleId);
        savedInstanceState.putInt("currentTextSizeFactor", textSizeFactor);
        savedInstanceState.putBoolean("isTextSizeChangeComponentVisible", textSizeLayoutVisible);
    }

    @Override protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);
        articleId = savedInstanceState.getString("article_id");
        // Defaults to 0 and false, so a bundle without these keys restores the default text size
        // with the panel closed.
        textSizeFactor = savedInstanceState.getInt("currentTextSizeFactor", 0);
        textSizeLayoutVisible = savedInstanceState.getBoolean("isTextSizeChangeComponentVisible", false);
    }

    /**
     * Both handled items still fall through to the superclass call, whose return value is passed
     * back.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.increase_font:
                // The menu item flips the panel each time, so repeated taps alternately open and
                // close it.
                textSizeLayoutVisible = !textSizeLayoutVisible;
                toggleTextSizeLayout(textSizeLayoutVisible);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleTextSizeLayout(boolean show) {
        if(show) {
            showView(textSizeLayout);
        } else {
            hideView(textSizeLayout);
        }
    }

    /**
     * Cancels any running show or hide first so their listeners do not fight, then grows the view
     * from zero height to full over 200 ms.
     */
    private void showView(final View view) {
        view.animate().cancel();
        view.animate().scaleY(1f).setDuration(200).setListener(new Animator.AnimatorListener() {

            @Override public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                // hideView leaves alpha at 0, so alpha is reset here; pivot 0 with scaleY 0 makes
                // the panel unfold downward from its top edge.
                view.setAlpha(1);
                view.setScaleY(0);
                view.setPivotY(0);
            }

            @Override public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }

        }).start();
    }

    /**
     * Fades the view out over 200 ms and marks it INVISIBLE, which keeps its layout space and
     * makes isShown false in onClick.
     */
    private void hideView(final View view) {
        view.animate().cancel();
        view.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {

            @Override public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override public void onAnimationStart(Animator animation) {
                view.setAlpha(1);
                view.setPivotY(0);
            }

            @Override public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }

        }).start();
    }

    /**
     * Shows the progress view, then fetches the article by id with this activity as the result
     * receiver; the request id 135 is the same value onBlock checks as the page index.
     */
    private void onDone() {
        setContentVisibility(true, false);
        ChainedRequest request = CacheRouter.getInstance().fetchJuiceDetail(this, articleId, getActivityKey());
        request.onTaskResult(this);
        request.setRequestId(135);
        request.execute();
    }

    @Override
    public void onBlock(ResponseHolder holder) {
        // The superclass sees every response first; article is only replaced when the holder
        // reports 6 max retries and page index 135, and anything else goes to handleResponseError.
        super.onBlock(holder);
        if (holder.getMaxRetries() == 6) {
            if (holder.getPageIndex() == 135) {
                article = (ExtendedSection) holder.getRawData();
                onRestoreReady();
            }
        } else {
            showErrorResponse(holder);
        }
        // Always ends the progress state; content is shown only if an article is now held, so a
        // failed first load leaves both views gone.
        setContentVisibility(false, article != null);
    }

    private void bindArticle(ExtendedSection article) {
        // The toolbar title is taken from getLink(), and the layout type from getHeading().
        setToolbarTitle(article.getLink());
        final String type = article.getHeading();
        final LinearLayout root = (LinearLayout) findViewById(R.id.parent_layout);
        // An unknown heading adds no views, yet the text-size pass below still runs over whatever
        // parent_layout already holds.
        switch(type) {
            case layoutTypeOne:
            case layoutTypeTwo:
                addLayoutTypeOne(root, article);
                break;
            case layoutTypeThree:
                addLayoutTypeThree(root, article);
                break;
            case layoutTypeFour:
                addLayoutTypeFour(root, article);
                break;
        }
        // New views start at their layout size, so the whole accumulated offset is applied at
        // once, for example factor 2 times step 2 adds 4 sp.
        applyTextSize(textSizeFactor * textSizeStep);
    }

    /**
     * The first facet is the hero image only when its code is non-blank, and the remaining facets
     * become image blocks after the story; for five facets, indexes 1 to 4 go to addImages.
     */
    private void addLayoutTypeOne(LinearLayout parent, ExtendedSection article) {
        if(article.getFacets() != null && article.getFacets().size() > 0 && !StringHelper.isBlank(article.getFacets().get(0).getCode())) {
            parent.addView(createImageView(article.getFacets().get(0)));
        }
        parent.addView(createStoryView(article.getTitle(), article.getSubTitle(), article.getCaption()));
        if(article.getFacets() != null && article.getFacets().size() > 1) {
            addImages(parent, new ArrayList<>(article.getFacets().subList(1, article.getFacets().size())));
        }
        if(article.getEntries() != null && article.getEntries().size() > 0) {
            addProducts(parent, article.getEntries());
        }
    }

    /**
     * Same parts as addLayoutTypeOne, but the article's product grid comes before the extra image
     * blocks.
     */
    private void addLayoutTypeThree(LinearLayout parent, ExtendedSection article) {
        if(article.getFacets() != null && article.getFacets().size() > 0 && !StringHelper.isBlank(article.getFacets().get(0).getCode())) {
            parent.addView(createImageView(article.getFacets().get(0)));
        }
        parent.addView(createStoryView(article.getTitle(), article.getSubTitle(), article.getCaption()));
        if(article.getEntries() != null && article.getEntries().size() > 0) {
            addProducts(parent, article.getEntries());
        }
        if(article.getFacets() != null && article.getFacets().size() > 1) {
            addImages(parent, new ArrayList<>(article.getFacets().subList(1, article.getFacets().size())));
        }
    }

    /**
     * No hero image: the story comes first, then every facet, including the first, becomes an
     * image block, then the products.
     */
    private void addLayoutTypeFour(LinearLayout parent, ExtendedSection article) {
        parent.addView(createStoryView(article.getTitle(), article.getSubTitle(), article.getCaption()));
        if(article.getFacets() != null && article.getFacets().size() > 0) {
            addImages(parent, article.getFacets());
        }
        if(article.getEntries() != null && article.getEntries().size() > 0) {
            addProducts(parent, article.getEntries());
        }
    }

    /**
     * The facet's url is shown as the image credit text and its code is the image key; the view is
     * inflated without a parent so the caller sets its layout.
     */
    private View createImageView(Facet facet) {
        View view = LayoutInflater.from(this).inflate(R.layout.juice_article_image_layout, null, false);
        TextView tvCaption = findTextView(view, R.id.image_credit_tv);
        JuiceArticleDetailActivity.this.setStoryText(tvCaption, facet.getUrl(), false);
        ScaleImageView scale = (ScaleImageView) view.findViewById(R.id.juice_image);
        loadImage(facet.getCode(), scale);
        return view;
    }

    /**
     * Builds the image URL from the code and the target view, so the view passed in is used for
     * both the URL and the load target.
     */
    private void loadImage(String code, ImageView imageView) {
        ImageLoader2.load(ImageLoader2.requestManager(this), imageView,ImageLoader2.getInstance().getEngine().resolve(code,imageView));
    }

    /**
     * Any blank argument hides its text view through setStoryText, so a story view shows only the
     * parts it was given; the sub-title is rendered in italics.
     */
    private View createStoryView(String caption, String subHeading, String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.juice_article_story_layout, null, false);
        TextView tvCaption = findTextView(view, R.id.juice_title_tv);
        JuiceArticleDetailActivity.this.setStoryText(tvCaption, caption, false);
        tvCaption = findTextView(view, R.id.juice_sub_title_tv);
        this.setStoryText(tvCaption, subHeading, true);
        tvCaption = findTextView(view, R.id.juice_story_tv);
        this.setStoryText(tvCaption, content, false);
        return view;
    }

    /**
     * Passes empty title and sub-title so only the body text is filled.
     */
    private View createParagraphView(String paragraphContent) {
        return createStoryView("", "", paragraphContent);
    }

    /**
     * Each facet yields an optional image (only for a non-blank code), then a paragraph from its
     * label, then a product grid when its values list is non-empty.
     */
    private void addImages(LinearLayout parent, ArrayList<Facet> containers) {
        for (int i = 0; i < containers.size(); i++) {
            Facet facet = containers.get(i);
            if (!StringHelper.isBlank(facet.getCode())) {
                parent.addView(createImageView(facet));
            }
            parent.addView(createParagraphView(facet.getLabel()));
            if (facet.getValues() != null && facet.getValues().size() > 0) {
                addProducts(parent, facet.getValues());
            }
        }
    }

    /**
     * Builds one grid per call: product impressions are pushed once for the whole list before the
     * product views are added.
     */
    private void addProducts(LinearLayout parent, ArrayList<Attribute> products) {
        ProductGridLayout gridLayout = new ProductGridLayout(getApplicationContext());
        // These assignments go through the nested class rather than the instance, so they set
        // spacing values for ProductGridLayout.ProductSpacing as a whole.
        ProductGridLayout.ProductSpacing.horizontalSpacing = getResources().getDimensionPixelOffset(R.dimen.article_product_spacing);
        ProductGridLayout.ProductSpacing.verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.article_product_spacing);
        int productWidth = calculateProductWidth();
        // Adding the grid first gives it LinearLayout.LayoutParams from the parent;
        // getLayoutParams would return null before this, and the cast to set gravity depends on
        // it.
        parent.addView(gridLayout);

        ArrayList<CatalogProduct> productList = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            CatalogProduct product = new CatalogProduct();
            product.setLabel(products.get(i).getLabel());
            product.setImage(products.get(i).getImage());
            product.setValue(products.get(i).getValue());
            // The attribute's hint is used as both price and selling price, and position is the
            // index in this list, starting at 0 for each grid.
            product.setPrice(products.get(i).getHint());
            product.setSellingPrice(products.get(i).getHint());
            product.setPosition(i);
            productList.add(product);
        }
        EcommerceTracker.pushProductImpressions(productList, "Juice");

        int margin = getResources().getDimensionPixelOffset(R.dimen.article_product_spacing);
        gridLayout.setPadding(margin, margin, margin, 0);
        ((LinearLayout.LayoutParams) gridLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        for (int i = 0; i < products.size(); i++) {
            gridLayout.addView(createProductView(products.get(i), productWidth));
        }
    }

    /**
     * The attribute is stored as the view's tag and read back on click, so openProduct gets the
     * exact attribute this view was built from.
     */
    private View createProductView(Attribute product, int width) {
        View view = LayoutInflater.from(this).inflate(R.layout.juice_article_product, null, false);
        View parent = view.findViewById(R.id.parent_layout);
        view.setTag(product);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProduct((Attribute) v.getTag());
            }
        });
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // Only the inner parent_layout is sized to the computed column width; the outer inflated
        // view keeps its own parameters.
        params.width = width;
        parent.setLayoutParams(params);
        ((TextView) view.findViewById(R.id.article_tv)).setText(product.getLabel());
        ((TextView) view.findViewById(R.id.price_tv)).setText("Rs."
                + product.getHint());
        // Here the unit field is the image key, and no load is started when it is blank.
        if (!StringHelper.isBlank(product.getUnit())) {
            loadImage(product.getUnit(), (ScaleImageView) view.findViewById(R.id.product_image));
        }
        return view;
    }

    /**
     * Content is visible only when progress is false and content is true; (true, anything) shows
     * the spinner alone, and (false, false) hides both.
     */
    private void setContentVisibility(boolean progress, boolean content) {
        View progressView = findViewById(R.id.interestial_view);
        View contentView = findViewById(R.id.content_root_view);
        progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        contentView.setVisibility(!progress && content ? View.VISIBLE : View.GONE);
    }

    /**
     * A null view is skipped; blank text hides the view, while other text is parsed as HTML,
     * wrapped in <i> tags first when italic is requested.
     */
    private void setStoryText(TextView textView, String htmlString, boolean isItalic) {
        if(textView == null) {
            return;
        }
        if (!StringHelper.isBlank(htmlString)) {
            textView.setVisibility(View.VISIBLE);
            if (isItalic) {
                htmlString = "<i>" + htmlString + "</i>";
            }
            textView.setText(Html.fromHtml(htmlString));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception from the lookup or cast is printed and null is returned, which setStoryText
     * then ignores.
     */
    private TextView findTextView(View view, int id) {
        TextView tv = null;
        try {
            tv = (TextView) view.findViewById(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tv;
    }

    private int getColumnCount() {
        return 3;
    }

    /**
     * With a 1080 px screen, 16 px margins and 8 px spacing: 1080 - 64 - 32 = 984, minus 3 * 16 =
     * 936, divided by 3 gives 312 px per product.
     */
    private int calculateProductWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int margins = getResources().getDimensionPixelOffset(R.dimen.home_page_margins) * 4;
        int spacing = getResources().getDimensionPixelOffset(R.dimen.article_product_spacing) * 4;
        int width = screenWidth - margins - spacing;
        width -= getColumnCount() * getResources().getDimensionPixelOffset(R.dimen.home_page_margins);
        return width / getColumnCount();
    }

    /**
     * The extra field holds the link; the product-visibility pattern is tried first and the
     * product pattern only if it fails, and a link matching neither does nothing.
     */
    private void openProduct(Attribute product) {
        if (product == null || StringHelper.isBlank(product.getExtra())) {
            return;
        }
        Matcher productVisibilityMatcher = DeepLinkActivity.DeepLinkPatterns.productHtmlPattern.matcher(product.getExtra());
        // The first capture group must be non-blank; it is passed with the unit, label, image and
        // hint to build the intent, and the click is tracked with the attribute's value.
        if (productVisibilityMatcher.find() && !StringHelper.isBlank(productVisibilityMatcher.group(1))) {
            startActivity(DeepLinkIntentFactory.createProductVisibilityIntent(this, productVisibilityMatcher.group(1), product.getUnit(), product.getLabel(), product.getImage(), product.getHint(), "Juice"));
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Juice",
                    "ProductClick", product.getValue(), null);
            return;
        }
        Matcher productMatcher = DeepLinkActivity.DeepLinkPatterns.productHtmPattern.matcher(product.getExtra());
        if (productMatcher.find() && !StringHelper.isBlank(productMatcher.group(1))) {
            startActivity(DeepLinkIntentFactory.createProductCartIntent(this, productMatcher.group(1), product.getUnit(), product.getLabel(), product.getImage(), product.getHint(), "Juice"));
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Juice",
                    "ProductClick", product.getValue(), null);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Reported on every start, including returns from a product screen, with the article id as
        // part of the screen name.
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Article/" + articleId, this);
        // Reopens the panel after recreation when the saved flag says it was open; the flag is not
        // flipped here.
        if(textSizeLayoutVisible) {
            toggleTextSizeLayout(textSizeLayoutVisible);
        }
    }

    @Override public void onClick(View view) {
        switch(view.getId()) {
            case R.id.plus_text:
                increaseTextSize();
                break;
            case R.id.minus_text:
                decreaseTextSize();
                break;
            case R.id.main_content_layout:
                // isShown is false once hideView has made the panel INVISIBLE, so taps on the
                // content only ever close an open panel.
                if(textSizeLayout.isShown()) {
                    textSizeLayoutVisible = !textSizeLayoutVisible;
                    toggleTextSizeLayout(textSizeLayoutVisible);
                }
                break;
            case R.id.parent_layout:
                if(textSizeLayout.isShown()) {
                    textSizeLayoutVisible = !textSizeLayoutVisible;
                    toggleTextSizeLayout(textSizeLayoutVisible);
                }
                break;
        }
    }

    /**
     * From factor 4, a tap moves to 5 and adds 2 sp; since 5 > 4 the plus button is disabled.
     * Going from -1 to 0 re-enables the minus button.
     */
    private void increaseTextSize() {
        if(!plusTextButton.isEnabled()) {
            return;
        }
        textSizeFactor++;
        // Only the single step is applied, because the text views already carry the earlier steps.
        applyTextSize(textSizeStep);
        if(textSizeFactor > maxTextSizeFactor) {
            disableIncreaseButton();
        } else {
            if(textSizeFactor == minTextSizeFactor) {
                minusTextButton.setImageResource(R.drawable.juice_font_size_decrease_icon);
                minusTextButton.setEnabled(true);
            }
        }
    }

    /**
     * Mirror of increaseTextSize: from 0 a tap moves to -1 and subtracts 2 sp, disabling minus;
     * going from 5 back to 4 re-enables plus.
     */
    private void decreaseTextSize() {
        if(!minusTextButton.isEnabled()) {
            return;
        }
        textSizeFactor--;
        applyTextSize(-textSizeStep);
        if(textSizeFactor < minTextSizeFactor) {
            disableDecreaseButton();
        } else {
            if(textSizeFactor == maxTextSizeFactor) {
                plusTextButton.setImageResource(R.drawable.juice_font_size_increase_icon);
                plusTextButton.setEnabled(true);
            }
        }
    }

    private void disableIncreaseButton() {
        plusTextButton.setImageResource(R.drawable.juice_font_size_increase_icon_disable);
        plusTextButton.setEnabled(false);
    }

    private void disableDecreaseButton() {
        minusTextButton.setImageResource(R.drawable.juice_font_size_decrease_icon_disable);
        minusTextButton.setEnabled(false);
    }

    /**
     * Walks only the direct children of parent_layout and looks for the three story text ids
     * inside each; image and product views have none and are skipped.
     */
    private void applyTextSize(int pixelValue) {
        final LinearLayout root = (LinearLayout) findViewById(R.id.parent_layout);
        if(root == null) {
            return;
        }
        View viewHolder;
        for(int i = 0; i < root.getChildCount(); i++) {
            viewHolder = root.getChildAt(i);
            applyTextSizeToView(viewHolder.findViewById(R.id.juice_title_tv), pixelValue);
            applyTextSizeToView(viewHolder.findViewById(R.id.juice_sub_title_tv), pixelValue);
            applyTextSizeToView(viewHolder.findViewById(R.id.juice_story_tv), pixelValue);
        }
    }

    /**
     * Reads the current size in pixels, converts it to an int sp value (dropping any fraction),
     * then sets that value plus the delta in sp units.
     */
    private void applyTextSizeToView(View view, int pixelValue) {
        if(view == null) {
            return;
        }
        TextView tv = (TextView) view;
        int SpValue = (int) AppHelper.pixelsToSp(this, tv.getTextSize());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, SpValue + pixelValue);
    }
}
