/*
 * Keeps the device's account as static fields shared across the app and talks to the account
 * server through plain GET URLs built from device_id and app_code. MainActivity fills device_id
 * before loadAccount runs on a background thread; loadAccount copies the server's JSON fields into
 * these statics. subAcc charges the account and returns the server's raw answer.
 * showDialogInstallAds offers the current ad app named in AdsUtils, and napxu only shows a toast
 * and leaves acc_money unchanged.
 */
package com.mbn.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import zaltenix.net3g.hd.app.json.JSONParser;
import zaltenix.net3g.hd.app.screen.R;

/**
 * The user's account on the app's server: its device, balance and ad-app fields, and the calls that
 * read and charge it. The top-up purchase (napxu) goes through billing, which is not rebuilt here: it is a
 * plain stand-in that answers unpaid.
 */
public class AccountUtil {
	public static String simoperator = "";
	public static String device_id = "";
	public static String app_code = "tvhd";
	public static String channel_code = "0";
	public static String acc_name = "";
	public static long acc_money = 0;
	/**
	 * Filled only by loadAccount; the tests reset it to "" and wait until it is non-empty to know
	 * the account reply has arrived.
	 */
	public static String forcenap = "";
	public static String adsappgamename = "";
	public static String adsappgamedesc = "";
	public static String adsappgameurl = "";

	/**
	 * Base of every account call; each method appends an action name and its query parameters.
	 */
	static final String URL_ACCOUNT = "http://service.example:8886/mAccount_Web/mbn/";

	/** Calls the URL and returns the server's answer, or null when it can't be reached. */
	public static String runUrl(Context context, String url) {
		try {
			// Any failure is swallowed here, including an unreachable host or an error status that
			// makes HttpURLConnection.getInputStream throw, so callers only see null.
			return new JSONParser().getStringFromUrl(context, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Takes money from the account; the answer is the new balance, or starts with "-" when it doesn't cover it. */
	public static String subAcc(Context context, String deviceId, long money) {
		// Parameters go into the URL unencoded, so deviceId must hold no characters such as & or
		// spaces. A null result means the call failed.
		return runUrl(context, URL_ACCOUNT + "subacc?deviceid=" + deviceId + "&appcode=" + app_code + "&money=" + money);
	}

	/** Reads the account of device_id from the server; runs off the UI thread. */
	public static void loadAccount(Context context) {
		try {
			// Blocks on network I/O, so it must not run on the main thread. A failed fetch or a
			// reply that is not a JSON object throws before any field is set, so every field keeps
			// its old value.
			JSONObject account = new JSONParser().getJSONFromUrl(context,
					URL_ACCOUNT + "getacc?deviceid=" + device_id + "&appcode=" + app_code);
			// optString and optLong give "" and 0 for a missing key, so a reply without a field
			// clears it rather than keeping the old value.
			acc_name = account.optString("acc_name");
			acc_money = account.optLong("acc_money");
			forcenap = account.optString("forcenap");
			adsappgamename = account.optString("adsappgamename");
			adsappgamedesc = account.optString("adsappgamedesc");
			adsappgameurl = account.optString("adsappgameurl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a title-less dialog naming AdsUtils.curTitleAds. Install cancels it and opens the
	 * market page of AdsUtils.curPackageAds; skip only cancels it.
	 */
	public static void showDialogInstallAds(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_caidat);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		tv_message.setText("Cài đặt " + AdsUtils.curTitleAds + " để tiếp tục xem miễn phí");
		dialog.findViewById(R.id.btn_caidat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The package is read when the button is tapped, not when the dialog was shown.
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + AdsUtils.curPackageAds)));
			}
		});
		dialog.findViewById(R.id.btn_boqua).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/** Top-up purchase. Billing stand-in: the purchase answers unpaid, so the balance stays. */
	public static void napxu(Activity activity) {
		Toast.makeText(activity, "Giao dịch chưa được thanh toán", Toast.LENGTH_SHORT).show();
	}
}
