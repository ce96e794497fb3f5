/*
 * Robolectric tests that drive MainActivity, WxddActivity, the lock-screen activity and MyService
 * against a StubServer, and check the results. They check through shared preferences, local
 * DBWxddinfo and DBqdmminfo records, drawable resource ids, toasts and the calls the stub records.
 * Each test starts from loggedIn() and reads the phone from login.txt through myPhone(); that
 * phone keys both the stub's lookups and the local records. Pushes are faked by broadcasting
 * intents carrying the app package as category, and idle(...) lets timed steps such as hiding
 * notices and repeated uploads run.
 */
package com.pelbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelbera.activity.SheziActivity;
import com.pelbera.activity.WxddActivity;
import com.pelbera.custom.MyService;
import com.pelbera.fragment.JydjtwoFragment;
import com.pelbera.fragment.SuoFragment;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBWxddinfo;
import com.pelbera.model.DBqdmminfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Jobs 6 and 11-14: accepting orders, WeChat orders, push, sign-in lock screen, location upload. */
public class OrderJobsTest extends JobTest {

	// ---- jobs ----

	@Test
	public void job6_stateToggleTellsServerAndFollowsBroadcast() {
		// The state image starts at jd_bg. Each click flips both the icon and the stub's status
		// for this phone between free and busy.
		MainActivity main = loggedIn();
		String phone = myPhone();
		TextView notice = main.findViewById(R.id.txt_ddts);
		assertEquals(R.drawable.jd_bg, image(main, R.id.img_state));

		click(main, R.id.img_state);
		// The wait only ends once the stub has the new status and the icon has changed, so it
		// covers the round trip of the request.
		await(() -> "busy".equals(server.status(phone)) && image(main, R.id.img_state) == R.drawable.bjd_bg);
		assertEquals("您已关闭网络订单接收功能!", notice.getText().toString());
		assertEquals(View.VISIBLE, notice.getVisibility());

		click(main, R.id.img_state);
		await(() -> "free".equals(server.status(phone)) && image(main, R.id.img_state) == R.drawable.jd_bg);
		assertEquals("您已开启网络订单接收功能!", notice.getText().toString());
		// After 4000 ms the notice is gone again, so it is shown only for a short time after each
		// toggle.
		idle(4000);
		assertEquals(View.GONE, notice.getVisibility());

		// A RECEIVED_ACTION broadcast with indent set to no switches the icon to not accepting,
		// with no click and no server call checked here.
		main.sendBroadcast(new Intent(JydjtwoFragment.RECEIVED_ACTION).putExtra("indent", "no"));
		idle(0);
		assertEquals(R.drawable.bjd_bg, image(main, R.id.img_state));
	}

	@Test
	public void job11_ordersListDialAndLeaveClearsDot() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		// Setting order to yes in order.txt before tab 4 opens is what the dot check below relies
		// on; job12 starts without it and the dot is gone.
		prefs("order.txt").edit().putString("order", "yes").commit();
		StubServer.Order o = server.addOrder(phone, "李先生", "13800000001", "人民路1号");
		click(main, R.id.btn_xxtz);
		ImageView dot = main.findViewById(R.id.img_wxtb);
		assertEquals(View.VISIBLE, dot.getVisibility());

