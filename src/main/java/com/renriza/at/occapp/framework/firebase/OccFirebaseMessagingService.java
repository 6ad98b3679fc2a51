/*
 * Turns incoming Firebase Cloud Messaging messages into local charging notifications.
 * onMessageReceived logs each message, but only messages with a notification payload reach
 * handleMessage. handleMessage reads the charging point id from the data map, resolves it to a
 * station through the local charging-station datasource, builds a notification from the payload's
 * title and body, and posts it. Tapping that notification opens the station detail activity for
 * the station's connectors URI. Data-only messages, and messages whose charging point id is
 * missing or unknown, produce log output but no notification.
 */
package com.renriza.at.occapp.framework.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;

import java.util.Map;

public class OccFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id handed to NotificationCompat.Builder; this class does not create the channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "chargings";
    /**
     * Key in the message's data map whose value is the charging point id that handleMessage
     * resolves to a station.
     */
    public static final String EVSE_ID_KEYWORD = "chargingPointId";

    private static final String LOG_TAG = OccFirebaseMessagingService.class.getSimpleName();
    /**
     * Fallback id for messages with neither a message id nor a notification title, so such
     * notifications replace each other.
     */
    private static final int NOTIFICATION_ID = 1;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Log.d(LOG_TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(LOG_TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Handling is tied to a non-null notification payload because createChargingNotification
        // reads the title and body from it.
        if (notification != null) {
            Log.d(LOG_TAG, "Message Notification Title: " + notification.getTitle());
            Log.d(LOG_TAG, "Message Notification Body: " + notification.getBody());
            Log.d(LOG_TAG, "Message Notification Color: " + notification.getColor());
            Log.d(LOG_TAG, "Message Notification BodyLocalizationKey: " + notification.getBodyLocalizationKey());
            Log.d(LOG_TAG, "Message Notification ClickAction: " + notification.getClickAction());
            Log.d(LOG_TAG, "Message Notification Icon: " + notification.getIcon());
            Log.d(LOG_TAG, "Message Notification Sound: " + notification.getSound());
            Log.d(LOG_TAG, "Message Notification Tag: " + notification.getTag());
            Log.d(LOG_TAG, "Message Notification TitleLocalizationKey: " + notification.getTitleLocalizationKey());
            Log.d(LOG_TAG, "Message Notification BodyLocalizationArgs: " + notification.getBodyLocalizationArgs());
            Log.d(LOG_TAG, "Message Notification Link: " + notification.getLink());
            Log.d(LOG_TAG, "Message Notification TitleLocalizationArgs: " + notification.getTitleLocalizationArgs());

            Log.d(LOG_TAG,"Message Id: "+remoteMessage.getMessageId());
            Log.d(LOG_TAG,"Message Type: "+remoteMessage.getMessageType());

            Log.d(LOG_TAG, "Message Sent to: " + remoteMessage.getTo());
            Log.d(LOG_TAG,"Message Sent Time: "+ remoteMessage.getSentTime());
            Log.d(LOG_TAG,"Message TTL: "+remoteMessage.getTtl());
            Log.d(LOG_TAG,"Message CollapseKey: "+remoteMessage.getCollapseKey());

            Log.d(LOG_TAG, "Message Data Size: " + remoteMessage.getData().size());
            for(Map.Entry<String, String> dataEntry:remoteMessage.getData().entrySet())
            {
                Log.d(LOG_TAG, "Message Data: " + dataEntry.getKey() + " : " + dataEntry.getValue());
            }

            handleMessage(remoteMessage);

        }

    }

    /**
     * Returns early without posting when the data key is missing or the datasource cannot map the
     * charging point id to a station.
     */
    private void handleMessage(RemoteMessage remoteMessage) {
        String evseId = remoteMessage.getData().get(EVSE_ID_KEYWORD);
        if (evseId == null) {
            Log.d(LOG_TAG, EVSE_ID_KEYWORD + " is null");
            return;
        }
        String stationId = getStationId(evseId);
        if (stationId == null) {
            Log.d(LOG_TAG, "Unknown station with evse id " + evseId);
            return;
        }

        Notification notification = createChargingNotification(remoteMessage.getNotification(),
                stationId);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManagerCompat.notify(getNotificationId(remoteMessage), notification);
    }

    /**
     * Prefers the message id, then the title, then the constant. For example, two messages with
     * different ids appear as two notifications, while two messages without ids but with the same
     * title share one slot.
     */
    private int getNotificationId(RemoteMessage remoteMessage) {
        if (remoteMessage.getMessageId() != null) {
            return remoteMessage.getMessageId().hashCode();
        } else if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null) {
            return remoteMessage.getNotification().getTitle().hashCode();
        }
        return NOTIFICATION_ID;
    }

    /**
     * Opens the datasource for this one query and closes it again, so each message does its own
     * open and close; handleMessage treats a null result as an unknown station.
     */
    private String getStationId(String evseId) {
        ChargingStationDatasource datasource = new ChargingStationDatasource(this);
        datasource.open();

        String stationId = datasource.getConnectorStationId(evseId);

        datasource.close();
        return stationId;
    }

    @NonNull
    private Notification createChargingNotification(RemoteMessage.Notification fcmNotification,
            String stationId) {
        // The body is shown both as collapsed content text and as expanded big text, and
        // auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(fcmNotification.getBody())
                ).setSmallIcon(R.drawable.ic_notification_charging)
                .setColor(ContextCompat.getColor(this, R.color.primary))
                .setContentTitle(fcmNotification.getTitle())
                .setContentText(fcmNotification.getBody())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(getOpenDetailViewIntent(stationId))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Intent data takes part in PendingIntent matching, so each station's connectors URI yields
     * its own pending intent despite the shared request code 0.
     */
    private PendingIntent getOpenDetailViewIntent(String stationId) {
        Uri uri = ChargingContract.Stations.buildConnectorsUri(stationId);
        Intent openDetailViewIntent = new Intent(this, OccStationActivity.class);
        openDetailViewIntent.setData(uri);
        return PendingIntent.getActivity(this, 0, openDetailViewIntent, 0);
    }

}
