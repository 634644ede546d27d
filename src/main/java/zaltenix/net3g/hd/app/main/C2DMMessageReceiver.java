/*
 * Turns each incoming C2DM push broadcast into a status-bar notification and ignores every other
 * action. onReceive pulls the title, link, type, content and packa extras. createNotification
 * builds an auto-cancelling notification with sound and vibration, using only the title, content
 * and link. Tapping it opens the link with ACTION_VIEW.
 */
package zaltenix.net3g.hd.app.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Random;

import zaltenix.net3g.hd.app.screen.R;

public class C2DMMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
           String title = intent.getStringExtra("title");
           String link = intent.getStringExtra("link");
           String type = intent.getStringExtra("type");
           String content = intent.getStringExtra("content");
           String packa = intent.getStringExtra("packa");
           createNotification(context, title, link, content, type, packa);

        }
    }
    

    /**
     * Uses the legacy Notification constructor and setLatestEventInfo; Uri.parse needs a non-null
     * link, so a push without one throws.
     */
    public void createNotification(Context context, String title, String link,
			String content, String type, String pack) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.download, title,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		Random ran = new Random();
		// The ID is random in 0..4, so at most five of these notifications coexist, and a repeated
		// ID replaces the earlier one; for example, two pushes that both draw 2 leave only the
		// second visible.
		int ird = ran.nextInt(5);
		if(ird < 0){
			ird = -ird;
		}
		notificationManager.notify(ird, notification);
	}
}
