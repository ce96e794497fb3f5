/*
 * Drives the logged-in app through its tab bar, the Me tab and the settings screens under
 * Robolectric, and checks what the screens show, what lands in shared preferences and local DB
 * rows, and what the StubServer records. Most tests begin with loggedIn(), which registers a new
 * phone over HTTP and logs in through LoginActivity. Deeper screens are reached through
 * settings(), which chains click and follow from the Me tab. Each newLocksmith call takes the next
 * counter value, so every test works on its own phone even though all tests share the one server.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelbera.activity.LoginActivity;
import com.pelbera.activity.SheziActivity;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.MyService;
import com.pelbera.fragment.JydjtwoFragment;
import com.pelbera.fragment.LsjyFragment;
import com.pelbera.fragment.SuoFragment;
import com.pelbera.fragment.WoFragment;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.QidongActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBWoinfo;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBqdmminfo;
import com.pelbera.shezi.GywmActivity;
import com.pelbera.shezi.LxfsActivity;
import com.pelbera.shezi.LxwmActivity;
import com.pelbera.shezi.SmActivity;
import com.pelbera.shezi.XgmmActivity;
import com.pelbera.shezi.XpmmActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;
import retrofit.Callback;
import retrofit.RetrofitError;
import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** Jobs 5 and 15-20: the tab bar, the Me tab and the settings screens. */
public class MeJobsTest extends JobTest {
	/**
	 * Base64 picture data that uploadedPicture posts as a record's picstring; the avatar checks in
	 * meTabShowsProfileAvatarQrAndOpensSettings need it to load as a bitmap.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Test
	public void tabsSwitchHighlightKeepFragmentsAndBackTwiceExits() throws Exception {
		MainActivity main = loggedIn();
		// The first tab shown after login is kept so that assertSame below can prove switching
		// back reuses this instance instead of building a new one.
		Fragment first = visibleTab(main);
		assertTrue(first instanceof JydjtwoFragment);
		click(main, R.id.btn_lsjy);
		assertTrue(visibleTab(main) instanceof LsjyFragment);
		// Switching tabs hides the previous fragment rather than removing it, which is why four
		// fragments remain at the end.
		assertTrue(first.isHidden());
		// highlighted also asserts that the icon and the text colour agree, so one call checks
		// both halves of the highlight.
		assertTrue(highlighted(main, R.id.img_lsjy, R.drawable.tabbar_ls_highlighted, R.id.txt_lsjy));
		assertFalse(highlighted(main, R.id.img_jydj, R.drawable.tabbar_dj_highlighted, R.id.txt_jydj));
		click(main, R.id.btn_xxtz);
		assertTrue(highlighted(main, R.id.img_xxtz, R.drawable.tabbar_xx_highlighted, R.id.txt_xxtz));
		click(main, R.id.btn_wo);
		assertTrue(visibleTab(main) instanceof WoFragment);
		assertTrue(highlighted(main, R.id.img_wo, R.drawable.tabbar_me_highlighted, R.id.txt_wo));
		click(main, R.id.btn_jydj);
		assertSame(first, visibleTab(main));
		// Each of the four tabs has been visited once, and revisiting the first added nothing, so
		// the manager holds exactly four fragments.
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());

		// The first back press only warns with a toast.
		main.onBackPressed();
		assertEquals("再按一次退出开锁管家", toast());
		assertFalse(main.isFinishing());
		// Thread.sleep moves real time, not the looper clock; after it a press is treated as a
		// first press again, and only a second press right behind it finishes the activity.
		Thread.sleep(3000);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void answersThatComeAfterMainHasClosedAreStillHandled() throws Exception {
		loggedIn();
		// Publishes a notice so the refresh replayed below has something to store.
		server.publishNotice("后到派出所", "迟到的通知", "内容", 0);
		// The static service field is swapped for a dynamic proxy that records each call's Method
		// and arguments without running it, so no answer can arrive while MainActivity is alive.
		Field f = ApiClient.class.getDeclaredField("sZDHTService");
		f.setAccessible(true);
		// The real client is kept to restore the field and to replay the held calls on it.
		Object live = ApiClient.getApiClient();
		List<Object[]> held = new ArrayList<>();
		f.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ApiClient.ZDHTApiInterface.class},
				(proxy, method, args) -> held.add(new Object[] {method, args})));
		ActivityController<MainActivity> main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup();
			click(main.get(), R.id.img_state);
			click(main.get(), R.id.btn_lsjy);
			click(main.get(), R.id.btn_xxtz);
		} finally {
			f.set(null, live);
		}
		// MainActivity is destroyed before any held request has been answered.
		main.pause().stop().destroy();
		// The smithstatus call gets a network failure handed straight to its Callback (args[1]);
		// every other call runs on the real client, so its answer from the stub server reaches a
		// destroyed activity.
		for (Object[] call : held) {
			Object[] args = (Object[]) call[1];
			if (((Method) call[0]).getName().equals("smithstatus")) {
				((Callback<?>) args[1]).failure(RetrofitError.networkError("", new IOException()));
			} else {
				((Method) call[0]).invoke(live, args);
			}
		}
		// Setup and the three clicks together made exactly three requests.
		assertEquals(3, held.size());
		assertTrue(ShadowToast.showedToast("网络错误"));
		await(() -> ShadowToast.showedToast("刷新成功"));
		// The notice is still stored locally for the logged-in phone even though no screen was
		// left to show it.
		await(() -> DBXctbinfo.Selectxxctck("后到派出所", prefs("login.txt").getString("phone", "")).size() == 1);
		// Lets any delayed work still queued run before the test ends.
		idle(1000);
	}

	@Test
	public void meTabShowsProfileAvatarQrAndOpensSettings() throws Exception {
		String avatar = uploadedPicture();
		String[] who = newLocksmith();
		// Adds a roster entry for the same licence and phone with a fixed ID number, name, company
		// and the uploaded picture as avatar; register(who) then uses that same ID number.
		server.addLocksmith(who[0], "11010519491231002X", who[2], "李师傅", "平安开锁", "2024-01-01", "2030-12-31", avatar);
		MainActivity main = logIn(register(who), "123456");
		click(main, R.id.btn_wo);

		assertEquals("李师傅", text(main, R.id.tv_name));
		assertEquals(who[0], text(main, R.id.tv_zjbh));
		// The ID number is masked: "11010519491231002X" keeps its first ten characters, shows four
		// stars, then keeps the last four, giving "1101051949****002X".
		assertEquals("1101051949****002X", text(main, R.id.tv_sfzh));
		assertEquals(who[2], text(main, R.id.tv_phone));
		assertEquals("平安开锁", text(main, R.id.tv_ffdw));
		assertEquals("2024-01-01", text(main, R.id.tv_starttime));
		assertEquals("~2030-12-31", text(main, R.id.tv_endtime));
		ImageView pic = main.findViewById(R.id.iv_pic);
		// The avatar loads off the main thread, so the test waits until the image loader's rounded
		// drawable is set.
		await(() -> pic.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// The Me tab's QR code decodes to a card URL ending in the licence number.
		assertTrue(qr(main.findViewById(R.id.wo_ewm)).endsWith("/card/locker/" + who[0]));

		click(main, R.id.iv_pic);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		// Waits until the enlarged dialog holds a bitmap of width 1, loaded from the uploaded
		// picture.
		await(() -> ((ImageView) big.findViewById(R.id.iv_Tp)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) big.findViewById(R.id.iv_Tp)).getDrawable()).getBitmap().getWidth() == 1);
		big.findViewById(R.id.lv_cancel).performClick();
		assertFalse(big.isShowing());
		click(main, R.id.wo_ewm);
		Dialog code = ShadowDialog.getLatestDialog();
		// The QR tap opens a second dialog, not the avatar one again.
		assertTrue(code.isShowing() && code != big);
		assertTrue(qr(code.findViewById(R.id.iv_Tp)).endsWith("/card/locker/" + who[0]));
		code.findViewById(R.id.lv_cancel).performClick();
		assertFalse(code.isShowing());

		click(main, R.id.tv_set);
		SheziActivity set = follow(main);
		// Settings shows the account's phone in the contact row.
		assertEquals(who[2], text(set, R.id.txt_lxfs));
	}

	@Test
	public void avatarFallsBackToPlaceholderWhenEmpty() {
		MainActivity main = loggedIn();
		click(main, R.id.btn_wo);
		ImageView pic = main.findViewById(R.id.iv_pic);
		// newLocksmith gives an empty avatar, so both the small picture and the enlarged one fall
		// back to the tx_no resource.
		assertEquals(R.drawable.tx_no, shadowOf(pic.getDrawable()).getCreatedFromResId());
		click(main, R.id.iv_pic);
		ImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.iv_Tp);
		assertEquals(R.drawable.tx_no, shadowOf(big.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void signInPasswordIsSetOpensLockScreenAndIsCleared() {
		MainActivity main = loggedIn();
		XpmmActivity xpmm = settings(main, R.id.relative_xpmm);
		String phone = prefs("login.txt").getString("phone", null);
		// Fills the four boxes with 1, 2, 3 and 4, which are stored joined as "1234".
		fill(xpmm, "1", "2", "3", "4");
		click(xpmm, R.id.btn_sure);
		DBqdmminfo row = DBqdmminfo.Selectphone(phone);
		assertEquals("1234", row.password);
		assertEquals("是", row.sfszqdmm);
		// The screen closes only after a one-second delay.
		idle(1000);
		assertTrue(xpmm.isFinishing());
		click(main, R.id.btn_sou);
		// With a sign-in password set, btn_sou starts the lock screen, whose component class is
		// SuoFragment.
		assertEquals(SuoFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		xpmm = Robolectric.buildActivity(XpmmActivity.class).setup().get();
		click(xpmm, R.id.btn_qk);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_sure).performClick();
		assertFalse(ask.isShowing());
		// Right after confirming the clear the flag is still "是"; it becomes "否" only after a
		// second of looper time.
		assertEquals("是", DBqdmminfo.Selectphone(phone).sfszqdmm);
		idle(1000);
		assertEquals("否", DBqdmminfo.Selectphone(phone).sfszqdmm);
		assertTrue(xpmm.isFinishing());
	}

	@Test
	public void signInPasswordBoxRules() {
		MainActivity main = loggedIn();
		XpmmActivity xpmm = Robolectric.buildActivity(XpmmActivity.class).setup().get();
		View sure = xpmm.findViewById(R.id.btn_sure);
		// 确定 stays unclickable until all four boxes hold a digit.
		assertFalse(sure.isClickable());
		type(xpmm, R.id.edit_fzmmone, "1");
		type(xpmm, R.id.edit_fzmmtwo, "2");
		type(xpmm, R.id.edit_fzmmthree, "3");
		assertFalse(sure.isClickable());
		// Filling the third box moves focus on to the fourth.
		assertTrue(xpmm.findViewById(R.id.edit_fzmmfour).hasFocus());
		type(xpmm, R.id.edit_fzmmfour, "4");
		assertTrue(sure.isClickable());
		assertEquals(R.drawable.all_button, shadowOf(sure.getBackground()).getCreatedFromResId());
		type(xpmm, R.id.edit_fzmmtwo, "");
		assertFalse(sure.isClickable());
		// Emptying any box greys the button out again and sends focus back to the first box.
		assertEquals(R.drawable.do_not_click, shadowOf(sure.getBackground()).getCreatedFromResId());
		assertTrue(xpmm.findViewById(R.id.edit_fzmmone).hasFocus());

		// clearing, cancelled, changes nothing; confirmed without a row, makes none
		click(xpmm, R.id.btn_qk);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		click(xpmm, R.id.btn_qk);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		idle(1000);
		// Confirming a clear when no password was ever set leaves no row for the phone.
		assertNull(DBqdmminfo.Selectphone(prefs("login.txt").getString("phone", null)));
		assertTrue(xpmm.isFinishing());
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		MainActivity main = loggedIn();
		String phone = prefs("login.txt").getString("phone", null);
		XgmmActivity xgmm = settings(main, R.id.relative_xgmm);
		passwords(xgmm, "123456", "654321", "654321");
		confirm();
		// A successful change empties the saved phone, and the server account now holds the new
		// password.
		await(() -> "".equals(prefs("login.txt").getString("phone", null)));
		assertEquals("654321", server.account(phone).password);
		// The jump to LoginActivity happens after a two-second delay, and its phone field starts
		// empty.
		idle(2000);
		LoginActivity login = follow(xgmm);
		assertEquals("", text(login, R.id.et_ID));
		// Because the saved login was cleared, a fresh start goes to login, and the new password
		// works there.
		assertTrue(startAgainOpensLogin());
		assertTrue(logIn(phone, "654321") != null);
	}

	@Test
	public void changePasswordChecks() {
		MainActivity main = loggedIn();
		String phone = prefs("login.txt").getString("phone", null);
		XgmmActivity xgmm = settings(main, R.id.relative_xgmm);
		// Checks run one field at a time in this order: old password empty, new empty, shorter
		// than six, then the two new entries differing; each shows its own toast.
		passwords(xgmm, "", "654321", "654321");
		assertEquals("初始密码不能为空！", toast());
		passwords(xgmm, "123456", "", "654321");
		assertEquals("密码不能为空！", toast());
		passwords(xgmm, "123456", "65432", "65432");
		assertEquals("密码至少六位数！", toast());
		passwords(xgmm, "123456", "654321", "654320");
		assertEquals("两次密码不同！", toast());
		// The latest dialog is captured so the next step can prove that a new confirm dialog
		// opened.
		Dialog before = ShadowDialog.getLatestDialog();
		passwords(xgmm, "123456", "654321", "654321");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask != before && ask.isShowing());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		// A wrong old password passes the local checks; the server rejects it with 原密码错误, the
		// stored password stays "123456" and no screen is started.
		passwords(xgmm, "111111", "654321", "654321");
		confirm();
		await(() -> "原密码错误".equals(toast()));
		assertEquals("123456", server.account(phone).password);
		idle(2000);
		assertNull(shadowOf(xgmm).getNextStartedActivity());
	}

	@Test
	public void changePhoneThenLogInWithTheNewOne() {
		MainActivity main = loggedIn();
		String phone = prefs("login.txt").getString("phone", null);
		String fresh = newLocksmith()[2];
		SheziActivity set = settings(main, 0);
		click(set, R.id.relative_lxfs);
		// Built through a controller so the screen can be stopped and restarted mid-countdown.
		ActivityController<LxfsActivity> c = Robolectric.buildActivity(LxfsActivity.class,
				shadowOf(set).getNextStartedActivity()).setup();
		LxfsActivity lxfs = c.get();
		assertEquals(phone, text(lxfs, R.id.tv_phone));
		type(lxfs, R.id.et_newphone, fresh);
		click(lxfs, R.id.btn_yzm);
		TextView yzm = lxfs.findViewById(R.id.btn_yzm);
		// The countdown begins at 60 once the code request is answered, and the button stays
		// disabled while it runs.
		await(() -> "60秒后重发".equals(yzm.getText().toString()));
		assertFalse(yzm.isEnabled());
		idle(1000);
		assertEquals("59秒后重发", yzm.getText().toString());
		// The countdown keeps running while the screen is stopped: 1000 ms plus 3500 ms gives four
		// whole-second ticks, so 60 becomes 56.
		c.pause().stop();
		idle(3500);
		c.restart().start().resume();
		assertEquals("56秒后重发", yzm.getText().toString());
		assertFalse(yzm.isEnabled());
		// server.lastCode(fresh) returns the code the stub server issued for the new phone.
		type(lxfs, R.id.et_yzm, server.lastCode(fresh));
		click(lxfs, R.id.btn_sure);
		confirm();
		LoginActivity login = follow(lxfs);
		// The local profile row moves to the new phone, the saved phone is emptied and the old
		// server account is gone.
		assertNull(DBWoinfo.Selectphone(phone));
		assertNotNull(DBWoinfo.Selectphone(fresh));
		assertEquals("", prefs("login.txt").getString("phone", null));
		assertNull(server.account(phone));
		assertTrue(startAgainOpensLogin());
		assertTrue(login != null && logIn(fresh, "123456") != null);
	}

	@Test
	public void changePhoneChecks() {
		MainActivity main = loggedIn();
		String phone = prefs("login.txt").getString("phone", null);
		String other = newAccount("123456");
		String fresh = newLocksmith()[2];
		LxfsActivity lxfs = settings(main, R.id.relative_lxfs);
		newPhone(lxfs, "", R.id.btn_yzm, "电话号码不能为空！");
		newPhone(lxfs, phone, R.id.btn_yzm, "请输入新的手机号！");
		newPhone(lxfs, "12345678901", R.id.btn_yzm, "手机号输入有误！");
		// Keeps the other account's current code so the test can show that no new one was issued
		// for a phone already registered.
		String code = server.lastCode(other);
		newPhone(lxfs, other, R.id.btn_yzm, null);
		await(() -> "该手机号已注册".equals(toast()));
		assertEquals(code, server.lastCode(other));
		// After that refusal the code button is enabled again and no countdown runs.
		assertTrue(lxfs.findViewById(R.id.btn_yzm).isEnabled());

		// Submission checks come in this order: empty phone, empty code, same phone as now, code
		// not six digits ("12345"), malformed phone.
		type(lxfs, R.id.et_yzm, "");
		newPhone(lxfs, "", R.id.btn_sure, "电话号码不能为空！");
		newPhone(lxfs, fresh, R.id.btn_sure, "验证码不能为空！");
		type(lxfs, R.id.et_yzm, "12345");
		newPhone(lxfs, phone, R.id.btn_sure, "请输入新的手机号！");
		newPhone(lxfs, fresh, R.id.btn_sure, "验证码不正确！");
		type(lxfs, R.id.et_yzm, "123456");
		// "2345678901" has only ten digits and is refused like "12345678901" above.
		newPhone(lxfs, "2345678901", R.id.btn_sure, "手机号输入有误！");
		// Everything is valid locally, but no code was ever requested for fresh, so the server
		// answers 请先获取验证码 after the confirm and nothing changes.
		newPhone(lxfs, fresh, R.id.btn_sure, null);
		confirm();
		await(() -> "请先获取验证码".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(server.account(phone));
		assertNotNull(DBWoinfo.Selectphone(phone));
	}

	@Test
	public void aboutOpensContactStatementAndMarket() {
		MainActivity main = loggedIn();
		GywmActivity about = settings(main, R.id.relative_gywm);
		click(about, R.id.rv_lxwm);
		LxwmActivity contact = follow(about);
		click(contact, R.id.Lv_vidn);
		Intent web = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The contact page opens an http link in a viewer.
		assertEquals("http", web.getData().getScheme());
		click(about, R.id.tv_sm);
		assertTrue(follow(about) instanceof SmActivity);
		click(about, R.id.rv_qpf);
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rating row opens the market page for the app's own package.
		assertEquals("market://details?id=com.pelbera.kshyapp", market.getDataString());
	}

	@Test
	public void logoutSignsOutEverywhereAndNextStartGoesToLogin() {
		MainActivity main = loggedIn();
		String phone = prefs("login.txt").getString("phone", null);
		// Sets the order status to 不接单 so the test can see logout put it back to 接单.
		prefs("mxstatus.txt").edit().putString("mxstatus", "不接单").commit();
		assertTrue(server.account(phone).online);
		SheziActivity set = settings(main, 0);
		click(set, R.id.btn_logout);
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertEquals("no", prefs("login.txt").getString("login", null));
		assertEquals("接单", prefs("mxstatus.txt").getString("mxstatus", null));
		// Logout stops MyService and sets JPush's stopped flag in its preferences.
		assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
				.getComponent().getClassName());
		assertTrue(prefs(JPushInterface.PREFS).getBoolean(JPushInterface.KEY_STOPPED, false));
		// The server goes offline and drops the device id asynchronously, so the test waits for
		// it.
		await(() -> !server.account(phone).online);
		assertNull(server.account(phone).deviceid);

		assertTrue(startAgainOpensLogin());
	}

	@Test
	public void settingsSwitchPaymentAndCancelledLogout() {
		MainActivity main = loggedIn();
		String phone = prefs("login.txt").getString("phone", null);
		SheziActivity set = settings(main, 0);
		ImageView kg = set.findViewById(R.id.img_kg);
		click(set, R.id.img_kg);
		// Each tap on the switch flips its icon between the close and open resources.
		assertEquals(R.drawable.close, shadowOf(kg.getDrawable()).getCreatedFromResId());
		click(set, R.id.img_kg);
		assertEquals(R.drawable.open, shadowOf(kg.getDrawable()).getCreatedFromResId());
		click(set, R.id.relative_ywzf);
		assertEquals("暂未开放，敬请期待", toast());
		click(set, R.id.btn_logout);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_cancel).performClick();
		// Cancelling the logout dialog keeps the activity open, the login flag "yes" and the
		// server account online.
		assertFalse(ask.isShowing() || set.isFinishing());
		assertEquals("yes", prefs("login.txt").getString("login", null));
		assertTrue(server.account(phone).online);
	}

	// ---- helpers ----

	/** Opens 设置 from the Me tab and, unless row is 0, taps that row. */
	private static <T extends Activity> T settings(MainActivity main, int row) {
		click(main, R.id.btn_wo);
		click(main, R.id.tv_set);
		SheziActivity set = follow(main);
		// Row 0 means the settings screen itself; the unchecked cast relies on the caller asking
		// for SheziActivity.
		if (row == 0) {
			@SuppressWarnings("unchecked")
			T t = (T) set;
			return t;
		}
		click(set, row);
		return follow(set);
	}

