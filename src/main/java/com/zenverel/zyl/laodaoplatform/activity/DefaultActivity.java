/*
 * Displays a placeholder page with a title taken from the "page_name" extra and a back control
 * that behaves like the system back key.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenverel.zyl.laodaoplatform.R;

public class DefaultActivity extends BaseActivity {
	private static final String TAG = "DefaultActivity";
	private TextView mBack;
	private TextView mPageName;
	private Context mContext;

	public static String TEST_IMAGE;
	public static int REQUEST_CODE_LOGIN = 1000;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);

		mContext = this;

		mBack = (TextView) findViewById(R.id.tv_defaultpage_back);
		mPageName = (TextView) findViewById(R.id.tv_defaultpage_title);

		String pageName =  getIntent().getStringExtra("page_name");

		mPageName.setText(pageName);
		// Delegating to onBackPressed gives the same result as the hardware back key, normally
		// closing this page.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}

		});
	}
}
