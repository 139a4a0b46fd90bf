/*
 * Static image helpers: decoding a file to fit inside a box, saving through FileUtils.writeImage,
 * removing whitespace from strings, and turning the EXIF orientation into degrees.
 * FileUtils.compressFile uses the bounded decoder.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/**
	 * 从文件解码图片，宽高不超过给定的大小；不是图片时返回null
	 */
	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels. A file that cannot be
		// decoded leaves them non-positive, which gives the null return.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Power-of-two subsampling keeps the decode at or above the box. Example: a 4000x3000 file
		// into a 1000x1000 box: 4000/2=2000 and 4000/4=1000 still reach 1000, 4000/8=500 stops, so
		// the sample is 4 and the decode is 1000x750.
		while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
			return bitmap;
		}
		// Whatever the subsampling leaves over the box is removed by one exact scale that keeps
		// the aspect ratio. Example: 1200x800 into 1000x1000 gives scale 0.833 and 1000x666.
		// Math.max keeps each side at least 1 pixel.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		// The intermediate bitmap is recycled only when a scaled copy replaces it. The caller owns
		// whichever bitmap is returned.
		bitmap.recycle();
		return scaled;
	}

	/**
	 * 将bitmap保存到指定路径
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileUtils.writeImage(bitmap, path, 100);
	}

	/**
	 * 去掉字符串中的空格、回车、换行符、制表符
	 */
	public static String replaceBlank(String str) {
		// Null becomes an empty string. \s also removes form feed and vertical tab.
		return str == null ? "" : str.replaceAll("\\s", "");
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int getExifOrientation(String path) {
		try {
			// Only the three rotation tags map to angles. Mirrored orientations, a missing tag and
			// an unreadable file all give 0.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			ZLog.e(TAG, "--getExifOrientation--" + e);
			return 0;
		}
	}
}
