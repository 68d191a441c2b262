/*
 * Builds a tab whose single WebView is set up by AppUtils.SetWebView. newInstance stores the
 * layout id, WebView id and start URL in the fragment's arguments, and onCreateView inflates that
 * layout and passes it on together with the hosting MainActivity.
 */
package com.quamenix.yituoguan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamenix.yituoguan.MainActivity;
import com.quamenix.yituoguan.config.AppUtils;

/**
 * 悬赏、签到、登录标签页：一个WebView页面，不接管首页的WebView
 */
public class TabFragment extends Fragment {

	private static final String LAYOUT = "layout";
	private static final String WEBVIEW = "webview";
	private static final String URL = "url";

	public static TabFragment newInstance(int layout, int webViewId, String url) {
		Bundle args = new Bundle();
		args.putInt(LAYOUT, layout);
		args.putInt(WEBVIEW, webViewId);
		args.putString(URL, url);
		TabFragment fragment = new TabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// attachToRoot is false because the fragment manager adds the returned view itself; the
		// cast below requires the fragment to be hosted by MainActivity.
		View view = inflater.inflate(args.getInt(LAYOUT), container, false);
		MainActivity mainActivity = (MainActivity) getActivity();
		AppUtils.SetWebView(view, args.getInt(WEBVIEW), args.getString(URL), mainActivity.getApplicationContext(), mainActivity);
		return view;
	}

}
