/*
 * Hosts the app's four main screens as fragments in a FragmentTabHost. The tabs are built from
 * three parallel arrays that share an index. Switching to any tab other than the first passes that
 * index to LoginUtil.isLogin. Fragments switch tabs through onSwitchPage. onStart reads an
 * application flag, set when the login screen is left with back, and returns to the first tab.
 * Push registration happens once in onCreate, and statistics are reported on resume and pause.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.fragment.FragmentCallBackListener;
import com.zenverel.zyl.laodaoplatform.fragment.HomePageFragment;
import com.zenverel.zyl.laodaoplatform.fragment.PersonalCenterFragment;
import com.zenverel.zyl.laodaoplatform.fragment.ServiceWindowFragment;
import com.zenverel.zyl.laodaoplatform.fragment.ShoppingCartFragment;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.NetworkUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

/**
 * TabHost，包含四个Fragment:微农商，消息，购物车，个人中心
 */
public class MainActivity extends FragmentActivity implements FragmentCallBackListener {

	private static final String TAG = "MainActivity";

	private Context mContext;

    // TabHost
    private FragmentTabHost mTabHost;
    // Fragment
    private Class[] mFragmentArray = {HomePageFragment.class,ServiceWindowFragment.class, ShoppingCartFragment.class,
                                    PersonalCenterFragment.class};
    // TabIcon
    private int[] mTabImageArray = {R.drawable.main_tabitem_homepage_selector, R.drawable.main_tabitem_servicewindow_selector,
    							R.drawable.main_tabitem_shoppingcart_selector, R.drawable.main_tabitem_personalcenter_selector};
    // TabTitle
    private String[] mTabTitleArray = {"微农商", "消息", "购物车", "个人中心"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        mContext=this;
        
        ZLog.i(TAG,"---------onCreate------");

        initView();
        
        //检测网络连接
        if (!NetworkUtil.isNetworkConnected(this)) {
				Toast.makeText(this, "您的网络连接已中断", Toast.LENGTH_LONG).show();
		}

        initXGPush();

    }
    
    /**
     * 初始化信鸽推送并开启Debug
     *
     * */
    private void initXGPush(){
    	// 开启logcat输出
        XGPushConfig.enableDebug(this, true); 
        Context context = getApplicationContext(); 
        XGPushManager.registerPush(context);
    }

    @Override
    protected void onStart() {

        super.onStart(); 
        
        ZLog.i(TAG,"---------onStart---");

       //从登录界面返回后自动跳到微农商
        if (BaseApplication.mApp.isLoginBackMain()) {
        	// The flag comes from LoginActivity.onBackPressed; selecting tab 0 runs
        	// TabHostListener, which skips the login check for position 0, and clearing the flag
        	// stops later starts from resetting the tab.
        	ZLog.i(TAG,"---------onStart--and jump to first page--");
        	mTabHost.setCurrentTab(0);
        	
        	BaseApplication.mApp.setLoginBackMain(false);
		}
        
         
        mTabHost.setCurrentTab(mTabHost.getCurrentTab()); 
        
    }

    /**
     * 功能：初始化ContentView；
     */
    private void initView() {

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        // setup must run before any addTab; realtabcontent is the container in which
        // FragmentTabHost shows the selected fragment.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);// 去掉分割线
        mTabHost.setOnTabChangedListener(new TabHostListener());

        // The loop bound is the fragment array's length, so the icon and title arrays need at
        // least as many entries; index i pairs fragment, icon and title, and the title doubles as
        // the tab tag that setTab looks up.
        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTitleArray[i]).setIndicator(getIndicatorView(i));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);

        } 

    }

    private View getIndicatorView(int index) {

        // Inflated with a null parent; the view is attached when it is set as the tab's indicator.
        View indicatorView = LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
        //Tab图标
        ImageView imageView = (ImageView) indicatorView.findViewById(R.id.main_tab_item_image);
        imageView.setImageResource(mTabImageArray[index]);
        //Tab文字
        TextView textView = (TextView) indicatorView.findViewById(R.id.main_tab_item_title);
        textView.setText(mTabTitleArray[index]);

        return indicatorView;
    }




	@Override
	public void onRefreshFragment(int tabPage) {
		
	}

	/**
	    *
	    * @param index     下标
	    */
	   @Override
	   public void onSwitchPage(int index) {

	       // Called by fragments through FragmentCallBackListener; changing the tab fires
	       // TabHostListener just as a tap would.
	       mTabHost.setCurrentTab(index);
	   }

	/**
	    * 监听TabHost变化
	    */
	   private class TabHostListener implements TabHost.OnTabChangeListener {

	       @Override
	       public void onTabChanged(String tabId) {

	           // 获取当前选中项
	           int position = mTabHost.getCurrentTab();
	           
	           // Positions 1 to 3 (消息, 购物车, 个人中心) each call LoginUtil.isLogin with their index,
	           // while tab 0 opens without that check.
	           ZLog.i(TAG,"---------TabHost----position=="+position);

	           //非第一项
	           if (position != 0) {

	               //判断是否登录
	               LoginUtil.isLogin(MainActivity.this, position);
	           }
	       }
	   }

public void setTab(int index) {
    	
    	// Looks the tab up by its title tag, e.g. setTab(2) selects the tab tagged "购物车"; index
    	// must lie in 0 to 3.
    	mTabHost.setCurrentTabByTag(mTabTitleArray[index]);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	ZLog.i(TAG,"--main onActivityResult1111--");
    	
    	// The super call lets FragmentActivity pass the result on to a fragment that started the
    	// request.
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	ZLog.i(TAG,"--main onActivityResult2222--");
    	
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	ZLog.i("zyl","--main onDestroy--");
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// StatService is paired with the onPause call below for this activity.
    	StatService.onResume(this); 
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	StatService.onPause(this);
    }
}
