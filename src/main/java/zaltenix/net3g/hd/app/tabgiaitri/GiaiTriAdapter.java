/*
 * Binds a list of app records, each a map of string fields, to alternating row layouts, loading
 * each avatar through CustomImageLoader. Besides the visible title, description and counters, it
 * writes the id, content and download URL into the row's txt_id, txt_content and url_download
 * views. GiaitriActivity's click listener reads those views back to build the detail Intent.
 */
package zaltenix.net3g.hd.app.tabgiaitri;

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

public class GiaiTriAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	Context mContext;	
	public CustomImageLoader imageLoader;
	
	public GiaiTriAdapter(Context mContext,
			ArrayList<HashMap<String, String>> list_content) {
		this.mContext = mContext;
		this.list = list_content;
		imageLoader = new CustomImageLoader(mContext);
		
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Even rows use row_giaitri1 and odd rows row_giaitri2; a getViewTypeCount of 2 keeps
		// recycled views of each layout apart.
		return position % 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int itemType = getItemViewType(position);
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			if (itemType == 0) {
				view = inflater.inflate(R.layout.row_giaitri1, null);
			} else if (itemType == 1) {
				view = inflater.inflate(R.layout.row_giaitri2, null);
			}
		}

		final HashMap<String, String> item = list.get(position);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		TextView tv_download = (TextView) view.findViewById(R.id.tv_download);
		
		TextView txt_like = (TextView) view.findViewById(R.id.txt_like);
	    TextView txt_count = (TextView) view.findViewById(R.id.txt_count);
	    TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
	    TextView txt_id = (TextView) view.findViewById(R.id.txt_id);
	    TextView url_download = (TextView) view.findViewById(R.id.url_download);
	    
		ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		txt_id.setText(item.get("app_manager_id"));
		tv_title.setText(item.get("app_name"));
		String strDesc = item.get("app_description");
		// Descriptions over 31 characters are cut to the first 30 plus an ellipsis, e.g. 40
		// characters shows 33; exactly 31 is shown whole.
		if(strDesc != null && strDesc.length() > 31){
			strDesc = strDesc.substring(0, 30) + "...";
		}
		tv_desc.setText(strDesc);
		tv_download.setText(item.get("total_download"));
		txt_like.setText(item.get("total_like"));
		txt_count.setText(item.get("total_view"));
		txt_content.setText(item.get("app_content"));
		url_download.setText(item.get("url_download"));
		// The same imageLoader instance, created once in the constructor, serves every row.
		imageLoader.DisplayImage(item.get("avatar"), iv_avatar);
		return view;
	}

	
	
}
