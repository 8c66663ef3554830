/*
 * Builds the vertical list for an account screen from a list of Product2 sections. Position 0 is a
 * spacer row whose height comes from headerHeight. Position 1 is an account-verification row while
 * shouldShowAccountVerify() holds, and every later row is a section card. Each card hosts a nested
 * RecyclerView driven by a new MeSectionInnerAdapter, which receives actionListener and the
 * section's brand as its title. The verification check is re-evaluated on every call, so
 * getItemCount, getItemViewType and onBindViewHolder each apply its current result to their row
 * offsets.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.VerificationFlags;
import com.valvavo.android.view.activity.AccountSectionActivity;
import com.valvavo.android.view.activity.callbacks.ViewFilter;
import com.valvavo.android.view.activity.callbacks.ViewHolderBinder;
import com.valvavo.android.view.widget.DividerItemDecoration;

import java.util.ArrayList;

public class AccountSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<Product2> sections;
    /**
     * Handed to each MeSectionInnerAdapter when a section is bound, so rows bound before
     * setActionListener keep the listener that was current at their bind.
     */
    private ViewFilter actionListener;
    /**
     * Spacer height in pixels, applied when the spacer holder is created and again on each of its
     * binds; within this class only resetHeaderHeight assigns it, setting it to 0.
     */
    private int headerHeight;
    private ViewHolderBinder verifyListener;

    public AccountSectionAdapter(Context context, ArrayList<Product2> sections, ViewHolderBinder list) {
        this.context = context;
        this.sections = sections;
        this.verifyListener = list;
    }

    public void resetHeaderHeight() {
        headerHeight = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
       LayoutInflater inflater = LayoutInflater.from(context);
        // viewType -1 is the spacer and 0 the verification row. Any other value is the position
        // itself returned by getItemViewType, so every section row has its own type and a holder
        // is only reused at the same position.
        switch (viewType) {
            case -1:
                parent.setFitsSystemWindows(true);
                View jmView = inflater.inflate(R.layout.item_header_spacing, parent, false);
                jmView.setFitsSystemWindows(true);
                vh = new HeaderSpacingViewHolder(jmView);
                ((HeaderSpacingViewHolder)vh).setHeight(headerHeight);
                break;
            case 0: {
                jmView = inflater.inflate(R.layout.valvavo_account_verify_layout, parent, false);
                AccountVerifyViewHolder holder = new AccountVerifyViewHolder(jmView);
                // The binder fills this holder once, at creation. onBindViewHolder does nothing
                // for this type, so the row is not refreshed on a rebind.
                verifyListener.bind(holder);
                return holder;
            }
            default:
                View view = inflater.inflate(R.layout.me_section_item, parent, false);
                vh = new SectionViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SectionViewHolder) {
            // Section rows come after the spacer and, when shown, the verification row. For
            // example, with verification shown position 2 maps to sections[0]; without it position
            // 1 does.
            int userAccountPosition = position;
            if (shouldShowAccountVerify()) {
                userAccountPosition = position - 2;
            } else {
                userAccountPosition = position - 1;
            }
            // When the computed index is at or past sections.size(), the holder keeps whatever it
            // showed before.
            if (sections != null && sections.size() > userAccountPosition) {
                Product2 section = sections.get(userAccountPosition);
                ((SectionViewHolder) holder).bindSection(section);
            }
        } else if(holder instanceof HeaderSpacingViewHolder) {
            ((HeaderSpacingViewHolder) holder).setHeight(headerHeight);
        }
    }

    @Override
    public int getItemCount() {
        if (shouldShowAccountVerify()) {
            return sections.size() + 2;
        }
        return sections.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the spacer. Position 1 is the verification row only while the check
        // holds; otherwise it falls through and returns 1 like any section row.
        if (position == 0) {
            return -1;
        } else if (shouldShowAccountVerify() && position == 1) {
            return 0;
        } else {
            return position;
        }
    }

    private boolean shouldShowAccountVerify() {
        // True only for a logged-in user whose phone is not verified while verification flag 8 is
        // set. The result is not cached, so it can differ from one call to the next.
        if (AppHelper.isLoggedIn(context) && !AppHelper.isUserPhoneVerified(context) && VerificationFlags.isVerificationFlagSet(8)) {
            return true;
        }
        return false;
    }

    public void setActionListener(ViewFilter actionListener) {
        this.actionListener = actionListener;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView titleView;
        RecyclerView itemsRecycler;
        private RecyclerView.ItemDecoration currentDecoration;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            itemsRecycler = itemView.findViewById(R.id.recyclerView);
        }

        public void bindSection(Product2 section) {
            if(section.getBrand()==null){
                titleView.setVisibility(View.GONE);
            }
            else {
                titleView.setVisibility(View.VISIBLE);
            }

            // A fresh decoration is made on every bind. Its orientation comes from the section's
            // quantity, the same value that selects the layout manager below.
            DividerItemDecoration decoration = new DividerItemDecoration(context);
            titleView.setText(section.getBrand());
            // A quantity equal to LAYOUT_TYPE_LIST gives one vertical column. A title of exactly
            // ORDERS gives a 2-column grid, and any other section gets a 3-column grid.
            if(section.getQuantity() == AccountSectionActivity.LAYOUT_TYPE_LIST) // single column list
            {
                itemsRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            }

            else if(titleView.getText().equals("ORDERS")) {
                itemsRecycler.setLayoutManager(new GridLayoutManager(context,2));
            }
            else{
                itemsRecycler.setLayoutManager(new GridLayoutManager(context,3));
            }
            decoration.setOrientation(section.getQuantity());
            // The previous bind's decoration is removed before the new one is added, so rebinding
            // a recycled holder does not stack dividers.
            if (currentDecoration != null) {
                itemsRecycler.removeItemDecoration(currentDecoration);
            }
            currentDecoration = decoration;
            itemsRecycler.addItemDecoration(decoration);
            // With nested scrolling off, the inner list does not take part in nested scrolling as
            // a child of the outer list.
            itemsRecycler.setNestedScrollingEnabled(false);
            MeSectionInnerAdapter innerAdapter = new MeSectionInnerAdapter(context,section.getCatalogNodes(),actionListener, section.getBrand());
            // The layout type must be set before setAdapter, because the inner adapter reads it
            // when it creates its row holders.
            innerAdapter.setLayoutType(section.getQuantity());
            itemsRecycler.setAdapter(innerAdapter);
            innerAdapter.notifyDataSetChanged();

        }
    }

    private class HeaderSpacingViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public HeaderSpacingViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            view.setFitsSystemWindows(true);
        }

        public void setHeight(int height) {
            if (view != null) {
                // The empty_view child's params are cast to LinearLayout.LayoutParams, so that
                // view must sit in a LinearLayout. The params are written back only when the
                // height differs, which skips a needless layout request.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.empty_view).getLayoutParams();
                if (params.height != height) {
                    params.height = headerHeight;
                    view.findViewById(R.id.empty_view).setLayoutParams(params);
                    view.setFitsSystemWindows(true);
                }
            }
        }
    }


    public class AccountVerifyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public CustomFontTextView verifyButton;
        public CustomFontTextView subtitleView;
        public CustomFontTextView titleView;

        public AccountVerifyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_title_sub);
            verifyButton = itemView.findViewById(R.id.btn_verify);
            container = itemView.findViewById(R.id.rel_account_verify);
        }

    }
}
