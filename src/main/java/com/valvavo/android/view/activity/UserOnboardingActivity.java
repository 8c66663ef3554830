/*
 * Shows a swipeable stack of welcome cards, taken from the appli_user_arr extra, and closes when
 * the last card leaves to the left. onCreate builds the CardStackLayoutManager and adapter, wires
 * the skip, rewind and skip-all buttons, and clears the first LaunchConfig flag. Clicks drive the
 * stack through swipe, rewind or swipeAll. The stack reports back through onCardSwiped and
 * onCardRewound, which send analytics and refresh the counter and rewind icon. The layout
 * manager's top position is the state read by the button handlers and the counter update.
 */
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
import com.valvavo.lib.useronboarding.cardstackview.CardStackListener;
import com.valvavo.lib.useronboarding.cardstackview.Direction;
import com.valvavo.lib.useronboarding.cardstackview.RewindAnimationSetting;
import com.valvavo.lib.useronboarding.cardstackview.StackFrom;
import com.valvavo.lib.useronboarding.cardstackview.SwipeAnimationSetting;

import java.util.ArrayList;

public class UserOnboardingActivity extends BaseActivity implements WelcomeCardAdapter.CardListener, CardStackListener {

    /**
     * Passed to startActivityForResult for intents requested by a card.
     */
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
        // The extra must be present, because later handlers call userCards.size() without a null
        // check.
        userCards = (ArrayList<WelcomeCard>) getIntent().getSerializableExtra("appli_user_arr");
        counterText = findViewById(R.id.textViewCounter);
        skipAllText = findViewById(R.id.skipAllText);
        rewindImage = findViewById(R.id.rewind_image);
        // Must run before setupButtons, which ends with updateCounterAndButtons and reads
        // cardLayoutManager and cardAdapter.
        initViews();
        setupButtons();
        // Clears the first LaunchConfig flag, which SplashActivity's recordLaunch re-arms on each
        // launch.
        LaunchConfig.Companion.clearLaunchFlags(LaunchConfig.Companion.getFirstFlag(), this);
    }

    private void initViews() {
        setupCardStack();
    }

    private void setupButtons() {

        View skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTopPosition() is the index of the top card; the bounds check keeps the analytics lookup
                // inside the list once the last card is gone.
                if (cardLayoutManager.getTopPosition() >= 0 && cardLayoutManager.getTopPosition() < userCards.size()) {
                    // The label ends with the one-based card number, so index 2 gives
                    // "...| Home | 3".
                    AnalyticsEvents.sendEvent("Customer Onboarding", "Bottom Next", (userCards.get(cardLayoutManager.getTopPosition()).getTitle() + " | Home | " + (cardLayoutManager.getTopPosition() + 1)));
                }
                swipeCardLeft();
            }
        });

        rewindButton = findViewById(R.id.rewind_button);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only past the first card: top position p points just after the card being
                // restored, so the label uses card p-1 and number p. Example: p = 2 restores index
                // 1 and sends "... | Home | 2".
                if (cardLayoutManager.getTopPosition() > 0 && cardLayoutManager.getTopPosition() <= userCards.size()) {
                    AnalyticsEvents.sendEvent("Customer Onboarding", "Previous", (userCards.get(cardLayoutManager.getTopPosition() - 1).getTitle() + " | Home | " + cardLayoutManager.getTopPosition()));

                }
                RewindAnimationSetting rewindSetting = new RewindAnimationSetting.Builder()
                        .setDirection(Direction.Bottom)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .build();
                // The rewind setting is set on the layout manager just before each rewind() call.
                cardLayoutManager.setRewindAnimationSetting(rewindSetting);
                cardStackView.rewind();
            }
        });
        RelativeLayout skipLayout = findViewById(R.id.skipAllButton);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bounds check as the single skip, so get() stays inside the list once every
                // card is gone.
                if (cardLayoutManager.getTopPosition() >= 0 && cardLayoutManager.getTopPosition() < userCards.size()) {
                    AnalyticsEvents.sendEvent("Customer Onboarding", "Skip All", (userCards.get(cardLayoutManager.getTopPosition()).getTitle() + "| Home |" + (cardLayoutManager.getTopPosition() + 1)));
                }
                // Skip All uses the same left swipe setting as a single skip but calls swipeAll() on the
                // stack.
                SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(Direction.Left).setDuration(200).setInterpolator(new AccelerateInterpolator()).build();
                cardLayoutManager.setSwipeAnimationSetting(setting);
                cardStackView.swipeAll();
            }
        });
        updateCounterAndButtons();
    }

    /**
     * Shows three cards stacked from the bottom, with a translation interval of 8, a scale
     * interval of 0.95, a swipe threshold of 0.3 and a maximum tilt of 20 degrees. Only the
     * horizontal directions are allowed, though both scroll axes are enabled.
     */
    private void setupCardStack() {
        cardLayoutManager = new CardStackLayoutManager(getApplicationContext(), this);
        cardLayoutManager.setStackFrom(StackFrom.Bottom);
        cardLayoutManager.setVisibleCount(3);
        cardLayoutManager.setTranslationInterval((float) 8.0);
        cardLayoutManager.setScaleInterval((float) 0.95);
        cardLayoutManager.setSwipeThreshold((float) 0.3);
        cardLayoutManager.setMaxDegree((float) 20.0);
        cardLayoutManager.setDirections(Direction.HORIZONTAL);
        cardLayoutManager.setCanScrollHorizontal(true);
        cardLayoutManager.setCanScrollVertical(true);
        cardCount = ((ArrayList<?>) getIntent().getSerializableExtra("appli_user_arr")).size();
        cardAdapter = new WelcomeCardAdapter(UserOnboardingActivity.this, userCards);
        cardStackView = findViewById(R.id.card_stack_view);
        cardStackView.setLayoutManager(cardLayoutManager);
        cardStackView.setAdapter(cardAdapter);
        // The adapter reports card clicks and requested intents back to this activity through this
        // listener.
        cardAdapter.setCardListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onIntentRequested(Intent intent) {
        // Starts the intent only when some activity resolves it. setFlags replaces any flags the
        // intent already carried with FLAG_ACTIVITY_CLEAR_TOP.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Shared by the skip button and card clicks. The swipe is always to the left, so swiping the
     * last card reaches the finish branch in onCardSwiped.
     */
    private void swipeCardLeft() {
        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(Direction.Left).setDuration(200).setInterpolator(new AccelerateInterpolator()).build();
        cardLayoutManager.setSwipeAnimationSetting(setting);
        cardStackView.swipe();
    }

    /**
     * The rewind icon is half transparent at position 0. With one card the skip-all label becomes
     * the skip_caps text. The counter is one-based and stays unchanged once the position equals
     * the item count. Example: five cards at position 2 show "3/5", while position 5 keeps the
     * previous text.
     */
    private void updateCounterAndButtons() {
        if (cardLayoutManager.getTopPosition() == 0) {
            rewindImage.setAlpha((float) 0.5);
        } else {
            rewindImage.setAlpha((float) 1.0);
        }
        if (cardAdapter.getItemCount() == 1) {
            skipAllText.setText(R.string.skip_caps);
        }
        if (cardLayoutManager.getTopPosition() != cardAdapter.getItemCount()) {
            counterText.setText((cardLayoutManager.getTopPosition() + 1) + "/" + cardAdapter.getItemCount());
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
    public void onCardSwiped(Direction direction) {
        // After a swipe the top position already points past the swiped card, so card p-1 and
        // number p describe it; the bounds keep get() inside the list.
        if (cardLayoutManager.getTopPosition() >= 1 && cardLayoutManager.getTopPosition() <= userCards.size()) {
            AnalyticsEvents.sendEvent("Customer Onboarding", "Swipe Left", (userCards.get(cardLayoutManager.getTopPosition() - 1).getTitle() + " | Home | " + cardLayoutManager.getTopPosition()));
        }
        // Finishes only when the last card leaves to the left; a right swipe of the last card
        // leaves the activity open.
        if (cardLayoutManager.getTopPosition() == cardAdapter.getItemCount() && (direction.ordinal() == Direction.Left.ordinal())) {
            finish();
        }
        updateCounterAndButtons();
    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {

    }

    @Override
    public void onCardRewound() {
        // Keeps the counter and rewind icon in step after a rewind.
        updateCounterAndButtons();
    }

    @Override
    public void onCardCanceled() {

    }
}
