/*
 * Bridges page script in a WebView to native features: each @JavascriptInterface method lets
 * JavaScript show or cancel a loading dialog, open activities, pick or save pictures, share, dial,
 * start payments, log out, use the clipboard and read version or preference values. The bridge
 * calls these methods off the UI thread, so UI work is handed to mActivity.runOnUiThread or to
 * mHandler, which runs on the Looper of whichever thread constructed this object. State carries
 * across calls through mDialog, through values stored on BaseApplication for later activity
 * results, and through static Constants fields. Image saving runs on its own thread and reports
 * back only by broadcasting SAVEIMAGE_COMPLETE_ACTION.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.activity.BackWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.BaseWebviewActivity;
import com.zenverel.zyl.laodaoplatform.activity.DefaultActivity;
import com.zenverel.zyl.laodaoplatform.activity.LoginActivity;
import com.zenverel.zyl.laodaoplatform.activity.MainActivity;
import com.zenverel.zyl.laodaoplatform.activity.NotificationActivity;
import com.zenverel.zyl.laodaoplatform.activity.PayActivity;
import com.zenverel.zyl.laodaoplatform.fragment.FragmentCallBackListener;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

	/**
	 * Used for dialogs, toasts, preferences and the startActivity calls that need no result.
	 */
	private Context mContext;// 上下文对象
	/**
	 * Every startActivityForResult goes through this activity, so camera, gallery and payment
	 * results come back to it. It also supplies runOnUiThread and the Application.
	 */
	private Activity mActivity;// 混合交互的当前Activity
	/**
	 * The one loading dialog shown for the page. It is read and written only inside UI-thread
	 * runnables, so showDialog and cancelDialog never race on it.
	 */
	private Dialog mDialog;
	private static final String TAG = "WebAppInterface";
	/** 从拍照界面返回的requestCode **/
	private static final int PHOTO_REQUEST_TAKEPHOTO = 101;
	/** 从相册返回的requestCode **/
	private static final int PHOTO_REQUEST_GALLERY = 102;
	/**
	 * Bound to the Looper of the thread that constructs this object, so every mHandler.post runs
	 * there. Constructing on a thread without a Looper fails at this line.
	 */
	private Handler mHandler = new Handler();
	/** 保存图片广播 **/
	public static final String SAVEIMAGE_COMPLETE_ACTION = "com.zenverel.zyl.laodaoplatform.utils.saveimagecomplete";

	public WebAppInterface(Context c, Activity a) {
		this.mContext = c;
		this.mActivity = a;
	}

	/**
	 * 给app添加Loading效果
	 * 
	 * @param content
	 *            提示的内容
	 */
	@JavascriptInterface
	public void showDialog(final String content) {
		// Dialog creation must happen on the UI thread, not on the JavaScript bridge thread that
		// calls this method.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 添加loading，先关掉还在显示的那个
				if (mDialog != null) {
					// Cancelling first keeps at most one loading dialog on screen. Overwriting the
					// field without this step would leave the old dialog showing, with no
					// reference left to close it.
					mDialog.cancel();
				}
				mDialog = DialogUtil.createLoadingDialog(mContext, content);
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			}
		});
	}

	/**
	 * 取消loading
	 */
	@JavascriptInterface
	public void cancelDialog() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A dialog that exists but is not showing stays in the field; the next showDialog
				// cancels and replaces it.
				if (mDialog != null && mDialog.isShowing()) {
					// 销毁对话框
					mDialog.cancel();
					mDialog = null;
				}

			}
		});
	}

	/**
	 * app跳转到某个网页
	 * 
	 * @param url转向地址
	 */
	@JavascriptInterface
	public void baseWebviewJumpPage(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--baseWebviewJumpPage--url==" + url);
				Intent intent = new Intent(mContext, BaseWebviewActivity.class);
				// The address travels under the "web_url" extra; backWebviewJumpPage uses the same
				// key with a different target activity.
				intent.putExtra("web_url", url);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * app跳转到某个网页(点击返回直接退出)
	 * 
	 * @param url转向地址
	 */
	@JavascriptInterface
	public void backWebviewJumpPage(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--baseWebviewJumpPage--url==" + url);
				Intent intent = new Intent(mContext, BackWebviewActivity.class);
				intent.putExtra("web_url", url);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * app跳转到原生页面
	 * 
	 * @param name页面名称
	 */
	@JavascriptInterface
	public void jumpToDefaultPage(final String name) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--jumpToDefaultPage--name==" + name);
				Intent intent = new Intent(mContext, DefaultActivity.class);
				// The native screen is chosen by the "page_name" extra, which is passed through
				// unchanged.
				intent.putExtra("page_name", name);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 返回上一页
	 */
	@JavascriptInterface
	public void backToPreviousPage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--backToPreviousPage--");
				// Defers to the activity's own back handling, so the outcome matches pressing the
				// back key in that activity.
				mActivity.onBackPressed();
			}
		});
	}

	/**
	 * 选择图片后的保存的URL地址和指定的key
	 */
	@JavascriptInterface
	public void showPicturePicker(final String imageType, final String saveUrl,
			final String fileKey, final String idKey) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--baseWebviewJumpPage--imageType==" + imageType
						+ "----saveUrl==" + saveUrl + "----fileKey==" + fileKey);
				final BaseApplication app = (BaseApplication) mActivity
						.getApplication();
				// All of imageType, saveUrl and fileKey must be non-empty, or the call does
				// nothing. idKey is stored even when empty. The values go onto BaseApplication
				// because the picked image arrives later in an activity result, after this
				// runnable has finished.
				if (!TextUtils.isEmpty(imageType) && !TextUtils.isEmpty(saveUrl)
						&& !TextUtils.isEmpty(fileKey)) {
					app.setImageType(imageType);
					app.setSaveUrl(saveUrl);
					app.setFileKey(fileKey);
					app.setIdKey(idKey);
					// The values above are already stored when this check fails. checkSDcard shows
					// its own toast, so nothing more is reported.
					if (!WebAppInterface.this.checkSDcard()) {
						ZLog.i(TAG, "---1111111--不存在sd卡----");
						return;
					}

					// Built with mContext, so that context must be able to host a dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("图片来源");
					builder.setNegativeButton("取消", null);
					builder.setItems(new String[] { "拍照", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index into the items array: 0 is the camera and
									// 1 is the gallery.
									switch (which) {
									case 0:
										// The photo goes to the external storage root under a
										// timestamped name of the form IMG_yyyyMMdd_HHmmss.jpg.
										String imagePath = Environment
												.getExternalStorageDirectory()
												.getPath()
												+ File.separator
												+ getPhotoFileName();
										// The camera writes to EXTRA_OUTPUT and returns no path,
										// so the path is kept on the application for use when the
										// result arrives.
										app.setImagePath(imagePath);
										ZLog.i(TAG, "---拍照----imagePath=="
												+ imagePath);

										File file = new File(imagePath);
										Uri imageUri = Uri.fromFile(file);
										Intent openCameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										openCameraIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												imageUri);
										mActivity
												.startActivityForResult(
														openCameraIntent,
														PHOTO_REQUEST_TAKEPHOTO);
										break;
									case 1:
										ZLog.i("upload", "开始选择照片");
										Intent openAlbumIntent = new Intent(
												Intent.ACTION_GET_CONTENT);
										// Any image MIME type is accepted from the chooser.
										openAlbumIntent.setType("image/*");
										mActivity.startActivityForResult(
												openAlbumIntent,
												PHOTO_REQUEST_GALLERY);
									// Case 1 falls through to here, which only breaks.
									default:
										break;
									}

								}
							});
					builder.create().show();
				}
			}
		});
	}

	/**
	 * 得到Preference的值
	 */
	@JavascriptInterface
	public String getPrefereceValues(String key) {
		// null is passed as the default for a key that has no stored value.
		String stringValue = PrefUtil.getStringPref(mContext, key,
				null);
		ZLog.i("zyl", "---getPrefereceValues--key==" + key);
		return stringValue;
	}

	/**
	 * 显示Toast提示框
	 */
	@JavascriptInterface
	public void showWebToast(String msg) {
		ZLog.i("zyl", "---showWebToast--msg==" + msg);
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		// Centred with no offset, instead of the toast's default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();
		// 100 of 255 gives roughly 39% background opacity. The cast relies on the toast's default
		// view being a LinearLayout.
		toastView.getBackground().setAlpha(100);// 0~255透明度值
		toast.show();
	}

	/**
	 * 拷贝内容到剪切板(复制)
	 */
	@JavascriptInterface
	public void copyClipboard(String content) {
		ZLog.i(TAG, "--content==" + content);
		// API 12 and above use android.content.ClipboardManager. API 11 itself takes the legacy
		// branch, which still works because that service object extends
		// android.text.ClipboardManager.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager c = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Leading and trailing whitespace is dropped before copying, and a success toast
			// follows.
			c.setText(content.trim());
			LoginUtil.showToast(mContext, "复制成功！");
			ZLog.i(TAG, "-copyClipboard-seccuss->11-");
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content.trim());
			LoginUtil.showToast(mContext, "复制成功！");
			ZLog.i(TAG, "-copyClipboard-seccuss-<=10-");
		}
	}

	/**
	 * app跳到原生分享的模板
	 * 
	 * @param logoUrl
	 *            网络图片的logo
	 * @param name
	 *            分享的名称
	 * @param text
	 *            分享的文字内容
	 * @param linkUrl
	 *            分享的链接
	 */
	@JavascriptInterface
	public void enableShareSDK(final String logoUrl, final String name,
			final String text, final String linkUrl) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "--enableShareSDK--name==" + name + "--logoUrl=="
						+ logoUrl + "--text==" + text + "--linkUrl==" + linkUrl);
				// ShareSDK is initialised on every call, before the share panel is built.
				ShareSDK.initSDK(mContext);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(name);// 标题
				oks.setText(text);// 文字
				// The image is given as a network URL, not as a local file.
				oks.setImageUrl(logoUrl);
				oks.setUrl(linkUrl);
				oks.show(mContext);
			}
		});

	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 *            要打给对方的号码
	 */
	@JavascriptInterface
	public void clickToPhone(final String phoneNum) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--clickToPhone--phoneNum==" + phoneNum);
				// ACTION_CALL places the call directly without showing the dialer, which requires
				// the CALL_PHONE permission. The number is appended to "tel:" as given.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNum));
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * 跳转到登录界面
	 */
	@JavascriptInterface
	public void jumpToLogin(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--jumpToLogin--");
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * 打开消息通知
	 */
	@JavascriptInterface
	public void openNotification(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--jumpToLogin--");
				Intent intent = new Intent(mContext, NotificationActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 生成订单并跳转到支付界面
	 * 
	 * @param orderState
	 *            订单状态
	 * @param paysn支付流水号
	 * @param money
	 *            金额(元)
	 */
	@JavascriptInterface
	public void generateOrder(final String orderState, final String paysn,
			final String money) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--generateOrder--orderState==" + orderState
						+ "--paysn==" + paysn + "--money==" + money);
				// Converts yuan to integer fen: "12.34" becomes 1234. Rounding rather than
				// truncating keeps float error from dropping a unit. A non-numeric string throws
				// NumberFormatException here, on the handler thread.
				float hmoney = Float.parseFloat(money);
				int fee = Math.round(hmoney * 100);
				Intent intent = new Intent(mContext, PayActivity.class);
				intent.putExtra("orderState", orderState);
				intent.putExtra("paysn", paysn);
				intent.putExtra("money", fee + "");
				// The result returns to mActivity under Constants.REQUEST_CODE_ORDER. The amount
				// travels as a string of integer fen.
				mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
			}
		});
	}

	/**
	 * 关闭app
	 */
	@JavascriptInterface
	public void killAppMyself() {
		// Ends the process at once. No onPause, onStop or onDestroy callbacks run, and nothing is
		// saved.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 微信支付
	 * 
	 * @param paysn
	 *            支付订单的sn
	 * @param money
	 *            支付金额
	 */
	@JavascriptInterface
	public void wxPayEntry(final String paysn, final String money) {
		ZLog.i(TAG, "--wxPayEntry--paysn==" + paysn + "--money==" + money);
		// The server is asked for a signed prepay order first. Only its response fills the PayReq
		// sent through IWXAPI, so the payment app is never reached if that request fails.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--sendPayReq--");
				IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
				api.registerApp(Constants.APP_ID);
				ResponseListener mListener = new ResponseListener() {
					@Override
					public void response(boolean isSuccee, String requestURL,
							Object requestParams, Object responseObject) {
						ZLog.i("zyl", isSuccee + "-----"
								+ requestParams.toString() + "-----"
								+ responseObject.toString());
						if (isSuccee) {
							try {
								JSONObject JSon = new JSONObject(
										responseObject.toString());
								// A missing code reads as 0 and lands in the final else. data is
								// required even for error codes: without it getJSONObject throws,
								// and the catch only prints the trace, so the user sees nothing.
								int code = JSon.optInt("code");
								String msg = JSon.optString("msg");
								JSONObject datas = JSon
										.getJSONObject("data");
								Log.i("zyl", isSuccee + "-----datas=="
										+ datas.toString());
								if (code == 200) {
									// The order number is kept on the application object before
									// the request is sent, so it outlives this listener.
									BaseApplication.mApp.setPaySN(paysn);
									final String appid = datas
											.optString("appid");
									String partnerid = datas
											.optString("partnerid");
									String noncestr = datas
											.optString("noncestr");
									String prepayid = datas
											.optString("prepayid");
									// The server field "package" maps to packageValue because
									// package is a Java keyword.
									String packageValue = datas
											.optString("package");
									String timestamp = datas
											.optString("timestamp");
									String sign = datas.optString("sign");
									PayReq req = new PayReq();
									req.appId = appid;
									req.partnerId = partnerid;
									req.prepayId = prepayid;
									req.packageValue = packageValue;
									req.nonceStr = noncestr;
									req.timeStamp = timestamp;
									req.sign = sign;
									ZLog.i(TAG, "--调用微信支付－－");
									IWXAPI msgApi = WXAPIFactory.createWXAPI(
											mContext, null);
									msgApi.registerApp(Constants.APP_ID);
									msgApi.sendReq(req);
								} else if (code == 8001) {
									ZLog.i(TAG, "参数不完整!");
								} else if (code == 8002) {
									ZLog.i(TAG, "取出prepay_id失败!");
								} else if (code == 8003) {
									ZLog.i(TAG, "订单验证不通过(订单不存在或金额不正确)!");
								} else {
									LoginUtil.showToast(mContext,
											"连接服务器失败，请检查网络！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A failed request shows the same toast as an unrecognised code.
							LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
							ZLog.i("zyl", isSuccee + "------fail msg=="
									+ responseObject.toString());
						}
					}
				};
				NetRequestUtil mRequest = new NetRequestUtil(mContext,
						mListener);
				// The same money string is passed for both amount arguments.
				mRequest.sendPayReq(BaseApplication.mApp.getSdToken(), paysn,
						money, money);
			}
		});
	}
	
	/**
	 * 退出登录
	 */
	@JavascriptInterface
	public void outLogin(){
		ZLog.i(TAG, "--outLogin--");
		// Login state is cleared in two places: on the application object for the running process,
		// and in preferences for later launches.
		BaseApplication app = (BaseApplication) mContext.getApplicationContext();
		app.setLogin(false);
		app.setMemberTel(null);
		app.setSdToken(null);
		app.setUserId(null);
		app.setPassword(null);
		PrefUtil.savePref(mContext, "isLogin", false);
		PrefUtil.savePref(mContext, "key", null);
		PrefUtil.savePref(mContext, "member_tel", null);
		PrefUtil.savePref(mContext, "password", null);
		PrefUtil.savePref(mContext, "userid", null);
		Intent intent2 = new Intent(mContext, MainActivity.class);
		// NEW_TASK lets a non-activity context start the activity. CLEAR_TOP finishes any
		// activities above an existing MainActivity in its task.
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent2);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text. The name has one-second resolution, so two calls
		// within the same second yield the same name and the later file replaces the earlier one.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 检查SD卡是否存在
	 * 
	 * @return
	 */
	public final boolean checkSDcard() {
		boolean flag = true;
		// Only MEDIA_MOUNTED counts; read-only or removed storage yields false. The toast is shown
		// here, so callers need not report the failure themselves.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = false;
			Toast.makeText(mActivity, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}

	/**
	 * return apk versionCode
	 * */
	@JavascriptInterface
	public final int getVersionCode() {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/** return apk versionName **/
	@JavascriptInterface
	public final String getVersionName() {
		// Stays null if the package lookup fails.
		String versionName = null;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return versionName;
	}
	
	/**
	 * 从网络上获取图片
	 * @param mUrl 网络图片的地址
	 * @param successMsg 保存成功的提示语
	 * @param errorMsg 保存失败的提示语
	 */
	@JavascriptInterface
	public void saveImageTogalleryFromNetWork(final String mUrl,String successMsg,String errorMsg) {
		// Download and save run on a new thread. The caller learns the outcome only from the
		// broadcast at the end.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The messages are stored in static fields before any work starts, so a second
				// call overwrites the first call's messages even while the first is still
				// downloading.
				Constants.QR_CODE_SUCESS_MSG = successMsg;
				Constants.QR_CODE_ERROR_MSG = errorMsg;
				Bitmap bitmap = null;
				boolean result = false;
				try {
					bitmap = getImagefromUrl(mUrl);
					String path =Environment.getExternalStorageDirectory().getPath()+ File.separator+ getPhotoFileName();
					BitmapUtil.saveBitmap(bitmap, path);
					// Asks the media scanner to index the file so that it appears in the gallery.
					galleryAddPic(mContext, path);
					// Set only once the download, save and scan have all finished without an
					// exception.
					result = true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The pixels are no longer needed once written, so they are freed now rather
					// than left to the garbage collector.
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
				}
				// Sent on both success and failure; the boolean extra tells which.
				Intent intent = new Intent(SAVEIMAGE_COMPLETE_ACTION);
				intent.putExtra(SAVEIMAGE_COMPLETE_ACTION, result);
				mContext.sendBroadcast(intent);
			}
		}).start();
	}
	
	// 让新的图片添加到相册的 Gallery，这其实通过广播实现的。
	public static void galleryAddPic(Context context, String path) {
		// The file URI lets the scanner add just this one path instead of rescanning all of
		// storage.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(path);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}
	/** 下载网络图片并解码为Bitmap **/
	private static Bitmap getImagefromUrl(String mUrl)
			throws ClientProtocolException, IOException {
		// A new client is created for each call and shut down in the finally below, so no
		// connection outlives the download.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(mUrl);

		HttpResponse response = client.execute(getRequest);
		int statusCode = response.getStatusLine().getStatusCode();

		// A non-200 status is only logged. The body is still read and decoded, and a body that is
		// not an image ends in the IOException below.
		if (statusCode != HttpURLConnection.HTTP_OK) {
			Log.e("PicShow", "Request URL failed, error code =" + statusCode);
		}

		HttpEntity entity = response.getEntity();
		if (entity == null) {
			Log.e("PicShow", "HttpEntity is null");
			throw new IOException("no picture at " + mUrl);
		}

		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			is = entity.getContent();
			// Reads the whole body into memory in 1024-byte chunks until read returns -1.
			byte[] buf = new byte[1024];
			int readBytes = -1;
			while ((readBytes = is.read(buf)) != -1) {
				baos.write(buf, 0, readBytes);
			}
		} finally {
			if (baos != null) {
				baos.close();
			}
			if (is != null) {
				is.close();
			}
			client.getConnectionManager().shutdown();
		}

		// Closing a ByteArrayOutputStream has no effect, so its bytes are still available here.
		byte[] imageArray = baos.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
		// decodeByteArray returns null for data it cannot decode. Turning that into an IOException
		// gives callers a single failure type.
		if (bitmap == null) {
			throw new IOException("no picture at " + mUrl);
		}
		return bitmap;
	}
	/**
	 * app  获取或者设置  首页是否需要刷新(如果切换回首页，首页回自动刷新一次);
	 */
	@JavascriptInterface
	public boolean getHomePageRefreshStatus(){
		// The flag is static on Constants, so every bridge instance shares one value with the rest
		// of the process.
		return Constants.MAIN_REFRESH;
	}
	/**
	 * app  获取或者设置  首页是否需要刷新(如果切换回首页，首页回自动刷新一次) isRegresh == true 为刷新模式;
	 */
	@JavascriptInterface
	public void setHomePageRefreshStatus(boolean isRegresh){
		Constants.MAIN_REFRESH = isRegresh;
	}
	
	/**
	 * 首页切换页面
	 * @param index
	 */
	@JavascriptInterface
	public void homepageSwitchPages(final int index){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZLog.i(TAG, "--homepageSwitchPages--index==" + index);
				// The check runs inside the posted runnable, so the exception is thrown on the
				// handler's thread and is not returned to JavaScript.
				if (!(mActivity instanceof FragmentCallBackListener)) {
					throw new IllegalStateException();
				}
				FragmentCallBackListener mListener = (FragmentCallBackListener) mActivity;
				mListener.onSwitchPage(index);
			}
		});
	}
	
	/**
	 * 粘贴表中内容
	 * @return
	 */
	@JavascriptInterface
	public String pasteClipboard(){
		ZLog.i(TAG, "--pasteClipboard--");
		String s;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager c = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// An empty clipboard yields "" instead of null, and the text is trimmed just as
			// copyClipboard trims its input.
			s = c.getText() == null ? "" : c.getText().toString().trim();
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			s = c.getText() == null ? "" : c.getText().toString().trim();
		}
		return s;
	}

}
