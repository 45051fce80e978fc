/*
 * Robolectric tests for PersonalActivity that register, log in, change passwords, delete accounts,
 * show subject prices and expiries, and place orders against the test server's account API. Each
 * test starts from a fresh page with MainActivity.isPay set to "pay". reopen rebuilds the page
 * with or without the account stored in "canonInfo", as on coming back to it. Server answers
 * arrive asynchronously, so steps that need the server go through clickFor.
 * PersonalActivity.urlString and PayService.instance are static and some tests change them, so
 * both are saved when the test object is made and restored after each test.
 */
package win.erjiankaoshi.moye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sharenote.pay.PayService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalActivityTest extends AppTestBase {

	/**
	 * Static, so it keeps counting across tests in one run and feeds each register call.
	 */
	private static int accounts;
	/**
	 * Captured at construction, before the test body runs, so restore can undo a test that points
	 * either field elsewhere.
	 */
	private final String accountUrl = PersonalActivity.urlString;
	private final PayService payService = PayService.instance;
	private PersonalActivity activity;

	@Before
	public void openPersonalCentre() {
		// Set before the page is built because prices and the buy button show only while isPay is
		// "pay". subjectListShowsPriceExpiryAndExpiredOnlyWhilePay sets "free" mid-test, and this
		// line resets it for the next test.
		MainActivity.isPay = "pay";
		activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
	}

	@After
	public void restore() {
		// Static fields outlive a test; without this, the unreachable URL or the always-paying
		// PayService would carry into later tests.
		PersonalActivity.urlString = accountUrl;
		PayService.instance = payService;
	}

	private static SharedPreferences prefs() {
		// The page keeps the signed-in account here: userName, userPassword, userVip and
		// userSubject1..8, as these tests write and read them.
		return RuntimeEnvironment.getApplication().getSharedPreferences("canonInfo", Context.MODE_PRIVATE);
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Clicks and waits for the toast, which the server's answer may bring. */
	private void clickFor(int id, String toast) throws InterruptedException {
		// Cleared first so that a same-text toast from an earlier step cannot end the wait before
		// this click's answer arrives.
		ShadowToast.reset();
		click(activity.findViewById(id));
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Registers a new phone number with password pw, which logs it in. */
	private String register(String pw) throws InterruptedException {
		// The counter followed by nanoTime % 1000. For example, the 3rd call at nanoTime % 1000 ==
		// 42 gives 1380000342. Numbers need to be new because StubServer keeps accounts while it
		// runs and refuses a taken one.
		String phone = "1380000" + (++accounts) + System.nanoTime() % 1000;
		type(R.id.register_username_edit, phone);
		type(R.id.register_password_edit1, pw);
		type(R.id.register_password_edit2, pw);
		clickFor(R.id.register_button, "注册成功!");
		return phone;
	}

	/** Opens the personal centre anew, as on returning to it. */
	private void reopen(boolean signedOut) {
		if (signedOut) {
			// Clearing the file drops userName and the rest, so the rebuilt page shows the login
			// form. Left in place, they sign the page in again, as
			// returningLogsInAgainWithStoredAccount checks.
			prefs().edit().clear().commit();
		}
		activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
	}

	private void login(String phone, String pw, String toast) throws InterruptedException {
		type(R.id.username_edit, phone);
		type(R.id.password_edit, pw);
		clickFor(R.id.signin_button, toast);
	}

	@Test
	public void loginChecksFieldsAndPasswordThenShowsAccount() throws Exception {
		String phone = register("secret");
		reopen(true);
		// Checked in this order: empty phone, empty password, wrong password, and finally the
		// right one.
		login("", "secret", "手机号不能为空!");
		login(phone, "", "密码不能为空!");
		login(phone, "wrong", "帐号或者密码不对!");
		login(phone, "secret", "登录成功!");
		assertEquals("用户：" + phone, text(R.id.user_txt));
		assertEquals(View.GONE, visibility(R.id.login_layout));
		// A new account owns no subject, so the first subject shows its yearly price.
		assertEquals("建设工程施工管理(35元/年)", text(R.id.subject_txt1));
		assertEquals(phone, prefs().getString("userName", null));
	}

	@Test
	public void returningLogsInAgainWithStoredAccount() throws Exception {
		String phone = register("secret");
		// Keeps the stored account so the new page signs in by itself; the wait covers the server
		// round trip before info_layout shows.
		reopen(false);
		waitFor(() -> visibility(R.id.info_layout) == View.VISIBLE);
		assertEquals("用户：" + phone, text(R.id.user_txt));
	}

	@Test
	public void registerChecksFieldsAndTakenNumber() throws Exception {
		// Field checks come before the server is asked: empty phone, then empty password, then the
		// two passwords differing.
		clickFor(R.id.register_button, "手机号不能为空!");
		type(R.id.register_username_edit, "13900000000");
		clickFor(R.id.register_button, "密码不能为空!");
		type(R.id.register_password_edit1, "a");
		type(R.id.register_password_edit2, "b");
		clickFor(R.id.register_button, "两次密码不一致!");
		String phone = register("a");
		reopen(true);
		type(R.id.register_username_edit, phone);
		type(R.id.register_password_edit1, "a");
		type(R.id.register_password_edit2, "a");
		// Registering the same number again after signing out gets the taken-number toast.
		clickFor(R.id.register_button, "该帐号已经被注册!");
	}

	/** Stores an account that the server doesn't know, as a signed-in user whose subjects are unbought. */
	private static void storeAccount(int vip) {
		// Eight subject slots each set to "0" mark every subject unbought, and vip goes to
		// userVip.
		SharedPreferences.Editor editor = prefs().edit().putString("userName", "unknown").putString("userPassword", "x");
		for (int i = 1; i <= 8; i++) {
			editor.putString("userSubject" + i, "0");
		}
		editor.putInt("userVip", vip).commit();
	}

	@Test
	public void subjectListShowsPriceExpiryAndExpiredOnlyWhilePay() throws Exception {
		storeAccount(0);
		// Subject 1 expires far ahead and subject 2 has already expired. The first shows its
		// expiry and hides its checkbox; the second falls back to its price, like subject 3, which
		// was never bought.
		prefs().edit().putString("userSubject1", "2999-01-01").putString("userSubject2", "2000-01-01").commit();
		reopen(false);
		waitFor(() -> visibility(R.id.info_layout) == View.VISIBLE);
		assertEquals("建设工程施工管理(有效期至：2999-01-01)", text(R.id.subject_txt1));
		assertEquals(View.GONE, visibility(R.id.subject_check1));
		assertEquals("建设工程法规及相关知识(35元/年)", text(R.id.subject_txt2));
		assertEquals("建筑工程管理与实务(35元/年)", text(R.id.subject_txt3));
		assertEquals(View.VISIBLE, visibility(R.id.subject_check3));
		// The VIP line carries its own price while isPay is "pay".
		assertEquals("VIP(终身免费) 350元", text(R.id.vip_txt));
		// With isPay set to "free", the same account shows no subject text and no buy button.
		MainActivity.isPay = "free";
		reopen(false);
		waitFor(() -> visibility(R.id.info_layout) == View.VISIBLE);
		assertEquals(View.GONE, visibility(R.id.subject_txt1));
		assertEquals(View.GONE, visibility(R.id.buy_button));
	}

	@Test
	public void vipAccountShowsVipAndNeedNotBuy() throws Exception {
		// With userVip 1 the subjects show "(vip)" (checked on the 8th), the VIP checkbox is
		// hidden and buying is refused.
		storeAccount(1);
		reopen(false);
		waitFor(() -> visibility(R.id.info_layout) == View.VISIBLE);
		assertEquals("矿业工程管理与实务(vip)", text(R.id.subject_txt8));
		assertEquals(View.GONE, visibility(R.id.vip_check));
		clickFor(R.id.buy_button, "您已经是VIP，无须购买!");
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		String phone = register("old");
		click(activity.findViewById(R.id.update_pwd));
		assertEquals(View.VISIBLE, visibility(R.id.update_pwd_layout));
		// Checks run in order: empty fields, new passwords differing, a wrong old password that
		// the server turns down, then success.
		clickFor(R.id.update_pwd_button, "密码不能为空!");
		type(R.id.old_pwd, "old");
		type(R.id.new_pwd, "new");
		type(R.id.new_pwd2, "other");
		clickFor(R.id.update_pwd_button, "两次密码不一样!");
		type(R.id.new_pwd2, "new");
		type(R.id.old_pwd, "wrong");
		clickFor(R.id.update_pwd_button, "密码修改失败!");
		type(R.id.old_pwd, "old");
		clickFor(R.id.update_pwd_button, "密码修改成功!");
		assertEquals(View.GONE, visibility(R.id.update_pwd_layout));
		// After signing out only the new password logs in; the old one gets the wrong-credentials
		// toast.
		reopen(true);
		login(phone, "old", "帐号或者密码不对!");
		login(phone, "new", "登录成功!");
	}

	@Test
	public void signOutShowsLoginAgain() throws Exception {
		register("pw");
		// Checked right after the click with no wait: the login form is back, info is hidden and
		// the stored userName is removed.
		click(activity.findViewById(R.id.sign_out_button));
		assertEquals(View.VISIBLE, visibility(R.id.login_layout));
		assertEquals(View.GONE, visibility(R.id.info_layout));
		assertNull(prefs().getString("userName", null));
	}

	@Test
	public void deletedAccountCannotLogIn() throws Exception {
		String phone = register("pw");
		// This opens a confirmation AlertDialog; the delete goes ahead once its positive button is
		// pressed.
		click(activity.findViewById(R.id.zhuxiao));
		// Reset just before the confirm, so the wait sees this answer's toast.
		ShadowToast.reset();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> "注销成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, visibility(R.id.login_layout));
		// The server no longer knows the number, so logging in gets the wrong-credentials toast.
		login(phone, "pw", "帐号或者密码不对!");
	}

	@Test
	public void tabsSwitchPanelsAndForgotPasswordOpensItsPage() {
		click(activity.findViewById(R.id.register_txt));
		assertEquals(View.VISIBLE, visibility(R.id.register_div));
		assertEquals(View.GONE, visibility(R.id.login_div));
		click(activity.findViewById(R.id.name_txt));
		assertEquals(View.GONE, visibility(R.id.register_div));
		assertEquals(View.VISIBLE, visibility(R.id.login_div));
		// The forgot link only records an intent; the test builds GetPassWordActivity from it and
		// checks the URL that page loads.
		click(activity.findViewById(R.id.forget_btn));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		GetPassWordActivity page = Robolectric.buildActivity(GetPassWordActivity.class, intent).setup().get();
		assertEquals(MainActivity.yijianUrl + "/getpassword.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void serverDownSaysNetworkFailed() throws Exception {
		// Port 9 on localhost is expected to refuse the connection, which turns the login into the
		// network-failure toast.
		PersonalActivity.urlString = "http://127.0.0.1:9/erjian/userencryption.php";
		login("13900000000", "pw", "网络连接失败!");
	}

	@Test
	public void nothingTickedAsksForASubject() throws Exception {
		register("pw");
		// A new account with nothing ticked cannot buy.
		clickFor(R.id.buy_button, "请选中要购买的科目!");
	}

	@Test
	public void vipAndSubjectsUntickEachOther() throws Exception {
		register("pw");
		CheckBox subject3 = (CheckBox) activity.findViewById(R.id.subject_check3);
		CheckBox vip = (CheckBox) activity.findViewById(R.id.vip_check);
		// Ticking VIP clears subject 3, and ticking a subject again clears VIP, so both kinds are
		// never ticked together.
		subject3.setChecked(true);
		vip.setChecked(true);
		assertFalse(subject3.isChecked());
		subject3.setChecked(true);
		assertFalse(vip.isChecked());
	}

	/** Ticks the first two subjects and presses buy; answers the order screen that opens. */
	private CheckOrderActivity orderTwoSubjects() {
		((CheckBox) activity.findViewById(R.id.subject_check1)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.subject_check2)).setChecked(true);
		click(activity.findViewById(R.id.buy_button));
		// The buy click only records the CheckOrderActivity intent; building from it passes the
		// order's extras to that screen.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
	}

	@Test
	public void twoSubjectsMakeAnOrderOfSeventy() throws Exception {
		register("pw");
		CheckOrderActivity order = orderTwoSubjects();
		// Two subjects at 35 each give a total of 70, and the list names both.
		assertEquals("合计：70元", ((TextView) order.findViewById(R.id.money)).getText().toString());
		assertEquals("购买科目：\n建设工程施工管理\n建设工程法规及相关知识",
				((TextView) order.findViewById(R.id.buy_info)).getText().toString());
	}

	@Test
	public void unpaidOrderBuysNothing() throws Exception {
		String phone = register("pw");
		CheckOrderActivity order = orderTwoSubjects();
		// The default PayService answers unpaid, so the order stays open with the failure toast.
		click(order.findViewById(R.id.pay_button));
		assertEquals("支付未完成，未购买任何科目!", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		reopen(true);
		login(phone, "pw", "登录成功!");
		// After a new login the price still shows, so the server recorded no purchase.
		assertEquals("建设工程施工管理(35元/年)", text(R.id.subject_txt1));
	}

	@Test
	public void paidOrderBuysSubjectsForAYear() throws Exception {
		// Replaced by a service that always reports paid; restore puts the saved instance back
		// after the test.
		PayService.instance = new PayService() {
			@Override
			public boolean pay(Context context, String tradeJson, int money) {
				return true;
			}
		};
		String phone = register("pw");
		CheckOrderActivity order = orderTwoSubjects();
		click(order.findViewById(R.id.pay_button));
		assertTrue(order.isFinishing());
		// The paid order finishes with RESULT_OK. Robolectric does not deliver that result, so the
		// test hands it to the personal page itself, using the intent the page started for a
		// result.
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		ShadowToast.reset();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The expected expiry is one year from today in yyyy-MM-dd. It shows again after a new
		// login, so the purchase was stored on the server.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		String expiry = "建设工程法规及相关知识(有效期至：" + new SimpleDateFormat("yyyy-MM-dd").format(nextYear.getTime()) + ")";
		assertEquals(expiry, text(R.id.subject_txt2));
		reopen(true);
		login(phone, "pw", "登录成功!");
		assertEquals(expiry, text(R.id.subject_txt2));
	}
}
