/*
 * Image-file helpers. compressFile decodes a source through BitmapUtil, bounded by
 * Constants.IMAGE_WIDTH/IMAGE_HEIGHT, and rewrites it at quality 80. writeImage chooses PNG or
 * JPEG from the path's extension.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 压缩图片：源图缩小后以JPEG保存到目标路径；源图读不出时目标文件不留
	 */
	public static File compressFile(Context context, String source, String target) {
		Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(source),
				Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
		if (bitmap != null) {
			writeImage(bitmap, target, 80);
			bitmap.recycle();
		} else {
			// An existing target is deleted so an old image is not taken for the result. The
			// returned File then names a missing file, which callers can check with exists().
			new File(target).delete();
		}
		return new File(target);
	}

	/**
	 * 将bitmap写入文件，.png 存为PNG，其它存为JPEG
	 */
	public static void writeImage(Bitmap bitmap, String path, int quality) {
		// The extension check ignores case, so .PNG counts as PNG. The PNG encoder ignores
		// quality.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		// A failed write is only logged, so callers cannot tell whether the file was written.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			ZLog.e(TAG, "--writeImage--" + e);
		}
	}
}
