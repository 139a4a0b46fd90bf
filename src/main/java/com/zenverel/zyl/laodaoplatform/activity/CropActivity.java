/*
 * Lets the user crop a local image at a fixed aspect ratio and returns the saved result to the
 * caller. The source path comes from the "localImgPath" extra, while the ratio and target file
 * come from the image type held in BaseApplication, which must be set before this screen starts.
 * Pressing the crop button writes the cropped bitmap to the chosen path and finishes with
 * RESULT_OK and "crop_image_path"; an unreadable image finishes without setting a result.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.utils.BitmapUtil;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.ScreenUtils;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import java.io.File;

public class CropActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "CropActivity";

    /**
     * Default target; types "11" and "12" replace it with the logo or advert path.
     */
    private String mCropImageSavePath = Constants.CROP_IMAGE_PATH;

    private CropImageView mCropImageView;
    private Button mbtnCrop;

    private String mLocalImgPath;
    private int photoExif;  //实际图片中的方向
    private int xScale;
    private int yScale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initView();
        initEvt();
    }

    private void initView() {
        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
        mbtnCrop = (Button) findViewById(R.id.btnCrop);
    }

    private void initEvt() {
        mLocalImgPath = getIntent().getStringExtra("localImgPath");// 获取最初的源文件路径

		/* 设置xScale和yScale */
        BaseApplication bApp = (BaseApplication) getApplication();
        String imageType = bApp.getImageType();
        ZLog.i(TAG, "---cutPhotoZoom---imageType==" + imageType);
        // The ratio is width:height, e.g. "21" gives 3:2. An unmatched or null type leaves both
        // scales at their default 0.
        if ("01".equals(imageType)) { // 方型
            xScale = 1;
            yScale = 1;
        } else if ("11".equals(imageType)) { // logo图片比例
            xScale = 1;
            yScale = 1;
            mCropImageSavePath = Constants.CROP_LOGO_IMAGE_PATH;
        } else if ("12".equals(imageType)) { // 广告图片比例
            xScale = 2;
            yScale = 1;
            mCropImageSavePath = Constants.CROP_ADVERT_IMAGE_PATH;
        } else if ("21".equals(imageType)) { // 展会图片比例
            xScale = 3;
            yScale = 2;
        } else if ("23".equals(imageType)) { // 活动图片比例
            xScale = 2;
            yScale = 1;
        } else if ("24".equals(imageType)) { // 商家介绍图片比例
            xScale = 1;
            yScale = 1;
        } else if ("43".equals(imageType)) { // 4:3图片比例
            xScale = 4;
            yScale = 3;
        }
        Log.e(TAG,mLocalImgPath);
        File file = new File(mLocalImgPath);
        ZLog.i(TAG, "传值路径：:"+mLocalImgPath );
        ZLog.i(TAG, "文件路径：:"+file.getAbsolutePath());
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // Twice the screen width and height are passed as the decode bounds, e.g. 2160×3840 on a
        // 1080×1920 screen.
        Bitmap bitmap = BitmapUtil.getBitmapFromFile(file, width*2, height*2);
        ZLog.i(TAG, "bitmap解析是否成功:" + (bitmap == null));
        // 不是可读的图片：不裁剪，直接返回
        if (bitmap == null) {
            finish();
            return;
        }
        mCropImageView.setImageBitmap(bitmap);
        mCropImageView.setAspectRatio(xScale, yScale);//指定比例
        // Locks the crop frame to xScale:yScale so the user cannot change the ratio by dragging.
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setGuidelines(0);

        photoExif = BitmapUtil.getExifOrientation(mLocalImgPath); //获取实际图片中的方向
        Log.e(TAG,photoExif+"");
        mbtnCrop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnCrop:
                Log.e(TAG,"button click! ");
                // Disabled at once so a second tap cannot save twice before finish takes effect.
                v.setClickable(false);
                Bitmap bitmap = mCropImageView.getCroppedImage();
                //将剪切图片保存至指定路径
                BitmapUtil.saveBitmap(bitmap,mCropImageSavePath);
                // Recycled right after saving; the bitmap must not be used again.
                bitmap.recycle();

                Intent intent = new Intent();
                // Returns the save path, not the bitmap; the caller reads the file from it.
                intent.putExtra("crop_image_path", mCropImageSavePath);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
