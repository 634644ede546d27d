/*
 * Covers the channel list, the paid VIP gate, the paged video list and the choice dialog on a
 * video row, all against the replacement server. The intents built in channels and videos carry
 * the extras those screens read, and both lists use the list_moinhat id. Balance checks read
 * AccountUtil.acc_money, which opening a video list replaces with the server's answer.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mbn.util.AccountUtil;
import com.mbn.util.AdsUtils;
import com.nmbb.oplayer.ui.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import zaltenix.net3g.hd.app.channel.ListChannelAcitivity;
import zaltenix.net3g.hd.app.screen.R;
import zaltenix.net3g.hd.app.video.ListVideoAcitivity;

public class ChannelVideoTest extends AppTestSupport {

	private ListChannelAcitivity channels(String type) {
		Intent intent = new Intent(app, ListChannelAcitivity.class).putExtra("typechannel", type).putExtra("title", "Kênh");
		return Robolectric.buildActivity(ListChannelAcitivity.class, intent).setup().get();
	}

	private ListVideoAcitivity videos(String category) {
		Intent intent = new Intent(app, ListVideoAcitivity.class).putExtra("idcategory", category).putExtra("title", "Phim HOT");
		return Robolectric.buildActivity(ListVideoAcitivity.class, intent).setup().get();
	}

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.list_moinhat);
	}

	@Test
	public void channelListShowsTheTypesChannelsAndPlaysTheTappedOne() throws Exception {
		AdsUtils.curTitleAds = "Game Việt";
		ListChannelAcitivity activity = channels("0");
		LinearLayout adsbar = (LinearLayout) activity.findViewById(R.id.lo_adsbar);
		// The ad bar's first child shows AdsUtils.curTitleAds, which is set before the activity is
		// built.
		assertEquals("Game Việt", ((TextView) adsbar.getChildAt(0)).getText().toString());
		ListView list = list(activity);
		waitFor("the channels", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("VTV1", text(first, R.id.tv_songtitle));
		assertEquals("100", text(first, R.id.tv_num_nghe));
		// Consecutive rows get different background colours.
		assertNotEquals(((ColorDrawable) first.getBackground()).getColor(), ((ColorDrawable) second.getBackground()).getColor());
		ImageView avatar = (ImageView) first.findViewById(R.id.imgAvatar);
		waitFor("the avatar", () -> avatar.getDrawable() != null);

		// Tapping row 1 plays the second channel. The intent carries its stream path, id and name,
		// and a typezone equal to the list's typechannel.
		tap(list, 1);
		Intent play = nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("rtsp://stream.example/live/2", play.getStringExtra("path"));
		assertEquals("2", play.getStringExtra("idchannel"));
		assertEquals("0", play.getStringExtra("typezone"));
		assertEquals("VTV3", play.getStringExtra("title"));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		// The player builds its screen in code: a LinearLayout whose child 0 is the title and
		// whose child 1 is the VideoView, which starts at once.
		LinearLayout screen = (LinearLayout) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("VTV3", ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals("rtsp://stream.example/live/2", shadowOf((VideoView) screen.getChildAt(1)).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) screen.getChildAt(1)).getCurrentVideoState());
	}

	@Test
	public void vipGateTopsUpBeforeLoadingOrCloses() throws Exception {
		// With forcenap "1" and balance 0, opening type 1 shows the top-up dialog.
		AccountUtil.forcenap = "1";
		ListChannelAcitivity activity = channels("1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Đồng ý", text(dialog.getWindow().getDecorView(), R.id.btn_caidat));
		// Agreeing runs napxu, which only shows a toast and leaves the balance at 0, yet the list
		// still loads.
		dialog.findViewById(R.id.btn_caidat).performClick();
		assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AccountUtil.acc_money);
		ListView list = list(activity);
		waitFor("the channels", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		ListChannelAcitivity closed = channels("1");
		// Skipping closes the screen instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_boqua).performClick();
		assertTrue(closed.isFinishing());
		// With a positive balance, type 2 loads its single channel without any dialog button being
		// pressed.
		AccountUtil.acc_money = 1;
		ListChannelAcitivity paid = channels("2");
		waitFor("the channels", () -> list(paid).getAdapter() != null);
		assertEquals(1, list(paid).getAdapter().getCount());
	}

	@Test
	public void videoListPagesAndChargesOnOpen() throws Exception {
		ListVideoAcitivity activity = videos("15");
		// Opening a list charges at once. The default account holds 1000, so the server answers
		// 700 and that answer becomes acc_money.
		assertEquals(700, AccountUtil.acc_money);
		TextView page = (TextView) activity.findViewById(R.id.tv_trang);
		ListView list = list(activity);
		waitFor("page 1", () -> list.getAdapter() != null);
		assertEquals("Trang 1", page.getText().toString());
		// Five rows per page: page 2 starts at the sixth video and holds the remaining two.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Phim HOT 1", text(list.getAdapter().getView(0, null, list), R.id.tv_songtitle));

		activity.findViewById(R.id.bt_next).performClick();
		waitFor("page 2", () -> list.getAdapter().getCount() == 2);
		assertEquals("Trang 2", page.getText().toString());
		assertEquals("Phim HOT 6", text(list.getAdapter().getView(0, null, list), R.id.tv_songtitle));
	}

	@Test
	public void pagingStopsAtTheEndsAndChargingFollowsTheAnswer() throws Exception {
		AccountUtil.device_id = NEW_DEVICE;
		// The balance comes from the server, not from this local value: after the open, the 500
		// set here is replaced by 0.
		AccountUtil.acc_money = 500;
		ListVideoAcitivity activity = videos("14");
		assertEquals(0, AccountUtil.acc_money);
		TextView page = (TextView) activity.findViewById(R.id.tv_trang);
		ListView list = list(activity);
		waitFor("page 1", () -> list.getAdapter() != null);
		// Each page fetch shows a progress dialog, so an unchanged count of shown dialogs means no
		// fetch happened.
		int fetches = ShadowDialog.getShownDialogs().size();
		activity.findViewById(R.id.bt_pre).performClick();
		assertEquals("Trang 1", page.getText().toString());
		assertEquals(fetches, ShadowDialog.getShownDialogs().size());

		activity.findViewById(R.id.bt_next).performClick();
		// Category 14 has only two videos, so page 2 is empty, and the progress dialog must have
		// closed.
		waitFor("the empty page 2", () -> list.getAdapter().getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Trang 2", page.getText().toString());
		// Next on an empty page leaves the page unchanged.
		activity.findViewById(R.id.bt_next).performClick();
		assertEquals("Trang 2", page.getText().toString());
		activity.findViewById(R.id.bt_pre).performClick();
		waitFor("page 1 again", () -> list.getAdapter().getCount() == 2);
		assertEquals("Trang 1", page.getText().toString());

		server.stop();
		activity.findViewById(R.id.bt_next).performClick();
		// With the server down the fetch fails, the dialog closes and the list shows no rows.
		waitFor("the failed page 2", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getChildCount());
		AccountUtil.acc_money = 500;
		// Reopening with the server down still ends with a balance of 0.
		videos("14");
		assertEquals(0, AccountUtil.acc_money);
	}

	private AlertDialog choose(ListVideoAcitivity activity, int row) throws InterruptedException {
		ListView list = list(activity);
		waitFor("the videos", () -> list.getAdapter() != null);
		tap(list, row);
		// The row tap opens an AlertDialog with two choices.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rowChoicePlaysTheStreamOrOpensTheWebLink() throws Exception {
		ListVideoAcitivity activity = videos("15");
		AlertDialog dialog = choose(activity, 0);
		assertEquals("Xem trực tiếp", dialog.getListView().getAdapter().getItem(0));
		assertEquals("Xem trên YouTube", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(0);
		Intent play = nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("rtsp://stream.example/vod/1", play.getStringExtra("path"));
		// The player gets the list's title, not the video's.
		assertEquals("Phim HOT", play.getStringExtra("title"));

		shadowOf(choose(activity, 0)).clickOnItem(1);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The second choice opens the row's web link with ACTION_VIEW.
		assertEquals("https://video.example/watch?v=1", web.getDataString());
	}

	@Test
	public void rowChoiceIgnoresOtherSchemes() throws Exception {
		ListVideoAcitivity activity = videos("15");
		// Row 1's links use schemes neither choice handles, so both choices start nothing.
		shadowOf(choose(activity, 1)).clickOnItem(0);
		assertNull(nextStarted());
		shadowOf(choose(activity, 1)).clickOnItem(1);
		assertNull(nextStarted());
	}
}
