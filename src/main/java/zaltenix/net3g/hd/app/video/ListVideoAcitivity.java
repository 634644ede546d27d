/*
 * Lists the videos of one category page by page. onCreate reads the title and category id from the
 * launching intent, builds the page URL and starts a VideoGetter; the previous and next buttons
 * change currentPage, rebuild url_base and start another. VideoGetter fetches JSON in the
 * background, then on the UI thread refills the shared lst_video list, binds it through
 * ListVideoAdapter and sets a row click handler. A row click offers to play the row's RTSP link in
 * VideoPlayerActivity or to open its download URL in a browser.
 */
package zaltenix.net3g.hd.app.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mbn.util.AccountUtil;
import com.mbn.util.AdsUtils;
import com.nmbb.oplayer.ui.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.net3g.hd.app.json.JSONParser;
import zaltenix.net3g.hd.app.screen.R;

public class ListVideoAcitivity extends Activity {
	ListVideoAdapter adapter;
	ListView list_view;
	TextView tv_trang;
	String url_base = "";
	String url_getlistvideo = "http://video.example:8886/mSexy_Web/mbn/lasthot.mbn?v=1.0&poli=p01&t=1&id=";
	private int currentPage = 1;
	String idcategory = "";
	ArrayList<HashMap<String, String>> lst_video = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listvideo_moinhat);
		LinearLayout lo_adsbar = (LinearLayout) findViewById(R.id.lo_adsbar);
		AdsUtils adsins = new AdsUtils();
		adsins.updateshowBannerAds(this, lo_adsbar);
		Intent in = getIntent();
		String title = in.getStringExtra("title");
		// strTitle keeps the category title, which is later sent as the player's title for every
		// video rather than the video's own name.
		strTitle = title;
		idcategory = in.getStringExtra("idcategory");
		final TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		list_view = (ListView) findViewById(R.id.list_moinhat);
		// url_base is empty here, so the += yields the full first-page URL: the base address, then
		// the category id, then &p=1.
		url_base += (url_getlistvideo + idcategory + "&p=" + currentPage);
		Button bt_pre = (Button) findViewById(R.id.bt_pre);
		bt_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pre();
			}
		});
		Button bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		tv_trang = (TextView) findViewById(R.id.tv_trang);
		tv_trang.setText("Trang " + currentPage);
		new VideoGetter().execute();

		// AccountUtil.acc_money is set from the string that subAcc returns for the device id and
		// 300. A null result or a leading minus sets it to 0; otherwise the trimmed text is parsed
		// as a long, so a non-numeric reply lands in the catch below.
		try {
			String nowmoney = AccountUtil.subAcc(ListVideoAcitivity.this,
					AccountUtil.device_id, 300L);
			if (nowmoney != null) {
				nowmoney = nowmoney.trim();
				if (nowmoney.startsWith("-")) {// het tien
					AccountUtil.acc_money = 0;
				} else {
					AccountUtil.acc_money = Long.parseLong(nowmoney);
				}

			} else {
				AccountUtil.acc_money = 0;
			}

		} catch (Exception e) {
			// When the call or the parse throws, 300 is taken off the balance held here instead,
			// never going below 0; e.g. 200 becomes 0 and 1000 becomes 700.
			AccountUtil.acc_money -= 300L;
			if (AccountUtil.acc_money < 0) {
				AccountUtil.acc_money = 0;
			}
			e.printStackTrace();
		}
	}

	private void next() {
		// Paging forward is only allowed while the last loaded page had items, so after an empty
		// or failed load, which clears lst_video, the page number stops growing.
		if (lst_video != null && lst_video.size() > 0) {
			currentPage++;
			tv_trang.setText("Trang " + currentPage);
			url_base = "";
			url_base += (url_getlistvideo + idcategory + "&p=" + currentPage);
			new VideoGetter().execute();
		}
	}

	private void pre() {
		// Going back from page 1 gives 0, which is reset to 1 without a reload; from page 3 it
		// goes to 2, updates the label and fetches that page.
		currentPage--;
		if (currentPage <= 0) {
			currentPage = 1;
		} else {
			tv_trang.setText("Trang " + currentPage);
			url_base = "";
			url_base += (url_getlistvideo + idcategory + "&p=" + currentPage);
			new VideoGetter().execute();
		}
	}

	String strTitle = "";

	private class VideoGetter extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;
		JSONArray datas = null;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ListVideoAcitivity.this);
			mProgressDialog.setMessage("Đang tải...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();

			try {
				json = jParser.getJSONFromUrl(ListVideoAcitivity.this, url_base);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (lst_video != null) {
				// The list is cleared before parsing, so a failed fetch, where json stays null,
				// leaves it empty rather than holding the old page.
				lst_video.clear();
			}

			try {

				if (json != null) {
					// Expects data.item to be an array. A missing key in any item throws
					// JSONException, which ends the loop: only the items read before it stay in
					// the list, and no new adapter is set.
					datas = json.getJSONObject("data").getJSONArray("item");

					for (int i = 0; i < datas.length(); i++) {
						JSONObject item = datas.getJSONObject(i);
						String id = item.getString("video_id");
						String name = item.getString("video_name");
						String avatar = item.getString("avatar");
						String total_download = item
								.getString("total_download");
						String create_date = item.getString("create_date");
						String total_view = item.getString("total_view");
						String url_download = item.getString("url_download");
						String rtsp_link = item.getString("rtsp_link");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("video_id", id);
						map.put("video_name", name);
						map.put("avatar", avatar);
						map.put("total_download", total_download);
						map.put("total_view", total_view);
						map.put("url_download", url_download);
						map.put("rtsp_link", rtsp_link);
						lst_video.add(map);
					}

					adapter = new ListVideoAdapter(ListVideoAcitivity.this,
							lst_video);
					list_view.setAdapter(adapter);

					list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							// These hidden text views hold values put there by ListVideoAdapter:
							// song_url carries rtsp_link and youtube_url carries url_download.
							TextView tv_view = (TextView) view.findViewById(R.id.youtube_url);
							final String youtube_url = tv_view.getText().toString();
							TextView tv_view_song_url = (TextView) view.findViewById(R.id.song_url);
							final String linktv = tv_view_song_url.getText().toString();
							String songid = ((TextView) view.findViewById(R.id.id)).getText().toString();
							String tvsongtitle = ((TextView) view.findViewById(R.id.tv_songtitle)).getText().toString();
							TextView tv_view_typezone = (TextView) view.findViewById(R.id.typezone);
							String typezone = tv_view_typezone.getText().toString();

							AlertDialog.Builder builderSingle = new AlertDialog.Builder(
									view.getContext());
							final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									view.getContext(),
									android.R.layout.select_dialog_singlechoice);
							arrayAdapter.add("Xem trực tiếp");
							arrayAdapter.add("Xem trên YouTube");

							
							 builderSingle.setAdapter( arrayAdapter,
							 new DialogInterface.OnClickListener() {
							
							 @Override
							 public void onClick(DialogInterface dialog, int
							 which) {
								 if(which==0){
									 if(linktv!=null && linktv.startsWith("rtsp://")){
										 Intent intent = new Intent(ListVideoAcitivity.this,
													VideoPlayerActivity.class);
											intent.putExtra("path", linktv);
											intent.putExtra("idchannel", "");
											intent.putExtra("typezone", "1");
											intent.putExtra("title", strTitle);
											
											ListVideoAcitivity.this.startActivity(intent);
										
									 }
								 }
								 else{
									 Uri uri = Uri.parse(youtube_url);
									 String scheme = uri.getScheme();
									 if (scheme != null
											 && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
										 Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
										 viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
										 startActivity(viewIntent);
									 }
								 }

							 }
							 });
							builderSingle.show();

						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (adapter != null) {
				// the shown list changed above, also when no new adapter was set
				adapter.notifyDataSetChanged();
			}

			// The dialog is dismissed after the list update, on both the success path and the JSON
			// error path.
			mProgressDialog.dismiss();
		} // end postexecute
	}// end task

}
