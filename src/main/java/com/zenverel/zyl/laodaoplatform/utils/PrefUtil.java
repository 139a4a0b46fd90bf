/*
 * Wraps one private SharedPreferences file holding strings, booleans and serialized objects.
 * Objects pass through Java serialization and Base64 into an ordinary string entry. Object keys
 * and string keys therefore share one namespace, and getObjectPref rebuilds what saveObjectPref
 * stored under the same key.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 偏好存储工具类
 */
public class PrefUtil {

	private static final String TAG = "PrefUtil";
	private static final String PREF_NAME = "laodaoplatform";

	private static SharedPreferences getPref(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void savePref(Context ctx, String key, String value) {
		// commit() writes synchronously, so the value is on disk when this returns and a restarted
		// process reads it.
		getPref(ctx).edit().putString(key, value).commit();
	}

	public static void savePref(Context ctx, String key, boolean value) {
		getPref(ctx).edit().putBoolean(key, value).commit();
	}

	public static String getStringPref(Context ctx, String key, String defValue) {
		return getPref(ctx).getString(key, defValue);
	}

	public static boolean getBooleanPref(Context ctx, String key, boolean defValue) {
		return getPref(ctx).getBoolean(key, defValue);
	}

	/**
	 * 保存可序列化的对象，以Base64字符串存储
	 */
	public static void saveObjectPref(Context ctx, String key, Object obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			// If obj is not Serializable, an IOException is logged, nothing is written, and any
			// earlier value under key stays.
			savePref(ctx, key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			ZLog.e(TAG, "--saveObjectPref--" + e);
		}
	}

	/**
	 * 取出保存的对象，没有保存过时返回null
	 */
	public static Object getObjectPref(Context ctx, String key) {
		String value = getStringPref(ctx, key, null);
		// A key that was never saved gives null. A plain string saved by savePref fails in Base64
		// decoding or in the stream header check, and reaches the catch below, which also returns
		// null.
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			return ois.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			ZLog.e(TAG, "--getObjectPref--" + e);
			return null;
		}
	}
}
