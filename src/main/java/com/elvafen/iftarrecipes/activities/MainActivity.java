package com.elvafen.iftarrecipes.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elvafen.iftarrecipes.service.AlarmReceiver;

/**
 * The launcher: schedules the repeating alarm for AlarmReceiver and opens VideosList.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Twice a day, so that one alarm falls in the afternoon, when AlarmReceiver posts.
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent);

        startActivity(new Intent(this, VideosList.class));
        finish();
    }
}
