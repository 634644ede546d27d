/*
 * Handles C2DM registration broadcasts. When a registration ID arrives, it is reported together
 * with the device's ANDROID_ID to a server on a background thread and stored in shared
 * preferences. A server reply of "ok" marks the device as registered through GCMRegistrar. Every
 * registration broadcast also posts a notification built from AccountUtil's adsappgame fields when
 * all three are non-empty.
 */
package zaltenix.net3g.hd.app.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.mbn.util.AccountUtil;

import java.util.Random;

import zaltenix.net3g.hd.app.json.JSONParser;
import zaltenix.net3g.hd.app.screen.R;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.w("C2DM", "Registration Receiver called");
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// A null ID skips both reporting and saving, but the notification check below still
			// runs.
			if (registrationId != null) {
				sendRegistrationIdToServer(deviceId, registrationId, context);

				saveRegistrationId(context, registrationId);
			}
			// Title, description and URL must all be non-empty; the URL is what a tap on the
			// notification opens.
			if(!"".equals(AccountUtil.adsappgamename) && !"".equals(AccountUtil.adsappgamedesc)
					&& !"".equals(AccountUtil.adsappgameurl)){
				createNotification(context, AccountUtil.adsappgamename, AccountUtil.adsappgamedesc, AccountUtil.adsappgameurl);
			}
		}
	}

	private void saveRegistrationId(Context context, String registrationid) {
		SharedPreferences prefs = context.getSharedPreferences("xosoonline",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("xsregid", registrationid);
		// commit writes synchronously, on the thread running onReceive.
		edit.commit();
	}

	public String encodeURL(String url) {
		StringBuffer encoded = new StringBuffer();
		// Only spaces are escaped; for example, "a b" becomes "a%20b", while other reserved
		// characters pass through unchanged.
		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) == ' ')
				encoded.append("%20");
			else
				encoded.append(url.charAt(i));
		}
		return encoded.toString();

	}

	public void sendRegistrationIdToServer(final String deviceId,
			final String registrationId, final Context context) {
		// A separate thread keeps the network call off the receiver's thread; nothing waits for
		// it, so onReceive returns before any reply arrives.
		Thread threadupdate = new Thread() {
			@Override
			public void run() {
				JSONParser jParser = new JSONParser();
				try {
					String url = "http://203.0.113.10:6969/mAds/mbn/regxs.mbn?regid="
							+ registrationId
							+ "&deviceid="
							+ deviceId;
					// The IDs are concatenated raw, so this space escaping is the only encoding
					// they get.
					url = encodeURL(url);
					String sresp = jParser.getStringFromUrl(context, url);
					if (sresp != null) {
						sresp = sresp.trim();
					}
					// The reply is trimmed first, so "ok" followed by a newline still counts; any
					// other reply or an exception leaves the registered flag unchanged.
					if ("ok".equals(sresp)) {
						GCMRegistrar.setRegisteredOnServer(context, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threadupdate.start();
	}

	public void createNotification(Context context, String title,
			String content, String link) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		Random ran = new Random();
		// Uses the same random 0..4 ID scheme as C2DMMessageReceiver, so this notification and a
		// push notification can replace each other.
		int ird = ran.nextInt(5);
		if (ird < 0) {
			ird = -ird;
		}
		notificationManager.notify(ird, notification);
	}

}
