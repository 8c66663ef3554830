/*
 * Holds the views of a horizontal cart-filler row and fills its RecyclerView when a request
 * reports back. The holder is itself the RequestListener: executeResult passes the finished
 * request to bindCartFillers. On success that builds a new CartFillerAdapter from the response's
 * raw list, and on failure it logs the request URL.
 */
package com.valvavo.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.view.adapter.CartFillerAdapter;

import java.util.ArrayList;

public class CartFillerViewHolder extends RecyclerView.ViewHolder implements RequestListener {

    public View dividerView;
    public Context context;
    public View cartFillerLayout;
    public RecyclerView cartFillersList;
    public TextView headingView;
    public CustomFontTextView topHeadingView;
    private boolean loaded = false;


    public CartFillerViewHolder(final View itemView, Context mContext) {
        super(itemView);

        // The context comes from itemView, while the mContext argument is used only for the layout
        // manager.
        this.context = itemView.getContext();
        cartFillerLayout = itemView.findViewById(R.id.rl_cartFiller);
        cartFillersList = (RecyclerView) itemView.findViewById(R.id.rv_cartFillers);
        headingView = (TextView) itemView.findViewById(R.id.tv_cartFillerHeading);
        topHeadingView = (CustomFontTextView) itemView.findViewById(R.id.tv_cartFillerTopHeading);
        dividerView = itemView.findViewById(R.id.v_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        cartFillersList.setLayoutManager(layoutManager);
        if (!loaded) {
            loaded = true;
        }

    }

    @Override
    public void executeResult(BaseRequest baseRequest) {

        // The cast requires that this listener be attached only to TrackedRequest instances; any
        // other BaseRequest throws ClassCastException here.
        bindCartFillers((TrackedRequest) baseRequest);

    }

    public void bindCartFillers(TrackedRequest baseRequest) {

        if (baseRequest.isSuccess()) {
            ArrayList items = (ArrayList) baseRequest.getResponse().getRawData();
            // Each success replaces the list's adapter, so a repeated result shows only the latest
            // items.
            CartFillerAdapter cartFillerAdapter = new CartFillerAdapter(context, items);
            cartFillersList.setAdapter(cartFillerAdapter);

        } else {
            // On failure the list keeps whatever adapter it already had.
            Log.e("", baseRequest.getUrl());
            loaded = false;
        }

    }

}
