/*
 * Posts a notification promoting another app whenever the broadcast arrives after noon. onReceive
 * first calls setData, which fills the title, text, icon index and store link for the current
 * weekday. The notification built from those fields opens the link when tapped. The fields are
 * instance state written by setData and read right after, so setData must run before the builder.
 * Any failure while building or posting is reported with a toast and a stack trace.
 */
package com.elvafen.iftarrecipes.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.elvafen.iftarrecipes.R;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Written only by setData and read in onReceive right after it.
     */
    private String contentTitle, contentText, appUrl;
    private int   iconIndex;
    /**
     * Order matters because setData picks an entry by iconIndex.
     */
    private int[] icons = new int[] { R.drawable.tariq_jameel_bayan,
            R.drawable.bulley_shah_kalam,
            R.drawable.dars_e_masnavi,
            R.drawable.waris_shah_kalam};

    @Override
    public void onReceive(Context context, Intent intent) {
        // HOUR_OF_DAY runs from 0 to 23, so only broadcasts from 13:00 through 23:59 post
        // anything. At 12:30 the value is 12 and nothing happens.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>12) {
            try {
                setData();

                // Example: on a Wednesday setData sets iconIndex to 2, so the small icon is the
                // dars_e_masnavi drawable.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(icons[iconIndex])
                        .setContentTitle(contentTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setContentText(contentText)
                        .setTicker("New Message Received From " + contentTitle)
                        .setAutoCancel(true);

                // ACTION_VIEW on a store link opens whatever app handles that URL.
                Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));

                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(resultPendingIntent);
                // A fixed id means each new notification replaces the previous one instead of
                // stacking.
                int    mNotificationId = 1;
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            } catch (Exception e) {
                Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // Picks the promoted app by day of the week
    private void setData() {
        // DAY_OF_WEEK runs from SUNDAY to SATURDAY, and the cases split those seven days between
        // two promotions: four days for the bayan app and three days for the dars app.
        int    dayOfWeek        = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.THURSDAY:case Calendar.SUNDAY:
                iconIndex = 0;
                contentTitle = "Tariq Jameel Bayan";
                contentText = "Collection of more than 1000 bayans\nBy Maulana Tariq Jameel";
                appUrl = "https://play.google.com/store/apps/details?id=com.example.bayanapp";
                break;
            case Calendar.FRIDAY:case Calendar.MONDAY:
                iconIndex = 2;
                contentTitle = "Dars E Masnavi";
                contentText = "Watch the Spiritual Dars\nBy Pir Alauddin Saddiqi Sb";
                appUrl = "https://play.google.com/store/apps/details?id=com.example.darsapp";
                break;
            case Calendar.SATURDAY:case Calendar.TUESDAY:
                iconIndex = 0;
                contentTitle = "Tariq Jameel Bayan";
                contentText = "Collection of more than 1000 bayans\nBy Maulana Tariq Jameel";
                appUrl = "https://play.google.com/store/apps/details?id=com.example.bayanapp";
                break;
            case Calendar.WEDNESDAY:
                iconIndex = 2;
                contentTitle = "Dars E Masnavi";
                contentText = "Watch the Spiritual Dars\nBy Pir Alauddin Saddiqi Sb";
                appUrl = "https://play.google.com/store/apps/details?id=com.example.darsapp";
                break;
            // Every weekday matches a case above.
            default:
                iconIndex = 0;
                contentTitle = "Tariq Jameel Bayan";
                contentText = "Collection of more than 1000 bayans\nBy Maulana Tariq Jameel";
                appUrl = "https://play.google.com/store/search?q=examplepublisher";
                break;
        }

    }
}
