/*
 * Robolectric tests of the account screens against a ShopServer that TestSupport.shop() provides
 * before each test. They cover registration with a texted code, keeping a login across a simulated
 * restart, password reset, field validation toasts, server refusals and an unreachable server,
 * plus the web bridge's preference reads and logout. Server replies arrive asynchronously, so they
 * are awaited with TestSupport.waitFor and waitForToast. Screens started for result are built by
 * hand from the recorded intent, and their results are handed back to the caller with
 * receiveResult.
 */
package com.zenverel.zyl.laodaoplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zenverel.zyl.laodaoplatform.activity.BaseWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.FindPasswordActivity;
import com.zenverel.zyl.laodaoplatform.activity.LoginActivity;
import com.zenverel.zyl.laodaoplatform.activity.MainActivity;
import com.zenverel.zyl.laodaoplatform.activity.RegisterActivity;
import com.zenverel.zyl.laodaoplatform.activity.ResetPasswordActivity;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.PrefUtil;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.utils.WebAppInterface;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Jobs 2, 4, 5, 6 and 7, and the bridge's outLogin and getPrefereceValues, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Used to read the verification code the server last issued for a number.
	 */
	private ShopServer shop;

	@Before
	public void setUp() throws Exception {
		shop = TestSupport.shop();
	}

	/**
	 * Casting to TextView also covers EditText fields. setText replaces the whole field content in
	 * one step.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Builds a new LoginActivity on every call and returns right after the click. Local field
	 * checks answer at once, but a server reply has to be awaited by the caller.
	 */
	private static LoginActivity logIn(String tel, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, tel);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	@Test
	public void registerWithTheTextedCodeLogsInAndClosesLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		// getNextStartedActivityForResult removes the recorded intent, so it can be read only
		// once.
		ShadowActivity.IntentForResult forRegister = shadowOf(login).getNextStartedActivityForResult();
		// Request code 2000 pairs with result code 2001, which the register screen returns below.
		assertEquals(2000, forRegister.requestCode);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, forRegister.intent).setup().get();
		Button getCode = (Button) register.findViewById(R.id.bt_getcode);
		type(register, R.id.et_phone, "13912345601");
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		TestSupport.waitForToast("手机验证码已发送到您的手机，请注意查收！");
		// The countdown label shows that the timer started, and the button stays disabled while it
		// counts.
		TestSupport.waitFor(() -> getCode.getText().toString().endsWith("秒后重新发送"));
		assertFalse(getCode.isEnabled());

		type(register, R.id.et_password, "pass1234");
		// lastCode supplies the code the server issued for this number, in place of the user
		// reading the SMS.
		type(register, R.id.et_getcode, shop.lastCode("13912345601"));
		register.findViewById(R.id.bt_Register).performClick();
		TestSupport.waitFor(register::isFinishing);
		// A successful registration finishes with 2001 and leaves the application logged in. The
		// session token is also stored under the preference key "key".
		assertEquals(2001, shadowOf(register).getResultCode());
		BaseApplication app = BaseApplication.mApp;
		assertTrue(app.isLogin());
		assertEquals("13912345601", app.getMemberTel());
		assertEquals(app.getSdToken(), PrefUtil.getStringPref(app, "key", null));
		assertFalse(app.getSdToken().isEmpty());

		// The register result is handed to the login screen explicitly. The login screen then
		// finishes with 1001 and sets Constants.MAIN_REFRESH so the main screen knows to reload.
		shadowOf(login).receiveResult(forRegister.intent, 2001, null);
		assertTrue(login.isFinishing());
		assertEquals(1001, shadowOf(login).getResultCode());
		assertTrue(Constants.MAIN_REFRESH);
	}

	@Test
	public void loginKeepsTheSessionAndARestartBringsItBack() throws Exception {
		// The account is created through TestSupport beforehand, so only the login runs through
		// the UI.
		TestSupport.registerUser("13912345602", "pass5678");
		LoginActivity login = logIn("13912345602", "pass5678");
		TestSupport.waitFor(login::isFinishing);
		BaseApplication app = BaseApplication.mApp;
		assertTrue(app.isLogin());
		String key = app.getSdToken();
		String userId = app.getLoginUserId();
		assertFalse(key.isEmpty());
		// The server's PHPSESSID session cookie is kept in the application's cookie store.
		assertEquals("PHPSESSID", app.getCookieStore().getCookies().get(0).getName());

		// the phone restarts the app: a new Application over the same preferences
		BaseApplication restarted = new BaseApplication();
		// attachBaseContext is protected, so reflection attaches the second application to the
		// first one's base context. onCreate then rebuilds state from the same preferences.
		ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
				ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		// onCreate replaces the static mApp that later lookups go through.
		assertSame(restarted, BaseApplication.mApp);
		assertTrue(restarted.isLogin());
		assertEquals(key, restarted.getSdToken());
		assertEquals("13912345602", restarted.getMemberTel());
		assertEquals(userId, restarted.getLoginUserId());
		assertEquals("", restarted.getPassword()); // the password is not kept on disk
		Cookie cookie = restarted.getCookieStore().getCookies().get(0);
		// Only the value is compared, which shows that the restored cookie carries the same
		// session id.
		assertEquals(app.getCookieStore().getCookies().get(0).getValue(), cookie.getValue());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, restarted.getScreenWidth());
		assertTrue(restarted.getScreenHeight() > 0);
	}

	@Test
	public void foundPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		TestSupport.registerUser("13912345603", "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find).performClick();
		// The find-password screen is built from the intent the login screen started for result.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		type(find, R.id.et_phone, "13912345603");
		find.findViewById(R.id.bt_getcode).performClick();
		TestSupport.waitForToast("手机验证码已发送到您的手机，请注意查收！");
		type(find, R.id.et_getcode, shop.lastCode("13912345603"));
		find.findViewById(R.id.bt_findpassword).performClick();
		// The reset screen starts only after the server accepts the code, so the test waits for
		// that start.
		TestSupport.waitFor(() -> shadowOf(find).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult forReset = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(ResetPasswordActivity.class.getName(), forReset.intent.getComponent().getClassName());
		// The phone number is passed to the reset screen as the phoneNum extra.
		assertEquals("13912345603", forReset.intent.getStringExtra("phoneNum"));

		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, forReset.intent).setup().get();
		type(reset, R.id.et_inputpassword, "newpass2");
		type(reset, R.id.et_input2password, "newpass2");
		reset.findViewById(R.id.bt_reset).performClick();
		TestSupport.waitFor(reset::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		// The reset screen's own result code is passed on, and the find screen closes in turn.
		shadowOf(find).receiveResult(forReset.intent, shadowOf(reset).getResultCode(), null);
		assertTrue(find.isFinishing());

		// The old password is now refused by the server, and the login screen stays open.
		LoginActivity old = logIn("13912345603", "oldpass1");
		TestSupport.waitForToast("手机号或密码错误");
		assertFalse(old.isFinishing());
		LoginActivity renewed = logIn("13912345603", "newpass2");
		TestSupport.waitFor(renewed::isFinishing);
		assertTrue(BaseApplication.mApp.isLogin());
	}

	@Test
	public void bridgeReadsPreferencesAndLogsOut() throws Exception {
		TestSupport.registerUser("13912345604", "pass0000");
		// The login screen is awaited inline. page() and bridge() are helpers from WebPagesTest.
		TestSupport.waitFor(logIn("13912345604", "pass0000")::isFinishing);
		BaseWebviewActivity page = WebPagesTest.page(BaseWebviewActivity.class, URLConstants.URL_CENTERSELLER).get();
		WebAppInterface bridge = WebPagesTest.bridge(page);
		// getPrefereceValues exposes stored preferences to pages. The password has no stored
		// entry, so it reads as null.
		assertEquals("13912345604", bridge.getPrefereceValues("member_tel"));
		assertEquals(BaseApplication.mApp.getSdToken(), bridge.getPrefereceValues("key"));
		assertNull(bridge.getPrefereceValues("password"));

		// outLogin clears the login state in memory and on disk. It then starts MainActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing main screen are closed.
		bridge.outLogin();
		BaseApplication app = BaseApplication.mApp;
		assertFalse(app.isLogin());
		assertNull(app.getSdToken());
		assertNull(bridge.getPrefereceValues("key"));
		assertNull(bridge.getPrefereceValues("member_tel"));
		assertFalse(PrefUtil.getBooleanPref(app, "isLogin", true));
		Intent main = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void loginChecksEachField() throws Exception {
		// Each row is phone, password and expected toast. Each row passes every earlier check and
		// fails exactly one: empty phone, a 7-digit phone, empty password, 5 characters, 17
		// characters, and an underscore.
		String[][] cases = { { "", "pass1234", "手机号不能为空！" }, { "1391234", "pass1234", "请输入正确的手机号！" },
				{ "13912345605", "", "密码不能为空！" }, { "13912345605", "pass1", "密码长度不低于6位！" },
				{ "13912345605", "pass1234567890123", "密码长度不高于16位！" }, { "13912345605", "pass_123", "必须为数字或者字母！" } };
		for (String[] c : cases) {
			LoginActivity login = logIn(c[0], c[1]);
			// The toast is checked at once with no wait, so these checks run locally before any
			// request.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void codeScreensCheckTheirFields() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_phone, "13912345606");
		type(register, R.id.et_password, "pass1234");
		// A five-digit code is rejected locally with 验证码输入错误！.
		type(register, R.id.et_getcode, "12345");
		register.findViewById(R.id.bt_Register).performClick();
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
		// The password check runs before the code check: with the bad code still entered, the
		// toast switches to the password message.
		type(register, R.id.et_password, "pass-1234");
		register.findViewById(R.id.bt_Register).performClick();
		assertEquals("密码必须为数字或者字母！", ShadowToast.getTextOfLatestToast());

		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// A number that does not start with 1 is refused before any code is requested.
		type(find, R.id.et_phone, "23912345606");
		find.findViewById(R.id.bt_getcode).performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_phone, "13912345606");
		// A code containing a letter is rejected locally as well.
		type(find, R.id.et_getcode, "12a456");
		find.findViewById(R.id.bt_findpassword).performClick();
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());

		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.et_inputpassword, "newpass1");
		type(reset, R.id.et_input2password, "newpass2");
		reset.findViewById(R.id.bt_reset).performClick();
		// Mismatched passwords are refused and the screen stays open.
		assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
	}

	@Test
	public void serverRefusalsShowTheirMessage() throws Exception {
		TestSupport.registerUser("13912345607", "pass1234");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button getCode = (Button) register.findViewById(R.id.bt_getcode);
		type(register, R.id.et_phone, "13912345607");
		getCode.performClick();
		// The server refuses a code for a number that is already registered. The button is enabled
		// again and labelled 重新发送 instead of counting down.
		TestSupport.waitForToast("该手机号已注册");
		assertTrue(getCode.isEnabled());
		assertEquals("重新发送", getCode.getText().toString());

		type(register, R.id.et_phone, "13912345608");
		type(register, R.id.et_password, "pass1234");
		// No code was ever requested for this number, so the server refuses the registration and
		// its message is shown.
		type(register, R.id.et_getcode, "000000");
		register.findViewById(R.id.bt_Register).performClick();
		TestSupport.waitForToast("注册失败，请正确输入验证码！");
		assertFalse(register.isFinishing());

		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.et_phone, "13912345609");
		find.findViewById(R.id.bt_getcode).performClick();
		// The reverse case on the find screen: a code is refused for a number that is not
		// registered.
		TestSupport.waitForToast("该手机号未注册");
		type(find, R.id.et_phone, "13912345607");
		type(find, R.id.et_getcode, "000000");
		find.findViewById(R.id.bt_findpassword).performClick();
		TestSupport.waitForToast("验证码错误");
		// A refused code starts no screen.
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void unreachableServerIsTold() throws Exception {
		// After TestSupport.shopUnreachable() every request fails, and each screen shows the same
		// network toast.
		TestSupport.shopUnreachable();
		LoginActivity login = logIn("13912345610", "pass1234");
		TestSupport.waitForToast("连接服务器失败，请检查网络！");
		assertFalse(login.isFinishing());
		assertFalse(BaseApplication.mApp.isLogin());

		for (Class<? extends Activity> screen : java.util.Arrays.asList(RegisterActivity.class, FindPasswordActivity.class)) {
			// Toasts are cleared each round so waitForToast cannot match the previous screen's
			// toast.
			ShadowToast.reset();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			Button getCode = (Button) activity.findViewById(R.id.bt_getcode);
			type(activity, R.id.et_phone, "13912345610");
			getCode.performClick();
			// The button is disabled as soon as the request starts and is enabled again after the
			// failure.
			assertFalse(getCode.isEnabled());
			TestSupport.waitForToast("连接服务器失败，请检查网络！");
			assertTrue(getCode.isEnabled()); // the user can ask for a code again
		}
	}
}
