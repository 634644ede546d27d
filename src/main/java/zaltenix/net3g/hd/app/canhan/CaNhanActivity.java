/*
 * Shows the account profile screen from values held statically in AccountUtil: the device ID with
 * an "ID: " prefix, the account name (or a fixed placeholder text when the name is empty), and the
 * money balance. Tapping the edit icon only makes the name field focusable and clickable, and
 * nothing here reads the field back.
 */
package zaltenix.net3g.hd.app.canhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mbn.util.AccountUtil;

import zaltenix.net3g.hd.app.screen.R;

public class CaNhanActivity extends Activity{
	TextView tv_email;
	TextView tv_nap_xu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canhan);
		TextView tv_code = (TextView)findViewById(R.id.tv_code);
		tv_code.setText("ID: "+AccountUtil.device_id);
		
		final EditText tv_name = (EditText)findViewById(R.id.tv_name);
		// Only an empty name gets the placeholder text.
		if("".equals(AccountUtil.acc_name)){
			tv_name.setText("Chưa cập nhật tên");
		}else{
			tv_name.setText(AccountUtil.acc_name);
		}
		ImageView img_edit = (ImageView)findViewById(R.id.img_edit);
		img_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Make the name field editable
				tv_name.setFocusable(true);
				tv_name.setFocusableInTouchMode(true);
				tv_name.setClickable(true);
			}
		});
		
		TextView tv_bi = (TextView)findViewById(R.id.tv_bi);
		// Concatenating with "" turns the numeric balance into its decimal text.
		tv_bi.setText(AccountUtil.acc_money+"");
	}

}
