/*
 * Drives the login, two-step registration and password-reset screens through their widgets and
 * checks the outcome in three places: the test server's accounts and sent codes, the local
 * DBWoinfo record and the "login.txt" preferences. Each screen is built directly or reached by
 * following the activity the previous one started. Loading, success and failure dialogs are found
 * through the latest shown dialog and read by their tipTextView text. The last test swaps the
 * static API service for one that cannot connect and puts the live one back in a finally block, so
 * later tests see the real service again.
 */
package com.pelbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelbera.activity.LoginActivity;
import com.pelbera.activity.RegisterPasswordActivity;
import com.pelbera.activity.RegisterPinCodeActivity;
import com.pelbera.activity.ZhmmActivity;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.PinCodes;
import com.pelbera.custom.Times;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.QidongActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBWoinfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RestAdapter;

/** Jobs 2-4: log in, register, reset a forgotten password, and the checks they rest on. */
public class AccountJobsTest extends JobTest {

	// ---- jobs ----

	@Test
	public void logInFromTheSplashStoresTheProfileAndRemembersThePassword() {
		// newAccount gives a phone whose account the server already holds with this password; the
		// login below succeeds only on that basis.
		String phone = newAccount("secret1");
		QidongActivity splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
		// The splash starts the login screen only after the clock has moved on, so follow finds
		// nothing without this idle.
		idle(1500);
		LoginActivity login = follow(splash);
		type(login, R.id.et_ID, phone);
		type(login, R.id.et_Password, "secret1");
		// Turns remember-password on, which the jzmm value "yes" and the pre-filled fields checked
		// below depend on.
		click(login, R.id.lv_jzmm);
		click(login, R.id.btn_Login);
		assertEquals(MainActivity.class, follow(login).getClass());
		assertTrue(login.isFinishing());
		assertLoadingClosed("登录中...");

		DBWoinfo me = DBWoinfo.Selectphone(phone);
		assertNotNull(me);
		assertEquals("yes", me.jzmm);
		assertEquals("secret1", me.password);
		// The stored licenceid must equal the one in the server roster entry whose phone matches.
		assertEquals(server.roster().stream().filter(l -> l.phone.equals(phone)).findFirst().get().licenceid,
				me.licenceid);
		assertTrue(me.name.startsWith("张师傅"));
		assertEquals("开锁公司", me.corp);
		assertEquals("2030-12-31", me.validityend);
		assertTrue(me.my2dcode.contains("/card/locker/" + me.licenceid));
		SharedPreferences prefs = prefs();
		assertEquals("yes", prefs.getString("login", ""));
		assertEquals(phone, prefs.getString("phone", ""));
		// The device id the server recorded at login must be the push registration ID of this
		// install.
		assertEquals(JPushInterface.getRegistrationID(login), server.account(phone).deviceid);

		// A fresh login screen reads the stored phone and, because remember-password was on, the
		// password as well.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, text(again, R.id.et_ID));
		assertEquals("secret1", text(again, R.id.et_Password));
	}

	@Test
	public void registerFromTheLoginScreenMakesAnAccountAndReturnsToLogin() {
		// The three values go into et_zjbh, et_ID and et_Phone, in that order, as in fill below.
		String[] who = newLocksmith();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_GotoRegister);
		RegisterPinCodeActivity reg = follow(login);
		type(reg, R.id.et_zjbh, who[0]);
		type(reg, R.id.et_ID, who[1]);
		type(reg, R.id.et_Phone, who[2]);
		click(reg, R.id.btn_Next);
		await(() -> "验证码已发送".equals(toast()));
		assertLoadingClosed("校验信息中...");
		// Asking for a code must keep the user on this screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
		// lastCode returns the code the server sent to this phone, so the test can type it back.
		type(reg, R.id.et_PinCode, server.lastCode(who[2]));
		// On this screen the button submits the typed code; a correct code opens the password
		// screen.
		click(reg, R.id.btn_GetPinCode);
		RegisterPasswordActivity pw = follow(reg);

