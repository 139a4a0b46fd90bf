/*
 * Exercises the picture flows of the web pages under Robolectric with native graphics, so bitmaps
 * carry real pixels. The bridge's picker dialog starts the camera or the gallery for a result. The
 * returned picture is either compressed or sent to a crop screen, then shown on the page through
 * displayHtmlImage and uploaded, and the page learns the stored URL through getProductUrl.
 * Pictures are real JPEGs that picture writes to external storage. The Gallery provider answers
 * the media store's lookups with whatever path a test sets, and uploads are fetched back from the
 * local shop server to check their size or bytes.
 */
package com.zenverel.zyl.laodaoplatform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zenverel.zyl.laodaoplatform.activity.BackWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.BaseWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.CropActivity;
import com.zenverel.zyl.laodaoplatform.activity.CropImageActivity;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.utils.WebAppInterface;
import com.zenverel.zyl.laodaoplatform.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 11 to 14: pick, compress, crop and upload a picture; save a network picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

	/**
	 * The upload URL handed to the picker; it is on the shop's host, which the proxy properties
	 * point at the local server.
	 */
	private static final String SAVE_URL = URLConstants.URL + "/mobile/index.php?act=upload";
	private ShopServer shop;

	@Before
	public void setUp() throws Exception {
		shop = TestSupport.shop();
		// Storage must read as mounted because pictures and crops are written under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Gallery under the media store authority, so the app's media queries reach it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The phone's media store: knows where its pictures lie, and scans the camera's output file. */
	public static class Gallery extends ContentProvider {
		/**
		 * The path every query returns. It is shared across tests through this static field, so a
		 * test sets it before the app looks a picture up.
		 */
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row holding path, whatever the URI or selection; the app's projection only names
			// the column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture, top half red and bottom half blue. */
	static File picture(String name, int width, int height) throws Exception {
		// Fills the bitmap red, then sets every pixel from row height/2 down to blue; for 1200
		// rows, rows 600 to 1199 are blue.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		for (int x = 0; x < width; x++) {
			for (int y = height / 2; y < height; y++) {
				bitmap.setPixel(x, y, Color.BLUE);
			}
		}
		// Written as JPEG at quality 95 under the given name in external storage, where a name
		// matching the app's image path plays the camera's output.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	private static ShadowActivity.IntentForResult pick(Activity page, String imageType, int choice) {
		// Passes the image type, the upload URL, the form field "file" and the key "ad_7" that
		// comes back in the page calls.
		WebAppInterface bridge = WebPagesTest.bridge(page);
		bridge.showPicturePicker(imageType, SAVE_URL, "file", "ad_7");
		// The dialog only exists once the main looper has been idled.
		shadowOf(page.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The tests' intent checks show item 0 starting the camera and item 1 the gallery.
		shadowOf(dialog).clickOnItem(choice);
		return shadowOf(page).getNextStartedActivityForResult();
	}

	/** The stored picture's URL and key from the page's last getProductUrl call. */
	private static Matcher productUrl(WebView webview) throws InterruptedException {
		// Waits for a getProductUrl call to the page, then splits its three quoted arguments:
		// group 1 is the stored URL, group 2 the key and group 3 the image type.
		TestSupport.waitFor(() -> shadowOf(webview).getLastLoadedUrl().startsWith("javascript:getProductUrl"));
		Matcher m = Pattern.compile("javascript:getProductUrl\\('(.*)','(.*)','(.*)'\\)").matcher(shadowOf(webview).getLastLoadedUrl());
		assertTrue(m.matches());
		return m;
	}

	private byte[] download(String url) throws Exception {
		// The stored URL names the shop's host, so it is fetched through an HTTP proxy at the
		// local server's port.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", shop.getPort()));
		try (InputStream in = new URL(url).openConnection(proxy).getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void cameraPictureIsCompressedShownAndUploaded() throws Exception {
		BackWebviewActivity page = WebPagesTest.page(BackWebviewActivity.class, URLConstants.URL_CENTERSELLER).get();
		// Type "21" with item 0 starts the camera with an output URI extra.
		ShadowActivity.IntentForResult camera = pick(page, "21", 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Plays the camera's part by writing a 1600 by 1200 picture under the file name of the
		// app's image path before the result comes back.
		File photo = picture(new File(BaseApplication.mApp.getImagePath()).getName(), 1600, 1200);
		byte[] taken = Files.readAllBytes(photo.toPath());

		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		WebView webview = WebPagesTest.webview(page);
		// 1600 by 1200 scaled by 1080/1600 gives 1080 by 810, and these sizes reach the page as
		// strings beside the base64 picture and the key.
		assertTrue(shadowOf(webview).getLastLoadedUrl().matches("javascript:displayHtmlImage\\('21','[A-Za-z0-9+/=\\s]+','1080','810','ad_7'\\)"));
		Matcher stored = productUrl(webview);
		assertEquals("ad_7", stored.group(2));
		// The uploaded copy is the compressed one, so it decodes at the same 1080 width.
		byte[] uploaded = download(stored.group(1));
		assertEquals(1080, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath())); // the photo stays as it was taken
		// The compressed copy goes to compressImage.jpg and comes out smaller than the quality-95
		// original.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "compressImage.jpg").length() < photo.length());
	}

	@Test
	public void galleryPicturesAreUploadedAsCopiesAndTheOriginalsKept() throws Exception {
		BaseWebviewActivity page = WebPagesTest.page(BaseWebviewActivity.class, URLConstants.URL_CENTERSELLER).get();
		WebView webview = WebPagesTest.webview(page);
		File first = picture("gallery_first.jpg", 1600, 1200);
		byte[] firstBytes = Files.readAllBytes(first.toPath());
		// A landscape picture, then a portrait one. The asserted heights fit a 1080 width in both
		// cases: 1200·1080/1600 = 810 and 1600·1080/1200 = 1440.
		for (File chosen : new File[] { first, picture("gallery_second.jpg", 1200, 1600) }) {
			Gallery.path = chosen.getPath();
			// Reloading first replaces the last loaded URL, so productUrl waits for this round's
			// getProductUrl call instead of matching the previous round's.
			webview.loadUrl(URLConstants.URL_CENTERSELLER);
			ShadowActivity.IntentForResult gallery = pick(page, "21", 1);
			// The number in the data URI does not matter, because Gallery returns path for every
			// query.
			shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
			byte[] uploaded = download(productUrl(webview).group(1));
			assertEquals(chosen == first ? 810 : 1440, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getHeight());
		}
		assertArrayEquals(firstBytes, Files.readAllBytes(first.toPath())); // neither the upload nor the next pick wrote over it
	}

	@Test
	public void galleryLogoGoesThroughTheCropAndTheCropIsUploaded() throws Exception {
		// Set before the pick, because the app resolves the chosen content URI through the
		// provider.
		Gallery.path = picture("gallery_logo.jpg", 800, 600).getPath();
		BaseWebviewActivity page = WebPagesTest.page(BaseWebviewActivity.class, URLConstants.URL_CENTERSELLER).get();
		// Type "11" picks with ACTION_GET_CONTENT and, unlike "21", passes through CropActivity
		// before anything is uploaded.
		ShadowActivity.IntentForResult gallery = pick(page, "11", 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));

		ShadowActivity.IntentForResult forCrop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Gallery.path, forCrop.intent.getStringExtra("localImgPath"));
		// visible() attaches the views to a window, so the crop view is laid out before the crop
		// button is clicked.
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, forCrop.intent).setup().visible().get();
		crop.findViewById(R.id.btnCrop).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		assertEquals(Constants.CROP_LOGO_IMAGE_PATH, cropped.getStringExtra("crop_image_path"));

		// The crop's own result code and intent are handed back to the page, as Android would do
		// when the crop screen finishes.
		shadowOf(page).receiveResult(forCrop.intent, shadowOf(crop).getResultCode(), cropped);
		WebView webview = WebPagesTest.webview(page);
		Bitmap logo = BitmapFactory.decodeFile(Constants.CROP_LOGO_IMAGE_PATH);
		// The logo crop is square, and the displayHtmlImage call ends with its width, its height
		// and the key.
		assertEquals(logo.getWidth(), logo.getHeight());
		assertTrue(shadowOf(webview).getLastLoadedUrl().endsWith("','" + logo.getWidth() + "','" + logo.getHeight() + "','ad_7')"));
		Matcher stored = productUrl(webview);
		assertEquals("11", stored.group(3));
		// The upload equals the cropped file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Constants.CROP_LOGO_IMAGE_PATH).toPath()), download(stored.group(1)));
	}

	@Test
	public void cropKeepsTheImageTypesRatioAndPath() throws Exception {
		// Each row holds an image type, the expected crop path and the expected width-to-height
		// ratio; the 900 by 900 source is square, so any other ratio comes from the crop.
		String[][] types = { { "12", Constants.CROP_ADVERT_IMAGE_PATH, "2" }, { "21", Constants.CROP_IMAGE_PATH, "1.5" } };
		String source = picture("crop_source.jpg", 900, 900).getPath();
		for (String[] type : types) {
			// CropActivity reads the type from BaseApplication rather than from its intent, so the
			// type is set before each build.
			BaseApplication.mApp.setImageType(type[0]);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("localImgPath", source);
			CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
			crop.findViewById(R.id.btnCrop).performClick();
			assertEquals(type[1], shadowOf(crop).getResultIntent().getStringExtra("crop_image_path"));
			Bitmap saved = BitmapFactory.decodeFile(type[1]);
			// The ratios must agree within 0.05; for type "12", 1.95 to 2.05 passes.
			assertEquals(Double.parseDouble(type[2]), (double) saved.getWidth() / saved.getHeight(), 0.05);
		}
		Intent none = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("localImgPath", ""); // the gallery gave no path
		// An empty path makes CropActivity finish during setup.
		assertTrue(Robolectric.buildActivity(CropActivity.class, none).setup().get().isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void cropBoxTakesWhatTheFingerMovesUnderIt() throws Exception {
		// The qualifiers fix a 720 by 1280 pixel screen (360 by 640 dp at xhdpi), under which type
		// 21 on a 1000 by 1000 picture gives the 640 by 320 box asserted below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
				.putExtra("crop_image_path", picture("box_source.jpg", 1000, 1000).getPath()).putExtra("crop_image_type", 21);
		CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
		CropImageView view = (CropImageView) activity.findViewById(R.id.cropImg);
		Bitmap centre = view.getCropImage();
		assertEquals(640, centre.getWidth());
		assertEquals(320, centre.getHeight());
		long now = SystemClock.uptimeMillis();
		// A down at (100, 100) and a move to (100, 400) drag 300 pixels straight down, with both
		// events at the same time.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		Bitmap moved = view.getCropImage();
		// Before the drag the box holds the picture's middle, red above and blue below; after it,
		// red reaches row 300.
		assertTrue(Color.red(centre.getPixel(320, 20)) > 200); // the picture's middle: red above blue
		assertTrue(Color.blue(centre.getPixel(320, 300)) > 200);
		assertTrue(Color.red(moved.getPixel(320, 300)) > 200); // moved down: its red half fills the box

		activity.findViewById(R.id.save).performClick();
		// The test polls until the activity finishes before it reads the result path.
		TestSupport.waitFor(activity::isFinishing);
		String saved = shadowOf(activity).getResultIntent().getStringExtra("crop_image_path");
		// The crop is saved as crop.png in external storage at the box's 640 pixel width.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "crop.png").getPath(), saved);
		assertEquals(640, BitmapFactory.decodeFile(saved).getWidth());

		// Reusing the intent with a path that has no file behind it makes the new activity close
		// during setup.
		intent.putExtra("crop_image_path", "/sdcard/none.jpg"); // no picture there: the screen closes
		assertTrue(Robolectric.buildActivity(CropImageActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void networkPictureIsSavedToTheGallery() throws Exception {
		BackWebviewActivity page = WebPagesTest.page(BackWebviewActivity.class, URLConstants.URL_INDEX).get();
		String[] stored = new String[1];
		// Uploads a 200 by 200 picture through the app's own network helper to get a stored URL;
		// the listener keeps the reply text.
		new com.zenverel.zyl.laodaoplatform.net.NetRequestUtil(page, (ok, url, params, reply) -> stored[0] = reply.toString())
				.uploadPicturesNewApi(SAVE_URL, "file", picture("qr.jpg", 200, 200).getPath(), "qr");
		TestSupport.waitFor(() -> stored[0] != null);
		// The reply's data URL names shop.example; swapping in the local host and port points it
		// at the local server.
		String path = new org.json.JSONObject(stored[0]).getString("data").replace("shop.example", "127.0.0.1:" + shop.getPort());

		WebAppInterface bridge = WebPagesTest.bridge(page);
		// Saving toasts the success text and broadcasts a media scan whose data is the saved file.
		bridge.saveImageTogalleryFromNetWork(path, "二维码已保存到相册", "保存失败");
		TestSupport.waitForToast("二维码已保存到相册");
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		// The file named by the scan broadcast decodes at the uploaded 200 pixel width.
		assertEquals(200, BitmapFactory.decodeFile(scan.getData().getPath()).getWidth());

		// Nothing is stored under /missing/, so the failure text is toasted.
		bridge.saveImageTogalleryFromNetWork(path.replace("/upload/", "/missing/"), "二维码已保存到相册", "保存失败");
		TestSupport.waitForToast("保存失败");
	}

	@Test
	public void cancelledOrIncompletePickingUploadsNothing() throws Exception {
		BaseWebviewActivity page = WebPagesTest.page(BaseWebviewActivity.class, URLConstants.URL_CENTERSELLER).get();
		WebView webview = WebPagesTest.webview(page);
		ShadowActivity.IntentForResult camera = pick(page, "21", 0);
		// A cancelled camera result, then a cancelled gallery result, leave the page's last loaded
		// URL unchanged.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		ShadowActivity.IntentForResult gallery = pick(page, "21", 1);
		shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertEquals(URLConstants.URL_CENTERSELLER, shadowOf(webview).getLastLoadedUrl());

		BaseApplication.mApp.setSaveUrl(null); // the picker's saveUrl is gone
		// A real camera file is written, so the outcome depends only on the missing upload URL.
		picture(new File(BaseApplication.mApp.getImagePath()).getName(), 400, 300);
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Without an upload URL, the app toasts this message and makes no call to the page.
		TestSupport.waitForToast("因物理内存太低导致本次上传图片操作不能完成，请重新上传");
		assertEquals(URLConstants.URL_CENTERSELLER, shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void serverRefusalIsToasted() throws Exception {
		BackWebviewActivity page = WebPagesTest.page(BackWebviewActivity.class, URLConstants.URL_CENTERSELLER).get();
		// Stores by hand what the picker would have put in BaseApplication: the type, upload URL,
		// form field and key.
		BaseApplication app = BaseApplication.mApp;
		app.setImageType("11");
		app.setSaveUrl(SAVE_URL);
		app.setFileKey("file");
		app.setIdKey("ad_8");
		File notPicture = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(notPicture.toPath(), "not a picture".getBytes());
		// Delivers request code 103 with a crop_image_path naming a text file; the shop refuses it
		// and its message is toasted.
		shadowOf(page).callOnActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("crop_image_path", notPicture.getPath()));
		TestSupport.waitForToast("请上传图片文件");
	}
}
