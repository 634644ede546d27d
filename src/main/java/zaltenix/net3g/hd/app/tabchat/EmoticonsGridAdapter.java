/*
 * Shows one page of emoticons. Each cell decodes its image from the assets folder emoticons/ on
 * every getView call and, when tapped, hands its path string to the KeyClickListener.
 * EmoticonsPagerAdapter creates one instance per page, each over that page's slice of paths.
 */
package zaltenix.net3g.hd.app.tabchat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import zaltenix.net3g.hd.app.screen.R;

/**
 * One page of the emoticon picker: each cell shows an emoticon from assets/emoticons/ and passes
 * its path ("N.png") to the listener when tapped.
 */
public class EmoticonsGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> paths;
	private KeyClickListener mListener;

	public EmoticonsGridAdapter(Context context, ArrayList<String> paths, KeyClickListener listener) {
		this.mContext = context;
		this.paths = paths;
		this.mListener = listener;
	}

	public int getCount() {
		return paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = LayoutInflater.from(mContext).inflate(R.layout.emoticons_item, null);
		}
		// Declared final so the click listener captures this cell's own path; a recycled view gets
		// a fresh listener on each call.
		final String path = paths.get(position);
		ImageView image = (ImageView) vi.findViewById(R.id.item);
		try {
			InputStream in = mContext.getAssets().open("emoticons/" + path);
			image.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.keyClickedIndex(path);
			}
		});
		return vi;
	}

	/**
	 * Receives the tapped cell's path string, such as "3.png".
	 */
	public interface KeyClickListener {
		void keyClickedIndex(String index);
	}
}
