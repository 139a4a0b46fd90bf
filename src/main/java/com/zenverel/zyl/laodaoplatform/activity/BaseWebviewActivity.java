/*
 * Hosts a web page in a WebView, loaded from the launching intent's web_url extra with a
 * JavaScript interface attached, and handles the images that page asks for. Camera, gallery and
 * crop results arrive in onActivityResult, which compresses the image, points both mUri and the
 * static COMPRESS_IMAGE_PATH at the copy, and then either opens the crop screen or starts an
 * upload through uploadWebPic. The upload callback reads the image type, id key and save URL kept
 * on the application object and pushes a base64 preview with its size, and later the server
 * result, into the page through javascript: URLs. A single loading dialog held in mDialog is
 * replaced on each page start and activity result, and cancelled when a page finishes, a step ends
 * or the activity stops.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.net.UploadCallback;
import com.zenverel.zyl.laodaoplatform.net.UploadObj;
import com.zenverel.zyl.laodaoplatform.utils.BitmapUtil;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.DialogUtil;
import com.zenverel.zyl.laodaoplatform.utils.FileUtils;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.utils.WebAppInterface;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载网页的基类
 * 
 */
public class BaseWebviewActivity extends BaseActivity {

	public static final int FILECHOOSER_RESULTCODE = 0;
	private static final String TAG = "BaseWebviewActivity";
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int ONE_M_SIZE = 1024 * 1024;
	/**
	 * Static and reassigned in onActivityResult to the compressed or cropped file, so uploadWebPic
	 * and doBeforeUpload read whichever image was handled last; being static, the value also
	 * carries over to later instances of this activity.
	 */
	private static String COMPRESS_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "compressImage.jpg";

	/**
	 * The camera and gallery codes are matched in onActivityResult; the crop code is the one
	 * startCroptActivity uses, so crop results arrive in the cut branch.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 101;
	// 相册选择图片
	private static final int PHOTO_REQUEST_GALLERY = 102;
	private static final int PHOTO_REQUEST_CUT = 103;// 裁剪结果
	private static final int IMAGE_LOGO = 11; // 店铺头像或资质证件
	private static final int IMAGE_ADVERTISING = 12; // 店铺广告图
	private static final int IMAGE_PRODUCT = 21; // 产品展示图
	private static final int IMAGE_PRODUCT_MAP = 22; // 产品示意图
	private static final int IMAGE_PRODUCT_EFFECT_BIG = 23;// 展示效果图（大）
	private static final int IMAGE_PRODUCT_EFFECT_SMALL = 24; // 展示效果图（小）

	private WebView mWebview;
	private Dialog mDialog;
	private Context mContext;

	/** 压缩或裁剪后待显示的本地图片 */
	private Uri mUri;

