package com.pelbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBXctbsjxxinfo;
import com.pelbera.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;

/** Job 10 (notices on tab 4) with the tab dot of job 5. */
public class NoticeJobsTest extends JobTest {
	private static int tags;

	/** A user's finger puts the device in touch mode, where lists keep no selection. */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void pullRefreshStoresGroupsCountsAndThenBringsOnlyNewer() {
		String a = sender(), b = sender();
		server.publishNotice(a, "A1", "a one", 0, "http://127.0.0.1:1/p1.jpg", "http://127.0.0.1:1/p2.jpg");
		server.publishNotice(a, "A2", "a two", 0);
		server.publishNotice(b, "B1", "b one", 0);
		MainActivity main = tab4();
		PullToRefreshSwipeMenuListView lv = list(main);
		String ph = main.getSharedPreferences("login.txt", 0).getString("phone", "?");
		await(() -> pos(lv, b) >= 0);
		assertEquals("2", badge(lv, a));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_dian).getVisibility());

		server.publishNotice(b, "B2", "b two", 0);
		pull(lv);
		await(() -> "2".equals(badge(lv, b)));
		assertEquals(2, pos(lv, b));
		assertEquals("2", badge(lv, a));
	}

	// ---------------------------------------------------------------- helpers

	private static String sender() {
		return "发送人" + (++tags) + "号" + System.nanoTime() % 1000;
	}

	private static MainActivity tab4() {
		MainActivity main = loggedIn();
		click(main, R.id.btn_xxtz);
		return main;
	}

	private static PullToRefreshSwipeMenuListView list(MainActivity main) {
		return (PullToRefreshSwipeMenuListView) main.findViewById(R.id.xxtzlistview);
	}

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
		View row = lv.getAdapter().getView(pos(lv, sender), null, lv);
		TextView num = (TextView) row.findViewById(R.id.txt_num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void pull(ListView lv) {
		touch(lv, MotionEvent.ACTION_DOWN, 100, 5);
		touch(lv, MotionEvent.ACTION_MOVE, 100, 150);
		touch(lv, MotionEvent.ACTION_MOVE, 100, 300);
		touch(lv, MotionEvent.ACTION_UP, 100, 300);
		idle(10);
	}
}
