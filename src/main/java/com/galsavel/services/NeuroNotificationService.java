/*
 * A started service that posts one fixed notification each time it is started and then stops
 * itself. Tapping the notification opens SplashActivity with the NOTIFICATION_CLICKED extra set,
 * on a back stack built from SplashActivity's declared parents.
 */
package com.galsavel.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galsavel.R;
import com.galsavel.activities.SplashActivity;

public class NeuroNotificationService extends Service {

    /**
     * Returning null means clients cannot bind; the service works only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("IN SERVICE ", " NeuroNotificationService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("IN SERVICE ", " NeuroNotificationService:ONDESTROY");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Intent intent1 = new Intent(this.getApplicationContext(), SplashActivity.class);
        intent1.putExtra("NOTIFICATION_CLICKED", true);

        // Below API level 16 nothing is posted and the service just stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext())
                    .addParentStack(SplashActivity.class)
                    .addNextIntent(intent1);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent
            // and updates its extras instead of creating a new one.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
            Notification notification = builder.setContentTitle("Neuro App Notification")
                    .setContentText("New Notification From Demo App..")
                    .setTicker("New Message Alert!")
                    .setSmallIcon(R.mipmap.ic_launcher)//small icon
                    .setContentIntent(pendingIntent)
                    .build();
            // Assigning the flags field replaces any flags the builder set and leaves only
            // auto-cancel, so a tap dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            builder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the one shown before.
            notificationManager.notify(0, notification);
        }
        // stopSelf with this start id stops the service only if no later start request has
        // arrived.
        stopSelf(startId);

    }
}
