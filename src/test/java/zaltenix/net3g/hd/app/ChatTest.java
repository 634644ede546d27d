/*
 * Tests the app's chat room against its server. Each test starts MainActivity for a device and
 * SIM, waits for the chat list to reach an expected row count, and then reads rows back as views,
 * as text and as the emoticon images inside them. Messages are added either through the server's
 * addchat URL with post, which puts them after the two rows the room starts with, or through the
 * app's own send button and emoticon picker. Emoticons are matched by pixels against the app's
 * emoticon assets, so the assertions name them by asset number rather than by drawable.
 */
package zaltenix.net3g.hd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import zaltenix.net3g.hd.app.main.MainActivity;
import zaltenix.net3g.hd.app.screen.R;

/**
 * Native graphics give decoded bitmaps real pixels, which the sameAs comparison in emoticons needs
 * to tell one asset from another.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestSupport {

	/**
	 * The list is returned only once its adapter holds exactly the given count, so callers can
	 * index rows 0 to messages - 1 without racing the background load; the condition stays false
	 * for a list that settles at any other count.
	 */
	private ListView room(MainActivity activity, int messages) throws InterruptedException {
		ListView chat = (ListView) activity.findViewById(R.id.chat_list);
		waitFor(messages + " messages", () -> chat.getAdapter() != null && chat.getAdapter().getCount() == messages);
		return chat;
	}

	/** The line's emoticons, each as the number of the asset it shows. */
	private int[] emoticons(ListView chat, int row) throws Exception {
		Spanned line = (Spanned) chat.getAdapter().getItem(row);
		ImageSpan[] spans = line.getSpans(0, line.length(), ImageSpan.class);
		int[] shown = new int[spans.length];
		for (int i = 0; i < spans.length; i++) {
			Bitmap bitmap = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
			// Every asset from 1 to 54 is decoded and compared with the span's bitmap; a span that
			// matches none stays 0, and if two assets were identical the later number would win.
			// For a line whose spans show assets 3 and 7 the result is {3, 7}, in the order
			// getSpans returns them.
			for (int n = 1; n <= 54; n++) {
				try (InputStream in = app.getAssets().open("emoticons/" + n + ".png")) {
					if (BitmapFactory.decodeStream(in).sameAs(bitmap)) {
						shown[i] = n;
					}
				}
			}
		}
		return shown;
	}

	/**
	 * The text is URL-encoded so that '&', '[' and the Vietnamese letters reach the server's query
	 * parser intact; the message is posted from NEW_DEVICE under the tvhd app code that the room
	 * reads.
	 */
	private void post(String text) throws Exception {
		fetch("http://service.example:8886/mAccount_Web/mbn/addchat?deviceid=" + NEW_DEVICE + "&appcode=tvhd&noidung="
				+ URLEncoder.encode(text, "UTF-8"));
	}

	@Test
	public void chatRoomShowsNicksAndEmoticons() throws Exception {
		// Row 0 is plain text with no image, and row 1 was posted by NEW_DEVICE, carries asset 3,
		// and shows the device id itself as its username.
		ListView chat = room(startMain(DEVICE, "45201"), 2);
		View first = chat.getAdapter().getView(0, null, chat);
		assertEquals("Minh Anh", text(first, R.id.tv_username));
		assertEquals("Xin chào cả nhà", text(first, R.id.tv_content));
		assertEquals(0, emoticons(chat, 0).length);
		assertEquals(NEW_DEVICE, text(chat.getAdapter().getView(1, null, chat), R.id.tv_username));
		// Indexing [0] also requires at least one span: a row without emoticons throws here
		// instead of failing an assertEquals.
		assertEquals(3, emoticons(chat, 1)[0]);
	}

	@Test
	public void emoticonCodesThatAreNotNumbersStayText() throws Exception {
		// The six posts land after the two starting rows, so "[x] chữ" is row 2 and "a]b [3]" is
		// row 7, eight rows in all.
		post("[x] chữ");
		post("[[1]] lồng");
		post("[1.png]");
		post("quá [99]");
		post("]x[");
		post("a]b [3]");
		ListView chat = room(startMain(DEVICE, "45201"), 8);
		// Codes that are not a plain number inside a single pair of brackets stay literal text:
		// "[x]", the nested "[[1]]" and "[1.png]" give no image, even though "[[1]]" contains
		// "[1]".
		assertEquals("[x] chữ", chat.getAdapter().getItem(2).toString());
		assertEquals(0, emoticons(chat, 2).length);
		assertEquals("[[1]] lồng", chat.getAdapter().getItem(3).toString());
		assertEquals(0, emoticons(chat, 3).length);
		assertEquals(0, emoticons(chat, 4).length);
		// "[99]" is beyond the 54 assets, yet the test expects it to show asset 54.
		assertEquals(54, emoticons(chat, 5)[0]);
		assertEquals("]x[", chat.getAdapter().getItem(6).toString());
		// A stray ']' earlier on the line does not stop the later "[3]" from becoming an image.
		assertEquals(3, emoticons(chat, 7)[0]);
	}

	@Test
	public void sendingPostsTheTextClearsTheFieldAndReloads() throws Exception {
		MainActivity activity = startMain(DEVICE, "45201");
		// The adapter object is captured so that the empty send below can be shown not to reload
		// the room.
		Object before = room(activity, 2).getAdapter();
		EditText field = (EditText) activity.findViewById(R.id.chat_content);
		activity.findViewById(R.id.btn_send).performClick();
		// A fixed pause rather than waitFor, because the expectation is that nothing changes:
		// after 300 ms the list must still have two rows and the very same adapter.
		Thread.sleep(300);
		assertSame(before, room(activity, 2).getAdapter());

		// Sent unencoded, '&' would split the query in the server's parse step; "[7]" must come
		// back as an image.
		field.setText("Hay & đẹp [7]?");
		activity.findViewById(R.id.btn_send).performClick();
		// The field must already be empty right after the click, before the reload is awaited.
		assertEquals("", field.getText().toString());
		ListView chat = room(activity, 3);
		// The server's getchat answer is a JSON list, so finding the typed text as a quoted JSON
		// string shows the stored chat_content is exactly what was typed.
		String stored = fetch("http://service.example:8886/mAccount_Web/mbn/getchat?appcode=tvhd");
		assertTrue(stored, stored.contains("\"Hay & đẹp [7]?\""));
		// The server names a message after the account of its device id, so the app's own send
		// must carry DEVICE's id for the row to show Minh Anh.
		assertEquals("Minh Anh", text(chat.getAdapter().getView(2, null, chat), R.id.tv_username));
		assertEquals(7, emoticons(chat, 2)[0]);
	}

	@Test
	public void emoticonPickerInsertsTheTappedCodeAtTheCursor() throws Exception {
		MainActivity activity = startMain(DEVICE, "45201");
		room(activity, 2);
		EditText field = (EditText) activity.findViewById(R.id.chat_content);
		field.setText("ab");
		// The cursor sits between 'a' and 'b', which is where the picked code must land.
		field.setSelection(1);
		activity.findViewById(R.id.emoticons_button).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.emoticons_pager);
		PagerAdapter pages = pager.getAdapter();
		// instantiateItem builds each page's view on demand; summing the grids' counts over all
		// pages checks that all 54 emoticons can be reached in the picker.
		int count = 0;
		for (int page = 0; page < pages.getCount(); page++) {
			count += ((GridView) ((View) pages.instantiateItem(pager, page)).findViewById(R.id.emoticons_grid))
					.getAdapter().getCount();
		}
		assertEquals(54, count);
		GridView second = (GridView) ((View) pages.instantiateItem(pager, 1)).findViewById(R.id.emoticons_grid);
		// Position 4 on page 1 inserts [29] here, and position 4 on page 0 inserts [5] below,
		// which fits 24 cells a page and a code of page × 24 + position + 1 (1 × 24 + 4 + 1 = 29).
		second.getAdapter().getView(4, null, second).performClick();
		assertEquals("a[29]b", field.getText().toString());

		// With the field emptied, the picked "[5]" is the whole message; it is sent and shown as
		// asset 5 in the new third row.
		field.setText("");
		GridView first = (GridView) ((View) pages.instantiateItem(pager, 0)).findViewById(R.id.emoticons_grid);
		first.getAdapter().getView(4, null, first).performClick();
		activity.findViewById(R.id.btn_send).performClick();
		ListView chat = room(activity, 3);
		assertEquals(5, emoticons(chat, 2)[0]);
	}
}
