/*
 * Stand-in for the ad network's client library, which is not rebuilt here. It holds the advertised
 * app (none by default: empty title and package) and shows that app's title as the banner bar.
 */
package com.mbn.util;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdsUtils {
	public static String curTitleAds = "";
	public static String curPackageAds = "";

	public void updateshowBannerAds(Activity activity, LinearLayout layout) {
		layout.removeAllViews();
		if (!"".equals(curTitleAds)) {
			TextView banner = new TextView(activity);
			banner.setText(curTitleAds);
			layout.addView(banner);
		}
	}
}
