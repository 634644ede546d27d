/*
 * Adapts two parallel lists, message texts and nicknames, to a ListView, filling each row from
 * both lists at the same index. Rows alternate between two layouts by position parity.
 * getViewTypeCount and getItemViewType tell the list how many recycled view kinds to keep, so a
 * convertView always matches its row's layout.
 */
package zaltenix.net3g.hd.app.tabchat;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zaltenix.net3g.hd.app.screen.R;

public class ChatListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Spanned> comments;
	private ArrayList<String> lsNick;

	public ChatListAdapter(Context context, ArrayList<Spanned> comments,
			ArrayList<String> lsnick) {
		this.mContext = context;
		this.comments = comments;
		this.lsNick = lsnick;
	}

	/**
	 * Both lists are read at position, but only comments sets getCount, so lsNick must be at least
	 * as long as comments.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int intCount = getItemViewType(position);
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled view is reused as given; only a missing one is inflated, using the layout for
		// its type.
		if (v == null) {

			if (intCount == 0) {
				v = inflater.inflate(R.layout.layout_row_chat1, null);
			} else if (intCount == 1) {
				v = inflater.inflate(R.layout.layout_row_chat2, null);
			}
		}

		final Spanned comment = comments.get(position);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(comment);

		final String strNick = lsNick.get(position);
		TextView tv_username = (TextView) v.findViewById(R.id.tv_username);
		tv_username.setText(strNick);

		return v;
	}

	@Override
	public int getCount() {

		return comments.size();
	}

	@Override
	public Object getItem(int position) {

		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		return position % 2;
	}

}
