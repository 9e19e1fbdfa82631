/*
 * Turns a reminder broadcast into a notification. onReceive parses the reminder_date extra and
 * compares that day at 11:00 with today at 11:00. For today or later it calls showNotification
 * with the msg and customer_id extras. That builds an intent to ConversationActivity, makes sure a
 * high-importance channel exists on Android O and above, and posts a big-text notification that
 * opens the activity when tapped.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralrimex.hisab.kitab.book.ConversationActivity;
import com.ralrimex.hisab.kitab.book.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    public void showNotification(Context context, String message, int customerId) {
        Intent notificationIntent = new Intent(context, ConversationActivity.class);
        notificationIntent.putExtra("customer_id", customerId);
        notificationIntent.putExtra("isNotification", true);
        // A unique action makes Intent.filterEquals treat each intent as new.
        // PendingIntent.getActivity with request code 0 then creates a fresh PendingIntent with
        // these extras instead of returning an earlier one.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "khatabook_channel";


            // Configure the notification channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            // Creating a channel whose ID already exists does not add a second channel, so this
            // can run for every notification.
            nm.createNotificationChannel(notificationChannel);
        }
        // The builder's channel ID must match the channel created above, or the notification is
        // not shown on Android O and above.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "khatabook_channel");
        nBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.notification_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(Color.parseColor("#5EACDE"))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        nBuilder.setContentTitle("Khata Book Reminder")
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setShowWhen(true);

        // The current time cast to int is the notification ID. Notifications posted in different
        // milliseconds therefore get different IDs and do not replace each other.
        nm.notify((int) System.currentTimeMillis(), nBuilder.build());
    }

    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("OnReceived...", "called..");
        // Parsing uses the default locale, so the month abbreviation must match it. Text that
        // fails to parse ends in the ParseException catch, and no notification is shown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date date = simpleDateFormat.parse(intent.getStringExtra("reminder_date"));
            Calendar reminderDay = Calendar.getInstance();
            reminderDay.setTimeInMillis(System.currentTimeMillis());
            reminderDay.setTime(date);
            // Setting both calendars to 11:00:00.000 leaves only the day to compare. For example,
            // a reminder dated yesterday comes out before today and is skipped, while one dated
            // today equals today and is shown.
            reminderDay.set(Calendar.HOUR_OF_DAY, 11);
            reminderDay.set(Calendar.MINUTE, 0);
            reminderDay.set(Calendar.SECOND, 0);

            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());
            today.set(Calendar.HOUR_OF_DAY, 11);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);

            reminderDay.clear(Calendar.MILLISECOND);
            today.clear(Calendar.MILLISECOND);
            if (reminderDay.getTime().after(today.getTime()) || reminderDay.getTime().equals(today.getTime())) {
                showNotification(context, intent.getStringExtra("msg"), intent.getIntExtra("customer_id", 1));
            } else {
                AppLogger.logInfo("set_reminder==>1_", "else");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
