/*
 * Shows three inflated guide pages in a ViewPager. The third page carries two image buttons, wired
 * in instantiateItem: one leads straight to MainActivity, the other to LoginActivity with a flag
 * saying it was entered from the guide. The guide finishes at once on the main route. On the login
 * route it finishes only when LoginActivity returns the guide result code for the guide request.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页界面
 */
public class GuidePageActivity extends Activity implements View.OnClickListener {

	private static final String TAG="GuidePageActivity";
	private ViewPager mVpGuide;
	private List<View> vList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);

		initView();
	}

	private void initView() {
		mVpGuide = (ViewPager) findViewById(R.id.guide_viewpager);
		vList = new ArrayList<>();
		LayoutInflater inflater = getLayoutInflater();
		vList.add(inflater.inflate(R.layout.guide_page1, null));
		vList.add(inflater.inflate(R.layout.guide_page2, null));
		vList.add(inflater.inflate(R.layout.guide_page3, null));
		mVpGuide.setAdapter(new ViewPagerAdapter());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.guide_main:
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				GuidePageActivity.this.finish();
				break;
			case R.id.guide_login:
				Intent guideleLogin = new Intent(this, LoginActivity.class);
				guideleLogin.putExtra(Constants.GUIDE_PAGE_ENTER, true);
				// Started for a result so the guide stays underneath until onActivityResult sees
				// both matching codes.
				startActivityForResult(guideleLogin, Constants.REQUEST_CODE_GUIDE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZLog.i(TAG, "--onActivityResult--test1111--");
		super.onActivityResult(requestCode, resultCode, data);
		ZLog.i(TAG, "--onActivityResult--test--");
		if (Constants.REQUEST_CODE_GUIDE == requestCode
				&& Constants.RUSULT_CODE_GUIDE == resultCode) {
			// 关闭引导页
			finish();
		}
	}

	// 适配器
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// 返回滑动界面的个数
			return vList != null ? vList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its own view, because instantiateItem returns the page view
			// itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(vList.get(position));// 添加页卡
			// Only the last page (index 2) holds the two buttons, so listeners are attached only
			// when that page is instantiated. Searching the pager with findViewById finds them
			// because the page has just been added.
			if (position == 2) {
				ImageView btnMain = (ImageView) container
						.findViewById(R.id.guide_main);
				btnMain.setOnClickListener(GuidePageActivity.this);
				ImageView btnLogin = (ImageView) container
						.findViewById(R.id.guide_login);
				btnLogin.setOnClickListener(GuidePageActivity.this);
			}
			return vList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(vList.get(position));
		}
	}

}
