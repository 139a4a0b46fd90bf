/*
 * Hosts a web page in a WebView whose JavaScript can reach the app through WebAppInterface, and
 * handles the images that come back from camera, gallery and crop screens. Each returned image is
 * compressed, sent through a crop screen for some image types, previewed in the page and uploaded,
 * with results passed back by calling page JavaScript functions. The static COMPRESS_IMAGE_PATH
 * and the field mUri carry the current image from onActivityResult into the upload callback.
 * Upload parameters and the image type are read from BaseApplication.mApp. A receiver registered
 * in onCreate and removed in onDestroy shows a toast when an image save finishes.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * webview页面
 */
public class BackWebviewActivity extends BaseActivity {
    private static final String TAG = "BackWebviewActivity";
    /**
     * Request codes matched in onActivityResult; PHOTO_REQUEST_CUT is also the code used when this
     * activity launches either crop screen.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 101; // 拍照
    private static final int PHOTO_REQUEST_GALLERY = 102; // 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 103; // 裁剪
    /**
     * Static and reassigned to the latest compressed or cropped file path, so the value persists
     * across instances and is the file that uploadWebPic and doBeforeUpload read.
     */
    private static String COMPRESS_IMAGE_PATH = Environment
            .getExternalStorageDirectory().getPath() + File.separator + "compressImage.jpg";// 压缩后的图片路径
    /**
     * mDialog covers page loads and mDialog2 covers image handling; both are cancelled in onStop
     * and onDestroy.
     */
    private Dialog mDialog;
    private Dialog mDialog2;
    public static final int FILECHOOSER_RESULTCODE = 0;
    private WebView mWebview;
    private Context mContext;
    /**
     * Points at the image previewed in the page by doBeforeUpload; every branch sets it before an
     * upload starts.
     */
    private Uri mUri;
    /**
     * Created with the activity, so the runnables posted from the upload paths run their dialog
     * and toast work on that thread.
     */
    private Handler mHandler = new Handler();

