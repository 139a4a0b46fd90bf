/*
 * Shows an image from the "crop_image_path" extra, scaled to cover a crop frame whose size follows
 * the "crop_image_type" extra, and on save writes the cropped region as crop.png in external
 * storage. That new path is returned with RESULT_OK under the same "crop_image_path" key. The
 * write happens on a new thread, which then sets the result and finishes the screen.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.utils.DisplayUtil;
import com.zenverel.zyl.laodaoplatform.utils.FileUtils;
import com.zenverel.zyl.laodaoplatform.view.CropImageView;
import com.tencent.stat.StatService;

import java.io.File;

/**
 * 裁剪图片Activity
 * 
 */

public class CropImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cropimage);
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("crop_image_path");
		int imageType = intent.getIntExtra("crop_image_type", 1);
		// Type 1, the default, and any unmatched type keep 240×240.
		int cropWidth = 240;
		int cropHeight = 240;
		if (11 == imageType) {
			// 头像图片或logo比例1:1
			cropWidth = 240;
			cropHeight = 240;
		} else if (21 == imageType) {
			// 展会图片比例2:1
			cropWidth = 320;
			cropHeight = 160;
		} else if (32 == imageType) {
			// 广告图片比例3:2
			cropWidth = 300;
			cropHeight = 200;
		}else if(43==imageType){
			// 其他比例4:3
			cropWidth = 320;
			cropHeight = 240;
		}

		// Converted to pixels only for scaling; setDrawable below still receives the unconverted
		// values.
		int targetWidth = DisplayUtil.dip2px(this, cropWidth);
		int targetHeight = DisplayUtil.dip2px(this, cropHeight);
		// decodeFile gives null for a missing or unreadable path; the screen then closes without a
		// result.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) {
			finish();
			return;
		}
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float scale;
		// Compares aspect ratios without division and picks the larger factor, so the scaled image
		// covers the frame in both directions. E.g. a 480×480 px target and a 1000×500 bitmap:
		// 480*500=240000 is not above 480*1000=480000, so scale = 480/500 = 0.96, giving 960×480.
		if (targetWidth * bmpHeight > targetHeight * bmpWidth) {
			scale = (float) targetWidth / bmpWidth;
		} else {
			scale = (float) targetHeight / bmpHeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Log.i("zyl", "--bmpWidth==" + bmpWidth + "--bmpHeight==" + bmpHeight
				+ "--scale==" + scale + "--targetWidth*bmpHeight=="
				+ targetWidth * bmpHeight + "--targetHeight*bmpWidth=="
				+ targetHeight * bmpWidth + "--targetWidth/bmpWidth=="
				+ targetWidth / bmpWidth + "--targetHeight/bmpHeight=="
				+ targetHeight / bmpHeight + "--targetWidth=="
				+ targetWidth + "--targetHeight=="
				+ targetHeight);
		// Builds a new scaled bitmap; passing true filters the resampling for smoother output.
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
		Drawable drawable = new BitmapDrawable(getResources(), resizeBmp);
		final CropImageView mCropImage = (CropImageView) findViewById(R.id.cropImg);
		mCropImage.setDrawable(drawable, cropWidth, cropHeight);

		findViewById(R.id.save).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// This local shadows the incoming path, so the result always
								// points at crop.png, not the source file.
								String imagePath = Environment
										.getExternalStorageDirectory().getPath()
										+ File.separator + "crop.png";
								FileUtils.writeImage(mCropImage.getCropImage(),
										imagePath, 100);
								Intent mIntent = new Intent();
								mIntent.putExtra("crop_image_path", imagePath);
								setResult(RESULT_OK, mIntent);
								finish();
							}
						}).start();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService 是腾讯移动分析中的接口类
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 与onResume配对，用以保证页面停留时间的准确性
		StatService.onPause(this);
	}
}
