/*
 * Robolectric tests of start-up and the tabbed main screen. The launcher intent must reach the
 * guide pager, whose last page leads into MainActivity or, through login, to a web page. The main
 * screen's four tabs must each load their own page with the js_zenverel bridge. Further tests
 * check that the bridge can switch tabs, that a logged-out user is sent to login and returned to
 * the first tab, and that a missing network is reported by a toast. The tab host runs with
 * TestSupport's RealTabHost and RealTabSpec shadows.
 */
package com.zenverel.zyl.laodaoplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenverel.zyl.laodaoplatform.activity.BackWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.GuidePageActivity;
import com.zenverel.zyl.laodaoplatform.activity.LoginActivity;
import com.zenverel.zyl.laodaoplatform.activity.MainActivity;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 3: the guide at start, and the main screen's four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestSupport.RealTabHost.class, TestSupport.RealTabSpec.class })
public class MainScreenTest {

	// Resolves the launch intent as the launcher does and checks that it targets the guide. It
	// then moves to the third and last page and idles the looper so the page change settles before
	// clicks.
	private GuidePageActivity launchGuide() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuidePageActivity.class.getName(), launch.getComponent().getClassName());
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		shadowOf(guide.getMainLooper()).idle();
		return guide;
	}

	@Test
	public void guideEntersTheApp() {
		GuidePageActivity guide = launchGuide();
		guide.findViewById(R.id.guide_main).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Entering the app also finishes the guide.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void loginFromTheGuideOpensTheShopPageAndClosesTheGuide() throws Exception {
		// This test needs the server for the login, so it asks TestSupport for it explicitly.
		TestSupport.shop();
		TestSupport.registerUser("13800000011", "abc123");
		GuidePageActivity guide = launchGuide();
		guide.findViewById(R.id.guide_login).performClick();
		ShadowActivity.IntentForResult forLogin = shadowOf(guide).getNextStartedActivityForResult();
		// The guide's login uses request code 6001. A login started from the guide answers 6002
		// and opens a BackWebviewActivity.
		assertEquals(6001, forLogin.requestCode);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		((TextView) login.findViewById(R.id.et_phone)).setText("13800000011");
		((TextView) login.findViewById(R.id.et_password)).setText("abc123");
		login.findViewById(R.id.tv_login).performClick();
		TestSupport.waitFor(login::isFinishing);
		Intent shopPage = shadowOf(login).getNextStartedActivity();
		assertEquals(BackWebviewActivity.class.getName(), shopPage.getComponent().getClassName());
		// guide_enter marks the shop page as opened from the guide.
		assertTrue(shopPage.getBooleanExtra("guide_enter", false));
		assertEquals(6002, shadowOf(login).getResultCode());

		// Passing the login result back makes the guide finish as well.
		shadowOf(guide).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
		assertTrue(guide.isFinishing());
	}

	// android.R.id.tabhost is the id a tab host layout must carry.
	private static FragmentTabHost tabs(MainActivity main) {
		return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
	}

	private static WebView tabPage(MainActivity main) {
		// Idling first lets a tab change's pending fragment transaction build the tab's view.
		// Searching inside realtabcontent finds only the current tab's WebView.
		shadowOf(main.getMainLooper()).idle();
		return (WebView) main.findViewById(R.id.realtabcontent).findViewById(R.id.base_webview);
	}

	@Test
	public void mainShowsFourTabsEachWithItsPage() {
		// Login is set to true so that changing tabs does not divert to the login screen.
		BaseApplication.mApp.setLogin(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabHost = tabs(main);
		String[] titles = { "微农商", "消息", "购物车", "个人中心" };
		String[] urls = { URLConstants.URL_INDEX, URLConstants.URL_SERVICE, URLConstants.URL_SHIPPING, URLConstants.URL_CENTERSELLER };
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			android.view.View indicator = tabHost.getTabWidget().getChildTabViewAt(i);
			assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.main_tab_item_title)).getText().toString());
			// Clicking an indicator selects its tab and marks its image selected.
			indicator.performClick();
			assertEquals(i, tabHost.getCurrentTab());
			assertTrue(indicator.findViewById(R.id.main_tab_item_image).isSelected());
			WebView page = tabPage(main);
			// The last loaded URL shows that each tab's getUrl reached loadUrl.
			assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
			assertTrue(shadowOf(page).getJavascriptInterface("js_zenverel") instanceof WebAppInterface);
		}
		// No screen was started while logged in.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Start-up logs under the XGPush and StatService tags, and the first StatService entry
		// names MainActivity's onResume.
		assertFalse(ShadowLog.getLogsForTag("XGPush").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("StatService").get(0).msg.contains("onResume MainActivity"));
	}

	@Test
	public void bridgeSwitchesTheMainTab() {
		BaseApplication.mApp.setLogin(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebAppInterface bridge = (WebAppInterface) shadowOf(tabPage(main)).getJavascriptInterface("js_zenverel");
		// homepageSwitchPages(3) selects the fourth tab, whose page is URL_CENTERSELLER.
		bridge.homepageSwitchPages(3);
		assertEquals(URLConstants.URL_CENTERSELLER, shadowOf(tabPage(main)).getLastLoadedUrl());
		assertEquals(3, tabs(main).getCurrentTab());
	}

	@Test
	public void loggedOutUserOnAnotherTabLogsInAndBackingOutReturnsToTheFirst() {
		BaseApplication.mApp.setLogin(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// When logged out, choosing tab 2 starts LoginActivity instead of just showing the tab.
		tabs(main).getTabWidget().getChildTabViewAt(2).performClick();
		ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, forLogin.requestCode); // the tab asks for the login's result
		Intent login = forLogin.intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Leaving through title_back finishes the login screen without logging in.
		loginActivity.findViewById(R.id.title_back).performClick();
		assertTrue(loginActivity.isFinishing());
		// Taking the main screen through restart and resume makes it return to tab 0 after the
		// abandoned login.
		controller.pause().stop().restart().start().resume();
		assertEquals(0, tabs(main).getCurrentTab());
	}

	@Test
	public void noNetworkIsToldAtStart() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, building MainActivity shows the interruption toast during setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("您的网络连接已中断", ShadowToast.getTextOfLatestToast());
	}
}
