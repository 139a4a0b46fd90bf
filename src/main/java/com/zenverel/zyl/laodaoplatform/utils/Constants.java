/*
 * Holds app-wide settings: the external-storage file paths for cropped images, target image
 * dimensions, request and result code pairs for activity results, and a flag key for the
 * first-login guide. Several fields are non-final statics, so they act as shared mutable state
 * that any screen can read or overwrite.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
	/**
	 * Resolved once, when the class is first loaded; the three distinct file names keep the
	 * general, logo and advert crops from overwriting each other.
	 */
	public static final String CROP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "crop.png";
	public static final String CROP_LOGO_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "crop_logo.png";
	public static final String CROP_ADVERT_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "crop_advert.png";

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static int IMAGE_WIDTH = 1080;
	public static int IMAGE_HEIGHT = 1920;

	public static boolean MAIN_REFRESH = false;   //是否主动请求任务列表， true：请求，fasle:不请求

	public static String QR_CODE_SUCESS_MSG = "";
	public static String QR_CODE_ERROR_MSG = "";


	/**
	 * Each request code comes with a separate result code, so the caller can tell this flow's
	 * outcome from other results in onActivityResult.
	 */
	public static final int REQUEST_CODE_ORDER = 5001;

	public static final int RUSULT_CODE_ORDER = 5002;


	public static final int REQUEST_CODE_GUIDE = 6001;

	public static final int RUSULT_CODE_GUIDE = 6002;


	public static final String GUIDE_PAGE_ENTER = "guide_enter";        //首次登录标识

	public static final String TA_APPKEY = "YOUR_TA_APPKEY";
}
