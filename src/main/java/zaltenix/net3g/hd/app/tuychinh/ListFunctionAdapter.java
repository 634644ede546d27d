/*
 * Supplies the rows of a plain text menu: each string in the given array becomes one row inflated
 * from row_menu_list, with the label in tv_title and a separator view that is hidden only on the
 * last row.
 */
package zaltenix.net3g.hd.app.tuychinh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zaltenix.net3g.hd.app.screen.R;

public class ListFunctionAdapter extends BaseAdapter {
	private String[] labelmenu;
    private static LayoutInflater inflater = null; 
    public ListFunctionAdapter(Context c, String[] labelmenu) {
    	this.labelmenu=labelmenu;
    	inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return labelmenu.length ;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }



	public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_menu_list, null);   
        } 
        TextView tv_title = (TextView) vi.findViewById(R.id.tv_title);  
        View viewline=vi.findViewById(R.id.viewline);
        // Visibility is set in both branches because a recycled row may come from the last
        // position with its line hidden; e.g. with four labels only position 3 hides it.
        if(position==(labelmenu.length-1)){
        	viewline.setVisibility(View.INVISIBLE);
        }
        else
        {
        	viewline.setVisibility(View.VISIBLE);
        }
        tv_title.setText(labelmenu[position]); 
        return vi;
    }
}
