package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.LaunchConfig;
import com.valvavo.android.view.adapter.WelcomeCardAdapter;
import com.valvavo.lib.useronboarding.cardstackview.CardStackLayoutManager;
import com.valvavo.lib.useronboarding.cardstackview.CardStackView;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCard;
import com.valvavo.lib.useronboarding.cardstackview.a_2;
import com.valvavo.lib.useronboarding.cardstackview.c_2;
import com.valvavo.lib.useronboarding.cardstackview.d_2;
import com.valvavo.lib.useronboarding.cardstackview.e;
import com.valvavo.lib.useronboarding.cardstackview.f;

import java.util.ArrayList;

public class UserOnboardingActivity extends BaseActivity implements WelcomeCardAdapter.CardListener, a_2 {

    private final int requestCode = 100;
    private CustomFontTextView counterText;
    private CustomFontTextView skipAllText;
    private CardStackView cardStackView;
    private int cardCount = 0;
    private ArrayList<WelcomeCard> userCards;
    private CardStackLayoutManager cardLayoutManager;
    private WelcomeCardAdapter cardAdapter;
    private ImageView rewindImage;
    private LinearLayout rewindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);
        // The card list comes from the launching intent; a missing extra leaves it null and the
        // click handlers would fail.
        userCards = getIntent().getParcelableArrayListExtra("appli_user_arr");
        counterText = findViewById(R.id.textViewCounter);
        skipAllText = findViewById(R.id.skipAllText);
        rewindImage = findViewById(R.id.rewind_image);
        initViews();
        setupButtons();
        LaunchConfig.Companion.setFlag(LaunchConfig.Companion.getFirstFlag(), this);
    }

    private void initViews() {
        setupCardStack();
    }

    private void setupButtons() {

        View skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // d() is the index of the top card; the bounds check keeps the analytics lookup
                // inside the list once the last card is gone.
                if (cardLayoutManager.d() >= 0 && cardLayoutManager.d() < userCards.size()) {
                    // The label ends with the index followed by the literal "1", so index 2 gives
                    // "...| Home | 21".
                    AnalyticsEvents.sendEvent("Customer Onboarding", "Bottom Next", (userCards.get(cardLayoutManager.d()).getTitle() + " | Home | " + cardLayoutManager.d() + "1"));
                }
                swipeCardLeft();
            }
        });

        rewindButton = findViewById(R.id.rewind_button);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewind reports the card before the top one, so the index has to be at least 1.
                if (cardLayoutManager.d() > 0 && cardLayoutManager.d() <= userCards.size()) {
                    AnalyticsEvents.sendEvent("Customer Onboarding", "Previous", (userCards.get(cardLayoutManager.d() - 1).getTitle() + " | Home | " + cardLayoutManager.d()));

                }
                // The rewind animation brings the previous card back from the bottom over 200 ms.
                d_2 rewindSetting = new d_2.a_2()
                        .a(c_2.Bottom)
                        .a(200)
                        .a(new DecelerateInterpolator())
                        .a();
                cardLayoutManager.a(rewindSetting);
                cardStackView.A();
            }
        });
        RelativeLayout skipLayout = findViewById(R.id.skipAllButton);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardLayoutManager.d() >= 0 && cardLayoutManager.d() < userCards.size()) {
                    AnalyticsEvents.sendEvent("Customer Onboarding", "Skip All", (userCards.get(cardLayoutManager.d()).getTitle() + "| Home |" + cardLayoutManager.d() + "1"));
                }
                // Skip All uses the same left swipe setting as a single skip but calls B() on the
                // stack.
                f setting = new f.a_2().a(c_2.Left).a(200).a(new AccelerateInterpolator()).a();
                cardLayoutManager.a(setting);
                cardStackView.B();
            }
        });
        updateCounterAndButtons();
    }

    private void setupCardStack() {
        cardLayoutManager = new CardStackLayoutManager(getApplicationContext(), this);
        cardLayoutManager.a(e.Bottom);
        // The stack settings here are passed positionally to the layout manager, so their order
        // matters.
        cardLayoutManager.a(3);
        cardLayoutManager.a((float) 8.0);
        cardLayoutManager.b((float) 0.95);
        cardLayoutManager.c((float) 0.3);
        cardLayoutManager.d((float) 20.0);
        cardLayoutManager.a(c_2.HORIZONTAL);
        cardLayoutManager.a(true);
        cardLayoutManager.b(true);
        // This reads the intent extra again, separately from userCards.
        cardCount = getIntent().getParcelableArrayListExtra("appli_user_arr").size();
        cardAdapter = new WelcomeCardAdapter(UserOnboardingActivity.this, userCards);
        cardStackView = findViewById(R.id.card_stack_view);
        cardStackView.setLayoutManager(cardLayoutManager);
        cardStackView.setAdapter(cardAdapter);
        cardAdapter.setCardListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onIntentRequested(Intent intent) {
        if (intent.resolveActivity(getPackageManager()) != null) {
            // CLEAR_TOP is set only when some activity can handle the intent; otherwise the
            // request is dropped without notice.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, requestCode);
        }
    }

    private void swipeCardLeft() {
        f setting = new f.a_2()
                .a(c_2.Left)
                .a(200)
                .a(new AccelerateInterpolator())
                .a();
        cardLayoutManager.a(setting);
        cardStackView.z();
    }

    private void updateCounterAndButtons() {
        // The rewind icon is dimmed at the first card, where there is nothing to rewind.
        if (cardLayoutManager.d() == 0) {
            rewindImage.setAlpha((float) 0.5);
        } else {
            rewindImage.setAlpha((float) 1.0);
        }
        if (cardAdapter.getItemCount() == 1) {
            skipAllText.setText(R.string.skip_caps);
        }
        // Past the last card the index equals the count, so the counter is not updated; with 3
        // cards it shows 1/3 to 3/3.
        if (cardLayoutManager.d() != cardAdapter.getItemCount()) {
            counterText.setText((cardLayoutManager.d() + 1) + "/" + cardAdapter.getItemCount());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCardClicked() {
        swipeCardLeft();
    }

    @Override
    public void a(c_2 direction) {
        if (cardLayoutManager.d() >= 1 && cardLayoutManager.d() <= userCards.size()) {
            AnalyticsEvents.sendEvent("Customer Onboarding", "Swipe Left", (userCards.get(cardLayoutManager.d() - 1).getTitle() + " | Home | " + cardLayoutManager.d()));
        }
        // A left swipe off the final card ends onboarding.
        if (cardLayoutManager.d() == cardAdapter.getItemCount() && (direction.ordinal() == c_2.Left.ordinal())) {
            finish();
        }
        updateCounterAndButtons();
    }

    @Override
    public void a(c_2 direction, float ratio) {

    }

    @Override
    public void j() {
        updateCounterAndButtons();
    }

    @Override
    public void k() {

    }
}
