/*
 * Lists the TV channels of one type, loading them as JSON from a fixed service and opening
 * VideoPlayerActivity for the tapped row. onCreate shows a banner ad and builds url_base from the
 * launching Intent's "typechannel" extra. When AccountUtil.forcenap is "1" and the balance is zero
 * or below, it first shows a dialog: accepting calls AccountUtil.napxu and then loads, and
 * skipping closes the activity. Otherwise it starts ChannelGetter at once. ChannelGetter fetches
 * the JSON in the background, then fills the shared lst_channel and the list adapter on the UI
 * thread.
 */
package zaltenix.net3g.hd.app.channel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class ListChannelAcitivity extends Activity {
	ListView list_view;
	String url_base = "";
	ListChannelAdapter adapter;
	TextView tv_trang;
	/**
	 * The channel type is appended directly after "type=" in onCreate.
	 */
	String url_getlistchannel = "http://tv-service.example:8886/mTV_Web//mbn/lstv.mbn?type=";
	private int currentPage = 1;
	String idcategory = "";
	ArrayList<HashMap<String, String>> lst_channel = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listchannel_moinhat);
		
		LinearLayout lo_adsbar = (LinearLayout)findViewById(R.id.lo_adsbar);
		AdsUtils adsins = new AdsUtils();
		adsins.updateshowBannerAds(ListChannelAcitivity.this, lo_adsbar);
		
		Intent in = getIntent();
		String title = in.getStringExtra("title");
		String typechannel = in.getStringExtra("typechannel");
		// url_base starts empty, so the result is this prefix, the type extra unescaped, and fixed
		// poli and pk parameters; a missing extra appends the text "null".
		this.url_base = this.url_base + this.url_getlistchannel+typechannel+"&poli=p01&pk=com.gg.mbn.appfree.tividh.screen";
		TextView tv_title = ((TextView) findViewById(R.id.tv_title));
		tv_title.setText(title);
		list_view = (ListView) findViewById(R.id.list_moinhat);
		// Users without balance must top up before the channel list is loaded
		if("1".equals(AccountUtil.forcenap) && AccountUtil.acc_money <= 0){
			final Dialog dialog = new Dialog(ListChannelAcitivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_caidat);
			TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
			tv_message.setText("Bạn cần trở thành VIP để tiếp tục xem Tivi, phí 15.000đ");
			Button btn_taive = (Button) dialog.findViewById(R.id.btn_caidat);
			btn_taive.setText("Đồng ý");
			btn_taive.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// The list loads right after napxu returns, and the balance is not checked
					// again here.
					AccountUtil.napxu(ListChannelAcitivity.this);
					new ChannelGetter().execute();
				}
			});
			Button btn_boqua = (Button) dialog.findViewById(R.id.btn_boqua);
			btn_boqua.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					ListChannelAcitivity.this.finish();
				}
			});
			// Neither back nor a tap outside closes the dialog, so the user must choose one of its
			// two buttons.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}else{
			new ChannelGetter().execute();
		}
		
	}

	/**
	 * Background task that loads the channel list from the server
	 * */
	private class ChannelGetter extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed at the end of onPostExecute, both on the UI
		 * thread.
		 */
		ProgressDialog mProgressDialog;
		JSONArray datas = null;
		/**
		 * Written by doInBackground and read by onPostExecute; if the fetch throws it stays null,
		 * and no rows are added.
		 */
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ListChannelAcitivity.this);
			mProgressDialog.setMessage("Đang tải...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			JSONParser jParser = new JSONParser();
			try {
				json = jParser.getJSONFromUrl(ListChannelAcitivity.this,
						url_base);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Clearing first keeps a repeated load from appending duplicate rows to the shared
			// list.
			if (lst_channel != null) {
				lst_channel.clear();
			}
			try {
				if (json != null) {
					// Expects {"data":{"item":[...]}} where each element has all seven string
					// keys. A missing key throws JSONException, which ends the loop with the rows
					// parsed so far left in lst_channel but no adapter set; the progress dialog is
					// still dismissed after the catch.
					datas = json.getJSONObject("data").getJSONArray("item");
					for (int i = 0; i < datas.length(); i++) {
						JSONObject item = datas.getJSONObject(i);
						String name = item.getString("name");
						String avatar = item.getString("avatar");
						String description = item.getString("description");
						String tvlink = item.getString("tvlink");
						String total_view = item.getString("total_view");
						String typezone = item.getString("typezone");
						String idchannel = item.getString("idchannel");
						HashMap<String, String> map = new HashMap<String, String>();
						// The server's idchannel is stored under "channel_id", the key
						// ListChannelAdapter reads.
						map.put("channel_id", idchannel);
						map.put("name", name);
						map.put("avatar", avatar);
						map.put("description", description);
						map.put("tvlink", tvlink);
						map.put("total_view", total_view);
						map.put("typezone", typezone);
						lst_channel.add(map);
					}
					adapter = new ListChannelAdapter(
							ListChannelAcitivity.this, lst_channel);
					list_view.setAdapter(adapter);
					list_view
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The link, id, name and zone are read back from the row views
									// the adapter filled rather than from lst_channel, so those
									// views must exist in both row layouts.
									String linktv = ((TextView) view
											.findViewById(R.id.song_url))
											.getText().toString();
									String iditem = ((TextView) view
											.findViewById(R.id.id)).getText()
											.toString();
									String tv_title = ((TextView) view
											.findViewById(R.id.tv_songtitle))
											.getText().toString();
									String typezone = ((TextView) view
											.findViewById(R.id.typezone))
											.getText().toString();
									// The stream link goes out as "path", together with the
									// channel id, zone and title.
									Intent intent = new Intent(
											ListChannelAcitivity.this,
											VideoPlayerActivity.class);
									intent.putExtra("path", linktv);
									intent.putExtra("idchannel", iditem);
									intent.putExtra("typezone", typezone);
									intent.putExtra("title", tv_title);

									startActivity(intent);
								}

							});
				}
			} catch (JSONException x) {
				x.printStackTrace();
			}
			mProgressDialog.dismiss();
		}
	}
}
