/*
 * Tests the announcement, memo and video entries of the home screen, which all list their rows in
 * the lv_policies ListView. open selects an entry by navigation index and returns the list.
 * openRow taps a row and builds the detail activity from the recorded start intent. content reads
 * the HTML last given to a WebView through loadDataWithBaseURL. Lists page 15 rows at a time,
 * newest first. The memo test edits POST_Posting to produce an exactly full first page and then an
 * empty list.
 */
package com.sydator.smartagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.smartagent.model.Announcement;
import com.sydator.smartagent.model.Memo;
import com.sydator.smartagent.model.Video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostsTest extends StubService {
	/**
	 * Rebuilt before each test at entry 0, so each open call below is a real change of entry.
	 */
	private HomeFragmentActivity home;

	@Before
	public void signInAndOpenHome() throws Exception {
		home = openHome(0);
	}

	/**
	 * Entries 2, 3 and 4 are announcements, memos and videos; each waits for its load before
	 * returning the list.
	 */
	private ListView open(int entry) throws Exception {
		home.getSupportActionBar().setSelectedNavigationItem(entry);
		waitForLoading();
		return (ListView) home.findViewById(R.id.lv_policies);
	}

	private static String content(Activity activity) {
		WebView webView = (WebView) activity.findViewById(R.id.web_view_content);
		// Takes the data argument of the last loadDataWithBaseURL call, which is the HTML body
		// shown.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private <T extends Activity> T openRow(ListView list, int position, Class<T> type) {
		// getChildAt counts visible children, so the adapter position is shifted by the first
		// visible one. The row must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Fails unless the tap started exactly the expected activity type.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void announcementsPageAndShowDetailsWithShare() throws Exception {
		ListView list = open(2);
		// 18 announcements, newest first: 15 on the first page, and the remaining 3 after
		// scrolling.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("Announcement 18", ((Announcement) list.getAdapter().getItem(0)).getMainheader());
		scrollToEnd(list);
		assertEquals(18, list.getAdapter().getCount());
		assertEquals("Announcement 1", ((Announcement) list.getAdapter().getItem(17)).getMainheader());

		// Scrolls back to the top so row 1 has a child view to click.
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		AnnouncementDetailsActivity details = openRow(list, 1, AnnouncementDetailsActivity.class);
		assertEquals("Announcements", text(details, R.id.tv_title));
		assertEquals("Announcement 17", text(details, R.id.tv_main_header));
		// The display date is shown as day, short month name and year.
		assertEquals("18 Jan 2026", text(details, R.id.tv_display_date));
		assertTrue(content(details).contains("Announcement <b>17</b> body"));

		// Up moves to the newer row and stays on the first; down returns to row 1.
		details.findViewById(R.id.im_up).performClick();
		assertEquals("Announcement 18", text(details, R.id.tv_main_header));
		details.findViewById(R.id.im_up).performClick();
		assertEquals("Announcement 18", text(details, R.id.tv_main_header));
		details.findViewById(R.id.im_down).performClick();
		assertEquals("Announcement 17", text(details, R.id.tv_main_header));

		details.findViewById(R.id.im_share).performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Announcement 17", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text drops the HTML tags that the WebView body keeps, so "<b>17</b>" becomes
		// plain "17".
		assertEquals("Announcement 17 body", share.getStringExtra(Intent.EXTRA_TEXT).trim());
	}

	@Test
	public void memosShowTheirContentOrTheNoItemsText() throws Exception {
		ListView list = open(3);
		// Four memos, newest first, so row 1 is Memo 3.
		assertEquals(4, list.getAdapter().getCount());
		MemoActivity memo = openRow(list, 1, MemoActivity.class);
		assertEquals("Memos", text(memo, R.id.tv_title));
		assertTrue(content(memo).contains("Memo 3 body"));
		memo.findViewById(R.id.im_down).performClick();
		assertTrue(content(memo).contains("Memo 2 body"));
		// Memos hide the main header that announcements show.
		assertEquals(View.GONE, memo.findViewById(R.id.tv_main_header).getVisibility());

		// An empty static list with position 1 has nothing to show, so the screen must close.
		MemoActivity.memos = new ArrayList<Memo>();
		assertTrue("a rebuilt process has no memo to show", Robolectric.buildActivity(MemoActivity.class,
				new Intent().putExtra("position", 1)).setup().get().isFinishing());

		// 15 memos: the second page is empty, and the list asks no more.
		sql("INSERT INTO POST_Posting SELECT 110 + X, 22, 'Memo ' || (4 + X), '', '', '', '',"
				+ " DATEADD(DAY, X, TIMESTAMP '2026-02-05 09:00:00'), NULL FROM SYSTEM_RANGE(1, 11)");
		// Switching away and back reloads the memo list from the changed table.
		open(0);
		list = open(3);
		scrollToEnd(list);
		assertEquals(15, list.getAdapter().getCount());
		// The empty second page keeps the count at 15, and the list must stop loading.
		assertNoMoreLoading(list);

		// Removes every memo so the reloaded entry shows its no-items text.
		sql("DELETE FROM POST_Posting WHERE idCategory = 22");
		open(0);
		open(3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_items).getVisibility());
	}

	@Test
	public void videosPageWithoutRepeatsShowThumbnailsAndPlay() throws Exception {
		ListView list = open(4);
		// 17 videos: 15 on the first page and 2 after scrolling.
		assertEquals(15, list.getAdapter().getCount());
		scrollToEnd(list);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Video) list.getAdapter().getItem(i)).getVideoId());
		}
		assertEquals(17, ids.size());
		// Equal sizes of the list and the set mean no video id repeats across pages.
		assertEquals(17, new HashSet<String>(ids).size());
		assertEquals("vid217", ids.get(0));
		assertEquals("vid201", ids.get(16));

		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		// Row 0's thumbnail arrives after the row is bound, so the test polls until the ImageView
		// has a drawable.
		ImageView thumbnail = (ImageView) ((ViewGroup) list.getChildAt(0)).findViewById(R.id.im_video_icon);
		waitUntil(() -> thumbnail.getDrawable() != null);
		assertEquals("Video 17", ((TextView) ((ViewGroup) list.getChildAt(0))
				.findViewById(R.id.tv_video_header)).getText().toString());

		YoutubeVideoViewActivity player = openRow(list, 2, YoutubeVideoViewActivity.class);
		WebView webView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(webView);
		// Row 2 is vid215, and the player's WebView loads the embed address built from that id.
		assertEquals("https://www.youtube.com/embed/vid215", shadowOf(webView).getLastLoadedUrl());
	}
}