		WxddActivity orders = openOrders(main);
		ListView lv = list(orders);
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		// o.date holds seconds, hence the multiplication by 1000 before it is formatted in the
		// default time zone, as the row shows it.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.date * 1000L)),
				text(row, R.id.txt_time));
		assertEquals("李先生", text(row, R.id.txt_name));
		assertEquals("13800000001", text(row, R.id.txt_phone));
		assertEquals("人民路1号", text(row, R.id.txt_address));
		assertEquals("待处理", text(row, R.id.txt_zt));
		// a new pending order switches the locker to not accepting, and tab 1 follows
		assertEquals("不接单", prefs("mxstatus.txt").getString("mxstatus", null));
		assertEquals(R.drawable.bjd_bg, image(main, R.id.img_state));

		row.findViewById(R.id.img_phone).performClick();
		// Tapping the phone icon starts ACTION_DIAL with a tel: URI of the customer's number, and
		// the stub then records exactly one callback for that order.
		Intent dial = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		await(() -> server.order(o.no).callbacks.size() == 1);

		// Leaving the list resets order.txt to no and hides the dot on tab 4.
		orders.onBackPressed();
		idle(0);
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals("no", prefs("order.txt").getString("order", null));
	}

	@Test
	public void job12_pushCancelsOrderAndOpenedNotificationOpensTab4() {
		// The mxstatus value is stored before login, so the icon already starts at bjd_bg, the
		// not-accepting image.
		prefs("mxstatus.txt").edit().putString("mxstatus", "不接单").commit();
		MainActivity main = loggedIn();
		String phone = myPhone();
		new DBWxddinfo(phone, "DDPUSH1", "王女士", "13800000002", "解放路2号", 100, "待处理").save();
		click(main, R.id.btn_xxtz);
		ImageView dot = main.findViewById(R.id.img_wxtb);
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(R.drawable.bjd_bg, image(main, R.id.img_state));

		// A cancel push for DDPUSH1 changes the stored order's state, sets order.txt to yes, shows
		// the dot, and switches both the icon and mxstatus back to accepting.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"no\":\"DDPUSH1\",\"type\":\"cancel\"}");
		assertEquals("已取消", DBWxddinfo.Selectno("DDPUSH1").state);
		assertEquals("yes", prefs("order.txt").getString("order", null));
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(R.drawable.jd_bg, image(main, R.id.img_state));
		assertEquals("接单", prefs("mxstatus.txt").getString("mxstatus", null));

		// the notification is cleared only while the app is in front; extra that names no order is let be
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new Notification());
		// Before any process list is set, a push with no extra still clears notification 7. After
		// the process is marked IMPORTANCE_CACHED, a push with non-JSON extra leaves it posted.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		assertEquals(0, shadowOf(nm).size());
		RunningAppProcessInfo behind = new RunningAppProcessInfo(app().getPackageName(), 1, null);
		behind.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(behind));
		nm.notify(7, new Notification());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
		assertEquals(1, shadowOf(nm).size());

		// Opening the notification launches MainActivity with FLAG_ACTIVITY_NEW_TASK, which
		// starting from a non-activity context needs. Building an activity from that intent shows
		// tab 4 with rv_wxdd and sets jpush.txt to no.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"no\":\"DDPUSH1\",\"type\":\"cancel\"}");
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals(R.drawable.tabbar_xx_highlighted, image(opened, R.id.img_xxtz));
		assertTrue(opened.findViewById(R.id.rv_wxdd).isShown());
		assertEquals("no", prefs("jpush.txt").getString("jpush", null));
	}

	@Test
	public void job13_signInWithPasswordSendsWarnWithFix() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		// With no DBqdmminfo row for this phone, the lock button only toasts and starts no
		// activity.
		click(main, R.id.btn_sou);
		assertEquals("请先设置签到密码！", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A stored password with flag 是 makes the password boxes visible. fix() supplies the last
		// known GPS location that the warning then carries.
		new DBqdmminfo(phone, "2580", "是").save();
		fix(31.25, 121.5);
		click(main, R.id.btn_sou);
		SuoFragment suo = follow(main);
		assertEquals(View.VISIBLE, suo.findViewById(R.id.Lv_qdmm).getVisibility());
		enter(suo, "2580");
		click(suo, R.id.btn_sure);
		// The right digits finish the lock activity and leave exactly one warning on the stub,
		// carrying the coordinates given to fix().
		await(suo::isFinishing);
		List<StubServer.Report> warned = server.warnings(phone);
		assertEquals(1, warned.size());
		assertEquals(31.25, warned.get(0).latitude, 1e-9);
		assertEquals(121.5, warned.get(0).longitude, 1e-9);
	}

	@Test
	public void job14_serviceStartsWithMainUploadsFixesAndLogoutStopsIt() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		// Login starts MyService exactly once, so a second poll of started services returns null.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedService());

		fix(30.5, 114.3);
		// The controller only creates the service. One upload arrives after create and a second
		// after 5000 ms, both carrying the fix set just before.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create();
		await(() -> server.locations(phone).size() == 1);
		idle(5000);
		await(() -> server.locations(phone).size() == 2);
		assertEquals(30.5, server.locations(phone).get(1).latitude, 1e-9);
		assertEquals(114.3, server.locations(phone).get(1).longitude, 1e-9);

		// Logout is reached through btn_wo, tv_set, btn_logout and then btn_sure of the latest
		// dialog, and it must stop MyService.
		click(main, R.id.btn_wo);
		click(main, R.id.tv_set);
		SheziActivity shezi = follow(main);
		click(shezi, R.id.btn_logout);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_sure).performClick();
		idle(0);
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
		// After destroy, 20000 ms of idle time brings no third upload, so the repeated upload ends
		// with the service.
		service.destroy();
		idle(20000);
		assertEquals(2, server.locations(phone).size());
	}

	// ---- rules ----

	@Test
	public void toggleRefusedWhilePendingOrderOrOffline() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		// A pending order stored for this phone blocks the toggle: a toast is shown, the stub
		// stays free and the icon is unchanged.
		DBWxddinfo pending = new DBWxddinfo(phone, "DDPEND1", "赵先生", "13800000003", "中山路3号", 100, "待处理");
		pending.save();
		click(main, R.id.img_state);
		idle(500);
		assertEquals("你有一条订单未处理！", toast());
		assertEquals("free", server.status(phone));
		assertEquals(R.drawable.jd_bg, image(main, R.id.img_state));

		// another locker's pending order does not block this one; a finished one neither
		new DBWxddinfo("13999999999", "DDPEND2", "钱先生", "13800000004", "x", 100, "待处理").save();
		pending.state = "已完成";
		pending.save();
		// With no active network the toggle is refused with a toast and the stub status stays
		// free.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main, R.id.img_state);
		assertEquals("无可用网络，请检查网络！", toast());
		assertEquals("free", server.status(phone));
	}

	@Test
	public void orderStateMapsToLabelIconColourAndDial() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		// States 1 to 5 are added oldest first, so the list shows them as 5, 4, 3, 2, 1 and row i
		// holds state 5 - i.
		String[] states = {"1", "2", "3", "4", "5"};
		for (String s : states) {
			StubServer.Order o = new StubServer.Order();
			o.lockerphone = phone;
			o.name = "客户" + s;
			// Appending the state digit gives each customer a distinct 11-digit number, for
			// example 13800000013 for state 3.
			o.phone = "1380000001" + s;
			o.address = "地址" + s;
			o.orderstate = s;
			server.addOrder(o);
		}
		click(main, R.id.btn_xxtz);
		ListView lv = list(openOrders(main));
		assertEquals(5, lv.getAdapter().getCount());
		// newest first: 5, 4, 3, 2, 1
		String[] label = {"已完成", "已取消", "已取消", "待处理", "待处理"};
		int[] icon = {R.drawable.check_circle, R.drawable.times_circle, R.drawable.times_circle,
				R.drawable.question_circle, R.drawable.question_circle};
		// State 5 maps to check_circle and green, states 4 and 3 to times_circle and reds, and
		// states 2 and 1 to question_circle and orange.
		int[] colour = {R.color.green, R.color.reds, R.color.reds, R.color.orange, R.color.orange};
		for (int i = 0; i < 5; i++) {
			View row = row(lv, i);
			assertEquals("客户" + (5 - i), text(row, R.id.txt_name));
			assertEquals(label[i], text(row, R.id.txt_zt));
			assertEquals(icon[i], shadowOf(((ImageView) row.findViewById(R.id.img_zt)).getDrawable()).getCreatedFromResId());
			assertEquals(app().getResources().getColor(colour[i]), ((TextView) row.findViewById(R.id.txt_zt)).getCurrentTextColor());
			// Only the pending rows, states 2 and 1 at i 3 and 4, keep the phone icon visible.
			assertEquals(i >= 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_phone).getVisibility());
		}
	}

	@Test
	public void orderRefreshAddsOnlyNewerOrdersAndShowsRefusal() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		StubServer.Order first = server.addOrder(phone, "甲", "13800000005", "一路");
		click(main, R.id.btn_xxtz);
		WxddActivity orders = openOrders(main);
		// a stored order keeps its state; only newer orders are added
		server.setOrderState(first.no, "5");
		server.addOrder(phone, "乙", "13800000006", "二路");
		orders.finish();
		ListView lv = list(openOrders(main));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("乙", text(row(lv, 0), R.id.txt_name));
		assertEquals("待处理", text(row(lv, 1), R.id.txt_zt));

		// the server's refusal is shown
		prefs("login.txt").edit().putString("phone", "13700000000").commit();
		ShadowToast.reset();
		WxddActivity stranger = Robolectric.buildActivity(WxddActivity.class).setup().get();
		await(() -> "该手机号未注册".equals(toast()));
		assertEquals(0, ((ListView) stranger.findViewById(R.id.wxddlistview)).getAdapter().getCount());
	}

	@Test
	public void lockScreenPasswordChecks() {
		MainActivity main = loggedIn();
		String phone = myPhone();
		new DBqdmminfo(phone, "1357", "是").save();
		click(main, R.id.btn_sou);
		SuoFragment suo = follow(main);
		// An empty entry and the wrong code 1358 are both refused with a toast. The activity stays
		// open and no warning reaches the stub.
		click(suo, R.id.btn_sure);
		assertEquals("请输入签到密码！", toast());
		enter(suo, "1358");
		click(suo, R.id.btn_sure);
		assertEquals("签到密码不正确！", toast());
		idle(500);
		assertTrue(!suo.isFinishing());
		assertEquals(0, server.warnings(phone).size());

		// cleared password: no entry, 确定 sends at once; without a fix, 0.0 and ""
		DBqdmminfo cleared = DBqdmminfo.Selectphone(phone);
		cleared.sfszqdmm = "否";
		cleared.save();
		click(main, R.id.btn_sou);
		SuoFragment open = follow(main);
		assertEquals(View.GONE, open.findViewById(R.id.Lv_qdmm).getVisibility());
		click(open, R.id.btn_sure);
		await(open::isFinishing);
		StubServer.Report r = server.warnings(phone).get(0);
		assertEquals(0.0, r.latitude, 0);
		assertEquals("", r.gps);
	}

	@Test
	public void serviceNotStartedAgainWhileRunning() {
		loggedIn();
		assertTrue(shadowOf(app()).getNextStartedService() != null);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// A RunningServiceInfo naming MyService makes a second MainActivity skip starting the
		// service.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), MyService.class);
		shadowOf(am).setServices(Collections.singletonList(running));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app()).getNextStartedService());
	}

	// ---- helpers ----

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs(String name) {
		// Private preference files under the application, opened by the same names the app reads
		// and writes, so the tests can seed and inspect its state.
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String myPhone() {
		return prefs("login.txt").getString("phone", null);
	}

	private static int image(Activity a, int id) {
		// Gives the resource id the ImageView's drawable was created from, through Robolectric's
		// shadow, so icons can be compared with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void fix(double lat, double lon) {
		// Sets the GPS provider's last known location, stamped with the current time, which later
		// warnings and uploads read.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	private static void enter(Activity suo, String digits) {
		// digits needs at least four characters, or substring throws. Each one goes into its own
		// box, in order.
		int[] boxes = {R.id.edit_fzmmone, R.id.edit_fzmmtwo, R.id.edit_fzmmthree, R.id.edit_fzmmfour};
		for (int i = 0; i < 4; i++) {
			type(suo, boxes[i], digits.substring(i, i + 1));
		}
	}

	private static void push(String action, String extra) {
		Intent push = new Intent(action);
		// Adds the package name as category and notification id 7, the id job12 posts, then idles
		// so the receivers have run before the asserts.
		push.addCategory(app().getPackageName());
		push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app().sendBroadcast(push);
		idle(0);
	}

	/** Taps rv_wxdd on tab 4 and waits for WxddActivity's request.do answer. */
	private static WxddActivity openOrders(MainActivity main) {
		// The toast is reset first, so a success toast left from an earlier open cannot end the
		// wait early.
		ShadowToast.reset();
		click(main, R.id.rv_wxdd);
		WxddActivity orders = follow(main);
		await(() -> "订单刷新成功！".equals(toast()));
		return orders;
	}

	private static ListView list(WxddActivity orders) {
		return orders.findViewById(R.id.wxddlistview);
	}

	/** The shown row, or the adapter's view of a row below the screen. */
	private static View row(ListView lv, int i) {
		idle(0);
		// getChildAt takes an index counted from the first visible position. A row below the
		// screen is built by the adapter with no view to reuse.
		View shown = lv.getChildAt(i - lv.getFirstVisiblePosition());
		return shown != null ? shown : lv.getAdapter().getView(i, null, lv);
	}
}