	/**
	 * Created with the activity on the main thread, so runnables posted from the upload callback
	 * run on the UI thread where dialogs and toasts may be touched.
	 */
	private Handler mHandler = new Handler();
	ResponseListener mListener = new ResponseListener() {

		public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
		}
	};

	/**
	 * Handed to every UploadObj by uploadWebPic; its hooks share mWebview, mDialog, mUri and
	 * COMPRESS_IMAGE_PATH with the rest of the activity.
	 */
	UploadCallback uploadcallback = new UploadCallback() {

		public void refreshWebView(String data, String idkey) {
			// The image type is read from the application object when the callback runs, not when
			// the upload was started.
			String imageType = BaseApplication.mApp.getImageType();
			Log.e("xyc", "upload result: data = " + data + "idkey = " + idkey + " imageType = "
					+ imageType);
			// Each value is inserted as a single-quoted JavaScript string literal, so the page's
			// getProductUrl must take data, idkey and imageType in that order.
			mWebview.loadUrl("javascript:getProductUrl('" + data + "','" + idkey + "','"
					+ imageType + "')");
		}

		public boolean doBeforeUpload() {
			// Stays false unless the save URL is set and the compressed file decodes; in every
			// false case no preview reaches the page.
			boolean flag = false;
			String saveUrl = BaseApplication.mApp.getSaveUrl();
			// A null save URL ends the hook; the dialog cancel and the retry toast are posted
			// through mHandler to the main thread.
			if (saveUrl == null) {
				mHandler.post(new Runnable() {
					public void run() {
						if (mDialog != null) {
							mDialog.cancel();
						}
						Toast.makeText(mContext, "因物理内存太低导致本次上传图片操作不能完成，请重新上传",
								Toast.LENGTH_LONG).show();
					}
				});
			} else {
				File f = new File(COMPRESS_IMAGE_PATH);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without loading pixels; these
				// original dimensions are stored on the application object and sent to the page
				// below.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getPath(), opts);
				BaseApplication.mApp.setPicWidth(opts.outWidth);
				BaseApplication.mApp.setPicheight(opts.outHeight);
				// The file is reloaded scaled to the Constants image limits and saved over the
				// same path, so later reads of that path get the resized version.
				Bitmap bitmap = BitmapUtil.getBitmapFromFile(f, Constants.IMAGE_WIDTH,
						Constants.IMAGE_HEIGHT);
				if (bitmap != null) {
					BitmapUtil.saveBitmap(bitmap, COMPRESS_IMAGE_PATH);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}

					// mUri points at the same file as COMPRESS_IMAGE_PATH, so the preview shows
					// the resized image; each bitmap is recycled right after use to free memory
					// before the next decode.
					Bitmap largeBitmap = decodeUriAsBitmap(mUri);
					String base64Image = bitmapToBase64(largeBitmap);
					String replaceStr = "";
					if (largeBitmap != null && !largeBitmap.isRecycled()) {
						largeBitmap.recycle();
						largeBitmap = null;
					}
					System.gc();

					// Base64.DEFAULT output contains newline characters; below KitKat the text
					// goes through BitmapUtil.replaceBlank before being embedded, from KitKat on
					// it is used as it is.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						replaceStr = BitmapUtil.replaceBlank(base64Image);
						base64Image = replaceStr;
					} else {
						replaceStr = base64Image;
					}
					String imageType = BaseApplication.mApp.getImageType();
					String idKey = BaseApplication.mApp.getIdKey();
					int picWidth = BaseApplication.mApp.getPicWidth();
					int picHeight = BaseApplication.mApp.getPicheight();
					// The page's displayHtmlImage receives five quoted arguments: image type,
					// base64 text, original width, original height and id key.
					mWebview.loadUrl("javascript:displayHtmlImage('" + imageType + "','"
							+ replaceStr + "','" + picWidth + "','" + picHeight + "','" + idKey
							+ "')");
					flag = true;
				}
			}
			return flag;
		}

		public void doAfterUpload() {
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// mContext must be set before initWebView, which passes it to the loading dialog helper
		// and the JavaScript interface.
		mContext = this;
		ZLog.i(TAG, "---onCreate--" + this.getTaskId());

		mWebview = (WebView) findViewById(R.id.base_webview);
		initWebView();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		// The page URL is loaded last, after both clients and the JavaScript interface are
		// installed, so the first page already has the interface.
		WebSettings webSetting = mWebview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLoadsImagesAutomatically(true);
		//设置编码
		webSetting.setDefaultTextEncodingName("UTF-8");
		mWebview.setWebViewClient(new WebViewClient() {

			// Returning true in both branches means the WebView never follows a link by itself:
			// app pages are loaded again through loadUrl in this same view, anything else is
			// handed to an ACTION_VIEW intent.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (URLConstants.isAppPage(url, getIntent().getStringExtra("web_url"))) {
					view.loadUrl(url);
				} else {
					// 其他网站不进带js接口的webview，交给手机的浏览器
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				ZLog.i(TAG, "URL地址:" + url);
				if (mDialog != null) {
					mDialog.cancel();
				}
				// 显示加载数据对话框
				mDialog = DialogUtil.createLoadingDialog(mContext);
				mDialog.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ZLog.i(TAG, "--onReceivedError--");
				view.loadUrl("");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZLog.i(TAG, "--onPageFinished--");
				if (mDialog != null) {
					mDialog.cancel();
				}
			}

		});
		mWebview.setWebChromeClient(new MyWebChromeClient());
		// The interface object receives both the context and this activity, and is registered
		// under the name that page scripts call.
		mWebview.addJavascriptInterface(new WebAppInterface(mContext, this), "js_zenverel");

		String weburl = getIntent().getStringExtra("web_url");
		mWebview.loadUrl(weburl);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZLog.i(TAG, "---onStart--" + this.getTaskId());
	}

	@Override
	protected void onResume() {
		// The check below calls equals on the web_url extra, so every launch must supply that
		// extra or this throws a NullPointerException.
		super.onResume();
		// 我的关注页面返回时需重新刷新
		if (getIntent().getStringExtra("web_url").equals(URLConstants.URL_MYATTENTION)) {
			if (mWebview != null)
				mWebview.reload();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ZLog.i(TAG, "---onRestart--" + this.getTaskId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result replaces mDialog with a fresh loading dialog without calling show; branches
		// that end early cancel it, and upload paths leave it for the upload callback to cancel.
		super.onActivityResult(requestCode, resultCode, data);

		if (mDialog != null) {
			mDialog.cancel();
		}
		// 显示加载数据对话框
		mDialog = DialogUtil.createLoadingDialog(mContext);

		// Upload parameters kept on the application object are read once here and passed into
		// uploadWebPic.
		BaseApplication bApp = BaseApplication.mApp;
		String imagePath = bApp.getImagePath();
		bApp.getImageType();
		String fileKey = bApp.getFileKey();
		String idKey = bApp.getIdKey();
		String fileUrl = bApp.getSaveUrl();
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			Log.e(TAG, resultCode + "");

			if (resultCode == RESULT_CANCELED) {
				mDialog.cancel();
				break;
			}
			ZLog.i(TAG, "---onActivityResult-TAKEPHOTO--resultCode==" + resultCode);
			// imagePath is the camera output file recorded on the application object; when it is
			// null the step aborts with a retry toast.
			if (imagePath == null) {
				mDialog.cancel();
				Toast.makeText(mContext, "因物理内存太低导致本次上传图片操作不能完成，请重新上传", Toast.LENGTH_LONG).show();
				break;
			}
			File f = new File(imagePath);
			// Any result other than OK (cancel is handled above) deletes the partially written
			// photo file.
			if (resultCode != RESULT_OK) {
				if (f.exists()) {
					f.delete();
				}
				mDialog.cancel();
				break;
			}
			// The photo is registered in MediaStore, and the compressed copy becomes both the
			// upload path and the preview URI.
			addImageGallery(f);
			File aFile = FileUtils.compressFile(mContext, imagePath, COMPRESS_IMAGE_PATH);
			mUri = Uri.fromFile(aFile);
			COMPRESS_IMAGE_PATH = aFile.getPath(); // 上传压缩后的副本，原图不动
			// Types "01", "11" and "12" go to the crop screen with the uncompressed path and
			// upload later in the cut branch; for example type "21" uploads the compressed copy
			// right away.
			if ("01".equals(BaseApplication.mApp.getImageType())
					|| "11".equals(BaseApplication.mApp.getImageType())
					|| "12".equals(BaseApplication.mApp.getImageType())) {
				startCroptActivity(imagePath);
			} else {
				uploadWebPic(fileKey, idKey, fileUrl);
			}

			break;
		case PHOTO_REQUEST_GALLERY:
			ZLog.i(TAG, "相册获取图片成功--resultCode=" + resultCode);
			Uri result2 = null;

			// A null intent and a non-OK result both leave result2 null and end the case.
			if (data != null && resultCode == RESULT_OK) {
				result2 = data.getData();
			}

			if (result2 == null) {
				ZLog.i(TAG, "相册获取图片失败--resultCode=" + resultCode);
				if (mDialog != null)
					mDialog.cancel();
				break;
			}
			ZLog.i(TAG, "---onActivityResult-GALLERY--result2==" + result2);
			// The content URI is resolved to a file path so that compressFile can read it; the
			// same type test as the camera branch follows.
			String imgPath = getRealPathFromURI(result2);

			ZLog.i("zyltest", "---111111111111111==");
			File aFile2 = FileUtils.compressFile(mContext, imgPath, COMPRESS_IMAGE_PATH);
			ZLog.i("zyltest", "---00000000000000000==");
			mUri = Uri.fromFile(aFile2);
			COMPRESS_IMAGE_PATH = aFile2.getPath(); // 上传压缩后的副本，原图不动

			if ("01".equals(BaseApplication.mApp.getImageType())
					|| "11".equals(BaseApplication.mApp.getImageType())
					|| "12".equals(BaseApplication.mApp.getImageType())) {
				startCroptActivity(imgPath);
			} else {
				uploadWebPic(fileKey, idKey, fileUrl);
			}

			break;
		case PHOTO_REQUEST_CUT:
			ZLog.i(TAG, "---onActivityResult-CUT--resultCode==" + resultCode);
			if (resultCode != RESULT_OK) {
				if (mDialog != null)
					mDialog.cancel();
				break;
			}
			// The crop screen returns its output path in this extra; data is dereferenced, so an
			// OK result must carry an intent.
			String filePath = data.getStringExtra("crop_image_path");
			Log.e(TAG, "crop_image_path==" + filePath);
			if (TextUtils.isEmpty(filePath)) {
				ZLog.i(TAG, "-------cutImagePath==" + filePath);
				if (mDialog != null)
					mDialog.cancel();
				break;
			}
			File cutFile = new File(filePath);
			mUri = Uri.fromFile(cutFile);
			// The cropped file replaces both upload path and preview URI, so neither uses the
			// earlier compressed copy.
			COMPRESS_IMAGE_PATH = filePath;
			uploadWebPic(fileKey, idKey, fileUrl);
			break;
		case Constants.REQUEST_CODE_ORDER:
			ZLog.i(TAG, "-------ORDER--订单页面返回--");
			// 订单页面返回后，网页后退两步，无法后退时关闭页面
			if (resultCode == Constants.RUSULT_CODE_ORDER) {
				ZLog.i(TAG, "---onBackPressed--11111--");
				// Goes back once, then once more if history still allows; otherwise the activity
				// finishes. Every exit cancels the dialog created above, since no upload follows.
				if (mWebview.canGoBack()) {
					mWebview.goBack();
					if (mWebview.canGoBack()) {
						mWebview.goBack();
						if (mDialog != null) {
							mDialog.cancel();
						}
						ZLog.i(TAG, "---onBackPressed--222222--");
						break;
					}
					ZLog.i(TAG, "---onBackPressed--33333--");
					if (mDialog != null) {
						mDialog.cancel();
					}

					finish();
					break;
				}
				ZLog.i(TAG, "---onBackPressed--4444--");
				if (mDialog != null) {
					mDialog.cancel();
				}

				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uploads whatever COMPRESS_IMAGE_PATH holds at call time, so each caller in onActivityResult
	 * updates that path first.
	 */
	private void uploadWebPic(String fileKey, String idKey, String fileUrl) {
		UploadObj upO = new UploadObj(mContext, idKey, fileKey, fileUrl);
		upO.setUploadCallback(uploadcallback);
		upO.uploadWebPictures(COMPRESS_IMAGE_PATH);
	}

	/**
	 * Returns null if the stream cannot be opened or closed; BitmapFactory also yields null for
	 * undecodable data, which bitmapToBase64 turns into a null string.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String getRealPathFromURI(Uri contentUri) {

		// Document URIs from KitKat on are resolved by looking up their numeric id in external
		// images; other URIs are queried directly for the DATA column. Any exception is swallowed
		// and the initial value returned, and the cursor is closed in finally in every case.
		String res = "";
		Cursor cursor = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& DocumentsContract.isDocumentUri(BaseWebviewActivity.this, contentUri)) {
				String wholeID = DocumentsContract.getDocumentId(contentUri);
				// For a document id such as "image:42" this yields "42"; an id without a colon
				// throws, which the catch below absorbs.
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";
				cursor = BaseWebviewActivity.this.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
						new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				if (cursor.moveToFirst()) {
					res = cursor.getString(columnIndex);
				}
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = BaseWebviewActivity.this.getContentResolver().query(contentUri, proj,
						null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					res = cursor.getString(column_index);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * 裁剪图片方法
	 */
	private void cutPhotoZoom(Uri uri) {

		BaseApplication bApp = (BaseApplication) this.getApplication();
		String imageType = bApp.getImageType();

		ZLog.i(TAG, "---cutPhotoZoom---imageType==" + imageType);

		int cropType = 11;
		// 根据图片类型,设置裁剪参数
		if ("01".equals(imageType)) {
			cropType = 11;
		} else if ("11".equals(imageType)) {
			cropType = 11;
		} else if ("12".equals(imageType)) {
			cropType = 21;
		} else if ("21".equals(imageType)) {
			cropType = 32;
		} else if ("23".equals(imageType)) {
			cropType = 21;
		} else if ("24".equals(imageType)) {
			cropType = 11;
		} else if ("43".equals(imageType)) {
			cropType = 43;
		}

		// 跳转到裁剪页面
		Intent intent = new Intent();
		intent.setClass(mContext, CropImageActivity.class);
		intent.putExtra("crop_image_path", COMPRESS_IMAGE_PATH);
		intent.putExtra("crop_image_type", cropType);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void addImageGallery(File file) {
		ZLog.i(TAG, "---addImageGallery--begin --");
		// Inserts a MediaStore row giving the file's absolute path and a JPEG MIME type, so
		// gallery queries list the photo.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		ZLog.i(TAG, "---addImageGallery--end  success--");
	}

	/**
	 * 刷新相册
	 * 
	 * @param context
	 * @param mCurrentPhotoPath
	 */
	public static void galleryAddPic(Context context, String mCurrentPhotoPath) {
		// Broadcasts a media scanner request for the single file URI built from the given path.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Page alert() calls become toasts; result.cancel() releases the script at once and returning
	 * true keeps the WebView from showing its own dialog.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			ZLog.i(TAG, "--onJsAlert--message" + message);
			LoginUtil.showToast(mContext, message);
			result.cancel();
			return true;
		}

	}

	@Override
	public void onBackPressed() {
		ZLog.i(TAG, "---onBackPressed--11111--");
		// Back walks WebView history first; only when none is left is the dialog cancelled and the
		// activity finished.
		if (mWebview.canGoBack()) {
			mWebview.goBack();
			ZLog.i(TAG, "---onBackPressed--222222--");
		} else {
			ZLog.i(TAG, "---onBackPressed--33333--");
			if (mDialog != null) {
				mDialog.cancel();
			}
			finish();
		}
	}

	/**
	 * bitmap转为base64
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Encodes at JPEG quality 100 with Base64.DEFAULT, which wraps lines; returns null for a
		// null bitmap or an IOException.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * base64转为bitmap
	 * 
	 * @param base64Data
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		// Reverses bitmapToBase64; decodeByteArray returns null when the bytes are not an image,
		// and text that is not valid base64 makes decode throw.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public void getValuePre(String msg) {
		// Calls the page's displayHtmlImage with a single argument, unlike the five-argument call
		// in doBeforeUpload.
		mWebview.loadUrl("javascript:displayHtmlImage('" + msg + "')");
	}

	/**
	 * 上传网页请求的图片
	 */
	private void uploadWebPictures(String imagePath) {
		ZLog.i(TAG, "---uploadWebPictures---imagePath==" + imagePath);
		// The listener cancels the dialog after every response; on code 200 it sends the image
		// type, returned server path and base64 preview to the page, otherwise it shows the
		// server's msg.
		NetRequestUtil mNet = new NetRequestUtil(mContext, new ResponseListener() {
			public void response(boolean isSuccee, String requestURL, Object requestParams,
					Object responseObject) {

				if (isSuccee) {
					try {

						JSONObject JSon = new JSONObject(responseObject.toString());
						int code = JSon.optInt("code");
						String filePath = JSon.optString("data");
						String msg = JSon.optString("msg");

						if (code == 200) {
							String imageType = BaseApplication.mApp.getImageType();
							Bitmap largeBitmap = decodeUriAsBitmap(mUri);
							String base64Image = bitmapToBase64(largeBitmap);
							String replaceStr = "";
							if (largeBitmap != null && !largeBitmap.isRecycled()) {
								largeBitmap.recycle();
								largeBitmap = null;
							}
							System.gc();

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								replaceStr = BitmapUtil.replaceBlank(base64Image);
								base64Image = replaceStr;
							} else {
								replaceStr = base64Image;
							}

							ZLog.i(TAG, "---99999999---image 路径==" + filePath);

							mWebview.loadUrl("javascript:displayHtmlImage('" + imageType + "','"
									+ filePath + "','" + replaceStr + "')");
							LoginUtil.showToast(mContext, "上传成功！");
						} else {
							ZLog.i(TAG, "---isSuccee---fail msg==" + msg);
							LoginUtil.showToast(mContext, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LoginUtil.showToast(mContext, "连接服务器失败，错误码：" + responseObject.toString());
					ZLog.i(TAG, "------fail msg==" + responseObject.toString());

				}
				if (mDialog != null) {
					mDialog.cancel();
				}
			}

		});

		String fileUrl = BaseApplication.mApp.getSaveUrl();
		String fileKey = BaseApplication.mApp.getFileKey();

		// Without a save URL nothing is sent, and the toast and dialog cancel are posted to the
		// main thread instead.
		if (fileUrl == null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mDialog != null) {
						mDialog.cancel();
					}
					Toast.makeText(mContext, "因物理内存太低导致本次上传图片操作不能完成，请重新上传",
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			mNet.uploadPictures(fileUrl, fileKey, imagePath);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.cancel();
		}
		ZLog.i(TAG, "------onDestroy------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping cancels any loading dialog, so none stays open while another screen, such as
		// the crop screen, is in front.
		if (mDialog != null) {
			mDialog.cancel();
		}
		ZLog.i(TAG, "------onStop------");
	}

	private void startCroptActivity(String path) {
		// The crop screen starts under PHOTO_REQUEST_CUT, so its result lands in the cut branch,
		// which expects the crop_image_path extra back.
		Intent intent = new Intent(mContext, CropActivity.class);
		intent.putExtra("localImgPath", path);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
