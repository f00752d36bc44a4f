/*
 * Each start reads the credit from MyPrefs when the command runs, not from the intent. So the text
 * shows whatever value is stored at that moment.
 */
package com.norvolin.callscreen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norvolin.callscreen.R;
import com.norvolin.callscreen.activities.MainActivity;
import com.norvolin.callscreen.view.MyPrefs;

/**
 * Started by the call screens when the credit reaches a milestone. Posts one notification naming
 * the credit reached, which opens MainActivity when tapped, then stops itself.
 */
public class NotifyService extends Service {

    /**
     * Every start posts under this one id. A later milestone therefore replaces the earlier
     * notification rather than adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int credit = new MyPrefs(this).getCredit();
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.coming_call_16)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Your credit has reached " + credit)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, notification);
        // Stopping by startId stops the service only if this is its latest start. A start that
        // arrives in the meantime is not cut off.
        stopSelf(startId);
        // If the process dies, the system does not recreate the service to redeliver this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns no interface.
        return null;
    }
}
