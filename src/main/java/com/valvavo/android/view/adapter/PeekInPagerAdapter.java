package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.util.NavigationHelper;

import java.util.ArrayList;

/**
 * Pager of category images showing five pages per screen width and endless scrolling.
 */
public class PeekInPagerAdapter extends PagerAdapter {

    private ArrayList<CatalogNode> items;
    private Context context;
    private GlideRequestManager imageManager;

    public PeekInPagerAdapter(ArrayList<CatalogNode> items, Context context) {
        this.items = items;
        this.context = context;
        imageManager = ImageLoader2.requestManager(context);
    }

    public ArrayList<CatalogNode> getItems() {
        return items;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override public float getPageWidth(int position) {
        // Each page takes one fifth of the default width.
        return super.getPageWidth(position) / 5;
    }

    // Pages wrap around the item list so the pager appears endless.
    @Override public Object instantiateItem(ViewGroup container, int position) {
        // For example, position 12 with 5 items shows item 2. An empty list has no pages, so this
        // is not reached.
        return createItemView(position % items.size(), container);
    }

    private View createItemView(int position, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.search_peekin_item_layout, container, false);
        ImageView image = (ImageView)root.findViewById(R.id.category_image_item);
        loadCategoryImage(image, items.get(position));
        container.addView(root);
        return root;
    }

    public void loadCategoryImage(ImageView cachedRecord, CatalogNode item) {
        String key =
            NavigationHelper.resolveSource(item.getUrl(), cachedRecord, item.getColor(), context);
        ImageLoader2.load(imageManager, cachedRecord, R.drawable.drill_down_placeholder_white, key);


    }

    @Override public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, because the list position of a page
        // cannot be tracked.
        return POSITION_NONE;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override public int getCount() {
        // A large fixed count, so the pager scrolls as if endless; real items repeat through the
        // modulo above. An empty list has no pages.
        return items.isEmpty() ? 0 : 32767;
    }
}
