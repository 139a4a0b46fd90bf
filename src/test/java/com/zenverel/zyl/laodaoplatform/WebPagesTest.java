/*
 * Checks the web-page activities and the js_zenverel bridge under Robolectric. The page helper
 * starts an activity with a web_url extra, webview finds the web view by id, and bridge reads the
 * interface object back from the web view's registered JavaScript interfaces. Tests call bridge
 * methods as page scripts would, idle the main looper where the bridge's work is posted, and
 * inspect the resulting intents, dialogs, toasts and web view calls. Started intents come back
 * latest first, so the checks run in reverse order of the calls.
 */
package com.zenverel.zyl.laodaoplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.compat.Compatibility;
import android.content.Intent;
import android.os.Process;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverel.zyl.laodaoplatform.activity.BackWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.BaseWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.DefaultActivity;
import com.zenverel.zyl.laodaoplatform.activity.LoginActivity;
import com.zenverel.zyl.laodaoplatform.activity.MainActivity;
import com.zenverel.zyl.laodaoplatform.activity.NotificationActivity;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: the web pages and what their pages ask of the js_zenverel bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * A page under URLConstants.URL, whose links stay inside the web view.
	 */
	private static final String PAGE = URLConstants.URL + "/wap/android/goods.html";

	static <T extends Activity> ActivityController<T> page(Class<T> type, String url) {
		// setup runs create, start and resume, so the page's URL has already been loaded when this
		// returns.
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("web_url", url)).setup();
	}

	static WebView webview(Activity activity) {
		return (WebView) activity.findViewById(R.id.base_webview);
	}

	static WebAppInterface bridge(Activity activity) {
		// Null when no interface is registered under that name, which the assertNotNull checks
		// guard against.
		return (WebAppInterface) shadowOf(webview(activity)).getJavascriptInterface("js_zenverel");
	}

	@Test
	public void pageKeepsLinksInsideAndBackGoesBackThenCloses() {
		BaseWebviewActivity activity = page(BaseWebviewActivity.class, PAGE).get();
		WebView webview = webview(activity);
		assertEquals(PAGE, shadowOf(webview).getLastLoadedUrl());
		assertNotNull(bridge(activity));

		String link = URLConstants.URL + "/wap/android/goodsDetail.html";
		// A link under the shop's URL is loaded in the same web view, and the client reports it as
		// handled.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, link));
		assertEquals(link, shadowOf(webview).getLastLoadedUrl());
		String outside = "http://news.example/today.html"; // another site goes to the phone's browser, away from the bridge
		// The outside link also returns true but is not loaded; it leaves as an ACTION_VIEW intent
		// carrying the link as data.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, outside));
		assertEquals(link, shadowOf(webview).getLastLoadedUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());
		shadowOf(webview).pushEntryToHistory(PAGE); // the pages the browser has shown
		shadowOf(webview).pushEntryToHistory(link);
		// With two history entries, the first back returns to PAGE and keeps the activity; the
		// second has nothing left to go back to and finishes it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(PAGE, webview.getOriginalUrl());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backPageEnteredFromTheGuideClosesToTheMainScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackWebviewActivity.class)
				.putExtra("web_url", "http://shop.platform.example/wap/createShop_first.html").putExtra("guide_enter", true);
		BackWebviewActivity activity = Robolectric.buildActivity(BackWebviewActivity.class, intent).setup().get();
		activity.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alertBecomesAToastAndMyAttentionReloadsOnReturn() {
		ActivityController<BackWebviewActivity> controller = page(BackWebviewActivity.class, URLConstants.URL_MYATTENTION);
		WebView webview = webview(controller.get());
		// Read before the restart, so that only the reload caused by coming back is counted.
		int reloads = shadowOf(webview).getReloadInvocations();
		// The my-attention page reloads once when the activity returns through restart and resume.
		controller.pause().stop().restart().start().resume();
		assertEquals(reloads + 1, shadowOf(webview).getReloadInvocations());

		JsResult result = new JsResult(null);
		// onJsAlert returns true, meaning the app handled the alert, and shows its message as a
		// toast.
		assertTrue(shadowOf(webview).getWebChromeClient().onJsAlert(webview, PAGE, "库存不足", result));
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bridgeOpensThePagesItNames() {
		BaseWebviewActivity activity = page(BaseWebviewActivity.class, PAGE).get();
		WebAppInterface bridge = bridge(activity);
		// Five bridge calls, each starting an activity; the intents are read back below, the
		// latest first.
		bridge.baseWebviewJumpPage(PAGE + "?id=1");
		bridge.backWebviewJumpPage(PAGE + "?id=2");
		bridge.jumpToDefaultPage("我的钱包");
		bridge.jumpToLogin();
		bridge.openNotification();
		// The starts are posted to the main looper, so none is recorded until it is idled.
		shadowOf(activity.getMainLooper()).idle();
		Intent notice = shadowOf(activity).getNextStartedActivity(); // the latest first
		assertEquals(NotificationActivity.class.getName(), notice.getComponent().getClassName());
		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, notice).setup().get();
		// The notification screen loads the notice URL and registers the same bridge.
		assertEquals(URLConstants.URL_NOTICE, shadowOf(webview(notices)).getLastLoadedUrl());
		assertNotNull(bridge(notices));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The default page takes its title from the jumpToDefaultPage argument, and its back view
		// closes it.
		DefaultActivity shown = Robolectric.buildActivity(DefaultActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("我的钱包", ((TextView) shown.findViewById(R.id.tv_defaultpage_title)).getText().toString());
		shown.findViewById(R.id.tv_defaultpage_back).performClick();
		assertTrue(shown.isFinishing());

		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(BackWebviewActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(PAGE + "?id=2", back.getStringExtra("web_url"));
		Intent base = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseWebviewActivity.class.getName(), base.getComponent().getClassName());
		assertEquals(PAGE + "?id=1", base.getStringExtra("web_url"));

		// backToPreviousPage finishes the calling activity once its posted work has run.
		bridge.backToPreviousPage();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeKeepsTheHomePageRefreshStatus() {
		WebAppInterface bridge = bridge(page(BaseWebviewActivity.class, PAGE).get());
		// The status lives in the global Constants.MAIN_REFRESH and outlives this activity, so it
		// is set back to false for the tests that follow.
		bridge.setHomePageRefreshStatus(true);
		assertTrue(bridge.getHomePageRefreshStatus());
		assertTrue(Constants.MAIN_REFRESH);
		bridge.setHomePageRefreshStatus(false);
		assertFalse(bridge.getHomePageRefreshStatus());
	}

	@Test
	public void bridgeShowsAndCancelsTheLoadingDialog() {
		BaseWebviewActivity activity = page(BaseWebviewActivity.class, PAGE).get();
		// The progress dialog appears only after the main looper is idled, and it is looked up
		// afterwards.
		bridge(activity).showDialog("正在提交订单");
		shadowOf(activity.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在提交订单", shadowOf((ProgressDialog) dialog).getMessage().toString());
		bridge(activity).cancelDialog();
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(shadows = TestSupport.RealToast.class)
	public void bridgeShowsAHalfTransparentToast() {
		// RealToast records show() calls, and legacyTextToasts keeps a text toast's own view, so
		// the message and background can be read.
		TestSupport.legacyTextToasts();
		try {
			bridge(page(BaseWebviewActivity.class, PAGE).get()).showWebToast("已加入购物车");
			Toast toast = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0);
			assertEquals("已加入购物车", ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
			// The background alpha must be 100, within 1, out of 255.
			assertEquals(100, toast.getView().getBackground().getAlpha(), 1);
		} finally {
			// Clearing the delegate in finally keeps the changed toast behaviour out of other
			// tests.
			Compatibility.clearBehaviorChangeDelegate();
		}
	}

	@Test
	public void bridgeUtilities() throws Exception {
		BaseWebviewActivity activity = page(BaseWebviewActivity.class, PAGE).get();
		WebAppInterface bridge = bridge(activity);
		// An empty clipboard reads as an empty string, not null.
		assertEquals("", bridge.pasteClipboard()); // nothing copied yet
		// The surrounding spaces are gone when the text is pasted back, and copying shows a
		// success toast.
		bridge.copyClipboard("  ZV20261212  ");
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("ZV20261212", bridge.pasteClipboard());

		bridge.clickToPhone("4008001234");
		// Share builds a chooser around a send intent, with the title as subject and the
		// description, image URL and link joined by line breaks as text.
		bridge.enableShareSDK("http://shop.example/logo.png", "微农商", "好货推荐", "http://shop.example/wap/goods.html");
		shadowOf(activity.getMainLooper()).idle();
		// The share started after the call, so it comes out first.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("微农商", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("好货推荐\nhttp://shop.example/logo.png\nhttp://shop.example/wap/goods.html", send.getStringExtra(Intent.EXTRA_TEXT));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		assertEquals(1, bridge.getVersionCode());
		assertEquals("1.0", bridge.getVersionName());
		// killAppMyself kills the app's own process id, which ShadowProcess records.
		bridge.killAppMyself();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
