/*
 * Supplies an endlessly scrolling pager of category images, five to a screen. getCount reports
 * 32767 pages for any non-empty list, and instantiateItem maps each page back onto the items by
 * modulo. For each page it inflates a layout, loads its image and adds it to the container;
 * destroyItem removes it again.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.util.NavigationHelper;

import java.util.ArrayList;

public class CategoryPeekInAdapter extends  android.support.v4.view.PagerAdapter {

    private com.valvavo.android.image.glide.GlideRequestManager imageLoader;
    private ArrayList<com.valvavo.android.model.response.selection.SelectionItem> items;
    private Context context;

    public CategoryPeekInAdapter(ArrayList<com.valvavo.android.model.response.selection.SelectionItem> items,Context context) {
        this.imageLoader = com.valvavo.android.image.ImageLoader2.requestManager(context);
        this.items = items;
        this.context = context;
    }

    public ArrayList<com.valvavo.android.model.response.selection.SelectionItem> getItems(){
        return this.items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself.
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View)object);

    }

    @Override
    public float getPageWidth(int position) {
        // The default page width is 1, so each page takes a fifth of the pager.
        return  super.getPageWidth(position) / 5f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // wrap around so the pager can scroll through the items endlessly
        int posi = position % this.items.size();
        View viewPeekIn = createPeekInView(posi,container);
        return viewPeekIn;
    }

    private View createPeekInView(int position,ViewGroup container){
        View peekInParent = LayoutInflater.from(context).inflate(R.layout.search_peekin_item_layout, container, false);
        bindImage((ImageView) peekInParent.findViewById(R.id.category_image_item), items.get(position));
        container.addView(peekInParent);
        return peekInParent;
    }

    @Override
    public int getCount() {
        // An empty list reports zero pages, which keeps instantiateItem from taking a modulo by
        // zero.
        return  this.items.isEmpty() ? 0 : 32767;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so changes
        // to the list returned by getItems take effect.
        return POSITION_NONE;
    }

    public void bindImage(ImageView imageView, com.valvavo.android.model.response.selection.SelectionItem selectionItem) {

        // The image URL is resolved from the item's key, and the white placeholder shows until it
        // loads.
        String imageUrl = NavigationHelper.resolveSource(selectionItem.getKey(), imageView, null, context);

        ImageLoader2.load(this.imageLoader, imageUrl, imageView, R.drawable.drill_down_placeholder_white);
    }
}
