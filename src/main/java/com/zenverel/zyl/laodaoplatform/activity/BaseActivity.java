package com.zenverel.zyl.laodaoplatform.activity;

import android.app.Activity;

/**
 * 原生页面的基类
 */
public class BaseActivity extends Activity {
}
