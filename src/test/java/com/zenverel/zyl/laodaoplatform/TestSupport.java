package com.zenverel.zyl.laodaoplatform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.compat.Compatibility;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import shopserver.ShopServer;

/** What the tests share: the shop server stand-in behind the proxy setting, waiting, real widgets. */
public final class TestSupport {

	private static ShopServer shop;

	/** The shop server stand-in, started once, with http.proxyHost/http.proxyPort pointing the shop's host at it. */
	public static synchronized ShopServer shop() throws IOException {
		// One server serves every test in the JVM; port 0 lets the system pick a free port.
		if (shop == null) {
			shop = new ShopServer(0);
		}
		// The proxy is set on every call because shopUnreachable and shopAnswers move it
		// elsewhere; each setUp calling shop() puts it back.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(shop.getPort()));
		return shop;
	}

	/** Points the shop's host at a closed port: the server is unreachable. */
	public static void shopUnreachable() throws IOException {
		// The port was free a moment ago and is closed now, so connecting to it is refused.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the shop's host at a server that answers every request with this page, as a gateway's error page. */
	public static void shopAnswers(String page) throws IOException {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			// The body's length goes into the headers, so the reply is sent with a fixed
			// Content-Length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Runs the main looper until the condition holds, as background requests come back. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of a 20 ms sleep give up after about 10 seconds plus the looper's own work.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// The last check runs once more, so a timeout fails the test with this message.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	public static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Posts a form to the shop's /mobile/index.php and returns the reply. */
	public static String post(String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		// kv alternates key and value; an odd count throws. Only values are URL-encoded, keys go
		// as written.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// This connects straight to the server's port instead of going through the proxy, so it
		// keeps working after shopUnreachable.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + shop().getPort() + "/mobile/index.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a user on the shop server, as another phone would have; a known number is left as it is. */
	public static void registerUser(String tel, String password) throws IOException {
		post("act", "telcode", "op", "getcode", "member_tel", tel, "type_tel", "N");
		// lastCode is null when no code was sent, which is taken to mean the number is already
		// registered.
		if (shop().lastCode(tel) != null) {
			post("act", "login", "op", "register", "member_tel", tel, "password", password, "code", shop().lastCode(tel));
		}
	}

	/** The platform's text toasts keep their view for apps that target SDK 29 or lower (this one targets 22); Robolectric does not tell. */
	public static void legacyTextToasts() {
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			@Override
			public boolean isChangeEnabled(long changeId) {
				// Only this change is turned off; every other change stays on.
				return changeId != 147798919L; // Toast.CHANGE_TEXT_TOASTS_IN_THE_SYSTEM
			}
		});
	}

	/** The real TabHost instead of Robolectric's fake one. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The real Toast, whose show() is recorded with the application. */
	@Implements(Toast.class)
	public static class RealToast {
		@RealObject
		Toast realToast;

		@Implementation
		protected void show() {
			// Showing only records the toast with the application; it never reaches the screen,
			// and its view stays readable.
			shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().add(realToast);
		}
	}
}
