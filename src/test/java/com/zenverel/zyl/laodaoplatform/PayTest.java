/*
 * Drives the app's pay flow under Robolectric against a local shop server reached through the JVM
 * proxy properties. A web page's order call starts PayActivity for a result. Its pay button asks
 * the shop for a prepay order and hands it to the WeChat SDK. WXPayEntryActivity then checks the
 * order with the shop and records a pay state in BaseApplication, which PayActivity reads again
 * when it comes back to the front. Each test starts logged in, with the login key stored as the
 * app token.
 */
package com.zenverel.zyl.laodaoplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenverel.zyl.laodaoplatform.activity.BackWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.BaseWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.PayActivity;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 15, 16 and 17, and the web pages' return from an order: WeChat Pay against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private static final String ORDER_PAGE = URLConstants.URL + "/wap/android/order.html";
	private ShopServer shop;

	@Before
	public void setUp() throws Exception {
		// shop() sets the proxy properties again on every call, which undoes the unreachable or
		// error-page proxy that refusedRequestsEnableThePayButtonAgain leaves behind.
		shop = TestSupport.shop();
		TestSupport.registerUser("13712340000", "buyer123");
		// Registration and login run before every test, so each test gets a fresh key even after a
		// test has cleared the token.
		String reply = TestSupport.post("act", "login", "member_tel", "13712340000", "password", "buyer123");
		BaseApplication.mApp.setSdToken(new JSONObject(reply).getJSONObject("datas").getString("key"));
	}

	/**
	 * Builds PayActivity as the order page would start it and takes it through create, start and
	 * resume. The tests show that orderState "offline" gives the done label and "online" the pay
	 * label.
	 */
	private static ActivityController<PayActivity> payActivity(String orderState, String paySN, String fen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("orderState", orderState).putExtra("paysn", paySN).putExtra("money", fen);
		return Robolectric.buildActivity(PayActivity.class, intent).setup();
	}

	private static Button payButton(PayActivity pay) {
		return (Button) pay.findViewById(R.id.bt_order_result);
	}

	/**
	 * Polls until the SDK log shows a sendReq whose prepayId begins with "wx", which is when the
	 * shop's prepay order has been handed on. waitFor fails the test after 500 rounds with 20 ms
	 * sleeps.
	 */
	private static void waitForWeChatRequest() throws InterruptedException {
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.startsWith("sendReq prepayId=wx")));
	}

	/**
	 * Opens the WeChat result screen with a pay response carrying errCode. With 0, the text shown
	 * depends on whether the test called markPaid first.
	 */
	private static WXPayEntryActivity weChatResult(int errCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
	}

	private static String shown(WXPayEntryActivity result) {
		return ((TextView) result.findViewById(R.id.pay_result)).getText().toString();
	}

	@Test
	public void offlineOrderIsDoneAndThePageGoesBackTwoPages() {
		BaseWebviewActivity page = WebPagesTest.page(BaseWebviewActivity.class, ORDER_PAGE).get();
		WebView webview = WebPagesTest.webview(page);
		// The web view history ends with shipping, confirm, order, so the result below is expected
		// to take the page two entries back, to the shipping page.
		for (String url : new String[] { URLConstants.URL_SHIPPING, URLConstants.URL + "/wap/android/confirm.html", ORDER_PAGE }) {
			shadowOf(webview).pushEntryToHistory(url);
		}
		// The amount "4.99" reaches PayActivity as the money extra "499", a hundredfold whole
		// number; 5001 is the request code the page starts it with.
		WebPagesTest.bridge(page).generateOrder("offline", "PS1001", "4.99");
		// The started activity appears only after the main looper is idled.
		shadowOf(page.getMainLooper()).idle();
		ShadowActivity.IntentForResult forPay = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(5001, forPay.requestCode);
		assertEquals("499", forPay.intent.getStringExtra("money"));
		assertEquals("PS1001", forPay.intent.getStringExtra("paysn"));

		PayActivity pay = Robolectric.buildActivity(PayActivity.class, forPay.intent).setup().get();
		assertEquals("完成", payButton(pay).getText().toString());
		payButton(pay).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(5002, shadowOf(pay).getResultCode());
		// The pay screen's result is handed back by hand, since Robolectric does not route a
		// finished activity's result to its caller.
		shadowOf(page).receiveResult(forPay.intent, 5002, null);
		assertEquals(URLConstants.URL_SHIPPING, webview.getOriginalUrl());
		assertFalse(page.isFinishing());

		// This page has no history pushed behind the order page, so the same 5002 result closes
		// the activity instead of going back.
		BackWebviewActivity single = WebPagesTest.page(BackWebviewActivity.class, ORDER_PAGE).get();
		WebPagesTest.bridge(single).generateOrder("offline", "PS1002", "3");
		shadowOf(single.getMainLooper()).idle();
		shadowOf(single).receiveResult(shadowOf(single).getNextStartedActivityForResult().intent, 5002, null);
		assertTrue(single.isFinishing());
	}

	@Test
	public void paidOrderShowsSuccessAndPayShowsDone() throws Exception {
		// 1250 is passed as the money extra as it is, with no conversion.
		ActivityController<PayActivity> controller = payActivity("online", "PS2001", "1250");
		PayActivity pay = controller.get();
		assertEquals("去支付", payButton(pay).getText().toString());
		payButton(pay).performClick();
		// The button is disabled right after the click and is still disabled after the request
		// goes out; only a result or a refusal enables it again, as the later tests show.
		assertFalse(payButton(pay).isEnabled());
		waitForWeChatRequest();
		assertEquals("PS2001", BaseApplication.mApp.getPaySN());
		assertFalse(payButton(pay).isEnabled());

		// Marking the order paid before the result screen opens is what makes its order check
		// report success.
		shop.markPaid("PS2001");
		WXPayEntryActivity result = weChatResult(0);
		TestSupport.waitFor(() -> shown(result).equals("支付结果：支付成功！"));
		result.findViewById(R.id.pay_ok).performClick();
		assertTrue(result.isFinishing());
		// Pay state 1 is left for a success; the failure and error tests below expect 2.
		assertEquals(1, BaseApplication.mApp.getPayState());
		// Pause, stop, restart, start and resume mimic returning from the result screen; that is
		// when PayActivity reads the pay state and relabels its button.
		controller.pause().stop().restart().start().resume();
		assertEquals("完成", payButton(pay).getText().toString());
		payButton(pay).performClick();
		// The done button finishes with result code 5002, the code the order page acts on.
		assertEquals(5002, shadowOf(pay).getResultCode());
	}

	@Test
	public void unpaidOrderShowsFailureAndPayOffersToPayAgain() throws Exception {
		ActivityController<PayActivity> controller = payActivity("online", "PS3001", "800");
		payButton(controller.get()).performClick();
		waitForWeChatRequest();
		// errCode 0 alone is not enough: without markPaid the shop still holds the order unpaid,
		// so the failure text is shown.
		WXPayEntryActivity result = weChatResult(0);
		TestSupport.waitFor(() -> shown(result).equals("支付结果：支付失败！"));
		result.findViewById(R.id.pay_ok).performClick();
		assertEquals(2, BaseApplication.mApp.getPayState());
		controller.pause().stop().restart().start().resume();
		assertEquals("重新支付", payButton(controller.get()).getText().toString());
		assertTrue(payButton(controller.get()).isEnabled());
	}

	@Test
	public void pageAsksForWeChatPayThroughTheBridge() throws Exception {
		BaseWebviewActivity page = WebPagesTest.page(BaseWebviewActivity.class, ORDER_PAGE).get();
		WebPagesTest.bridge(page).wxPayEntry("PS4001", "990");
		waitForWeChatRequest();
		assertEquals("PS4001", BaseApplication.mApp.getPaySN());
		// Asks the shop directly, with the same token and the pay serial as out_trade_no, about
		// the order the bridge's request created.
		JSONObject query = new JSONObject(TestSupport.post("act", "wxpay", "op", "order_query",
				"key", BaseApplication.mApp.getSdToken(), "out_trade_no", "PS4001"));
		assertEquals(8003, query.getInt("code")); // the prepay order is made and stays unpaid
	}

	@Test
	public void refusedRequestsEnableThePayButtonAgain() throws Exception {
		payButton(payActivity("online", "PS5001", "500").get()).performClick();
		waitForWeChatRequest();
		// Same pay serial PS5001 but 600 instead of 500: the shop refuses it and the button comes
		// back enabled.
		PayActivity otherFee = payActivity("online", "PS5001", "600").get();
		payButton(otherFee).performClick();
		TestSupport.waitFor(() -> payButton(otherFee).isEnabled()); // 8003

		// With an empty token the shop refuses the request.
		BaseApplication.mApp.setSdToken("");
		PayActivity noKey = payActivity("online", "PS5002", "500").get();
		payButton(noKey).performClick();
		TestSupport.waitFor(() -> payButton(noKey).isEnabled()); // 8001

		// A closed port makes the connection fail, which shows the connection-failure toast and
		// enables the button again.
		TestSupport.shopUnreachable();
		PayActivity offline = payActivity("online", "PS5003", "500").get();
		payButton(offline).performClick();
		TestSupport.waitForToast("连接服务器失败，请检查网络！");
		assertTrue(payButton(offline).isEnabled());

		// The next failure shows the same text, so without clearing the toasts, waitForToast would
		// pass at once on the old one.
		ShadowToast.reset();
		// A 200 reply that is not JSON is handled like a failed connection.
		TestSupport.shopAnswers("<html>502 Bad Gateway</html>");
		PayActivity notJson = payActivity("online", "PS5004", "500").get();
		payButton(notJson).performClick();
		TestSupport.waitForToast("连接服务器失败，请检查网络！");
		assertTrue(payButton(notJson).isEnabled());
	}

	@Test
	public void weChatFailureAndCancelAreShown() {
		// An error code other than -2 is shown as the number itself, and the OK button records pay
		// state 2.
		WXPayEntryActivity failed = weChatResult(-1);
		assertEquals("支付结果：-1！", shown(failed));
		failed.findViewById(R.id.pay_ok).performClick();
		assertEquals(2, BaseApplication.mApp.getPayState());
		assertEquals("支付结果：用户取消！", shown(weChatResult(-2)));
		// Neither result path raises a toast; they only change the screen's text.
		assertNull(ShadowToast.getLatestToast());
	}
}
