/*
 * Shows the settings screen: it sets the header title and fills lstMenu with four fixed labels
 * through ListFunctionAdapter, so the last label is drawn without a separator line.
 */
package zaltenix.net3g.hd.app.tuychinh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import zaltenix.net3g.hd.app.screen.R;

public class TuyChinhMenu extends Activity{
	ListView lsMnTuyChinh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tuychinh);
		final TextView tv_title = (TextView) findViewById(R.id.tv_title);
	
		tv_title.setText("Tùy chỉnh");
		lsMnTuyChinh = (ListView) findViewById(R.id.lstMenu);
		// The order of this array is the row order, and a click position maps to it by index.
		String[] label={"Âm thanh","Phiên bản","Góp ý","Giới thiệu"};
		
		ListFunctionAdapter adapter=new ListFunctionAdapter(TuyChinhMenu.this,label);
		lsMnTuyChinh.setAdapter(adapter);
		lsMnTuyChinh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

			}
		});

	}
}