    private IntentFilter intentFilter;
    BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched with endsWith rather than equals, and the success flag is read
            // from an extra keyed by the same action string.
            if (intent.getAction().endsWith(WebAppInterface.SAVEIMAGE_COMPLETE_ACTION)) {
                if(mWebview != null){
                    // Defaults to false, so a broadcast without the extra shows the error message.
                    boolean isok = intent.getBooleanExtra(WebAppInterface.SAVEIMAGE_COMPLETE_ACTION, false);
                    Log.e(TAG, "isok = " + isok);
                    Toast.makeText(mContext, isok ? Constants.QR_CODE_SUCESS_MSG : Constants.QR_CODE_ERROR_MSG, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        ZLog.i(TAG, "--onCreate--test--");
        mWebview = (WebView) findViewById(R.id.base_webview);
        initWebView();

        intentFilter = new IntentFilter();
        intentFilter.addAction(WebAppInterface.SAVEIMAGE_COMPLETE_ACTION);
        // Registered here and unregistered in onDestroy, which also nulls the field so it is
        // unregistered only once.
        registerReceiver(bReceiver, intentFilter);
    }

    /**
     * 初始化webview
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings webSetting = mWebview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs that URLConstants.isAppPage accepts against the starting web_url stay
                // in this WebView, which exposes the JavaScript interface; any other link is
                // opened by an outside activity. Returning true tells the WebView the navigation
                // has been handled here.
                if (URLConstants.isAppPage(url, getIntent().getStringExtra("web_url"))) {
                    view.loadUrl(url);
                } else {
                    // 其他网站不进带js接口的webview，交给手机的浏览器
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ZLog.i(TAG, "URL地址:" + url);
                // Each page start replaces the loading dialog, and the previous one is cancelled
                // first so a redirect chain does not leave an earlier dialog on screen.
                if (mDialog != null) {
                    mDialog.cancel();
                }
                mDialog = DialogUtil.createLoadingDialog(mContext);
                mDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ZLog.i(TAG, "--onReceivedError--");
                // 断网或者网络连接超时
                view.loadUrl("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ZLog.i(TAG, "--onPageFinished--");
                // The dialog from the last onPageStarted is cancelled once the page finishes.
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
        mWebview.setWebChromeClient(new MyWebChromeClient());
        // The interface object gets both the context and this activity, and the page reaches it by
        // the name given here.
        mWebview.addJavascriptInterface(new WebAppInterface(mContext, this), "js_zenverel");
        String weburl = getIntent().getStringExtra("web_url");
        // The same web_url extra is read again in shouldOverrideUrlLoading and onResume.
        mWebview.loadUrl(weburl);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当页面为我的关注时，返回会刷新
        if (getIntent().getStringExtra("web_url").equals(URLConstants.URL_MYATTENTION)) {
            if (mWebview != null) {
                mWebview.reload();
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Page alerts are shown as toasts; result.cancel() ends the page's pending alert call
            // and returning true suppresses the default dialog.
            ZLog.i(TAG, "--onJsAlert--message" + message);
            LoginUtil.showToast(mContext, message);
            result.cancel();
            return true;
        }
    }

    /**
     * 点击拍照返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDialog2 != null) {
            mDialog2.cancel();
        }
        // A new dialog is created for every result; each exit path below, and the upload
        // callbacks, cancel it.
        mDialog2 = DialogUtil.createLoadingDialog(mContext);
        Uri selectedUri;
        File imageFile;

        BaseApplication application = BaseApplication.mApp;
        String imagePath = application.getImagePath();
        application.getImageType();
        String fileKey = application.getFileKey();
        String idkey = application.getIdKey();
        String saveUrl = application.getSaveUrl();
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:// 从相册返回获取图片----------2
                ZLog.i("upload", "相册获取图片成功--resultCode=" + resultCode);
                if (data != null && resultCode == Activity.RESULT_OK) {
                    selectedUri = data.getData();
                } else {
                    selectedUri = null;
                }
                if (selectedUri == null) {
                    ZLog.i(TAG, "相册获取图片失败--resultCode=" + resultCode);
                    if (mDialog2 != null) {
                        mDialog2.cancel();
                    }
                    break;
                }
                ZLog.i(TAG, "---onActivityResult-GALLERY--result2==" + selectedUri);
                // Returns an empty string when the URI cannot be resolved to a file path.
                String imgPath = getRealPathFromURI(selectedUri);

                ZLog.i("zyltest", "---111111111111111==");
                // The gallery image is compressed into a copy at COMPRESS_IMAGE_PATH, and that
                // copy is what gets uploaded.
                File compressFile2 = FileUtils.compressFile(mContext, imgPath, COMPRESS_IMAGE_PATH);
                ZLog.i("zyltest", "---00000000000000000==");
                mUri = Uri.fromFile(compressFile2);
                COMPRESS_IMAGE_PATH = compressFile2.getPath(); // 上传压缩后的副本，原图不动
                // Types 01, 11 and 12 go to CropActivity with the original image path, and the
                // upload waits for the PHOTO_REQUEST_CUT result; any other type uploads the
                // compressed copy at once.
                if ("01".equals(BaseApplication.mApp.getImageType())
                        || "11".equals(BaseApplication.mApp.getImageType())// 需要裁剪的类型
                        || "12".equals(BaseApplication.mApp.getImageType())) {
                    ZLog.i(TAG, "图片裁切activity调用，图片路径=" + imgPath);
                    startCroptActivity(imgPath);
                    break;
                } else {
                    uploadWebPic(fileKey, idkey, saveUrl);
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:// 照相返回图片---------------1
                Log.e(TAG, resultCode + "");
                // A cancelled capture ends here without checking imagePath.
                if (resultCode == Activity.RESULT_CANCELED) {
                    mDialog2.cancel();
                    break;
                }
                ZLog.i(TAG, "---onActivityResult-TAKEPHOTO--resultCode==" + resultCode);
                ZLog.i(TAG, "---onActivityResult-TAKEPHOTO--imagePath==" + imagePath);
                // imagePath is the capture path held by the application object; when it is null
                // nothing can be uploaded and a toast is shown.
                if (imagePath == null) {
                    mDialog2.cancel();
                    Toast.makeText(mContext, "\u56e0\u7269\u7406\u5185\u5b58\u592a\u4f4e\u5bfc\u81f4\u672c\u6b21\u4e0a\u4f20\u56fe\u7247\u64cd\u4f5c\u4e0d\u80fd\u5b8c\u6210\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20",
                            Toast.LENGTH_LONG).show();
                    break;
                } else {
                    imageFile = new File(imagePath);
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // The captured file is inserted into MediaStore before compressing, so
                            // it appears in the gallery even if the upload does not go ahead.
                            addImageGallery(imageFile);// 更新图库
                            File compressFile1 = FileUtils.compressFile(mContext, imagePath, COMPRESS_IMAGE_PATH);
                            mUri = Uri.fromFile(compressFile1);
                            COMPRESS_IMAGE_PATH = compressFile1.getPath(); // 上传压缩后的副本，原图不动
                            if ("01".equals(BaseApplication.mApp.getImageType())
                                    || "11".equals(BaseApplication.mApp.getImageType())// 需要裁剪的类型
                                    || "12".equals(BaseApplication.mApp.getImageType())) {
                                startCroptActivity(imagePath);
                                break;
                            } else {
                                uploadWebPic(fileKey, idkey, saveUrl);
                            }
                            break;
                        // Reached for result codes other than OK and CANCELED; the captured file
                        // is deleted when it exists.
                        default:
                            if (imageFile != null && imageFile.exists()) {
                                mDialog2.cancel();
                                imageFile.delete();
                            }
                            break;
                    }
                }
                break;
            case PHOTO_REQUEST_CUT:// 图片裁切----------------------3
                ZLog.i(TAG, "---onActivityResult-CUT--resultCode==" + resultCode);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // CropActivity returns the cropped file path in this extra; an empty value
                        // means there is nothing to upload.
                        String cutImagePath = data.getStringExtra("crop_image_path");
                        if (TextUtils.isEmpty(cutImagePath)) {
                            ZLog.i(TAG, "-------cutImagePath==" + cutImagePath);
                            if (mDialog2 != null) {
                                mDialog2.cancel();
                            }
                            break;
                        }
                        File cutImageFile = new File(cutImagePath);
                        mUri = Uri.fromFile(cutImageFile);
                        // From here on, the cropped file is both the upload source and the file
                        // mUri points at.
                        COMPRESS_IMAGE_PATH = cutImagePath;
                        uploadWebPic(fileKey, idkey, saveUrl);
                        break;
                    default:
                        if (mDialog2 != null) {
                            mDialog2.cancel();
                        }
                        break;
                }

                break;

            // On return from the order page with RUSULT_CODE_ORDER, the WebView steps back up to
            // two history entries; when it cannot step back twice, the activity finishes instead.
            case Constants.REQUEST_CODE_ORDER:
                ZLog.i(TAG, "-------ORDER--订单页面返回--");
                if (resultCode == Constants.RUSULT_CODE_ORDER) {

                    ZLog.i(TAG, "---onBackPressed--11111--");
                    if (mWebview.canGoBack()) {
                        mWebview.goBack(); // goBack()表示返回WebView的上一页面
                        if (mWebview.canGoBack()) {
                            mWebview.goBack();
                            if (mDialog2 != null) {
                                mDialog2.cancel();
                            }
                            ZLog.i(TAG, "---onBackPressed--222222--");
                        } else {
                            ZLog.i(TAG, "---onBackPressed--33333--");
                            if (mDialog2 != null) {
                                mDialog2.cancel();
                            }
                            finish();
                        }
                    } else {
                        // 页面不能后退时关闭当前页面
                        ZLog.i(TAG, "---onBackPressed--4444--");
                        if (mDialog2 != null) {
                            mDialog2.cancel();
                        }
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void uploadWebPic(String fileKey, String idkey, String saveUrl) {
        // The upload reads COMPRESS_IMAGE_PATH, so callers set it and mUri before calling;
        // uploadcallback receives the before, after and refresh events.
        UploadObj uobj = new UploadObj(mContext, idkey, fileKey, saveUrl);
        uobj.setUploadCallback(uploadcallback);
        uobj.uploadWebPictures(COMPRESS_IMAGE_PATH);
    }



    /**
     * 启动CroptActivity
     *
     * @param IMG 待裁剪图片的路径
     */
    private void startCroptActivity(String IMG) {
        // The result comes back under PHOTO_REQUEST_CUT and is read from the crop_image_path
        // extra.
        Intent intent = new Intent(mContext, CropActivity.class);
        intent.putExtra("localImgPath", IMG);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /*
     * 将uri 转化为bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when opening the stream throws IOException or when the data cannot be
        // decoded as an image.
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
        String filePath = "";
        Cursor cursor = null;
        try {
            // Document URIs carry an id of the form type:number, and the part after the colon is
            // used as the MediaStore _ID; for example image:42 queries _ID 42 for its DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mContext, contentUri)) {
                //如果是document类型的Uri，则通过document id处理
                String wholeID = DocumentsContract.getDocumentId(contentUri);
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};
                //根据uri Media的_ID字段与id相等,查出数据
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor = mContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
                        new String[]{id}, null);

                // A null cursor throws here, and the catch below turns that into an empty return
                // value.
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
            } else {
                // Other URIs are queried directly for the DATA column.
                String[] projection = {MediaStore.Images.Media.DATA};
                cursor = mContext.getContentResolver().query(contentUri,
                        projection, null, null, null);

                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Any exception is swallowed, so failures return the empty initial value, and the
            // cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * 裁剪
     */
    private void cutPhotoZoom(Uri uri) {
        // Maps the image type to the crop type handed to CropImageActivity, with 11 as the default
        // for unknown types; for example 12 gives 21 and 21 gives 32. The image sent is
        // COMPRESS_IMAGE_PATH, not the uri argument.
        int type = 11;
        BaseApplication bApp = (BaseApplication) getApplication();
        String imageType = bApp.getImageType();
        ZLog.i(TAG, "---cutPhotoZoom---imageType==" + imageType);
        if ("01".equals(imageType)) {// 头像
            type = 11;
        } else if ("11".equals(imageType)) {// 品牌logo
            type = 11;
        } else if ("12".equals(imageType)) {// 背景
            type = 21;
        } else if ("21".equals(imageType)) {// 视频
            type = 32;
        } else if ("23".equals(imageType)) {// 微店logo
            type = 21;
        } else if ("24".equals(imageType)) {// 肤质检测个人照
            type = 11;
        } else if ("43".equals(imageType)) {// 首页首页30s视频
            type = 43;
        }

        Intent intent = new Intent();
        intent.setClass(mContext, CropImageActivity.class);
        intent.putExtra("crop_image_path", COMPRESS_IMAGE_PATH);
        intent.putExtra("crop_image_type", type);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 照相后更新图库
     */
    private void addImageGallery(File file) {
        ZLog.i(TAG, "---addImageGallery--begin --");
        // Inserts a MediaStore row with the file's absolute path and a JPEG MIME type so the
        // gallery lists the photo.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ZLog.i(TAG, "---addImageGallery--end  success--");
    }

    /**
     * 把照片保存到相册
     */
    public static void galleryAddPic(Context context, String path) {
        // Asks the media scanner, by broadcast, to index the file at path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quotes make IMG literal, giving names of the form IMG_ followed by date and time
        // digits, then .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    UploadCallback uploadcallback = new UploadCallback() {

        @Override
        public void refreshWebView(String data, String idkey) {
            Log.e("xyc", "upload result: data = " + data + "idkey = " + idkey);
            String imageType = BaseApplication.mApp.getImageType();
            // Passes the upload result, the id key and the current image type to the page's
            // getProductUrl as three quoted string arguments.
            mWebview.loadUrl("javascript:getProductUrl('" + data + "','"
                    + idkey + "','" + imageType + "')");
        }

        @Override
        public void doAfterUpload() {
            // Called after an upload ends, to close the image-handling dialog.
            if (mDialog2 != null) {
                mDialog2.cancel();
            }
        }

        @Override
        public boolean doBeforeUpload() {
            // Returning false stops the upload; that happens when no save URL is set or when
            // resampling fails.
            String url = BaseApplication.mApp.getSaveUrl();
            if (url == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog2 != null) {
                            mDialog2.cancel();
                        }
                        Toast.makeText(mContext, "\u56e0\u7269\u7406\u5185\u5b58\u592a\u4f4e\u5bfc\u81f4\u672c\u6b21\u4e0a\u4f20\u56fe\u7247\u64cd\u4f5c\u4e0d\u80fd\u5b8c\u6210\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20",
                                Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so the original width and height are recorded in
                // the application object before any resampling changes the file.
                options.inJustDecodeBounds = true;
                File file = new File(COMPRESS_IMAGE_PATH);
                String imageType = BaseApplication.mApp.getImageType();
                BitmapFactory.decodeFile(file.getPath(), options);
                int width = options.outWidth;
                BaseApplication.mApp.setPicWidth(width);
                Bitmap newBitmap = null;
                int height = options.outHeight;
                BaseApplication.mApp.setPicheight(height);
                // Types other than 11 and 12 are resampled to Constants.IMAGE_WIDTH by
                // IMAGE_HEIGHT and written back over the upload file.
                if (!imageType.equals("11") && !imageType.equals("12")) {
                    // 类型11和12不做质量压缩
                    newBitmap = BitmapUtil.getBitmapFromFile(file, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT); // 得到待上传图片的bitmap
                    if (newBitmap == null) {
                        return false;
                    }
                    BitmapUtil.saveBitmap(newBitmap, COMPRESS_IMAGE_PATH);// 将bitmap转成图片保存在待上传图片的路径上
                    if(!newBitmap.isRecycled())
                        newBitmap.recycle();
                }

                // 本地刷新页面上的图片
                Bitmap newBitmap2 = decodeUriAsBitmap(mUri);// 把图片转化为Bitmap
                String photoBase64 = bitmapToBase64(newBitmap2); // 转成base64
                if(newBitmap2 != null && !newBitmap2.isRecycled()){
                    newBitmap2.recycle();
                }
                System.gc();
                // Base64.DEFAULT inserts line breaks into its output; on versions before KitKat
                // these blanks are stripped with replaceBlank.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    photoBase64 = BitmapUtil.replaceBlank(photoBase64);
                }
                String idkey = BaseApplication.mApp.getIdKey();
                // These read back the same sizes stored above, so the page gets the original
                // dimensions, not the resampled ones.
                width = BaseApplication.mApp.getPicWidth();
                height = BaseApplication.mApp.getPicheight();
                Log.e("xyc", "mWebview.loadUrl " + "imageType = " + imageType
                        + "; width = " + width + "; height = " + height);
                // Calls the page's displayHtmlImage with type, base64 data, width, height and id
                // key, all as quoted strings.
                mWebview.loadUrl("javascript:displayHtmlImage" + "('"
                        + imageType + "'," + "'" + photoBase64 + "'" + ",'"
                        + width + "'" + "," + "'" + height + "'" + ",'" + idkey
                        + "'" + ")");
                return true;
            }
        }

    };


    ResponseListener mListener = new ResponseListener() {
        @Override
        public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
        }
    };

    /**
     * web上传图片
     */
    private void uploadWebPictures(String imagePath) {
        ZLog.i("upload", "上传开始");
        // A second upload path through NetRequestUtil, whose listener parses a JSON reply with
        // code, data, msg and file_key fields.
        NetRequestUtil request = new NetRequestUtil(mContext, new ResponseListener() {
            @Override
            public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
                if (isSuccee) {
                    try {
                        JSONObject JSon = new JSONObject(responseObject.toString());
                        int code = JSon.optInt("code");
                        String data = JSon.optString("data");
                        String msg = JSon.optString("msg");
                        String idKey = JSon.optString("file_key");
                        // Code 200 passes data and file_key to the page's getProductUrl and shows
                        // a success toast; any other code shows the server's msg.
                        if (code == 200) {
                            mWebview.loadUrl("javascript:getProductUrl('" + data + "','" + idKey + "')");
                            LoginUtil.showToast(mContext, "上传成功！");
                        } else {
                            ZLog.i(TAG, "---isSuccee---fail msg==" + msg);
                            LoginUtil.showToast(mContext, msg);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // On a failed request, the response object is shown in a toast as an error
                    // code.
                    LoginUtil.showToast(mContext, "连接服务器失败，错误码：" + responseObject.toString());
                    ZLog.i(TAG, "------fail msg==" + responseObject.toString());
                }
                // The dialog is cancelled after every response, whether it succeeded or failed.
                if (mDialog2 != null) {
                    mDialog2.cancel();
                }
            }
        });
        String url = BaseApplication.mApp.getSaveUrl();
        String fileKey = BaseApplication.mApp.getFileKey();
        String idkey = BaseApplication.mApp.getIdKey();
        // Without a save URL no request is sent; the dialog is cancelled and a toast is shown
        // through mHandler.
        if (url == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDialog2 != null) {
                        mDialog2.cancel();
                    }
                    Toast.makeText(mContext, "\u56e0\u7269\u7406\u5185\u5b58\u592a\u4f4e\u5bfc\u81f4\u672c\u6b21\u4e0a\u4f20\u56fe\u7247\u64cd\u4f5c\u4e0d\u80fd\u5b8c\u6210\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            request.uploadPicturesNewApi(url, fileKey, imagePath, idkey);
        }
    }


    @Override
    public void onBackPressed() {
        // When the activity was entered from the guide page, MainActivity is opened before
        // finishing; WebView history is never walked back here.
        boolean isGuideEnter = getIntent().getBooleanExtra(Constants.GUIDE_PAGE_ENTER, false);
        if (isGuideEnter) {
            Intent intent2 = new Intent(mContext, MainActivity.class);
            startActivity(intent2);
        }
        finish();
    }

    /**
     * @param bitmap
     * @return 将Bitmap转换成Base64编码
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap gives a null result.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Encoded as JPEG at quality 100, then Base64 with DEFAULT flags, which include
                // line breaks.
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
                // Closing a ByteArrayOutputStream has no effect, so closing again after the try
                // block does no harm.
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
     * @param base64Data
     * @return 将Base64编码转换成Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input; decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void getValuePre(String returnValue) {
        // 回调js函数
        mWebview.loadUrl("javascript:displayHtmlImage" + "('" + returnValue + "')");

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are cancelled so none outlives the activity window.
        if(mDialog != null){
            mDialog.cancel();
        }
        if(mDialog2 != null){
            mDialog2.cancel();
        }
        if (bReceiver != null) {
            unregisterReceiver(bReceiver);
            bReceiver = null;
        }
        ZLog.i(TAG, "------onDestroy------");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dialogs are cancelled whenever the activity leaves the screen, for example while the
        // camera, gallery or crop screen is in front.
        if(mDialog != null){
            mDialog.cancel();
        }
        if(mDialog2 != null){
            mDialog2.cancel();
        }
        ZLog.i(TAG, "------onStop------");
    }
}
