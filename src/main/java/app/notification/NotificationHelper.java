/*
 * Registers a notification channel with id services, shown to users as Services, for notifications
 * from utility services.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    public static void createChannel(Context context) {
        // Notification channels exist only from Android O (API 26); on older versions the method
        // returns without doing anything.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String id = "services";
            CharSequence name = "Services";
            String description = "Displays notifications from utility services. Such as image downloads.";
            // Low importance lets the notification show without making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
