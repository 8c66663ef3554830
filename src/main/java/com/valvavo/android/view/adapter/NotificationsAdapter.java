/*
 * Binds a list of Notification2 items into RecyclerView rows showing title, text, publish date, an
 * unread marker, and an icon and image loaded through one Glide request manager. A tap on a row
 * runs the holder's onClick, which starts a mark-as-read request to the server and then, without
 * waiting for it, opens the notification's landing page as a deep link with UTM query text
 * appended. When that request ends through onEmpty and a NotificationCallback is set, the
 * notification's local read flag is set, the app-wide unread count drops by one but not below
 * zero, and the callback is asked to refresh. Until setNotifications is called the adapter reports
 * zero items.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.callback.ListCallback;
import com.valvavo.network.ApiClient;
import com.valvavo.notification2.Notification2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter to set notifications to notification page
 */

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setNotifications is called; getItemCount treats null as an empty list.
     */
    private ArrayList<Notification2> notifications;
    private Context context;
    private NotificationCallback listener;
    private GlideRequestManager imageLoader;

    public NotificationsAdapter(Context context, NotificationCallback listener) {
        this.context = context;
        this.listener = listener;
        // One request manager is created per adapter and shared by every row's image loads.
        imageLoader = ImageLoader2.requestManager(this.context);
    }

    /**
     * @param notifications notifications to show
     */
    public void setNotifications(ArrayList<Notification2> notifications) {
        // Only replaces the reference; the adapter does not call notifyDataSetChanged here.
        this.notifications = notifications;
    }

    public class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iconImage;
        public ImageView statusImage;
        public TextView titleView;
        public TextView textView;
        public TextView publishTimeView;
        public ImageView notificationImage;
        private View rootView;
        private View notificationRow;

        public NotificationHolder(View itemView) {
            super(itemView);
            notificationRow = itemView.findViewById(R.id.notification_row);
            // Only the notification_row child handles taps, not the whole item view.
            notificationRow.setOnClickListener(this);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_image);
            notificationImage = (ImageView) itemView.findViewById(R.id.notification_image);
            statusImage = (ImageView) itemView.findViewById(R.id.status_image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            textView = (TextView) itemView.findViewById(R.id.text);
            publishTimeView = (TextView) itemView.findViewById(R.id.publish_time);
            rootView = itemView;
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so the clicked item follows any moves
            // since binding; a tap while the position is NO_POSITION is ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Null entries in the list are skipped, so a tap on such a row does nothing.
            Notification2 notification = notifications.get(adapterPosition);
            if (notification == null) {
                return;
            }

            // markAsRead only starts an asynchronous request, so openLink runs right away and
            // navigation does not depend on the server answer.
            markAsRead(notification);
            openLink(notification);

        }

        /**
         * To mark notification as read and update local data when notification is clicked
         *
         * @param notification
         */
        private void markAsRead(final Notification2 notification) {
            // The server call is made only when the notification carries a non-blank mark-as-read
            // value.
            if (StringHelper.isBlank(notification.getMarkAsRead())) {
                return;
            }

            JSONObject body = new JSONObject();
            try {
                body.put("publishTime", notification.getPublishTime());
                body.put("notificationId", notification.getNotificationId());
            } catch (JSONException j) {
                // If the JSON body cannot be built, the server is not called and the local read
                // state stays as it is.
                return;
            }

            // The body holds publishTime and notificationId; onLoaded and onError are empty, so
            // only an onEmpty answer changes local state.
            ApiClient.post(ApiEndpoint.getMarkAsRead.getApiUrl(context),
                    CommonParams.buildApiHeaders(context), body.toString(), new ListCallback() {
                        @Override
                        public void onLoaded(ArrayList<Notification2> items) {

                        }

                        @Override
                        public void onEmpty() {
                            //update local read state and unread count
                            if (!notification.isRead() && listener != null) {
                                //set read status for item
                                notification.setRead(true);
                                //set unread count

                                int unreadCount = Valvavo.getUnreadCount();
                                // Example: an unread count of 3 becomes 2, while a count of 0
                                // stays 0.
                                int count = unreadCount - 1 < 0 ? 0 : unreadCount - 1;
                                // When the count was already 0 nothing changes, so the stored
                                // count is not rewritten and refresh is not called.
                                if (count != unreadCount) {
                                    Valvavo.setUnreadCount(count);
                                    listener.refresh();
                                }
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });
        }

        /**
         * To handle click in notification
         *
         * @param notification notification whose landing page is opened
         */
        private void openLink(Notification2 notification) {
            if (StringHelper.isBlank(notification.getUrlForLandingPage())) {
                return;
            }
            // The UTM query comes from the notification's own utm field when it has one, otherwise
            // from the landing URL itself; appendPushUtm then adds a fixed tag to it.
            String utmValue = !StringHelper.isBlank(notification.getUtm()) ? AppHelper.buildUtmQuery(notification.getUtm())
                    : AppHelper.buildUtmQuery(notification.getUrlForLandingPage());
            utmValue = AppHelper.appendPushUtm(utmValue, "pushkar");
            String url = notification.getUrlForLandingPage() == null ? "" : notification.getUrlForLandingPage();
            if (notification.getUrlForLandingPage() != null) {
                // The joiner depends on whether the URL already has a query, e.g. "/sale" becomes
                // "/sale?" plus the UTM text and "/sale?id=5" becomes "/sale?id=5&" plus the UTM
                // text.
                url = notification.getUrlForLandingPage().contains("?") ? url + "&"
                        : url + "?";
                url += utmValue;
            }
            NavigationHelper.openDeepLink(context, null, url);
        }

        /**
         * Stores the landing URL on the row's root view; onBindViewHolder calls it on every bind,
         * so the tag always matches the bound item.
         */
        public void setItemTag(String urlForLandingPage) {
            rootView.setTag(urlForLandingPage);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notifications, parent, false);
        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        //get notification for specified position

        final NotificationHolder notificationHolder = (NotificationHolder) holder;
        Notification2 notification = notifications.get(position);

        notificationHolder.setItemTag(notification.getUrlForLandingPage());


        //set title text
        notificationHolder.titleView.setText(notification.getTitle());
        notificationHolder.textView.setText(notification.getNotificationText());

        // The publish time is shown as day, short month name and four-digit year.
        notificationHolder.publishTimeView.setText(AppHelper.formatTimestampWithPattern(notification.getPublishTime(), "dd MMM yyyy"));

        //status marker is shown only for unread notifications
        if (notification.isRead()) {
            notificationHolder.statusImage.setVisibility(View.GONE);
        } else {
            notificationHolder.statusImage.setVisibility(View.VISIBLE);
        }

        // Both images are requested on every bind so a recycled holder shows the current item's
        // images, not the previous ones.
        ImageLoader2.load(imageLoader, notificationHolder.iconImage, notification.getIconUrl());
        ImageLoader2.load(imageLoader, notificationHolder.notificationImage, notification.getImageUrl());
    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }


    /**
     * Called after a successful mark-as-read lowers the unread count, so the host can redraw.
     */
    public interface NotificationCallback {
        public void refresh();
    }

}
