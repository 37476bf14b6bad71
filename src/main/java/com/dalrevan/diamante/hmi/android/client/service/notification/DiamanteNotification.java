package com.dalrevan.diamante.hmi.android.client.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalrevan.diamante.hmi.android.client.R;
import com.dalrevan.diamante.hmi.android.client.service.DiamanteService;

/**
 * Owns the foreground notification of DiamanteService. start() builds it, the setters redraw its
 * battery and Wi-Fi icons, and a tap on the close button calls service.closeService().
 */
public class DiamanteNotification {
    // LOG cat
    private static String TAG = DiamanteNotification.class.getSimpleName();

    // MAIN ID
    public static int ID_FOREGROUND_NOTIFICATION = 101;
    /**
     * The close button's broadcast PendingIntent and the receiver's IntentFilter both use this
     * action. If they differ, the button does nothing.
     */
    public static String INTENT_CLOSE_APP = "com.dalrevan.diamante.hmi.android.service.notification.CLOSE_APP";

    // MAIN VAR'S
    DiamanteService service;

    // MAIN
    NotificationManager manager;
    Notification.Builder notification;
    RemoteViews notification_view;

    // ICON
    int connection_level;
    /**
     * Last levels drawn. The setters compare against them to skip redundant updates. start() draws
     * battery 0 and connection -1.
     */
    int battery_level;

    // RECEIVER
    DiamanteNotificationBroadcastReceiver notification_actions_receiver;

    /**
     * Costruttore
     */
    public DiamanteNotification(DiamanteService service) {
        this.service = service;
    }

    public void start(){
        Log.d(TAG, "start: ");

        // Only ClassNotFoundException is caught, because the activity is resolved by name at
        // runtime. If that lookup fails, nothing else in this block runs, and the receiver below
        // is still registered.
        try {

            this.manager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
            this.notification_view = new RemoteViews(this.service.getApplicationContext().getPackageName(), R.layout.notification);

            // Init click service
            Intent intent = new Intent(this.service.getApplicationContext(), Class.forName("com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity"));
            // NEW_TASK is needed because the activity is started from a notification, outside any
            // activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_MUTABLE);

            // Default values
            setBatteryLevelIcon(0);
            // -1 selects wifi_none_light, which is distinct from level 0 (wifi_empty_light).
            this.connection_level = -1;
            setConnectionLevelIcon(-1);

            // Actions
            setupActions();

            this.notification = new Notification.Builder(this.service)
                    .setContentTitle(this.service.getString(R.string.notification_title))
                    .setSmallIcon(R.drawable.diamante_icon)
                    .setContent(this.notification_view)
                    .setContentIntent(pIntent);

            // From Android O a notification is only shown if it has a channel, so the channel is
            // created and attached only on those versions. Creating the same channel id on a later
            // start() does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String channelId = "DiamanteNot";

                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Downloading..", NotificationManager.IMPORTANCE_DEFAULT);

                // Configure the notification channel.
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(notificationChannel);

                notification.setChannelId(channelId);
            }


            // startForeground posts the notification under ID_FOREGROUND_NOTIFICATION.
            // updateNotification reuses that id, so notify() replaces the notification instead of
            // adding another.
            this.service.startForeground(ID_FOREGROUND_NOTIFICATION, notification.build());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Action Receiver
        IntentFilter intentFilter = new IntentFilter(INTENT_CLOSE_APP);
        this.notification_actions_receiver = new DiamanteNotification.DiamanteNotificationBroadcastReceiver();
        // Not exported: only this app's close button (its PendingIntent) reaches the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.service.registerReceiver(this.notification_actions_receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.service.registerReceiver(this.notification_actions_receiver, intentFilter);
    }

    /**
     * stop() expects a completed start(). unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so a second stop() fails.
     */
    public void stop(){
        Log.d(TAG, "stop: ");

        // Unregister intent brodcast
        this.service.unregisterReceiver(this.notification_actions_receiver);
        // Stop foreaground service and delete notification
        this.manager.cancel(ID_FOREGROUND_NOTIFICATION);
        this.service.stopForeground(true);
    }

    /**
     * Aggiorna la notifica
     */
    private void updateNotification(){
        // Rebuilds from the shared builder, which picks up every change made to notification_view
        // since the last build. manager and notification must already be set by start().
        this.manager.notify(ID_FOREGROUND_NOTIFICATION, notification.build());
    }


