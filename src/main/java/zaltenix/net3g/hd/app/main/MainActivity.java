/*
 * Sets up the launch screen: it records the device's Android ID and SIM operator in AccountUtil,
 * loads the account on a background thread and fills the menu pager.
 */
package zaltenix.net3g.hd.app.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import com.mbn.util.AccountUtil;

import zaltenix.net3g.hd.app.screen.R;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be set before the thread starts, because loadAccount builds its URL from device_id.
		AccountUtil.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AccountUtil.simoperator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// The pager is set up without waiting, so the account fields stay at their defaults until
		// this thread finishes.
		new Thread() {
			public void run() {
				AccountUtil.loadAccount(MainActivity.this);
			}
		}.start();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MenuPagerAdapter(this, 3, Color.WHITE, Color.BLACK));
	}
}
