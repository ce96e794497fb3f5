/*
 * Tests the notice tab: the per-sender list filled by pull-to-refresh with unread badges, the tab
 * dot, swipe and long-press delete, search, reading, signing, feedback, expired notices and
 * behaviour with no network. Each test publishes notices on the StubServer under sender names made
 * distinct by a counter, logs in through tab4 and waits until the expected rows are listed.
 * Positions 0 and 1 of the list are header rows, position 1 opening search, so sender rows start
 * at 2, newest first. The helpers find rows by sender, build touch events in view coordinates and
 * drive gestures through dispatchTouchEvent, idling the looper so posted work runs.
 */
package com.pelbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelbera.activity.SearchActivity;
import com.pelbera.activity.XxfkActivity;
import com.pelbera.activity.XxtzckActivity;
import com.pelbera.activity.XxtzxqActivity;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBXctbsjxxinfo;
import com.pelbera.model.DBXxtztp;
import com.pelbera.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.pelbera.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 10 (notices on tab 4) with the tab dot of job 5. */
public class NoticeJobsTest extends JobTest {
	/**
	 * Counter shared by sender() and the search tags so names never repeat within a run on the
	 * shared server.
	 */
	private static int tags;

	/** A user's finger puts the device in touch mode, where lists keep no selection. */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void pullToRefreshStoresGroupsCountsAndThenBringsOnlyNewer() {
		String a = sender(), b = sender();
		// a1 carries two picture URLs, stored as two picture rows for the phone.
		StubServer.Notice a1 = server.publishNotice(a, "A1", "a one", 0, "http://127.0.0.1:1/p1.jpg", "http://127.0.0.1:1/p2.jpg");
		server.publishNotice(a, "A2", "a two", 0);
		server.publishNotice(b, "B1", "b one", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, b) >= 0);
		assertEquals("2", badge(lv, a));
		assertEquals("1", badge(lv, b));
		assertEquals(2, DBXxtztp.Selecttp(phone(main), a1.no).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_dian).getVisibility());
		// A new MainActivity also shows the dot, so the state comes from stored data rather than
		// the first activity's memory.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.img_dian).getVisibility());

		// After a pull only the new notice is added: b's badge reaches 2, b moves to the first
		// sender position (2) ahead of a (3), and each sender holds two stored notices.
		server.publishNotice(b, "B2", "b two", 0);
		pull(lv);
		await(() -> "2".equals(badge(lv, b)));
		assertEquals(2, pos(lv, b));
		assertEquals(3, pos(lv, a));
		assertEquals("2", badge(lv, a));
		assertEquals(2, DBXctbinfo.Selectxxctck(b, phone(main)).size());
		assertEquals(2, DBXctbinfo.Selectxxctck(a, phone(main)).size());
	}

	@Test
	public void leftSwipeShowsDeleteThatRemovesTheSender() {
		String a = sender(), b = sender();
		server.publishNotice(a, "A1", "a one", 0);
		server.publishNotice(b, "B1", "b one", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, b) >= 0);
		// A left swipe on a's row opens a menu whose first item is the 删除 action.
		TextView delete = swipe(lv, pos(lv, a));
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		idle(10);
		// Deleting removes a's row, its notices and its sender row, and b moves up to position 2.
		assertEquals(-1, pos(lv, a));
		assertEquals(2, pos(lv, b));
		assertEquals(0, DBXctbinfo.Selectxxctck(a, phone(main)).size());
		assertNull(DBXctbsjxxinfo.Selectsender(a, phone(main)));
	}

	@Test
	public void searchRowFiltersSendersClearsAndOpensOne() {
		String tag = "查" + (++tags) + System.nanoTime() % 1000;
		server.publishNotice(tag + "东区", "E1", "e", 0);
		server.publishNotice(tag + "西区", "W1", "w", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, tag + "东区") >= 0);
		SearchActivity search = open(main, lv, 1);
		// The main screen hides its search row while SearchActivity is open.
		assertEquals(View.GONE, main.findViewById(R.id.lv_Search).getVisibility());
		ListView results = (ListView) search.findViewById(R.id.searchlistview);

		type(search, R.id.et_Search, tag);
		idle(10);
		// The tag matches both senders, and the clear button appears once text is typed.
		assertEquals(2, results.getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.img_wzxx).getVisibility());
		type(search, R.id.et_Search, tag + "西");
		idle(10);
		assertEquals(1, results.getCount());
		// The clear button empties the field and the results and hides itself.
		click(search, R.id.img_wzxx);
		assertEquals("", ((TextView) search.findViewById(R.id.et_Search)).getText().toString());
		assertEquals(0, results.getCount());
		assertEquals(View.GONE, search.findViewById(R.id.img_wzxx).getVisibility());

		// "西区" matches the end of a name, so search finds parts anywhere in the sender name.
		type(search, R.id.et_Search, "西区");
		idle(10);
		int p = pos(results, tag + "西区");
		results.performItemClick(row(results, p), p, 0);
		XxtzckActivity ck = follow(search);
		assertEquals(tag + "西区", ((TextView) ck.findViewById(R.id.txt_alltitle)).getText().toString());
	}

	@Test
	public void readingANoticeCountsItReadSignsShowsPicturesAndSendsFeedback() {
		String s = sender();
		server.publishNotice(s, "旧通知", "old", 0);
		StubServer.Notice n = server.publishNotice(s, "新通知", "new", 0, "http://127.0.0.1:1/x.jpg", "http://127.0.0.1:1/y.jpg");
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, s) >= 0);
		// Leaves only this sender's row so the dot reflects its notices alone.
		keepTop(lv, 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_dian).getVisibility());

		XxtzckActivity ck = open(main, lv, pos(lv, s));
		ListView notices = (ListView) ck.findViewById(R.id.xxtzcklistview);
		assertEquals(2, notices.getCount());
		// Position 0 is the newer notice, 新通知; opening it marks it read.
		XxtzxqActivity xq = open(ck, notices, 0);
		assertEquals("新通知", ((TextView) xq.findViewById(R.id.Tv_title)).getText().toString());
		assertEquals("是", DBXctbinfo.Selectno(n.no, phone(main)).read);
		back(main);
		// The badge drops from 2 to 1 and the dot stays, since the older notice is still unread.
		assertEquals("1", badge(lv, s));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_dian).getVisibility());

		GridView pics = (GridView) xq.findViewById(R.id.xxtzxqgridview);
		assertEquals(2, pics.getCount());
		// Tapping the second picture opens an enlarged-picture dialog.
		pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 1);
		Dialog large = ShadowDialog.getLatestDialog();
		assertTrue(large.isShowing());
		assertNotNull(large.findViewById(R.id.iv_Tp));

		click(xq, R.id.tv_qs);
		// Signing changes the label to 已签收 once the server answers, and the server records the
		// sign for this phone.
		await(() -> "已签收".equals(((TextView) xq.findViewById(R.id.tv_qs)).getText().toString()));
		assertTrue(server.signs().stream().anyMatch(r -> r.no.equals(n.no) && r.phone.equals(phone(main))));
		// A reopened detail screen shows 已签收 at once, and tapping it opens no new dialog.
		XxtzxqActivity again = Robolectric.buildActivity(XxtzxqActivity.class, xq.getIntent()).setup().get();
		TextView qs = (TextView) again.findViewById(R.id.tv_qs);
		assertEquals("已签收", qs.getText().toString());
		Dialog signing = ShadowDialog.getLatestDialog();
		click(again, R.id.tv_qs);
		assertSame(signing, ShadowDialog.getLatestDialog());

		click(xq, R.id.btn_xxfk);
		XxfkActivity fk = follow(xq);
		// Send stays unclickable while the content is empty, including after text is typed and
		// removed.
		assertFalse(fk.findViewById(R.id.tv_qs).isClickable());
		type(fk, R.id.et_content, "x");
		type(fk, R.id.et_content, "");
		assertFalse(fk.findViewById(R.id.tv_qs).isClickable());
		type(fk, R.id.et_content, "已处理");
		assertTrue(fk.findViewById(R.id.tv_qs).isClickable());
		click(fk, R.id.tv_qs);
		await(() -> "已发送".equals(((TextView) fk.findViewById(R.id.tv_qs)).getText().toString()));
		assertTrue(server.feedbacks().stream().anyMatch(r -> r.no.equals(n.no) && "已处理".equals(r.txt)));
		idle(1000);
		// After sending, the label becomes 已发送 and the screen closes after one second.
		assertTrue(fk.isFinishing());

		// Reading the last unread notice clears the badge and hides the dot, also in a new
		// MainActivity.
		open(ck, notices, 1);
		back(main);
		assertEquals("", badge(lv, s));
		assertEquals(View.GONE, main.findViewById(R.id.img_dian).getVisibility());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, restarted.findViewById(R.id.img_dian).getVisibility());
	}

	@Test
	public void longPressOnANoticeOffersDelete() {
		String s = sender();
		StubServer.Notice keep = server.publishNotice(s, "留", "keep", 0);
		StubServer.Notice gone = server.publishNotice(s, "删", "gone", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, s) >= 0);
		XxtzckActivity ck = open(main, lv, pos(lv, s));
		ListView notices = (ListView) ck.findViewById(R.id.xxtzcklistview);
		// Position 0 is the newer notice, the one titled 删.
		longPress(notices, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_delete).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1, notices.getCount());
		assertNull(DBXctbinfo.Selectno(gone.no, phone(main)));
		assertNotNull(DBXctbinfo.Selectno(keep.no, phone(main)));
		back(main);
		// One notice remains, and it is still unread.
		assertEquals("1", badge(lv, s));
	}

	@Test
	public void anExpiredNoticeIsNotCountedAndDoesNotOpen() {
		String s = sender();
		// Times are seconds since the epoch, so this notice expired a minute ago.
		long now = System.currentTimeMillis() / 1000;
		server.publishNotice(s, "过期", "late", now - 60);
		server.publishNotice(s, "有效", "valid", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, s) >= 0);
		idle(10);
		// The expired notice is not counted in the badge.
		assertEquals("1", badge(lv, s));
		XxtzckActivity ck = open(main, lv, pos(lv, s));
		ListView notices = (ListView) ck.findViewById(R.id.xxtzcklistview);
		View expired = notices.getAdapter().getView(1, null, notices);
		// Position 1 is the older, expired notice; its row reads 已过期 and tapping it starts
		// nothing.
		assertEquals("已过期", ((TextView) expired.findViewById(R.id.txt_state)).getText().toString());
		notices.performItemClick(expired, 1, 1);
		assertNull(shadowOf(ck).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void headerRowsShiftPositionsAndFootersOpenNothing() {
		String a = sender(), b = sender();
		server.publishNotice(a, "A1", "a", 0);
		server.publishNotice(b, "B1", "b", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, b) >= 0);
		// Position 0 is a header row, and tapping it starts nothing.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The second-to-last position is a footer row, which also starts nothing.
		int footer = lv.getCount() - 2;
		lv.performItemClick(lv.getAdapter().getView(footer, null, lv), footer, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Position 3 is the older sender a; the intent carries its name and the no of its sender
		// row.
		XxtzckActivity ck = open(main, lv, 3);
		assertEquals(a, ck.getIntent().getStringExtra("sender"));
		assertEquals(DBXctbsjxxinfo.Selectsender(a, phone(main)).no, ck.getIntent().getStringExtra("no"));
	}

	@Test
	public void unreadCountDropsOncePerNoticeAndTheRowGoesWithItsLastNotice() {
		String other = sender(), s = sender();
		server.publishNotice(other, "另", "o", 0);
		server.publishNotice(s, "一", "1", 0);
		server.publishNotice(s, "二", "2", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, other) >= 0);
		// Keeps only s and other, so the dot depends on them.
		keepTop(lv, 2);
		XxtzckActivity ck = open(main, lv, pos(lv, s));
		ListView notices = (ListView) ck.findViewById(R.id.xxtzcklistview);
		open(ck, notices, 0);
		// Opening the same notice twice lowers the unread count only once, from 2 to 1.
		open(ck, notices, 0);
		assertEquals(1, DBXctbsjxxinfo.Selectsender(s, phone(main)).num);
		// Deleting the read notice leaves the count at 1; deleting the remaining unread one takes
		// it to 0 and empties the list.
		deleteByLongPress(notices, 0);
		assertEquals(1, DBXctbsjxxinfo.Selectsender(s, phone(main)).num);
		deleteByLongPress(notices, 0);
		assertEquals(0, notices.getCount());
		assertEquals(0, DBXctbsjxxinfo.Selectsender(s, phone(main)).num);
		back(main);
		// With its last notice gone the sender row disappears, while other's unread notice keeps
		// the dot shown.
		assertEquals(-1, pos(lv, s));
		assertEquals("1", badge(lv, other));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_dian).getVisibility());
	}

	@Test
	public void searchMatchesPartsOfNamesOnlyAndClosesWhenNothingIsListed() {
		String tag = "寻" + (++tags) + System.nanoTime() % 1000;
		server.publishNotice("南" + tag + "所", "S", "s", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, "南" + tag + "所") >= 0);
		SearchActivity search = open(main, lv, 1);
		ListView results = (ListView) search.findViewById(R.id.searchlistview);
		idle(10);
		// An empty field lists nothing, and a tag followed by a character that is not in the name
		// matches nothing.
		assertEquals(0, results.getCount());
		type(search, R.id.et_Search, tag + "北");
		idle(10);
		assertEquals(0, results.getCount());
		type(search, R.id.et_Search, tag);
		idle(10);
		assertEquals(1, results.getCount());
		// two quick keys queue two reloads: a layout pass between a reload and its fill step
		// finds the list view told, and the sender is still listed once
		type(search, R.id.et_Search, "南");
		type(search, R.id.et_Search, "南" + tag);
		// Runs only the first queued reload, then forces a layout pass before the rest run.
		shadowOf(Looper.getMainLooper()).runOneTask();
		results.layout(0, 0, results.getWidth(), results.getHeight() + 1);
		idle(10);
		assertEquals(1, results.getCount());
		// A tap at (2, 20) leaves the search open while results are listed, but finishes it once
		// the field is empty and nothing is listed.
		search.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2, 20));
		assertFalse(search.isFinishing());
		type(search, R.id.et_Search, "");
		idle(10);
		search.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2, 20));
		assertTrue(search.isFinishing());

		back(main);
		// Coming back shows the main screen's search row again, and img_cancel closes a new
		// search.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_Search).getVisibility());
		SearchActivity other = open(main, lv, 1);
		click(other, R.id.img_cancel);
		assertTrue(other.isFinishing());
	}

	@Test
	public void searchStillCountsTheSenderAfterOneWithNoNoticesLeft() {
		String p = "13912345678";
		// Sets the phone straight into login.txt with no login, and builds rows by hand 100 s in
		// the past.
		RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", 0).edit().putString("phone", p).commit();
		long past = System.currentTimeMillis() / 1000 - 100;
		new DBXctbsjxxinfo(p, 1, "t", "甲新所", past, 300).save();
		new DBXctbinfo(p, "n0", "t", "c", "甲新所", past, past, "否", "否").save();
		// 甲空所 has a sender row but no notice rows.
		new DBXctbsjxxinfo(p, 1, "t", "甲空所", past, 200).save();
		new DBXctbsjxxinfo(p, 1, "t", "甲旧所", past, 100).save();
		new DBXctbinfo(p, "n1", "t", "c", "甲旧所", past, past, "否", "否").save();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		type(search, R.id.et_Search, "甲");
		idle(10);
		ListView results = (ListView) search.findViewById(R.id.searchlistview);
		// Only the two senders with notices are listed, and each shows a num of 0 though its row
		// was saved with 1, so the count shown is not taken from the saved row.
		assertEquals(2, results.getCount());
		assertEquals(0, ((DBXctbsjxxinfo) results.getAdapter().getItem(0)).num);
		assertEquals(0, ((DBXctbsjxxinfo) results.getAdapter().getItem(1)).num);
	}

	@Test
	public void withoutNetworkOrWithEmptyFeedbackNothingIsSaved() {
		String s = sender();
		StubServer.Notice n = server.publishNotice(s, "网", "net", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		await(() -> pos(lv, s) >= 0);
		// A first pull succeeds while the network is up; the second later one must fail.
		pull(lv);
		await(() -> "刷新成功".equals(toast()));
		idle(1000);

		XxtzckActivity ck = open(main, lv, pos(lv, s));
		XxtzxqActivity xq = open(ck, (ListView) ck.findViewById(R.id.xxtzcklistview), 0);
		click(xq, R.id.btn_xxfk);
		XxfkActivity fk = follow(xq);
		// Content of spaces alone is refused like empty content, and the screen stays open with
		// its label unchanged.
		type(fk, R.id.et_content, "   ");
		click(fk, R.id.tv_qs);
		await(() -> "反馈内容不能为空".equals(toast()));
		assertEquals("发送", ((TextView) fk.findViewById(R.id.tv_qs)).getText().toString());
		assertFalse(fk.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, feedback, signing and pull each show their own message at once
		// and send nothing to the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(fk, R.id.et_content, "没网");
		click(fk, R.id.tv_qs);
		assertEquals("无可用网络，不能反馈信息！", toast());
		click(xq, R.id.tv_qs);
		assertEquals("无可用网络，不能签收！", toast());
		assertEquals("签收", ((TextView) xq.findViewById(R.id.tv_qs)).getText().toString());
		pull(lv);
		assertEquals("无可用网络，请检查网络！", toast());
		idle(1500);
		assertFalse(server.signs().stream().anyMatch(r -> r.no.equals(n.no) && r.phone.equals(phone(main))));
		assertFalse(server.feedbacks().stream().anyMatch(r -> r.no.equals(n.no) && r.phone.equals(phone(main))));
	}

	// ---------------------------------------------------------------- helpers

	private static String sender() {
		// The counter together with nanoTime keeps each name distinct from earlier tests' senders
		// on the shared server.
		return "发送人" + (++tags) + "号" + System.nanoTime() % 1000;
	}

	private static MainActivity tab4() {
		MainActivity main = loggedIn();
		click(main, R.id.btn_xxtz);
		return main;
	}

	private static String phone(Activity a) {
		return a.getSharedPreferences("login.txt", Context.MODE_PRIVATE).getString("phone", null);
	}

	private static PullToRefreshSwipeMenuListView list(MainActivity main) {
		return (PullToRefreshSwipeMenuListView) main.findViewById(R.id.xxtzlistview);
	}

	/**
	 * Skips the header and footer rows by type and returns -1 when the sender is not listed.
	 */
	private static int pos(ListView lv, String sender) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof DBXctbsjxxinfo && sender.equals(((DBXctbsjxxinfo) o).sender)) {
				return i;
			}
		}
		return -1;
	}

	/** The row's unread badge text, or "" while hidden. */
	private static String badge(ListView lv, String sender) {
		// Builds a new row view from the adapter, so the badge can be read even when the row is
		// off screen.
		View row = lv.getAdapter().getView(pos(lv, sender), null, lv);
		TextView num = (TextView) row.findViewById(R.id.txt_num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	/** The on-screen view of list position p, after a layout pass. */
	private static View row(ListView lv, int p) {
		// Idles so a layout pass has placed the rows, then maps the list position to a child index
		// by subtracting the first visible position.
		idle(20);
		View v = lv.getChildAt(p - lv.getFirstVisiblePosition());
		assertNotNull("position " + p + " is not on screen", v);
		return v;
	}

	/** Taps list position p and brings up the activity it starts. */
	private static <T extends Activity> T open(Activity from, ListView lv, int p) {
		lv.performItemClick(row(lv, p), p, lv.getItemIdAtPosition(p));
		return follow(from);
	}

	/** Leaves and re-enters the activity, as coming back from a screen it opened. */
	private static void back(Activity a) {
		// Pausing and resuming lets the activity reload on resume, as when a screen it opened
		// closes.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		idle(20);
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(event(action, x, y));
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time and event time are both now; no meta keys are set.
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	private static void pull(ListView lv) {
		// Drags down from y 5 to y 300 in two moves, then releases to trigger the refresh.
		touch(lv, MotionEvent.ACTION_DOWN, 100, 5);
		touch(lv, MotionEvent.ACTION_MOVE, 100, 150);
		touch(lv, MotionEvent.ACTION_MOVE, 100, 300);
		touch(lv, MotionEvent.ACTION_UP, 100, 300);
		idle(10);
	}

	/** Swipes list position p to the left and answers its first menu item. */
	private static TextView swipe(ListView lv, int p) {
		View v = row(lv, p);
		// Works at the row's vertical centre and drags from x 250 to x 100, then asserts the row's
		// menu is open.
		float y = v.getTop() + v.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, 250, y);
		touch(lv, MotionEvent.ACTION_MOVE, 200, y);
		touch(lv, MotionEvent.ACTION_MOVE, 100, y);
		touch(lv, MotionEvent.ACTION_UP, 100, y);
		SwipeMenuLayout layout = (SwipeMenuLayout) v;
		assertTrue(layout.isOpen());
		return (TextView) layout.getMenuView().getChildAt(0);
	}

	private static void longPress(ListView lv, int p) {
		View v = row(lv, p);
		float y = v.getTop() + v.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, 100, y);
		// Holds the finger for 1000 ms of looper time so the long-press timeout passes before
		// release.
		idle(1000);
		touch(lv, MotionEvent.ACTION_UP, 100, y);
		idle(10);
	}

	/** Swipes away all but the newest n senders' rows, so the dot depends on them alone. */
	private static void keepTop(PullToRefreshSwipeMenuListView lv, int n) {
		// Positions 2 to 1+n hold the newest n senders; the row at 2+n is deleted over and over
		// until that position is no longer a sender row.
		while (lv.getItemAtPosition(2 + n) instanceof DBXctbsjxxinfo) {
			swipe(lv, 2 + n).performClick();
			idle(10);
		}
	}

	private static void deleteByLongPress(ListView lv, int p) {
		longPress(lv, p);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_delete).performClick();
	}
}
