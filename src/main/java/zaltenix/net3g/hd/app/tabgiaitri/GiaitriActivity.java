/*
 * Lists the games or apps offered for the user's channel and opens DetailGiaiTri for the one
 * tapped. onCreate shows the account balance from AccountUtil, appends the channel code to the
 * request URL and starts AppGameGetter. AppGameGetter fetches JSON in the background and, on the
 * main thread, turns data.item into maps for GiaiTriAdapter. Taps read the row's stored fields
 * back from its views rather than from list_item.
 */
package zaltenix.net3g.hd.app.tabgiaitri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mbn.util.AccountUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import zaltenix.net3g.hd.app.json.JSONParser;
import zaltenix.net3g.hd.app.screen.R;

public class GiaitriActivity extends Activity {
	ListView list_giaitri;
	GiaiTriAdapter adapter;

	ArrayList<HashMap<String, String>> list_item = new ArrayList<HashMap<String, String>>();
	ProgressDialog mProgressDialog;
	private String url_appgame = "http://api.example:8886/mAccount_Web/mbn/getgame?channel=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_giaitri);
		TextView tv_account = (TextView) findViewById(R.id.tv_account);
		tv_account.setText(Html.fromHtml("<font color='#000000' size = '18'>Số dư tài khoản: </font>"
						+ "<font color='#FF8000' size = '18'>"
						+ AccountUtil.acc_money + " bi</font>"));
		// Appended once per onCreate, so the URL ends in the channel code current at that moment.
		url_appgame += AccountUtil.channel_code;
		list_giaitri = (ListView) findViewById(R.id.list_giaitri);
		new AppGameGetter().execute();

	}

	private class AppGameGetter extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(GiaitriActivity.this);
			mProgressDialog.setMessage("Đang tải...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		JSONArray datas = null;
		JSONObject json = null;

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			try {
				// Any fetch failure is only printed, leaving json null, so onPostExecute shows no
				// list.
				json = jParser.getJSONFromUrl(GiaitriActivity.this,
						url_appgame);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// list_item is emptied before refilling so a repeat run does not duplicate rows.
			if (list_item != null && list_item.size() > 0) {
				list_item.clear();
			}
			try {
				if (json != null) {
					JSONObject data = json.getJSONObject("data");
					datas = data.getJSONArray("item");
					// Each item must carry all nine keys; getString throws on a missing one and
					// jumps to the catch below before the adapter is set, so no rows are shown at
					// all.
					for (int i = 0; i < datas.length(); i++) {

						JSONObject item = datas.getJSONObject(i);
						String app_manager_id = item
								.getString("app_manager_id");
						String app_name = item.getString("app_name");
						String app_description = item
								.getString("app_description");
						String avatar = item.getString("avatar");
						String total_download = item
								.getString("total_download");
						String total_view = item.getString("total_view");
						String total_like = item.getString("total_like");
						String app_content = item.getString("app_content");
						String url_download = item
								.getString("url_download");

						HashMap<String, String> item_event = new HashMap<String, String>();
						item_event.put("app_manager_id", app_manager_id);
						item_event.put("app_name", app_name);
						item_event.put("app_description", app_description);
						item_event.put("avatar", avatar);
						item_event.put("total_download", total_download);
						item_event.put("total_view", total_view);
						item_event.put("total_like", total_like);
						item_event.put("app_content", app_content);
						item_event.put("url_download", url_download);
						list_item.add(item_event);
					}

					if (list_item != null && list_item.size() > 0) {
						// The listener and adapter are installed only when at least one item
						// parsed; an empty item array leaves the list untouched.
						list_giaitri.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Values come from the row views GiaiTriAdapter filled, so these
								// ids must match that adapter's layouts; the Intent keys are the
								// ones DetailGiaiTri reads.
								TextView txt_conten = (TextView)view.findViewById(R.id.txt_content);
								String str_content = txt_conten.getText().toString();
								TextView txt_title = (TextView)view.findViewById(R.id.tv_title);
								TextView txt_id = (TextView)view.findViewById(R.id.txt_id);
								TextView url_download = (TextView)view.findViewById(R.id.url_download);
								Intent intent = new Intent(GiaitriActivity.this, DetailGiaiTri.class);
								intent.putExtra("title", txt_title.getText().toString());
								intent.putExtra("idevent", txt_id.getText().toString());
								intent.putExtra("content", str_content);
								intent.putExtra("urldownload", url_download.getText().toString());
								startActivity(intent);
							}
						});
						adapter = new GiaiTriAdapter(GiaitriActivity.this,
								list_item);
						list_giaitri.setAdapter(adapter);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed after the try block so the dialog closes whether parsing succeeded or
			// failed.
			mProgressDialog.dismiss();

		}

	}
}
