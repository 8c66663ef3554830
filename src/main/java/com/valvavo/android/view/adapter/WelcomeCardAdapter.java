/*
 * Shows onboarding welcome cards in a RecyclerView, each with an optional image, title and
 * subtitle and up to two call-to-action buttons. Analytics events are sent when a card is bound
 * and when one of its buttons is tapped. Each CardViewHolder keeps the card and position from its
 * last bind, and its click handler acts on them. The primary button acts by card type, and the
 * secondary button opens the card's second deep link. A calendar intent is handed to the
 * CardListener instead of being started here. A listener must be set with setCardListener before
 * any button is tapped, because onClick calls onCardClicked on it directly.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCard;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class WelcomeCardAdapter extends RecyclerView.Adapter{
    /**
     * Stored as passed, so the count and binds follow the caller's list.
     */
    private List<WelcomeCard> cards;
    private LayoutInflater inflater;
    private Context context;
    private GlideRequestManager imageLoader;
    /**
     * Stays null until setCardListener is called.
     */
    private CardListener listener;


    /**
     * onIntentRequested receives a ready calendar insert intent to start. onCardClicked runs after
     * every button tap.
     */
    public interface CardListener {
        public void onIntentRequested(Intent calendarIntent);
        public void onCardClicked();
    }

    public WelcomeCardAdapter(Context mContext, List<WelcomeCard> cards) {
        this.inflater = LayoutInflater.from(mContext);
        this.cards = cards;
        this.context = mContext;
        imageLoader = ImageLoader2.requestManager(context);

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCard((CardViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardHolder(viewGroup, i);
    }

    public CardViewHolder createCardHolder(final ViewGroup parent, int carouselPosition) {
        // Inflating against the parent without attaching lets the root's layout attributes use the
        // parent's LayoutParams, while RecyclerView adds the view itself.
        final View view = inflater.inflate(R.layout.onboarding_card, parent, false);
        CardViewHolder rowHolder = new CardViewHolder(view);
        return rowHolder;
    }

    public void bindCard(final CardViewHolder holder, int cardPosition) {
        // The card is fetched by adapter position and passed on with that position, which the
        // holder keeps for its analytics and clicks.
        final WelcomeCard card = cards.get(cardPosition);
        holder.bind(card, cardPosition);
    }

    /**
     * One holder instance serves as the click listener for both buttons and tells them apart by
     * view id.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView cardImage;
        private CustomFontTextView titleView;
        private CustomFontTextView subtitleView;
        private CustomFontTextView primaryCtaView;
        private CustomFontTextView secondaryCtaView;
        private CustomFontTextView orView;
        private WelcomeCard card;
        private int position;

       CardViewHolder(View view) {
            super(view);
            cardImage = (ImageView) view.findViewById(R.id.card_image);
            titleView = (CustomFontTextView) view.findViewById(R.id.card_title);
            subtitleView = (CustomFontTextView) view.findViewById(R.id.card_subtitle);
            primaryCtaView = (CustomFontTextView) view.findViewById(R.id.card_cta_1);
            secondaryCtaView = (CustomFontTextView) view.findViewById(R.id.card_cta_2);
            orView = (CustomFontTextView) view.findViewById(R.id.or);
        }

        /**
         * Every part is set to visible or gone on each bind, so a recycled holder shows nothing
         * from its previous card.
         */
        private void bind(WelcomeCard welcomeCard, int position) {
            card = welcomeCard;
            this.position = position;
            if (!StringHelper.isBlank(welcomeCard.getImageUrl())) {
                cardImage.setVisibility(View.VISIBLE);
                String primaryImageUrl = AppHelper.buildProductImageUrl(welcomeCard.getImageUrl(), cardImage, context);
                ImageLoader2.loadWithoutPlaceholder(imageLoader, cardImage, primaryImageUrl);
            } else {
                cardImage.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(welcomeCard.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(welcomeCard.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(welcomeCard.getSubTitle())) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(welcomeCard.getSubTitle());
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(welcomeCard.getCtaText())) {
                primaryCtaView.setVisibility(View.VISIBLE);
                // Button texts are shown in upper case. The "or" separator appears only when there
                // is a second button.
                primaryCtaView.setText(welcomeCard.getCtaText().toUpperCase());
            } else {
                primaryCtaView.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(welcomeCard.getSecondCTAtext())) {
                secondaryCtaView.setVisibility(View.VISIBLE);
                secondaryCtaView.setText(welcomeCard.getSecondCTAtext().toUpperCase());
                orView.setVisibility(View.VISIBLE);
            } else {
                secondaryCtaView.setVisibility(View.GONE);
                orView.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind, and onClick reads the stored card and
            // position.
            primaryCtaView.setOnClickListener(this);
            secondaryCtaView.setOnClickListener(this);

            // The type is compared here as the string "5", while onClick parses it to an int for
            // its switch.
            if (StringHelper.equalsIgnoreCaseNullSafe(welcomeCard.getType(), "5")) {
                AppPreferences appPreferences = AppPreferences.getInstance(context);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String saleReminderTime = "";
                // The event start time is multiplied by 1000 to get milliseconds, so 60 becomes
                // 60000. It is then formatted as "yyyy-MM-dd HH:mm:ss" in the formatter's default
                // time zone.
                saleReminderTime = sdf.format(new Date(Long.parseLong(String.valueOf(welcomeCard.getEventStartTime() * 1000L))));

                // The label joins the launch count, the user id and the formatted time with "|",
                // with spaces around the id.
                AnalyticsEvents.sendEvent("Customer Onboarding", "Sale Reminder Shown",
                        appPreferences.getInt("launch_count") + "|" + " " + AppHelper.getUserId(context) + " " + "|" + saleReminderTime);
            } else {
                // The position is reported from one, so the first card is sent as "Title | Home |
                // 1".
                AnalyticsEvents.sendEvent("Customer Onboarding", "Card Shown", welcomeCard.getTitle() + " | " + "Home" + " | " + (position + 1));
            }
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.card_cta_1) {
                // Types 1, 3, 4 and 5 each have an action for the primary button, and any other
                // type does nothing.
                switch (AppHelper.parseIntSafe(card.getType())) {
                    case 1:
                        openAppSettings();
                        break;
                    case 3:
                    case 4:
                        NavigationHelper.openDeepLinkNoExtras(context, card.getDeeplink());
                        break;
                    case 5:
                        addCalendarEvent();
                        break;
                }

            }
            if(v.getId() == R.id.card_cta_2) {
                NavigationHelper.openDeepLinkNoExtras(context, card.getSecondDplnk());
            }
            // Click analytics match the bind analytics and are sent for either button.
            if (StringHelper.equalsIgnoreCaseNullSafe(card.getType(), "5")) {
                AppPreferences appPreferences = AppPreferences.getInstance(context);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String saleReminderTime = "";
                saleReminderTime = sdf.format(new Date(Long.parseLong(String.valueOf(card.getEventStartTime() * 1000L))));

                AnalyticsEvents.sendEvent("Customer Onboarding", "Sale Reminder Clicked",
                        appPreferences.getInt("launch_count") + "|" + " " + AppHelper.getUserId(context) + " " + "|" + saleReminderTime);
            } else {
                AnalyticsEvents.sendEvent("Customer Onboarding", "Card Clicked", card.getTitle() + " | " + "Home" + " | " + (position + 1));
            }
            listener.onCardClicked();
        }

        private void openAppSettings() {
            Intent newIntent = new Intent();
            // Opens the system details screen of this app, matched by its package name.
            newIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            newIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(newIntent);
        }

        /**
         * Builds a calendar insert intent and passes it on only when a listener is set. Times go
         * from seconds to milliseconds, and the event is all-day only when getEventAllDay() is 1.
         */
        private void addCalendarEvent() {
            Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
            calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, card.getEventStartTime() * 1000L);
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, card.getEventAllDay() == 1);
            // The yearly rule is the default and is replaced by a daily rule when
            // getRemainderFreq() is 1.
            calendarIntent.putExtra("rrule", "FREQ=YEARLY");
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, card.getEventEndTime() * 1000L);
            calendarIntent.putExtra(CalendarContract.Events.TITLE, card.getEventTitle());
            if (card.getRemainderFreq() == 1) {
                calendarIntent.putExtra("rrule", "FREQ=DAILY");
            }
            if (listener != null) {
                listener.onIntentRequested(calendarIntent);
            }
        }
    }

    public void setCardListener(CardListener listener) {
        this.listener = listener;
    }
}
