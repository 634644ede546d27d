/*
 * Turns each map in the shared video list into a list row, alternating between two layouts: even
 * positions use item_list_c and odd ones item_list_l. Visible text views show the name and view
 * count, while hidden ones carry the id, RTSP link and download URL for the click handler to read
 * back. CustomImageLoader loads the avatar into the row's image view.
 */
package zaltenix.net3g.hd.app.video;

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

public class ListVideoAdapter extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    public CustomImageLoader imageLoader;
    
    public ListVideoAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new CustomImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        // The count follows the list passed in, so changes made to that same list appear after
        // notifyDataSetChanged.
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Reporting position % 2 as the type, with the two types declared below, makes ListView hand
     * getView only a recycled view of the same layout, so a non-null convertView never needs
     * re-inflating; e.g. position 5 is type 1 and reuses an item_list_l row.
     */
    @Override
    public int getItemViewType(int position) {
      return position % 2;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        final int itemType = getItemViewType(position);
        if(itemType==0){
        	if (convertView == null) {
                vi = inflater.inflate(R.layout.item_list_c, null);
                }
            } 
        else{
        	       	
            if (convertView == null) {
                vi = inflater.inflate(R.layout.item_list_l, null);
                }
        }

        TextView tv_songtitle = (TextView)vi.findViewById(R.id.tv_songtitle);
        TextView  tv_num_like= (TextView)vi.findViewById(R.id.tv_num_like);
        TextView  tv_num_nghe= (TextView)vi.findViewById(R.id.tv_num_nghe);
        TextView  tv_song_url= (TextView)vi.findViewById(R.id.song_url);
        TextView  youtube_url= (TextView)vi.findViewById(R.id.youtube_url);
        TextView  tv_id= (TextView)vi.findViewById(R.id.id);
        
        ImageView imgAvatar = (ImageView)vi.findViewById(R.id.imgAvatar);
        // Get the item's data
        // The map is expected to hold the keys set in ListVideoAcitivity; a missing key yields
        // null for that field.
        HashMap<String, String> item_media = data.get(position);
        tv_songtitle.setText(item_media.get("video_name"));
        tv_num_nghe.setText(item_media.get("total_view"));
        tv_id.setText(item_media.get("video_id"));
        tv_song_url.setText(item_media.get("rtsp_link"));
        youtube_url.setText(item_media.get("url_download"));
        // Get item image
        
        imageLoader.DisplayImage(item_media.get("avatar"), imgAvatar);
        return vi;
    }
}
