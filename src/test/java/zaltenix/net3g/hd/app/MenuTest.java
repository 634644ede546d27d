/*
 * Tests the main menu grid: which tiles a SIM gets, which screen each tile starts, and the gate
 * that may ask a device to install an advertised app before a tile opens. Each check taps a tile
 * and takes the next started intent, then compares its component and the extras that tell the list
 * screens what to load. The ad and balance state lives in static fields of AdsUtils and
 * AccountUtil, which the gate tests set directly, and an installed package is faked through
 * Robolectric's package manager.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.mbn.util.AccountUtil;
import com.mbn.util.AdsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zaltenix.net3g.hd.app.channel.ListChannelAcitivity;
import zaltenix.net3g.hd.app.screen.R;

public class MenuTest extends AppTestSupport {

	private GridView menu(String deviceId, String sim) throws InterruptedException {
		return (GridView) startMain(deviceId, sim).findViewById(R.id.grid_menudj);
	}

	/**
	 * A null key means the tile opens a screen without extras, so only the component name is
	 * compared; otherwise both the tile's id extra and its "title" are checked.
	 */
	private void assertOpens(GridView grid, int position, String screen, String key, String value, String title) {
		tap(grid, position);
		Intent intent = nextStarted();
		assertEquals(screen, intent.getComponent().getShortClassName());
		if (key != null) {
			assertEquals(value, intent.getStringExtra(key));
			assertEquals(title, intent.getStringExtra("title"));
		}
	}

	@Test
	public void nineTilesOnVietnameseSimsEachOpenTheirScreen() throws Exception {
		// The other two Vietnamese SIM codes are only counted; 45201 below is checked tile by
		// tile.
		for (String sim : new String[] {"45202", "45204"}) {
			assertEquals(9, menu(DEVICE, sim).getAdapter().getCount());
		}
		GridView grid = menu(DEVICE, "45201");
		assertOpens(grid, 0, "zaltenix.net3g.hd.app.channel.ListChannelAcitivity", "typechannel", "0", "Việt Nam");
		assertOpens(grid, 1, "zaltenix.net3g.hd.app.channel.ListChannelAcitivity", "typechannel", "1", "Quốc Tế");
		assertOpens(grid, 2, "zaltenix.net3g.hd.app.channel.ListChannelAcitivity", "typechannel", "2", "Radio");
		// Tiles 3 and 4, the two film categories, exist only on these SIMs; on other SIMs the
		// tiles after them move up two places.
		assertOpens(grid, 3, "zaltenix.net3g.hd.app.video.ListVideoAcitivity", "idcategory", "15", "Phim HOT");
		assertOpens(grid, 4, "zaltenix.net3g.hd.app.video.ListVideoAcitivity", "idcategory", "14", "Phim bộ");
		assertOpens(grid, 5, "zaltenix.net3g.hd.app.video.ListVideoAcitivity", "idcategory", "35", "Bóng đá");
		assertOpens(grid, 6, "zaltenix.net3g.hd.app.video.ListVideoAcitivity", "idcategory", "19", "Âm nhạc");
		assertOpens(grid, 7, "zaltenix.net3g.hd.app.canhan.CaNhanActivity", null, null, null);
		assertOpens(grid, 8, "zaltenix.net3g.hd.app.tuychinh.TuyChinhMenu", null, null, null);

		// Follows tile 0's intent into the channel screen, which loads its list in the background,
		// so the count is read only after the adapter appears.
		tap(grid, 0);
		ListChannelAcitivity channels = Robolectric.buildActivity(ListChannelAcitivity.class, nextStarted()).setup().get();
		ListView list = (ListView) channels.findViewById(R.id.list_moinhat);
		waitFor("the channels", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("VTV1", text(list.getAdapter().getView(0, null, list), R.id.tv_songtitle));
	}

	@Test
	public void sevenTilesElsewhereEachOpenTheirScreen() throws Exception {
		// A SIM outside the Vietnamese ones gets seven tiles: the two film tiles are gone, so Bóng
		// đá sits at 3 instead of 5.
		GridView grid = menu(DEVICE, "310260");
		assertOpens(grid, 0, "zaltenix.net3g.hd.app.channel.ListChannelAcitivity", "typechannel", "0", "Việt Nam");
		assertOpens(grid, 1, "zaltenix.net3g.hd.app.channel.ListChannelAcitivity", "typechannel", "1", "Quốc Tế");
		assertOpens(grid, 2, "zaltenix.net3g.hd.app.channel.ListChannelAcitivity", "typechannel", "2", "Radio");
		assertOpens(grid, 3, "zaltenix.net3g.hd.app.video.ListVideoAcitivity", "idcategory", "35", "Bóng đá");
		assertOpens(grid, 4, "zaltenix.net3g.hd.app.video.ListVideoAcitivity", "idcategory", "19", "Âm nhạc");
		assertOpens(grid, 5, "zaltenix.net3g.hd.app.canhan.CaNhanActivity", null, null, null);
		assertOpens(grid, 6, "zaltenix.net3g.hd.app.tuychinh.TuyChinhMenu", null, null, null);
	}

	@Test
	public void gatedTilesAskToInstallTheAdvertisedApp() throws Exception {
		// The gate needs an advertised app, and these statics are what it reads; NEW_DEVICE has a
		// balance of 0, as ProfilePushTest shows.
		AdsUtils.curTitleAds = "Game Việt";
		AdsUtils.curPackageAds = "vn.gameviet";
		GridView grid = menu(NEW_DEVICE, "45201");
		// Tiles 0, 3 and 4 are the gated ones checked here. Each shows a dialog naming the app and
		// starts nothing, and skipping closes the dialog without starting anything either.
		for (int position : new int[] {0, 3, 4}) {
			tap(grid, position);
			assertNull(nextStarted());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_message).contains("Game Việt"));
			dialog.findViewById(R.id.btn_boqua).performClick();
			assertFalse(dialog.isShowing());
			assertNull(nextStarted());
		}
		tap(grid, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_caidat).performClick();
		assertFalse(dialog.isShowing());
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=vn.gameviet", store.getDataString());
	}

	@Test
	public void gateOpensTheScreenWhenInstalledPaidOrNoAd() throws Exception {
		GridView grid = menu(NEW_DEVICE, "45201");
		// Before any ad is set in this test, tile 3 opens at once.
		tap(grid, 3);
		assertEquals("15", nextStarted().getStringExtra("idcategory"));

		AdsUtils.curTitleAds = "Game Việt";
		AdsUtils.curPackageAds = "vn.gameviet";
		// A positive balance alone opens a gated tile while the ad is set and its app is not
		// installed.
		AccountUtil.acc_money = 1;
		tap(grid, 4);
		assertEquals("14", nextStarted().getStringExtra("idcategory"));

		// The balance goes back to 0, so only the installed package can be what opens tile 0.
		AccountUtil.acc_money = 0;
		PackageInfo installed = new PackageInfo();
		installed.packageName = "vn.gameviet";
		shadowOf(app.getPackageManager()).installPackage(installed);
		tap(grid, 0);
		assertEquals("0", nextStarted().getStringExtra("typechannel"));

		// With an advertised package that is not installed and a balance of 0, tile 1 still opens;
		// tile 1 was not among the gated tiles above.
		AdsUtils.curPackageAds = "vn.other";
		tap(grid, 1);
		assertEquals("1", nextStarted().getStringExtra("typechannel"));
	}
}
