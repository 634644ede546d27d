/*
 * Covers the apps tab and the app detail screen against the replacement server: the listed rows,
 * the per-day cache of the list, the balance header, and the view, like and download counters kept
 * by the server. It also checks how the install button behaves for each channel_code. Server
 * counters are read back through app and counted, which fetch the current list on every call.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mbn.util.AccountUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zaltenix.net3g.hd.app.main.MainActivity;
import zaltenix.net3g.hd.app.screen.R;
import zaltenix.net3g.hd.app.tabgiaitri.DetailGiaiTri;
import zaltenix.net3g.hd.app.tabgiaitri.GiaitriActivity;

public class AppsTest extends AppTestSupport {

	private ListView appsTab() throws InterruptedException {
		MainActivity activity = startMain(DEVICE, "45201");
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		return (ListView) activity.findViewById(R.id.list_giaitri);
	}

	/** The app as the server lists it now. */
	private JSONObject app(String channel, int index) throws Exception {
		return new JSONObject(fetch("http://api.example:8886/mAccount_Web/mbn/getgame?channel=" + channel))
				.getJSONObject("data").getJSONArray("item").getJSONObject(index);
	}

	/**
	 * Builds the detail intent with the same extras a row tap puts in it.
	 */
	private DetailGiaiTri detail(JSONObject item) throws Exception {
		Intent intent = new Intent(app, DetailGiaiTri.class).putExtra("title", item.getString("app_name"))
				.putExtra("idevent", item.getString("app_manager_id")).putExtra("content", item.getString("app_content"))
				.putExtra("urldownload", item.getString("url_download"));
		return Robolectric.buildActivity(DetailGiaiTri.class, intent).setup().get();
	}

	/** Whether the server's count of the first app of the channel has reached the expected number. */
	private boolean counted(String channel, String counter, int expected) {
		try {
			return app(channel, 0).getInt(counter) == expected;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void appsTabListsTheChannelsAppsAndOpensTheDetail() throws Exception {
		ListView list = appsTab();
		waitFor("the apps", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Cờ tướng", text(first, R.id.tv_title));
		assertEquals("Chơi cờ tướng với bạn bè trên ...", text(first, R.id.tv_desc));
		// The first row starts with 5 downloads, 20 views and 3 likes; later tests expect the
		// server to raise each by one.
		assertEquals("5", text(first, R.id.tv_download));
		assertEquals("20", text(first, R.id.txt_count));
		assertEquals("3", text(first, R.id.txt_like));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Đọc tin tức", text(second, R.id.tv_desc));
		// Consecutive rows get different background colours.
		assertNotEquals(((ColorDrawable) first.getBackground()).getColor(), ((ColorDrawable) second.getBackground()).getColor());
		ImageView avatar = (ImageView) first.findViewById(R.id.iv_avatar);
		// The avatar loads on a background thread, so the test waits for it.
		waitFor("the avatar", () -> avatar.getDrawable() != null);

		tap(list, 0);
		Intent intent = nextStarted();
		assertEquals(DetailGiaiTri.class.getName(), intent.getComponent().getClassName());
		assertEquals("Cờ tướng", intent.getStringExtra("title"));
		assertEquals("1", intent.getStringExtra("idevent"));
		// Compared with the server's own field rather than with a literal.
		assertEquals(app("0", 0).getString("app_content"), intent.getStringExtra("content"));
		assertEquals("https://store.example/details?id=vn.cotuong", intent.getStringExtra("urldownload"));
	}

	@Test
	public void appsAreCachedPerDayAndUrl() throws Exception {
		ListView list = appsTab();
		waitFor("the apps", () -> list.getAdapter() != null);
		Calendar c = Calendar.getInstance();
		// The cache key joins the day, the month and the year with the request URL, so it changes
		// every day and for every channel. Calendar.MONTH counts from zero, hence the + 1.
		String key = "APPGAME|" + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/"
				+ c.get(Calendar.YEAR) + "url|http://service.example:8886/mAccount_Web/mbn/getgame?channel=0";
		assertTrue(app.getSharedPreferences("appdjpro", 0).contains(key));

		server.stop();
		// With the server down, loadAccount fails and leaves forcenap alone, so it is set by hand
		// to let startMain's wait pass.
		AccountUtil.forcenap = "0";
		// Same day and channel, so the list comes from the cache without the server.
		ListView cached = appsTab();
		waitFor("the cached apps", () -> cached.getAdapter() != null);
		assertEquals(2, cached.getAdapter().getCount());

		AccountUtil.channel_code = "2";
		ListView other = appsTab();
		// Channel 2 has no cached entry and the server is down. The pause gives the load time to
		// fail, and this waitFor only idles the looper once.
		Thread.sleep(500);
		waitFor("the failed load", () -> true);
		assertNull(other.getAdapter());
	}

	@Test
	public void appsScreenShowsTheBalanceAndTheList() throws Exception {
		AccountUtil.acc_money = 1000;
		GiaitriActivity activity = Robolectric.buildActivity(GiaitriActivity.class,
				new Intent(app, GiaitriActivity.class)).setup().get();
		assertEquals("Số dư tài khoản: 1000 bi", text(activity.findViewById(android.R.id.content), R.id.tv_account));
		ListView list = (ListView) activity.findViewById(R.id.list_giaitri);
		waitFor("the apps", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 1);
		// The second row carries id 2.
		assertEquals("2", nextStarted().getStringExtra("idevent"));
	}

	@Test
	public void appDetailShowsTheContentAndCountsViewsAndLikes() throws Exception {
		DetailGiaiTri activity = detail(app("0", 0));
		assertEquals("Cờ tướng", text(activity.findViewById(android.R.id.content), R.id.tv_title));
		TextView content = (TextView) activity.findViewById(R.id.tv_content);
		// The content is set asynchronously as HTML, and its one image must load to a drawable
		// with a real width.
		waitFor("the content", () -> content.getText().toString().startsWith("Chơi cờ tướng"));
		Spanned html = (Spanned) content.getText();
		ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getDrawable().getIntrinsicWidth() > 0);
		// Opening the detail raises the server's view count from 20 to 21.
		waitFor("the view count", () -> counted("0", "total_view", 21));

		activity.findViewById(R.id.bt_like).performClick();
		// Liking raises the count from 3 to 4.
		waitFor("the like count", () -> counted("0", "total_like", 4));
		Button install = (Button) activity.findViewById(R.id.bt_install);
		assertEquals("Tải về", install.getText().toString());
		install.performClick();
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://store.example/details?id=vn.cotuong", open.getDataString());
	}

	@Test
	public void installOpensTheLinkOnChannelsZeroAndOneAndInstallsTheApkOnTwo() throws Exception {
		AccountUtil.channel_code = "1";
		// On channel 1 the button keeps the download label and opens the store link.
		Button link = (Button) detail(app("0", 1)).findViewById(R.id.bt_install);
		assertEquals("Tải về", link.getText().toString());
		link.performClick();
		assertEquals("https://store.example/details?id=vn.baomoi", nextStarted().getDataString());

		AccountUtil.channel_code = "2";
		// On channel 2 the button reads as install and downloads the APK instead.
		Button install = (Button) detail(app("2", 0)).findViewById(R.id.bt_install);
		assertEquals("Cài đặt", install.getText().toString());
		install.performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "gametaive/gameviet.apk");
		// The one-element array lets the lambda keep the intent it consumed, since nextStarted
		// removes it.
		Intent[] installer = new Intent[1];
		waitFor("the installer", () -> (installer[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(apk.getAbsolutePath(), installer[0].getData().getPath());
		// The saved file must match the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/gameviet.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// The download count rises from 5 to 6.
		waitFor("the download count", () -> counted("2", "total_download", 6));

		server.stop();
		install.performClick();
		// With the server down the download fails, a toast reports it and no installer starts.
		waitFor("the failed download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("không thành công."));
		assertNull(nextStarted());
	}
}
