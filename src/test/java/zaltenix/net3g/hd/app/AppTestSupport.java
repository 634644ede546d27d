/*
 * Base for the app's Robolectric tests. Before each test it starts a ReplacementServer from the
 * shipped data file and resets every AccountUtil and AdsUtils static, so no test sees another's
 * account. The helpers start MainActivity as a device would, poll the main looper until background
 * work is done, tap adapter rows and fetch server URLs directly.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mbn.util.AccountUtil;
import com.mbn.util.AdsUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;
import zaltenix.net3g.hd.app.json.JSONParser;
import zaltenix.net3g.hd.app.main.MainActivity;

/** Runs each test against a fresh replacement server with the shipped data, as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/** Account "Minh Anh" with 1000 bi. */
	protected static final String DEVICE = "a1b2c3d4e5f60718";
	/** Account without a name, 0 bi and forcenap "1". */
	protected static final String NEW_DEVICE = "f0e1d2c3b4a59687";

	protected ReplacementServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Started anew for each test from the shipped data file.
		server = ReplacementServer.startAsProxy(new File("stubs/server/data/data.json"));
		app = RuntimeEnvironment.getApplication();
		// DEVICE is the default account; a test switches accounts by setting device_id itself.
		AccountUtil.device_id = DEVICE;
		AccountUtil.simoperator = "";
		AccountUtil.channel_code = "0";
		AccountUtil.acc_name = "";
		AccountUtil.acc_money = 0;
		AccountUtil.forcenap = "";
		AccountUtil.adsappgamename = "";
		AccountUtil.adsappgamedesc = "";
		AccountUtil.adsappgameurl = "";
		AdsUtils.curTitleAds = "";
		AdsUtils.curPackageAds = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app as the launcher does on a device with that id and SIM, and waits for its account. */
	protected MainActivity startMain(String deviceId, String sim) throws InterruptedException {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// forcenap is reset to "" before each test and only loadAccount fills it, so a non-empty
		// value means the account reply has arrived.
		waitFor("the account", () -> !"".equals(AccountUtil.forcenap));
		return activity;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about ten seconds of sleep, before failing. The looper is
		// idled first in each round so that posted UI work runs before the check.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}

	/** Taps a row or cell as the user does, with the view its adapter makes for it. */
	protected static View tap(AdapterView<?> list, int position) {
		// A fresh row is built with a null convertView, and its position also serves as the id
		// passed to the click listener.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Goes through the same JSONParser the app uses, so it sees the server's current state.
	 */
	protected String fetch(String url) throws Exception {
		return new JSONParser().getStringFromUrl(app, url);
	}

	/**
	 * Returns and consumes the next started activity intent, or null when none was started.
	 */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
