package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.view.activity.callbacks.ReadyCheck;
import com.valvavo.android.view.adapter.GiftCardPagerAdapter;

import java.util.ArrayList;

/**
 * Gift cards, opened from the drawer (BaseActivity.openGiftCards): the linked cards and their
 * history in two tabs (GiftCardPagerAdapter). The cards the opener already holds come in the
 * "gift_cards" extra; adding a card goes to AddGiftCardActivity, whose result reloads the list.
 */
public class GiftCardActivity extends BaseActivity implements ReadyCheck, View.OnClickListener {

    private static final int REQUEST_ADD_GIFT_CARD = 1023;

    private GiftCardPagerAdapter pagerAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitleText(getTitleText());
        Bundle args = null;
        Object giftCards = getIntent().getSerializableExtra("gift_cards");
        if (giftCards instanceof ArrayList) {
            args = new Bundle();
            args.putParcelableArrayList("giftcards", (ArrayList<Promotion2>) giftCards);
        }
        pagerAdapter = new GiftCardPagerAdapter(getSupportFragmentManager(), this, args);
        ViewPager pager = (ViewPager) findViewById(R.id.gc_pager);
        pager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.gc_tabs_layout)).setupWithViewPager(pager);
        findViewById(R.id.btn_add_gift_card).setOnClickListener(this);
    }

    @Override
    protected String getTitleText() {
        return "Gift cards";
    }

    /** The list pages show their own loading row only while the host waits; this one never does. */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_gift_card) {
            startActivityForResult(new Intent(this, AddGiftCardActivity.class), REQUEST_ADD_GIFT_CARD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddGiftCardFragment answers 1 with the linked card.
        if (requestCode == REQUEST_ADD_GIFT_CARD && resultCode == 1) {
            pagerAdapter.refresh();
        }
    }
}
