/*
 * Shows the home page in a WebView built by AppUtils.SetWebView and gives that view to
 * MainActivity. When the fragment is hidden it steps the WebView back through its history, and
 * when it is shown again it clears the activity title.
 */
package com.quamenix.yituoguan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quamenix.yituoguan.MainActivity;
import com.quamenix.yituoguan.R;
import com.quamenix.yituoguan.config.AppUtils;

public class Tab1Fragment extends Fragment  {
	
	private WebView webView;
	private MainActivity mainActivity;
	private Context mContext;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// onAttach runs before onCreateView, so mainActivity and mContext are set by the time
		// SetWebView needs them; the cast throws if the host is not a MainActivity.
		mainActivity = (MainActivity) activity;
		mContext = activity.getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.tab1, container, false);
		webView = AppUtils.SetWebView(view, R.id.webview_tab1, AppUtils.tab1Url, mContext, mainActivity);
		// 把首页的webView交给MainActivity
		mainActivity.SetHomePageWebView(webView);
		return view;
	}
	
	/// 和ViewPager中的setUserVisibleHint()方法提供类似的功能,是为了知道 Fragment 是否显示. （这是系统提供的API）
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (hidden) {
			// 隐藏时退回到起始页面（最多50步）
			for (int i=0; i<50; i++) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else { 
					break;
				}
			}
		} else {
			// 清除标题
			mainActivity.setTitle("");
		}
	}

}
