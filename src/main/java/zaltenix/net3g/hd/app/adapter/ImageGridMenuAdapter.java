/*
 * Supplies the menu grid's cells, pairing each label with the icon resource at the same index.
 */
package zaltenix.net3g.hd.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zaltenix.net3g.hd.app.screen.R;

/**
 * The menu grid's cells: one icon and its label per position.
 */
public class ImageGridMenuAdapter extends BaseAdapter {
	private Context mContext;
	private String[] labels;
	private int[] icons;

	public ImageGridMenuAdapter(Context context, String[] labels, int[] icons) {
		this.mContext = context;
		this.labels = labels;
		this.icons = icons;
	}

	/**
	 * The label count sets the size, so icons must hold at least as many entries or getView
	 * throws.
	 */
	public int getCount() {
		return labels.length;
	}

	/**
	 * Returns the position itself, not the label.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// Inflated without a parent, so the cell root's layout parameters are ignored. A
			// recycled view is reused as it is, with only its image and text replaced.
			vi = LayoutInflater.from(mContext).inflate(R.layout.cell_menu_grid, null);
		}
		((ImageView) vi.findViewById(R.id.picture)).setImageResource(icons[position]);
		((TextView) vi.findViewById(R.id.tv_title)).setText(labels[position]);
		return vi;
	}
}
