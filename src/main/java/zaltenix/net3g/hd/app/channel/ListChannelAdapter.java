/*
 * Binds the channel maps built by ListChannelAcitivity to list rows, alternating two row layouts
 * by position parity. Each row copies name, view count, link, id and zone into TextViews and hands
 * the avatar URL to CustomImageLoader. The list is held by reference, so changes the caller makes
 * show up on the next getView.
 */
package zaltenix.net3g.hd.app.channel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltenix.net3g.hd.app.screen.R;
import zaltenix.net3g.hd.app.tabgiaitri.CustomImageLoader;

public class ListChannelAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every adapter instance shares it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public CustomImageLoader imageLoader;

	public ListChannelAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new CustomImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map, so callers needing row data must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Rows alternate between two layouts
	@Override
	public int getItemViewType(int position) {
		// Even positions get item_list_c and odd ones item_list_l; for example, position 3 gives
		// type 1.
		return position % 2;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns so ListView only recycles a
		// convertView into a row of the same layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		int itemType = getItemViewType(position);
		if (itemType == 0) {
			// A recycled view already carries the layout for this type, so only new rows are
			// inflated.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item_list_c, null);
			}
		} else if (itemType == 1) {
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item_list_l, null);
			}
		}

		TextView tv_songtitle = (TextView) vi.findViewById(R.id.tv_songtitle);

		TextView view = (TextView) vi.findViewById(R.id.tv_num_like);

		TextView tv_num_nghe = (TextView) vi.findViewById(R.id.tv_num_nghe);
		TextView tv_song_url = (TextView) vi.findViewById(R.id.song_url);

		TextView tv_id = (TextView) vi.findViewById(R.id.id);
		TextView typezone = (TextView) vi.findViewById(R.id.typezone);

		ImageView imgAvatar = (ImageView) vi.findViewById(R.id.imgAvatar);

		HashMap<String, String> item_media = data.get(position);

		tv_songtitle.setText(item_media.get("name"));
		tv_num_nghe.setText(item_media.get("total_view"));
		tv_id.setText(item_media.get("channel_id"));
		tv_song_url.setText(item_media.get("tvlink"));
		typezone.setText(item_media.get("typezone"));
		// Runs on every bind, including recycled rows, so each row requests the avatar for its new
		// position.
		imageLoader.DisplayImage(item_media.get("avatar"), imgAvatar);
		return vi;
	}

}
