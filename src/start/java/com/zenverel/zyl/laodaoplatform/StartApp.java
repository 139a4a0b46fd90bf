/*
 * Sends the app's HTTP traffic to a local ShopServer through the JVM proxy properties. It finds
 * the launcher activity through the package manager instead of naming it, runs it through
 * Robolectric's lifecycle, and prints the visible view tree with class names, resource ids and
 * texts.
 */
package com.zenverel.zyl.laodaoplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

/**
 * Starts the app as a phone does, in Robolectric: the manifest's Application is made, its
 * LAUNCHER activity is launched against the shop server stand-in, and what the screen shows is
 * printed. It asserts nothing. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestSupport.RealTabHost.class, TestSupport.RealTabSpec.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port is read back from the server and not fixed, so the proxy settings below point
		// at wherever it is listening.
		ShopServer shop = new ShopServer(0);
		// The http.proxy properties send plain-HTTP requests made through the JDK's URL stack to
		// the local server, so the app's real page addresses reach it unchanged.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(shop.getPort()));
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The activity class comes from the launch intent's component. setup() runs create through
		// resume.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		// Idling the main looper runs posted work, such as fragment transactions, before the tree
		// is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		shop.stop();
	}

	private static void print(View view, String indent) {
		// A hidden view, or one with no on-screen area, is skipped together with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Views with no positive id print "-". The others print their resource entry name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
		// Every TextView subclass, such as Button or EditText, also prints its text.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
