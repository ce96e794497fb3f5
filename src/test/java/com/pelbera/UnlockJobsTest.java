/*
 * Robolectric tests that drive the lock registration form (SdjActivity), the payment screen
 * (WcActivity), the fee table (SfbzActivity) and the monthly history with its detail screen
 * (JyxqActivity), then check what the inherited server field received, what the ActiveAndroid
 * tables hold and what the views show. Each test first builds its state: a logged-in MainActivity,
 * orders or records posted to the server, a GPS fix, and, for photo tests, the media provider from
 * mediaStore(). Photo requests are answered by camera(), which writes a JPEG to the intent's
 * EXTRA_OUTPUT and returns RESULT_OK. record() posts payments as if made on another device, so the
 * month syncs must pull them in without duplicates.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbera.activity.JyxqActivity;
import com.pelbera.activity.SdjActivity;
import com.pelbera.activity.SfbzActivity;
import com.pelbera.activity.WcActivity;
import com.pelbera.custom.EncodingHandler;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBJyxqinfo;
import com.pelbera.model.DBJyxxinfo;
import com.pelbera.model.DBWxddinfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Jobs 7-9: register an unlock job and take cash payment, the fee standard, the history. */
public class UnlockJobsTest extends JobTest {
	/**
	 * Expected text of et_address and of the transaction's gps field; it reaches both only through
	 * AddressGeocoder, so the form's address comes from reverse-geocoding the last known fix.
	 */
	static final String ADDRESS = "北京市东城区王府井大街1号";

