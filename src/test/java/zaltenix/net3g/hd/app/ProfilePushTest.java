/*
 * Tests the profile and settings screens and the push path: registration broadcasts, the app's
 * report to its server, and incoming messages turned into notifications. The profile is reached by
 * tapping the menu's Cá nhân tile and building CaNhanActivity from the started intent. Push is
 * driven by broadcasting the c2dm REGISTRATION and RECEIVE intents at the app. Registration is
 * judged by two stores: the app's own preference that keeps the id, and the "onServer" flag that
 * GCMRegistrar.setRegisteredOnServer writes.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mbn.util.AccountUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import zaltenix.net3g.hd.app.canhan.CaNhanActivity;
import zaltenix.net3g.hd.app.screen.R;
import zaltenix.net3g.hd.app.tuychinh.TuyChinhMenu;

public class ProfilePushTest extends AppTestSupport {

	/**
	 * Tile 7 is Cá nhân on a Vietnamese SIM's nine-tile grid; on a seven-tile grid it would be
	 * tile 5.
	 */
	private CaNhanActivity profile(String deviceId) throws InterruptedException {
		tap((GridView) startMain(deviceId, "45201").findViewById(R.id.grid_menudj), 7);
		return Robolectric.buildActivity(CaNhanActivity.class, nextStarted()).setup().get();
	}

	@Test
	public void profileShowsTheAccountAndEditsTheName() throws Exception {
		CaNhanActivity activity = profile(DEVICE);
		View screen = activity.findViewById(android.R.id.content);
		assertEquals("ID: " + DEVICE, text(screen, R.id.tv_code));
		assertEquals("Minh Anh", text(screen, R.id.tv_name));
		assertEquals("1000", text(screen, R.id.tv_bi));
		EditText name = (EditText) activity.findViewById(R.id.tv_name);
		// The name field starts read-only, and img_edit makes it editable in touch mode.
		assertFalse(name.isFocusableInTouchMode());
		activity.findViewById(R.id.img_edit).performClick();
		assertTrue(name.isFocusableInTouchMode());

		// A device with no name shows the placeholder "Chưa cập nhật tên" and a balance of 0,
		// which matches ReplacementServer.account's answer for a device absent from its data.
		View unnamed = profile(NEW_DEVICE).findViewById(android.R.id.content);
		assertEquals("Chưa cập nhật tên", text(unnamed, R.id.tv_name));
		assertEquals("0", text(unnamed, R.id.tv_bi));
	}

	@Test
	public void settingsListsFourRowsTheLastWithoutDivider() {
		TuyChinhMenu activity = Robolectric.buildActivity(TuyChinhMenu.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lstMenu);
		String[] labels = {"Âm thanh", "Phiên bản", "Góp ý", "Giới thiệu"};
		assertEquals(labels.length, list.getAdapter().getCount());
		View last = null;
		for (int i = 0; i < labels.length; i++) {
			last = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], text(last, R.id.tv_title));
			// Only the fourth row hides its divider line.
			assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, last.findViewById(R.id.viewline).getVisibility());
		}
		// The last row's view, with its divider hidden, is handed back as convertView for row 0,
		// and the divider must be visible again; the adapter therefore has to set the divider's
		// visibility on every bind, not only for the last row.
		View recycled = list.getAdapter().getView(0, last, list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.viewline).getVisibility());
	}

	private void register(String registrationId) throws InterruptedException {
		// ANDROID_ID is set to DEVICE so that the device id the app reads is a known one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", registrationId));
		// The broadcast counts as handled once "xsregid" in the "xosoonline" preferences holds
		// exactly this id, so the test waits for that instead of a fixed time.
		waitFor("the registration id", () -> registrationId.equals(
				app.getSharedPreferences("xosoonline", Context.MODE_PRIVATE).getString("xsregid", null)));
	}

	/**
	 * Reads the flag that the GCMRegistrar stub writes; it is false when it was never set.
	 */
	private static boolean registeredOnServer(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void assertOpens(Notification notification, String title, String content, String link) {
		assertEquals(title, shadowOf(notification).getContentTitle());
		assertEquals(content, shadowOf(notification).getContentText());
		// The notification's pending intent keeps the intent it will start, which must be a VIEW
		// of the pushed link.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(link, open.getDataString());
	}

	@Test
	public void pushRegistrationReachesTheServerAndShowsTheAdApp() throws Exception {
		// The ad app fields are set before registering because the notification shown after the
		// server's ok carries these three values.
		AccountUtil.adsappgamename = "Game Việt";
		AccountUtil.adsappgamedesc = "Trò chơi mới";
		AccountUtil.adsappgameurl = "market://details?id=vn.gameviet";
		register("reg-1");
		// The flag may turn true later than the stored id, so it is awaited separately.
		waitFor("the server's ok", () -> registeredOnServer(app));
		assertEquals(1, notifications().size());
		assertOpens(notifications().get(0), "Game Việt", "Trò chơi mới", "market://details?id=vn.gameviet");
	}

	@Test
	public void registrationIsMarkedOnlyOnTheServersOk() throws Exception {
		// ReplacementServer.register answers "error" for an empty id, and the test expects neither
		// the flag nor a notification.
		register("");
		// Fixed sleeps are used here because the expected outcome is that nothing happens, and no
		// condition can wait for that.
		Thread.sleep(500);
		assertFalse(registeredOnServer(app));
		assertTrue(notifications().isEmpty());

		// With the server stopped the request cannot be answered, so "reg-2" must not be marked
		// either.
		server.stop();
		register("reg-2");
		Thread.sleep(500);
		assertFalse(registeredOnServer(app));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheLink() throws Exception {
		// A RECEIVE broadcast with title, content and link extras must yield exactly one
		// notification built from them.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Trận cầu đinh")
				.putExtra("content", "Xem ngay trên VTV3").putExtra("link", "https://tv.example/vtv3"));
		waitFor("the notification", () -> notifications().size() == 1);
		assertOpens(notifications().get(0), "Trận cầu đinh", "Xem ngay trên VTV3", "https://tv.example/vtv3");
	}
}
