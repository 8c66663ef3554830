/*
 * Shows a list of Section articles with a header row before them and a footer row after them,
 * mapping adapter position p to articles[p - 1]. Row type depends on position: the header, the
 * first article and the footer each get a distinct type, and the first article has its own layout
 * spanning the full width of a staggered grid. Clicks on article rows and on the footer's
 * view-more button all reach this adapter's onClick, which passes the view's tag to
 * OnItemClickListener. The expanded flag controls the footer's view-more button and the hiding of
 * invisible articles, and changing it refreshes the whole list.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.Section;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> implements View.OnClickListener {

    private Context context;

    private OnItemClickListener listener;

    private ArrayList<Section> articles;

    private GlideRequestManager imageLoader;

    /**
     * Distinct row-type values, kept apart from the 0 that super.getItemViewType returns for
     * ordinary article rows.
     */
    private int headerType = 1262, footerType = 1263, firstItemType = 1264;

    private boolean expanded = true;

    private int lastPosition = 0;

    private boolean headerVisible = true;

    public ArticleAdapter(Context context, OnItemClickListener listener, ArrayList<Section> articles, boolean headerVisible, boolean expanded) {
        this.listener = listener;
        this.articles = articles;
        this.context = context;
        this.headerVisible = headerVisible;
        this.setExpanded(expanded);
        imageLoader = ImageLoader2.requestManager(this.context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        //if expansion changes view more button visibility needs to be changed
        //for all the elements, so refresh whole list
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            // The object passed on is the clicked view's tag. That is the Section for an article
            // row, or the string article_view_more for the view-more button; the last argument is
            // always -1.
            listener.onItemClick(v, v.getTag(), -1);
        }
    }

    public void setHeaderVisible(boolean headerVisible) {
        // Does not notify the adapter, so the change shows only when the header row is next bound.
        this.headerVisible = headerVisible;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public View parentLayout, viewAllView;
        public CustomFontTextView textView, headerTextView;
        public ImageView imageView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            imageView = (ImageView) itemView.findViewById(R.id.article_image_view);
            textView = (CustomFontTextView) itemView.findViewById(R.id.article_tv);
            headerTextView = (CustomFontTextView) itemView.findViewById(R.id.article_header_tv);
            viewAllView = itemView.findViewById(R.id.article_view_all);
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        bindArticleViewHolder(holder, position);
    }

    public ArticleViewHolder createArticleViewHolder(ViewGroup parent, int viewType) {
        ArticleViewHolder holder = null;
        // Header, footer and ordinary articles all inflate the row layout, and only the first
        // article gets its own layout. Both layouts feed the same ArticleViewHolder id lookups.
        if (viewType == firstItemType) {
            View view = LayoutInflater.from(context).inflate(R.layout.first_juice_artical_item_layout, parent, false);
            holder = new ArticleViewHolder(view);
            return holder;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.row_juice_article_list_layout, parent, false);
        holder = new ArticleViewHolder(view);
        return holder;
    }

    public void bindArticleViewHolder(ArticleViewHolder holder, int position) {
        if (holder.getItemViewType() == headerType) {
            if (headerVisible)
                holder.headerTextView.setVisibility(View.VISIBLE);
            else
                holder.headerTextView.setVisibility(View.GONE);
            // Header and footer rows hide the article content, keeping only the header text or the
            // view-more button.
            holder.parentLayout.setVisibility(View.GONE);
            //clear any click listener left over from a recycled item
            holder.parentLayout.setOnClickListener(null);
            //header never shows the view more button
            bindViewMoreButton(holder.viewAllView, false);
        } else if (holder.getItemViewType() == footerType) {
            holder.headerTextView.setVisibility(View.GONE);
            holder.parentLayout.setVisibility(View.GONE);
            //clear any click listener left over from a recycled item
            holder.parentLayout.setOnClickListener(null);
            //footer shows the view more button while expanded is true
            bindViewMoreButton(holder.viewAllView, isExpanded());
        } else {
            holder.headerTextView.setVisibility(View.GONE);
            holder.parentLayout.setVisibility(View.VISIBLE);
            // Position 0 is the header, so position 1 reads articles[0] and position 3 reads
            // articles[2].
            int dataIndex = position - 1;// to map list item to the data
            // The first article spans every column of the staggered grid. Its params are cast to
            // StaggeredGridLayoutManager.LayoutParams, so the list must use that layout manager.
            if (dataIndex == 0) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }
            Section article = articles.get(dataIndex);
            holder.textView.setText(Html.fromHtml(article.getSubtitle()));
            // The image comes from the first nested item's code. With no items or a blank code,
            // any pending load is cleared and the drawable removed, so a recycled holder does not
            // keep the previous article's picture.
            if (null != article.getItems() && article.getItems().size() > 0 && !StringHelper.isBlank(article.getItems().get(0).getCode())) {
                loadImage(article.getItems().get(0).getCode(), holder.imageView);
            } else {
                imageLoader.clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            holder.parentLayout.setTag(article);
            holder.parentLayout.setOnClickListener(this);//same click listener is attached to all items
            //items never show the view more button
            bindViewMoreButton(holder.viewAllView, false);
            // This runs after the row was made visible above, so while expanded an article whose
            // isVisible() is false collapses out of the list.
            if (!article.isVisible() && expanded)
                holder.parentLayout.setVisibility(View.GONE);
        }
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        if (articles != null && articles.size() != 0) {
            // An empty or null list yields zero rows, with neither header nor footer. Otherwise,
            // for example, 3 articles give 5 rows.
            return articles.size() + 2; //to accommodate header and footer
        } else {
            return 0;
        }
    }

    private void loadImage(String url, ImageView imageView) {
        // When the configuration value is_juice_ssl equals 1 in any case, the resolved URL is
        // loaded unchanged. An absent key defaults to 0 and takes the else branch.
        if ("1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getString("configuration", "is_juice_ssl", "0"))) {
            url = ImageLoader2.getInstance().getEngine().resolve(url, imageView);
            ImageLoader2.load(imageLoader, imageView, url);
        } else {
            String imageUrl=ImageLoader2.getInstance().getEngine().resolve(url,imageView);
            // Only the all-lowercase and all-uppercase https prefixes are rewritten to http; other
            // casings pass through unchanged.
            imageUrl = imageUrl .replace("https://", "http://");
            imageUrl = imageUrl .replace("HTTPS://", "HTTP://");
            ImageLoader2.load(imageLoader, imageView, imageUrl);
        }
    }

    public void setArticles(ArrayList<Section> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerType;
        } else if (position == articles.size() + 1) {
            return footerType;
        } else if (position == 1) {
            return firstItemType;
        }
        return super.getItemViewType(position);
    }

    /**
     * shows or hides view more button
     */
    private void bindViewMoreButton(View viewMoreButton, boolean showViewMore) {
        if (null != viewMoreButton) {
            viewMoreButton.setVisibility(showViewMore ? View.VISIBLE : View.GONE);
            // The click listener is attached only while the button is shown, so a hidden button on
            // a recycled holder does not react. The tag is what onClick reports for a view-more
            // press.
            viewMoreButton.setOnClickListener(showViewMore ? this : null);
            viewMoreButton.setTag("article_view_more");
        }
    }


    public interface OnItemClickListener {
        /**
         * position receives the clicked view's tag rather than an index, and this adapter always
         * passes -1 as finalPosition.
         */
        void onItemClick(View view, Object position, int finalPosition);
    }
}