    /**
     * Aggiorna il logo della batteria in funzione del valore
     * @param battery_level
     */
    private void setBatteryLevelIcon(int battery_level){
        // Thresholds: 0 or below is empty, 1–25 is low, 26–75 is good, above 75 is full. For
        // example, 25 gives low and 76 gives full.
        if(battery_level <= 0)
            this.notification_view.setImageViewResource(R.id.battery_icon, R.drawable.battery_empty_light);
        else if(battery_level <= 25)
            this.notification_view.setImageViewResource(R.id.battery_icon, R.drawable.battery_low_light);
        else if(battery_level <= 75)
            this.notification_view.setImageViewResource(R.id.battery_icon, R.drawable.battery_good_light);
        else // > 75
            this.notification_view.setImageViewResource(R.id.battery_icon, R.drawable.battery_full_light);
    }

    /**
     * Imposta il livello della batteria in percentuale
     * @param battery_level the battery level
     */
    public void setBatteryLevel(int battery_level){
        // Aggiorna solo se serve
        if(battery_level != this.battery_level){
            // Runs only when the level changes, so repeated status updates with the same level
            // trigger no notify() call.
            this.battery_level = battery_level;

            // Aggiorna icona
            this.setBatteryLevelIcon(battery_level);

            // Aggiorna notifica
            this.updateNotification();
        }
    }

    /**
     * Aggiorna l'icona in funzione del livello di connessione
     * @param connection_level
     */
    private void setConnectionLevelIcon(int connection_level){
        // Only -1 to 3 are mapped. Any other value leaves the previous icon in place.
        if(connection_level == -1)
            this.notification_view.setImageViewResource(R.id.connection_icon, R.drawable.wifi_none_light);
        else if(connection_level == 0)
            this.notification_view.setImageViewResource(R.id.connection_icon, R.drawable.wifi_empty_light);
        else if(connection_level == 1)
            this.notification_view.setImageViewResource(R.id.connection_icon, R.drawable.wifi_low_light);
        else if(connection_level == 2)
            this.notification_view.setImageViewResource(R.id.connection_icon, R.drawable.wifi_medium_light);
        else if(connection_level == 3)
            this.notification_view.setImageViewResource(R.id.connection_icon, R.drawable.wifi_good_light);
    }


    /**
     * Imposta il livello di connessione partendo da un numero compreso tra -1 e 3
     * @param connection_level the connection level
     */
    public void setConnectionLevel(int connection_level){
        // Aggiorna se diverso
        if(connection_level != this.connection_level) {
            // Same change check as setBatteryLevel, so an unchanged level does not redraw the
            // notification.
            this.connection_level = connection_level;

            // Aggiorna icona
            this.setConnectionLevelIcon(connection_level);

            // Aggiorna notifica
            this.updateNotification();
        }
    }

    /**
     * Ripulisce - elimina informazioni dalla notifica
     */
    public void clear(){
        // Each setter notifies only on change, so clear() makes zero, one or two notify() calls.
        this.setConnectionLevel(-1);
        this.setBatteryLevel(0);
    }

    /**
     * Imposta le azioni di intent delle pressioni dei tasti
     */
    public void setupActions(){
        // Intent
        Intent app_close = new Intent(INTENT_CLOSE_APP).setPackage(service.getPackageName());
        // Immutable broadcast to this app only, request code 0. It is handled by the receiver that
        // start() registers.
        PendingIntent app_close_intent = PendingIntent.getBroadcast(service, 0, app_close, PendingIntent.FLAG_IMMUTABLE);
        this.notification_view.setOnClickPendingIntent(R.id.app_close, app_close_intent);
    }


    /**
     * Inner class so it can reach the enclosing service. It is registered at runtime only, so it
     * receives broadcasts only between start() and stop().
     */
    public class DiamanteNotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Action handling");

            // The filter admits only INTENT_CLOSE_APP, so broadcasts arriving through it always
            // pass the action check below.
            Log.d(TAG, context.getClass().getSimpleName());

            // Check action just to be on the safe side
            if(intent.getAction().equals(INTENT_CLOSE_APP)){
                // Metodo definito nel servizio per chiudere lo stesso
                service.closeService();
            }
        }
    }
}
