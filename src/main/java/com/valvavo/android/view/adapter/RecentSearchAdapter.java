/*
 * Shows search suggestions in a RecyclerView in one of two modes, recent searches when recentMode
 * is true or autocomplete results otherwise. Suggestions arrive as a Set and are copied into an
 * ArrayList in iteration order, which fixes each item's position; updateItems replaces the items,
 * mode, recentCount and pageName together and then refreshes. createHolder attaches the click
 * listeners once per holder, and each one looks up its item through the position that bindHolder
 * writes into the tapped view's tag. Recent rows report getSku as both query and label;
 * autocomplete rows report getImageUrl as query and getShortLabel as label, except the
 * tap-to-enter icon, which calls onItemSelected.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

//for recent searches and autocomplete list
public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.RecentViewHolder> {

	/**
	 * Positions of this list are what the view tags hold, so it must only change through the
	 * constructor or updateItems, which refresh the view.
	 */
	private ArrayList<SearchSuggestion> items = new ArrayList<>();
	private Context context;
	private RecentSearchListener listener;
	private boolean recentMode;
	/**
	 * Recent-mode rows at positions below this count get the recent icon; the rest get an arrow.
	 */
	private int recentCount;
	/**
	 * Passed to SearchSuggestion.highlight to build the autocomplete row text.
	 */
	private String pageName;

	public RecentSearchAdapter(Context context, RecentSearchListener listener,
							   Set<SearchSuggestion> items, boolean recentMode, int recentCount, String pageName) {
		// A null or empty set leaves an empty list, so getItemCount returns 0.
		this.items.clear();
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		} else {
			this.items = new ArrayList<>();
		}
		this.context = context;
		this.listener = listener;
		this.recentCount = recentCount;
		this.recentMode = recentMode;
		this.pageName = pageName;
	}

	public void setListener(RecentSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * A LinkedHashSet keeps insertion order, which becomes the row order once copied.
	 */
	public void updateItems(LinkedHashSet<SearchSuggestion> items, boolean recentMode, int recentCount , String pageName) {
		this.items.clear();
		this.pageName = pageName;

		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		} else {
			this.items = new ArrayList<>();
		}
		this.recentMode = recentMode;
		this.recentCount = recentCount;
		// Mode and count change how every row binds, so the whole list is refreshed, not just
		// changed items.
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecentViewHolder holder, int pos) {
		bindHolder(holder, pos);
	}

	@Override
	public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public static class RecentViewHolder extends RecyclerView.ViewHolder {

		public CustomFontTextView valueText;

		//valueIcon shows the recent, arrow or tap to enter icon
		public ImageView valueIcon;

		public ImageView iconImage;
		public CustomFontTextView countText;

		public RecentViewHolder(View v) {
			super(v);
			valueText = (CustomFontTextView) v.findViewById(R.id.recent_value);
			valueIcon = (ImageView) v.findViewById(R.id.recents_value_icon);
			iconImage = (ImageView) v.findViewById(R.id.recents_icon_image);
			countText = (CustomFontTextView) v.findViewById(R.id.tv_count);
			// Text is left-aligned and vertically centred for every row built here.
			valueText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	public RecentViewHolder createHolder(ViewGroup parent, int viewType) {
		RecentViewHolder holder = new RecentViewHolder(
				LayoutInflater.from(context).inflate(R.layout.textview, parent, false));

		// Listeners are attached once per holder, not per bind; the item is read at click time
		// from the current list using the tag bindHolder sets.
		holder.valueText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (listener != null) {
					// In recent mode both strings are getSku; in autocomplete mode the query is
					// getImageUrl and the label getShortLabel, with badge, position, mode and
					// recentCount passed as they stand.
					listener.onItemClicked(recentMode ? items.get(pos).getSku() : items.get(pos).getImageUrl(),
							recentMode ? items.get(pos).getSku() : items.get(pos).getShortLabel(),
							items.get(pos).getBadge(), pos, recentMode, recentCount);
				}
			}
		});
		// The count text reports the same payload as the value text.
		holder.countText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (listener != null) {
					listener.onItemClicked(recentMode ? items.get(pos).getSku() : items.get(pos).getImageUrl(),
							recentMode ? items.get(pos).getSku() : items.get(pos).getShortLabel(),
							items.get(pos).getBadge(), pos, recentMode, recentCount);
				}
			}
		});
		// The brand icon reports the same payload as the value text.
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (listener != null) {
					listener.onItemClicked(recentMode ? items.get(pos).getSku() : items.get(pos).getImageUrl(),
							recentMode ? items.get(pos).getSku() : items.get(pos).getShortLabel(),
							items.get(pos).getBadge(), pos, recentMode, recentCount);
				}
			}
		});
		holder.valueIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In recent mode the ternaries always pick getSku, so this reports exactly what
				// the value text reports.
				int pos = (Integer) v.getTag();
				if (listener != null) {
					if (recentMode) {
						//in recent search
						listener.onItemClicked(recentMode ? items.get(pos).getSku() : items.get(pos).getShortLabel(),
								recentMode ? items.get(pos).getSku() : items.get(pos).getShortLabel(),
								items.get(pos).getBadge(), pos, recentMode, recentCount);
					} else {
						// here the user clicked "tap to enter" icon in autocomplete list
						listener.onItemSelected(items.get(pos).getShortLabel());
					}
				}
			}
		});
		return holder;
	}

	public void bindHolder(RecentViewHolder holder, int pos) {
		SearchSuggestion item = items.get(pos);
		// All four tags are rewritten on each bind so a recycled holder's listeners resolve to the
		// row now shown.
		holder.valueText.setTag(pos);
		holder.valueIcon.setTag(pos);
		holder.iconImage.setTag(pos);
		holder.countText.setTag(pos);
		if (item != null) {
			//setting brand icon for brands
			if (!StringHelper.isBlank(item.getBadge()) && item.getBadge().equals("brandsservice")) {
				if (!StringHelper.isBlank(item.getLinkUrl())) {
					ImageLoader2.load(ImageLoader2.requestManager(context), holder.iconImage, AppHelper.buildProductImageUrl(item.getLinkUrl(), holder.iconImage, context));
				} else {
					holder.iconImage.setImageResource(R.drawable.ic_store_icon);
				}
			} else {
				holder.iconImage.setImageDrawable(null);
			}
			//setting value icons
			if (recentMode) {
				// Recent text is getSku rendered as HTML.
				holder.valueText.setText(Html.fromHtml(item.getSku()));
				// With recentCount 3, positions 0 to 2 get recent_grey and position 3 onward gets
				// right_arrow.
				if (pos < recentCount)
					holder.valueIcon.setBackgroundResource(R.drawable.recent_grey);
				else
					holder.valueIcon.setBackgroundResource(R.drawable.right_arrow);
				holder.valueIcon.setVisibility(View.VISIBLE);
				holder.itemView.setBackgroundColor(Color.WHITE);
				holder.valueText.setTextColor(context.getResources().getColor(R.color.text_color_171716));
			} else {
				holder.valueIcon.setVisibility(View.VISIBLE);
				holder.itemView.setBackgroundColor(Color.WHITE);
				holder.valueText.setTextColor(context.getResources().getColor(R.color.text_color_66));
				// Autocomplete text comes from highlight(pageName) rendered as HTML.
				holder.valueText.setText(Html.fromHtml(item.highlight(pageName)));
				holder.valueIcon.setBackgroundResource(R.drawable.icon_tap_to_enter);
			}
			//setting product count
			if (!StringHelper.isBlank(item.getBadge()) && item.getBadge().equals("searchservice")) {
				holder.valueIcon.setVisibility(View.GONE);
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(item.getTag());
			} else {
				holder.valueIcon.setVisibility(View.VISIBLE);
				holder.countText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Callbacks for row taps; onItemSelected comes only from the tap-to-enter icon in autocomplete
	 * mode.
	 */
	public interface RecentSearchListener {

		void onItemClicked(String query, String label, String badge, int position, boolean isRecent, int recentCount);

		void onItemSelected(String query);
	}
}
