/*
 * Checks what MainActivity loads on a first start with a SIM outside Vietnam. It covers the
 * account fields copied into AccountUtil statics from the device id, the SIM and the server, a
 * three-page pager, and the seven-tile menu. Each tile is compared by label and by the drawable
 * resource its icon was created from, in the order of the labels array.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mbn.util.AccountUtil;

import org.junit.Test;

import zaltenix.net3g.hd.app.main.MainActivity;
import zaltenix.net3g.hd.app.screen.R;

public class StartTest extends AppTestSupport {

	@Test
	public void startShowsTheMenuGridAndLoadsTheAccount() throws Exception {
		MainActivity activity = startMain(DEVICE, "310260");

		assertEquals(DEVICE, AccountUtil.device_id);
		assertEquals("310260", AccountUtil.simoperator);
		assertEquals("Minh Anh", AccountUtil.acc_name);
		assertEquals(1000, AccountUtil.acc_money);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		GridView grid = (GridView) activity.findViewById(R.id.grid_menudj);
		String[] labels = {"Việt Nam", "Quốc Tế", "Radio", "Bóng đá", "Âm nhạc", "Cá nhân", "Tùy chỉnh"};
		int[] icons = {R.drawable.vietnam, R.drawable.thegioi, R.drawable.radio, R.drawable.bongda,
				R.drawable.amnhac, R.drawable.canhan, R.drawable.caidat};
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], text(cell, R.id.tv_title));
			ImageView picture = (ImageView) cell.findViewById(R.id.picture);
			assertNotNull(picture.getDrawable());
			// getCreatedFromResId names the resource the icon was loaded from, which plain
			// drawable comparison could not.
			assertEquals(icons[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}
}