		type(pw, R.id.et_Password, "abc123");
		type(pw, R.id.et_PasswordAgain, "abc123");
		click(pw, R.id.btn_Register);
		// Waits until both the account exists on the server and the success dialog is shown.
		await(() -> server.account(who[2]) != null && dialogText().startsWith("注册成功"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Nothing is started while the success dialog shows; after 2 s it closes and only then is
		// the login screen started.
		assertNull(shadowOf(pw).getNextStartedActivity());
		idle(2000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(pw).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", server.account(who[2]).password);
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCodeAndTheNewOneLogsIn() {
		String phone = newAccount("oldpass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.img_wjmm);
		ZhmmActivity zhmm = follow(login);
		type(zhmm, R.id.et_phone, phone);
		click(zhmm, R.id.btn_GetPinCode);
		// Once a code is sent the button becomes a 60-second countdown and is disabled.
		await(() -> "60秒后重发".equals(text(zhmm, R.id.btn_GetPinCode)));
		assertFalse(zhmm.findViewById(R.id.btn_GetPinCode).isEnabled());
		String code = server.lastCode(phone);
		assertNotNull(code);

		type(zhmm, R.id.et_yzm, code);
		type(zhmm, R.id.et_password, "newpass");
		type(zhmm, R.id.et_passwordagain, "newpass");
		click(zhmm, R.id.btn_sure);
		// A successful reset finishes the screen and returns to login, where the new password must
		// work.
		LoginActivity back = follow(zhmm);
		assertTrue(zhmm.isFinishing());
		assertLoadingClosed("重置密码中...");
		assertEquals("newpass", server.account(phone).password);

		type(back, R.id.et_ID, phone);
		type(back, R.id.et_Password, "newpass");
		click(back, R.id.btn_Login);
		assertEquals(MainActivity.class, follow(back).getClass());
	}

	// ---- rules and error paths ----

	@Test
	public void loginChecksRefusalForgetPasswordAndBack() {
		String phone = newAccount("123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Seven digits fail the phone check; the empty password then fails its own check. Neither
		// sends a request, shown by no dialog and the account not being online.
		type(login, R.id.et_ID, "1234567");
		type(login, R.id.et_Password, "123456");
		click(login, R.id.btn_Login);
		assertEquals("手机号输入有误！", toast());
		type(login, R.id.et_ID, phone);
		type(login, R.id.et_Password, "");
		click(login, R.id.btn_Login);
		assertEquals("请输入密码！", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(server.account(phone).online);

		type(login, R.id.et_Password, "wrong1");
		click(login, R.id.btn_Login);
		// A wrong password does reach the server; its refusal appears as a toast and the screen
		// stays put.
		await(() -> "密码错误".equals(toast()));
		assertLoadingClosed("登录中...");
		assertNull(shadowOf(login).getNextStartedActivity());

		// clearing the phone clears the password too
		type(login, R.id.et_Password, "123456");
		type(login, R.id.et_ID, "");
		assertEquals("", text(login, R.id.et_Password));

		// remember-password toggled on and off again: next time only the phone is filled in
		click(login, R.id.im_no);
		click(login, R.id.im_no);
		type(login, R.id.et_ID, phone);
		type(login, R.id.et_Password, "123456");
		click(login, R.id.btn_Login);
		Activity main = follow(login);
		assertEquals(MainActivity.class, main.getClass());
		// With remember-password off, the record keeps jzmm "no" and an empty password, and the
		// preference is an empty string rather than missing.
		assertEquals("no", DBWoinfo.Selectphone(phone).jzmm);
		assertEquals("", DBWoinfo.Selectphone(phone).password);
		assertEquals("", prefs().getString("password", null));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, text(again, R.id.et_ID));
		assertEquals("", text(again, R.id.et_Password));

		// Back on the login screen finishes it and also the main screen opened earlier.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void registerFieldChecksSendNothingAndServerAnswersAreShown() {
		String[] who = newLocksmith();
		RegisterPinCodeActivity reg = Robolectric.buildActivity(RegisterPinCodeActivity.class).setup().get();
		assertFalse(reg.findViewById(R.id.btn_GetPinCode).isEnabled());
		// Each row holds zjbh, ID, phone, code and the expected toast; dropping the first ID
		// character breaks the ID check, and this eleven-digit phone still fails the phone check.
		String[][] bad = {
				{"", who[1], who[2], "123456", "证件编号不能为空！"},
				{who[0], who[1].substring(1), who[2], "123456", "身份证输入有误！"},
				{who[0], who[1], "12345678901", "123456", "手机号输入有误！"},
		};
		// Both buttons run the same field checks before anything is sent.
		for (int button : new int[] {R.id.btn_Next, R.id.btn_GetPinCode}) {
			for (String[] b : bad) {
				fill(reg, b);
				click(reg, button);
				assertEquals(b[4], toast());
			}
		}
		fill(reg, new String[] {who[0], who[1], who[2], ""});
		click(reg, R.id.btn_GetPinCode);
		assertEquals("请填写验证码!", toast());
		// A five-digit code is refused locally: no dialog, no next screen, and no code recorded
		// for the phone.
		fill(reg, new String[] {who[0], who[1], who[2], "12345"});
		click(reg, R.id.btn_GetPinCode);
		assertEquals("验证码错误!", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertNull(server.lastCode(who[2]));

		// the roster refuses a phone that isn't the entry's
		fill(reg, new String[] {who[0], who[1], "13800000000", ""});
		click(reg, R.id.btn_Next);
		await(() -> "手机号与登记信息不符".equals(toast()));
		assertLoadingClosed("校验信息中...");

		// the code path: a wrong code is refused, the texted one opens the password screen
		fill(reg, new String[] {who[0], who[1], who[2], ""});
		click(reg, R.id.btn_Next);
		await(() -> "验证码已发送".equals(toast()));
		String code = server.lastCode(who[2]);
		// Picks a code that differs from the sent one: if the sent code is "000000", "000001" is
		// used, else "000000".
		String wrong = code.equals("000000") ? "000001" : "000000";
		fill(reg, new String[] {who[0], who[1], who[2], wrong});
		click(reg, R.id.btn_GetPinCode);
		await(() -> "验证码错误".equals(toast()));
		assertLoadingClosed("验证中...");
		fill(reg, new String[] {who[0], who[1], who[2], code});
		click(reg, R.id.btn_GetPinCode);
		// A one-element array lets the lambda store the started intent, since a plain local would
		// have to be effectively final.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(reg).getNextStartedActivity()) != null);
		assertEquals(RegisterPasswordActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(who[2], next[0].getStringExtra("phone"));
		assertLoadingClosed("验证中...");

		// Back asks first: 取消 stays, 确定 leaves
		reg.onBackPressed();
		// Back shows a confirm dialog instead of leaving at once.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(reg.isFinishing());
		reg.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerPasswordChecksAndARefusedRegistration() {
		String phone = newLocksmith()[2];
		Intent in = new Intent().putExtra("phone", phone);
		// Built with the phone extra, as the code step passes it, but without the roster check
		// having been passed for it.
		RegisterPasswordActivity pw = Robolectric.buildActivity(RegisterPasswordActivity.class, in).setup().get();
		// Each row is password, repeat and expected toast; every row is refused before any
		// request.
		String[][] bad = {{"", "abc123", "请设置密码！"}, {"abc12", "abc12", "密码至少为六位数！"},
				{"abc123", "abc124", "两次输入密码不同！"}};
		for (String[] b : bad) {
			type(pw, R.id.et_Password, b[0]);
			type(pw, R.id.et_PasswordAgain, b[1]);
			click(pw, R.id.btn_Register);
			assertEquals(b[2], toast());
		}
		assertNull(ShadowDialog.getLatestDialog());

		// no roster check passed for this phone: the server's reason shows for 2 s
		type(pw, R.id.et_Password, "abc123");
		type(pw, R.id.et_PasswordAgain, "abc123");
		click(pw, R.id.btn_Register);
		// This refusal comes from the server and shows in a dialog, not a toast, then closes after
		// 2 s with no account made.
		await(() -> "请先校验注册信息".equals(dialogText()));
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		idle(2000);
		assertFalse(refused.isShowing());
		assertNull(server.account(phone));
		assertNull(shadowOf(pw).getNextStartedActivity());
		click(pw, R.id.rv_Back);
		assertTrue(pw.isFinishing());
	}

	@Test
	public void resetChecksRefusalsAndTheCountdownAcrossPauseAndRestart() {
		String phone = newAccount("123456");
		// The controller is kept so the test can pause, stop and restart the same screen.
		ActivityController<ZhmmActivity> c = Robolectric.buildActivity(ZhmmActivity.class).setup();
		ZhmmActivity zhmm = c.get();
		// Rows follow the order of the checks: each breaks one rule while the fields checked
		// before it are valid, from phone, through empty code and password, to code length,
		// password length and mismatch.
		String[][] bad = {
				{"1234", "123456", "abcdef", "abcdef", "手机号输入有误！"},
				{phone, "", "abcdef", "abcdef", "请填写验证码!"},
				{phone, "123456", "", "abcdef", "密码不能为空！"},
				{phone, "12345", "abcdef", "abcdef", "验证码错误！"},
				{phone, "123456", "abcde", "abcde", "密码至少为六位数！"},
				{phone, "123456", "abcdef", "abcdeg", "两次密码不同！"},
		};
		for (String[] b : bad) {
			type(zhmm, R.id.et_phone, b[0]);
			type(zhmm, R.id.et_yzm, b[1]);
			type(zhmm, R.id.et_password, b[2]);
			type(zhmm, R.id.et_passwordagain, b[3]);
			click(zhmm, R.id.btn_sure);
			assertEquals(b[4], toast());
		}
		type(zhmm, R.id.et_phone, "1234");
		click(zhmm, R.id.btn_GetPinCode);
		assertEquals("手机号输入有误！", toast());
		assertNull(ShadowDialog.getLatestDialog());

		// refused: an unregistered phone, then a code never asked for
		type(zhmm, R.id.et_phone, "13700000000");
		click(zhmm, R.id.btn_GetPinCode);
		await(() -> "该手机号未注册".equals(toast()));
		assertLoadingClosed("校验信息中...");
		// A refused request starts no countdown; the button keeps its plain label.
		assertEquals("获取验证码", text(zhmm, R.id.btn_GetPinCode));
		type(zhmm, R.id.et_phone, phone);
		type(zhmm, R.id.et_yzm, "123456");
		type(zhmm, R.id.et_password, "abcdef");
		type(zhmm, R.id.et_passwordagain, "abcdef");
		click(zhmm, R.id.btn_sure);
		// The server refuses a code for a phone that never requested one.
		await(() -> "请先获取验证码".equals(toast()));
		assertLoadingClosed("重置密码中...");

		// the countdown, carried over a pause by Times and back by PinCodes
		click(zhmm, R.id.btn_GetPinCode);
		await(() -> "60秒后重发".equals(text(zhmm, R.id.btn_GetPinCode)));
		idle(1000);
		assertEquals("59秒后重发", text(zhmm, R.id.btn_GetPinCode));
		// Pausing and stopping moves the 59 remaining seconds into Times and leaves PinCodes at 0.
		c.pause().stop();
		assertEquals(59, Times.getInstance().num);
		assertEquals(0, PinCodes.getInstance().num);
		// Times keeps counting while the screen is stopped: 59 minus 10 ticks leaves 49.
		seconds(10);
		assertEquals(49, Times.getInstance().num);
		// On return the screen takes the 49 back from Times, which drops to 0, and the disabled
		// countdown resumes from there.
		c.restart().start().resume();
		assertEquals("49秒后重发", text(zhmm, R.id.btn_GetPinCode));
		assertFalse(zhmm.findViewById(R.id.btn_GetPinCode).isEnabled());
		assertEquals(0, Times.getInstance().num);
		// 49 minus 48 ticks leaves 1; the next tick restores the label and enables the button.
		seconds(48);
		assertEquals("1秒后重发", text(zhmm, R.id.btn_GetPinCode));
		seconds(1);
		assertEquals("获取验证码", text(zhmm, R.id.btn_GetPinCode));
		assertTrue(zhmm.findViewById(R.id.btn_GetPinCode).isEnabled());
	}

	@Test
	public void unreachableServerShowsEachFailureDialogForTwoSeconds() throws Exception {
		String[] who = newLocksmith();
		// The static service is replaced through reflection with one aimed at port 1 on loopback,
		// so every call fails to connect.
		Field f = ApiClient.class.getDeclaredField("sZDHTService");
		f.setAccessible(true);
		Object live = ApiClient.getApiClient();
		f.set(null, new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build()
				.create(ApiClient.ZDHTApiInterface.class));
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.et_ID, who[2]);
			type(login, R.id.et_Password, "123456");
			click(login, R.id.btn_Login);
			failureShownThenClosed("登录中...", "登录失败，请检查网络链接！");

			RegisterPinCodeActivity reg = Robolectric.buildActivity(RegisterPinCodeActivity.class).setup().get();
			fill(reg, new String[] {who[0], who[1], who[2], "123456"});
			click(reg, R.id.btn_Next);
			failureShownThenClosed("校验信息中...", "校验信息失败，请检查网络链接！");
			click(reg, R.id.btn_GetPinCode);
			failureShownThenClosed("验证中...", "验证失败，请检查网络链接！");

			RegisterPasswordActivity pw = Robolectric.buildActivity(RegisterPasswordActivity.class,
					new Intent().putExtra("phone", who[2])).setup().get();
			type(pw, R.id.et_Password, "abc123");
			type(pw, R.id.et_PasswordAgain, "abc123");
			click(pw, R.id.btn_Register);
			failureShownThenClosed("注册中...", "注册失败，请检查网络链接！");

			ZhmmActivity zhmm = Robolectric.buildActivity(ZhmmActivity.class).setup().get();
			type(zhmm, R.id.et_phone, who[2]);
			click(zhmm, R.id.btn_GetPinCode);
			failureShownThenClosed("校验信息中...", "校验信息失败，请检查网络链接！");
			assertEquals("获取验证码", text(zhmm, R.id.btn_GetPinCode));
			type(zhmm, R.id.et_yzm, "123456");
			type(zhmm, R.id.et_password, "abcdef");
			type(zhmm, R.id.et_passwordagain, "abcdef");
			click(zhmm, R.id.btn_sure);
			failureShownThenClosed("重置密码中...", "重置密码失败，请检查网络链接！");
			// No failure moves to another screen.
			for (Activity a : new Activity[] {login, reg, pw, zhmm}) {
				assertNull(shadowOf(a).getNextStartedActivity());
			}
		} finally {
			f.set(null, live);
		}
	}

	// ---- helpers ----

	/** The loading dialog (shown, now closed) gives way to the failure dialog, which closes 2 s later. */
	private static void failureShownThenClosed(String loadingMsg, String msg) {
		// Waits for the failure dialog, checks every other shown dialog is hidden, and reads the
		// second-to-last shown dialog as the loading one; at least two shown dialogs are needed or
		// the index is -1.
		await(() -> msg.equals(dialogText()));
		Dialog failure = ShadowDialog.getLatestDialog();
		assertTrue(failure.isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(d == failure || !d.isShowing());
		}
		assertEquals(loadingMsg, tip(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2)));
		idle(2000);
		assertFalse(failure.isShowing());
	}

	/** Lets the countdowns tick second by second. */
	private static void seconds(int n) {
		// Advances in 1000 ms steps, one per countdown tick, so each second's update runs in turn.
		for (int i = 0; i < n; i++) {
			idle(1000);
		}
	}

	/**
	 * f holds zjbh, ID, phone and code in that order; an empty string clears a field.
	 */
	private static void fill(Activity reg, String[] f) {
		type(reg, R.id.et_zjbh, f[0]);
		type(reg, R.id.et_ID, f[1]);
		type(reg, R.id.et_Phone, f[2]);
		type(reg, R.id.et_PinCode, f[3]);
	}

	/**
	 * Works for buttons too, since Button extends TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return tip(ShadowDialog.getLatestDialog());
	}

	private static String tip(Dialog d) {
		// Gives "" when there is no dialog or it lacks tipTextView, so comparisons can run before
		// any dialog appears.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tipTextView);
		return t == null ? "" : t.getText().toString();
	}

	private static void assertLoadingClosed(String msg) {
		// Needs at least one shown dialog, or getLatestDialog returns null and this throws.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(msg, dialogText());
	}

	private static SharedPreferences prefs() {
		// The same "login.txt" file the login screen writes the login flag, phone and password to.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", Context.MODE_PRIVATE);
	}
}