	/**
	 * Asserts that at most one fragment is not hidden and returns it, or null if all are hidden.
	 */
	private static Fragment visibleTab(MainActivity main) {
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) {
				assertNull(shown);
				shown = f;
			}
		}
		return shown;
	}

	private static boolean highlighted(Activity a, int img, int drawable, int txt) {
		// The icon must come from the given highlighted drawable and the label must use the
		// yesback colour; the assertEquals stops a tab from being half highlighted.
		boolean icon = shadowOf(((ImageView) a.findViewById(img)).getDrawable()).getCreatedFromResId() == drawable;
		boolean color = ((TextView) a.findViewById(txt)).getCurrentTextColor() == a.getResources().getColor(R.color.yesback);
		assertEquals(icon, color);
		return icon;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the application's shared preferences file by name, such as login.txt, where the
	 * logged-in phone is kept.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Types one digit into each of the four boxes in order; fewer than four digits throws.
	 */
	private static void fill(Activity a, String... digits) {
		int[] ids = {R.id.edit_fzmmone, R.id.edit_fzmmtwo, R.id.edit_fzmmthree, R.id.edit_fzmmfour};
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i], digits[i]);
		}
	}

	private static void passwords(Activity a, String old, String fresh, String again) {
		type(a, R.id.et_OldPassword, old);
		type(a, R.id.et_NewPassword, fresh);
		type(a, R.id.et_NewPasswordAgain, again);
		click(a, R.id.btn_Sure);
	}

	/**
	 * A null says skips the toast check, for answers that come from the server later and are
	 * awaited by the caller.
	 */
	private static void newPhone(Activity a, String phone, int button, String says) {
		type(a, R.id.et_newphone, phone);
		click(a, button);
		if (says != null) {
			assertEquals(says, toast());
		}
	}

	/** Taps 确定 in the confirm dialog that is showing. */
	private static void confirm() {
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_sure).performClick();
		// idle(0) runs only the tasks already due, such as those the tap posted.
		idle(0);
	}

	/**
	 * Like JobTest.newAccount, but uses the fixed ID number the Me-tab test put on the roster,
	 * with password 123456.
	 */
	private static String register(String[] who) {
		post("registerpincoderequest", "{\"licenceid\":\"" + who[0] + "\",\"personalid\":\"11010519491231002X\",\"phone\":\""
				+ who[2] + "\"}");
		post("register", "{\"phone\":\"" + who[2] + "\",\"password\":\"123456\"}");
		return who[2];
	}

	/** A new start from the splash screen lands on LoginActivity. */
	private static boolean startAgainOpensLogin() {
		// Idles 1.5 s of looper time so the splash screen starts its next activity, then reports
		// whether that was login.
		QidongActivity splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
		idle(1500);
		return follow(splash) instanceof LoginActivity;
	}

	private static MainActivity logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_ID, phone);
		type(login, R.id.et_Password, password);
		click(login, R.id.btn_Login);
		return follow(login);
	}

	/** A picture on the stand-in (uploaded with a record) and its URL. */
	private static String uploadedPicture() {
		String phone = newAccount("123456");
		post("updaterecord", "{\"lockerphone\":\"" + phone + "\",\"locktype\":\"1\",\"cost\":50,\"pics\":[{\"picname\":\"a.png\","
				+ "\"picstring\":\"" + PNG + "\"}]}");
		StubServer.Transaction t = server.transactions(phone).get(0);
		return t.pics.get(0).picstring;
	}

	private static String qr(ImageView view) throws Exception {
		// Copies the bitmap's ARGB pixels into a ZXing luminance source and decodes it; if no QR
		// code is found, decode throws and the test fails.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