	/** The platform Geocoder has no data in the host: this one names every place ADDRESS. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Reported as present so that a caller that checks isPresent() before geocoding still
		 * calls getFromLocation.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * latitude, longitude and max are ignored: the result is always a one-element list, so the
		 * asserts on the address do not depend on the fix set in the test.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, ADDRESS);
			return List.of(a);
		}
	}

	/**
	 * Full car-lock path: tile Lv_cs opens the form, the fix is geocoded into et_address, the
	 * img_xczp, img_cjh and img_qtzm photos are taken, finish opens WcActivity, and the cash
	 * button sends the transaction checked below.
	 */
	@Test
	@Config(shadows = AddressGeocoder.class)
	public void carLockJobIsRegisteredAndPaidInCash() throws Exception {
		// Must run before the first camera intent, because the platform asks the media provider
		// for the output file's uri.
		mediaStore();
		MainActivity main = loggedIn();
		String locker = lockerPhone();
		// The order exists both on the server and as a local DBWxddinfo row in state "待处理". After
		// payment the asserts expect the local row to read "已完成" and the server's orderstate to
		// read "5".
		StubServer.Order order = server.addOrder(locker, "王先生", "13800138000", "王府井");
		new DBWxddinfo(locker, order.no, "王先生", "13800138000", "王府井", order.date, "待处理").save();
		// Given a current time and set as the GPS provider's last known location; the transaction
		// is later expected to carry 39.91/116.41 to within 1e-6.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.41);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		click(main, R.id.Lv_cs);
		SdjActivity sdj = follow(main);
		// Gives the form time to fill et_address from the geocoder before it is read.
		idle(1000);
		assertEquals(ADDRESS, text(sdj, R.id.et_address));
		fill(sdj, "王先生", "13800138000", "150");
		click(sdj, R.id.img_xczp);
		camera(sdj);
		click(sdj, R.id.img_cjh);
		camera(sdj);
		click(sdj, R.id.img_qtzm);
		// The proof dialog offers a choice of document. The label of the pressed button becomes
		// txt_qtzm and the third picname.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_jsz).performClick();
		camera(sdj);
		assertEquals("行驶证", text(sdj, R.id.txt_qtzm));
		click(sdj, R.id.btn_finish);
		WcActivity wc = follow(sdj);
		record(locker, "李女士", 120, "1"); // made elsewhere: the payment's month sync brings it in

		click(wc, R.id.btn_xjzf);
		// The payment completes asynchronously; waiting for the dialog with btn_fh keeps the
		// server and database reads below from running before it has finished.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_fh) != null);
		// Index 1, not 0: record() above posted its transaction first, so the form's payment is
		// the second one the server holds for this locker.
		StubServer.Transaction t = server.transactions(locker).get(1);
		// The car tile yields locktype "2", in the same way that form(1) yields lockgroup "1" in
		// formChecksShowTheirMessageAndSendNothing; cost 150 is the money typed by fill.
		assertEquals("2", t.locktype);
		assertEquals(150, t.cost);
		assertEquals("王先生 13800138000 王府井 现金支付", t.name + " " + t.phone + " " + t.address + " " + t.paytype);
		assertEquals(ADDRESS, t.gps);
		assertEquals(39.91, t.latitude, 1e-6);
		assertEquals(116.41, t.longitude, 1e-6);
		assertEquals(3, t.pics.size());
		assertEquals("现场照片", t.pics.get(0).picname);
		assertTrue(t.pics.get(0).picstring.endsWith(".jpg"));
		assertEquals("车架号", t.pics.get(1).picname);
		assertEquals("行驶证", t.pics.get(2).picname);
		assertEquals(order.no, t.requestno);
		List<DBJyxqinfo> pics = DBJyxqinfo.Selecttransactionid(t.transactionid);
		assertEquals(3, pics.size());
		assertTrue(pics.get(0).picstring.startsWith("http://"));
		assertEquals("已完成", DBWxddinfo.Selectno(order.no).state);
		assertEquals("5", server.order(order.no).orderstate);
		// t.date is in seconds, hence the * 1000L. Its year and month select the local DBJyxxinfo
		// rows, which must hold this payment at index 0 and the record() payment at index 1.
		java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyyy-MM");
		String[] ym = month.format(new java.util.Date(t.date * 1000L)).split("-");
		List<DBJyxxinfo> kept = DBJyxxinfo.Selectloryorm(locker, ym[0], ym[1]);
		assertEquals(2, kept.size());
		assertEquals("李女士", kept.get(1).name);
		assertEquals(t.transactionid + " 150 2", kept.get(0).transactionid + " " + kept.get(0).cost + " " + kept.get(0).locktype);

		// The dialog must show exactly the bitmap EncodingHandler builds from t.my2dcode at size
		// 400; sameAs compares dimensions and pixels.
		Dialog qr = ShadowDialog.getLatestDialog();
		Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_ewm)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(EncodingHandler.createQRCode(t.my2dcode, 400)));
		qr.findViewById(R.id.btn_fh).performClick();
		// btn_fh leads back to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(wc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feeStandardShowsTheServersTableExpanded() {
		// Opens the house form directly; only the btn_sfbz route to SfbzActivity is exercised.
		SdjActivity sdj = form(1);
		click(sdj, R.id.btn_sfbz);
		SfbzActivity sfbz = follow(sdj);
		ExpandableListView list = sfbz.findViewById(R.id.sfbzExlist);
		List<com.pelbera.model.COMSfbzResponse.Standard> table = server.feeTable();
		// The adapter fills only after the table arrives, so a group count equal to
		// server.feeTable().size() marks that point.
		await(() -> list.getExpandableListAdapter().getGroupCount() == table.size());
		// locktype is a 1-based index into words, so locktype "3" shows words[2]; every group must
		// also be expanded.
		String[] words = {"房门锁", "车门锁", "保险箱", "其他锁"};
		for (int g = 0; g < table.size(); g++) {
			assertTrue(list.isGroupExpanded(g));
			View group = list.getExpandableListAdapter().getGroupView(g, true, null, list);
			assertEquals(words[Integer.parseInt(table.get(g).locktype) - 1], text(group, R.id.tv_Lockgroup));
		}
		View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals(table.get(0).cost.get(0).lockname, text(child, R.id.tv_Locktype));
		// min is shown with "元—" appended, so a min of 50 would read "50元—".
		assertEquals(table.get(0).cost.get(0).min + "元—", text(child, R.id.tv_Min));
	}

	@Test
	public void historyShowsTheMonthAndOpensADetail() {
		MainActivity main = loggedIn();
		String locker = lockerPhone();
		// Two records of 120 and 80 in locktypes 1 and 3; the header sums them: 120 + 80 = 200.
		record(locker, "李女士", 120, "1");
		record(locker, "赵先生", 80, "3");
		click(main, R.id.btn_lsjy);
		ListView list = main.findViewById(R.id.lsjylistview);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("收入：200", text(main, R.id.txt_sr));
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		// The record posted second sits at position 0, and its locktype "3" shows as "保险箱".
		assertEquals("赵先生", text(first, R.id.txt_name));
		assertEquals("保险箱", text(first, R.id.txt_suo));
		assertEquals("房门锁", text(second, R.id.txt_suo));
		// The two records are posted moments apart, and only the first row shows txt_time.
		assertEquals(View.VISIBLE, first.findViewById(R.id.txt_time).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.txt_time).getVisibility());

		// Position 1 is the first record posted (120, locktype 1), so the detail shows ￥120 along
		// with the phone and the name-plus-家 address that record() sends.
		list.performItemClick(second, 1, 1);
		JyxqActivity jyxq = follow(main);
		assertEquals("￥120", text(jyxq, R.id.txt_money));
		assertEquals("李女士", text(jyxq, R.id.txt_name));
		assertEquals("13900000000", text(jyxq, R.id.txt_phone));
		assertEquals("李女士家", text(jyxq, R.id.txt_address));
		GridView grid = jyxq.findViewById(R.id.jyxqgridview);
		// Two cells, one for each of the two pics that every record() posts.
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("现场照片", text(cell, R.id.txt_pzwz));
		// Clicking a photo cell must open a showing dialog that holds iv_Tp.
		grid.performItemClick(cell, 0, 0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_Tp));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachTileOpensItsFormAndProofChoices() {
		mediaStore();
		MainActivity main = loggedIn();
		String[] titles = {"房门锁登记", "车门锁登记", "保险箱登记", "其他锁登记"};
		int[] tiles = {R.id.Lv_fms, R.id.Lv_cs, R.id.Lv_bxxs, R.id.Lv_qts};
		// pick and label are parallel. pick[i] is pressed in the i-th dialog and label[i] must
		// then appear in txt_qtzm; for example, i = 0 presses btn_jsz, whose text in the house
		// dialog is "物业证明".
		int[] pick = {R.id.btn_jsz, R.id.btn_fcz, R.id.btn_hz, R.id.btn_sfz};
		String[] label = {"物业证明", "驾驶证", "护照", "身份证"};
		for (int i = 0; i < 4; i++) {
			click(main, tiles[i]);
			SdjActivity sdj = follow(main);
			assertEquals(titles[i], text(sdj, R.id.txt_alltitle));
			// linear_cjh, the VIN row, is shown only for the car tile (i == 1).
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, sdj.findViewById(R.id.linear_cjh).getVisibility());
			click(sdj, R.id.img_qtzm);
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the house and car dialogs carry btn_jsz, with different texts on btn_fcz and
			// btn_jsz; the other two dialogs have no btn_jsz.
			if (i < 2) {
				assertEquals(i == 0 ? "房产证" : "驾驶证", ((TextView) d.findViewById(R.id.btn_fcz)).getText().toString());
				assertEquals(i == 0 ? "物业证明" : "行驶证", ((TextView) d.findViewById(R.id.btn_jsz)).getText().toString());
			} else {
				assertNull(d.findViewById(R.id.btn_jsz));
			}
			d.findViewById(pick[i]).performClick();
			camera(sdj);
			assertEquals(label[i], text(sdj, R.id.txt_qtzm));
			// After camera() the proof view holds a BitmapDrawable, which shows that the returned
			// JPEG was loaded.
			assertTrue(((ImageView) sdj.findViewById(R.id.img_qtzm)).getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void formChecksShowTheirMessageAndSendNothing() {
		mediaStore();
		// Car form, which also needs the img_cjh photo. The checks fail in this order: an empty
		// field, the phone, the money, the photos.
		SdjActivity sdj = form(2);
		fill(sdj, "王先生", "", "100");
		reject(sdj, "请填写信息！");
		// Phone length decides the phone check: 7 digits are rejected here, while the 8 digits
		// below pass.
		fill(sdj, "王先生", "1380013", "100");
		reject(sdj, "电话号码不正确！");
		// Money "0" is rejected while the phone passes, which isolates the amount check.
		fill(sdj, "王先生", "13800138", "0");
		reject(sdj, "交易金额不正确！");
		fill(sdj, "王先生", "13800138", "100");
		reject(sdj, "照片信息不全！");
		click(sdj, R.id.img_xczp);
		camera(sdj);
		click(sdj, R.id.img_qtzm);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sfz).performClick();
		camera(sdj);
		reject(sdj, "照片信息不全！"); // a car lock needs the VIN photo too

		// The house form needs only the xczp and proof photos. With both taken, finish starts
		// WcActivity with lockgroup "1" and the chosen proof's name in picnameqtzm.
		SdjActivity house = form(1);
		fill(house, "王先生", "13800138", "100");
		click(house, R.id.img_xczp);
		camera(house);
		click(house, R.id.img_qtzm);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_fcz).performClick();
		camera(house);
		click(house, R.id.btn_finish);
		Intent wc = shadowOf(house).getNextStartedActivity();
		assertEquals(WcActivity.class.getName(), wc.getComponent().getClassName());
		assertEquals("1", wc.getStringExtra("lockgroup"));
		assertEquals("房产证", wc.getStringExtra("picnameqtzm"));
	}

	@Test
	public void refusedPaymentShowsItsReasonAndWechatShowsTheScanPanel() throws Exception {
		MainActivity main = loggedIn();
		String locker = lockerPhone();
		StubServer.Order order = server.addOrder(locker, "王先生", "13800138000", "王府井");
		new DBWxddinfo(locker, order.no, "王先生", "13800138000", "王府井", order.date, "待处理").save();
		// With server state "3" the payment is refused with the toast awaited below, and the local
		// order must stay "待处理".
		server.setOrderState(order.no, "3");
		record(locker, "李女士", 120, "1");
		// Starts WcActivity directly with the extras the form would pass, here with two JPEGs from
		// the cache dir.
		Intent intent = new Intent(main, WcActivity.class).putExtra("name", "王先生").putExtra("phone", "13800138000")
				.putExtra("money", "100").putExtra("address", "王府井").putExtra("lockgroup", "3").putExtra("suo", 1)
				.putExtra("picnamexczp", "现场照片").putExtra("xczp", jpeg("a.jpg").getPath())
				.putExtra("picnameqtzm", "身份证").putExtra("qtzm", jpeg("b.jpg").getPath());
		WcActivity wc = Robolectric.buildActivity(WcActivity.class, intent).setup().get();
		// The scan panel stays hidden until btn_wxzf is pressed at the end.
		assertEquals(View.GONE, wc.findViewById(R.id.linear_sao).getVisibility());
		click(wc, R.id.btn_xjzf);
		// The cash button is disabled while the request is out and must be clickable again once
		// the refusal shows.
		assertFalse(wc.findViewById(R.id.btn_xjzf).isClickable());
		await(() -> "订单已取消".equals(toast()));
		assertTrue(wc.findViewById(R.id.btn_xjzf).isClickable());
		record(locker, "赵先生", 80, "2");
		// Clears the first toast so that the next await can only match the second refusal.
		ShadowToast.reset();
		click(wc, R.id.btn_xjzf);
		await(() -> "订单已取消".equals(toast()));
		assertTrue(wc.findViewById(R.id.btn_xjzf).isClickable());
		// The two transactions are the two record() posts; neither refused payment was stored.
		assertEquals(2, server.transactions(locker).size());
		// each sync asked only for what came after the newest record held: none is kept twice
		assertEquals(2, new com.activeandroid.query.Select().from(DBJyxxinfo.class).where("lockerphone=?", locker).execute().size());
		assertEquals("待处理", DBWxddinfo.Selectno(order.no).state);

		click(wc, R.id.btn_wxzf);
		assertEquals(View.VISIBLE, wc.findViewById(R.id.linear_sao).getVisibility());
	}

	@Test
	@Config(qualifiers = "zh")
	public void monthsStepAcrossTheYearEndAndEachChangeSyncs() {
		// Run under the zh qualifier; btn_time is asserted in its year 年 two-digit-month 月 form.
		MainActivity main = loggedIn();
		String locker = lockerPhone();
		record(locker, "李女士", 120, "1");
		click(main, R.id.btn_lsjy);
		ListView list = main.findViewById(R.id.lsjylistview);
		await(() -> list.getAdapter().getCount() == 1);
		record(locker, "赵先生", 80, "2"); // made elsewhere after the first sync
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);

		click(main, R.id.btn_time);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date)).updateDate(year, 0, 12);
		// updateDate month 0 is January, so btn_time already reads year + "年01月", with the month
		// zero-padded, before btn_sure is pressed.
		assertEquals(year + "年01月", text(main, R.id.btn_time));
		picker.findViewById(R.id.btn_sure).performClick();
		synced();
		assertEquals(year + "年01月", text(main, R.id.btn_time));
		// Stepping left from January rolls to December of the previous year, a month with no
		// records, so the list is empty and the income is 0.
		click(main, R.id.img_left);
		synced();
		assertEquals((year - 1) + "年12月", text(main, R.id.btn_time));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("收入：0", text(main, R.id.txt_sr));
		// Stepping right rolls back across the year end to January.
		click(main, R.id.img_right);
		synced();
		assertEquals(year + "年01月", text(main, R.id.btn_time));

		click(main, R.id.btn_time);
		picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date)).updateDate(year, now.get(Calendar.MONTH), 12);
		// Back to the current month: both records appear, with income 120 + 80 = 200.
		picker.findViewById(R.id.btn_sure).performClick();
		synced();
		// the sync asked only for records after the newest one held, so none comes twice
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("收入：200", text(main, R.id.txt_sr));
	}

	// ---- helpers ----

	private static String lockerPhone() {
		// The locker's phone as stored in login.txt; null if nothing stored it there.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", Context.MODE_PRIVATE)
				.getString("phone", null);
	}

	/**
	 * Builds the form through setup() with suo as the lock kind; the tests use 1 and 2, and 2 is
	 * the car form.
	 */
	private static SdjActivity form(int suo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SdjActivity.class).putExtra("suo", suo);
		return Robolectric.buildActivity(SdjActivity.class, i).setup().get();
	}

	/**
	 * The address is always the same, so only name, phone and money vary between calls.
	 */
	private static void fill(SdjActivity sdj, String name, String phone, String money) {
		type(sdj, R.id.et_name, name);
		type(sdj, R.id.et_phone, phone);
		type(sdj, R.id.et_money, money);
		type(sdj, R.id.et_address, "王府井");
	}

	/**
	 * A rejection must show its toast, start no activity and leave btn_finish clickable for the
	 * next attempt.
	 */
	private static void reject(SdjActivity sdj, String message) {
		click(sdj, R.id.btn_finish);
		assertEquals(message, toast());
		assertNull(shadowOf(sdj).getNextStartedActivity());
		assertTrue(sdj.findViewById(R.id.btn_finish).isClickable());
	}

	/**
	 * The host has no media provider; for a file EXTRA_OUTPUT of an app targeting < 30 the platform
	 * asks it (MediaStore.scanFile) for the file's uri: this one answers with the file's own uri.
	 */
	private static void mediaStore() {
		// Only call() matters: it wraps the file uri of arg in EXTRA_STREAM; every other operation
		// returns null or 0.
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				return null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String s, String[] a) {
				return 0;
			}
		};
		// Attaching with MediaStore.AUTHORITY and registering under the same authority makes the
		// resolver route MediaStore calls here.
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** Answers the camera intent the activity started last: a small JPEG in its EXTRA_OUTPUT. */
	private static void camera(Activity a) {
		// The last started intent must be the capture action; any other pending start makes this
		// assert fail.
		Intent shot = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			// Writes a 40x30 RGB JPEG to the EXTRA_OUTPUT path, then returns RESULT_OK with no
			// data intent, so the activity must read the photo from the file it named.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		// Lets the activity handle the result before the caller asserts on it.
		idle(0);
	}

	private static File jpeg(String name) throws java.io.IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// The same 40x30 JPEG is used for the xczp and qtzm paths handed straight to WcActivity.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** A cash payment made elsewhere (another device) for this locksmith, with two photos. */
	private static void record(String locker, String name, int cost, String locktype) {
		String pic;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", b);
			// One 8x8 JPEG, Base64-encoded, serves as both pics.
			pic = Base64.getEncoder().encodeToString(b.toByteArray());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// The JSON is concatenated without escaping, so name must contain no quote or backslash;
		// the phone is fixed and the address is name + "家".
		post("updaterecord", "{\"lockerphone\":\"" + locker + "\",\"phone\":\"13900000000\",\"name\":\"" + name
				+ "\",\"cost\":" + cost + ",\"locktype\":\"" + locktype + "\",\"paytype\":\"现金支付\",\"address\":\""
				+ name + "家\",\"pics\":[{\"picname\":\"现场照片\",\"picstring\":\"" + pic
				+ "\"},{\"picname\":\"身份证\",\"picstring\":\"" + pic + "\"}]}");
	}

	/** Waits for the month's sync (downloadrecords.do) to close its loading dialog. */
	private static void synced() {
		// Idles first so the sync's loading dialog is the latest one, then waits until it stops
		// showing.
		idle(0);
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
	}

	/**
	 * The id must name a TextView, or the cast throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
