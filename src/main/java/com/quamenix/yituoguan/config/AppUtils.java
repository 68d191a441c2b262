/*
 * Sets up the app's WebViews and holds the static state their callbacks share. SetWebView finds a
 * WebView in an inflated layout and attaches a client that loads links to the app's own hosts in
 * place and passes all other links to the system. It also attaches a chrome client that forwards
 * titles, progress and file picks to MainActivity, adds a JavaScript interface, and starts
 * loading. The page callbacks drive MainActivity through mHandler messages, its isInvokeProgress
 * and isFirstVipDialog flags, and the static isHomepage flag. File choosers store the WebView's
 * callback on the activity and start a picker under one of two request codes.
 */
package com.quamenix.yituoguan.config;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quamenix.yituoguan.JavaScriptObject;
import com.quamenix.yituoguan.MainActivity;
import com.quamenix.yituoguan.model.GoBackModel;

import java.util.Hashtable;
import java.util.Stack;

@SuppressLint("NewApi")
public class AppUtils {
	
	public static double geoLat;
	public static double geoLng;
	
	public static boolean isHomepage = true;
	/**
	 * iphost is read once, when the class loads, and every page URL below is built from it then,
	 * so assigning iphost later does not change tab1Url or the others.
	 */
	public static String iphost = System.getProperty("iphost", "http://203.0.113.10:8082/"); //正式服务器，可由系统属性iphost改写
	public static String serverhost = "http://203.0.113.10/";
	/**
	 * The tab URLs are matched with String.equals against loaded URLs, so the same page with an
	 * extra query string or a different trailing slash does not count as that tab.
	 */
	public static String tab1Url = iphost + "Index.php"; //首页
	public static String tab2Url = iphost + "BulletinBoard.php"; //安逸区  悬赏页面
	public static String tab3Url = iphost + "Loginqz.php"; //签到
	public static String tab4Url = iphost + "Login.php"; //登录
	
	public static String myUrl = iphost + "My.php";  			//我的
	public static String ringUrl = iphost + "Ring.php";  		//会员圈
	public static String loginUrl = iphost + "Login.php"; 		//会员登录
	public static String searchUrl = iphost + "Search.php?jw="; //会员搜索， 后面添加关键字
	public static String newsUrl = iphost + "MyNews.php?status=11";	//消息列表(带标签)
	public static String versionUrl = iphost + "Version.php";	//版本检查
	

	public static Hashtable<String, String> hashtable = new Hashtable<String, String>();
	
	public static String goBackTitle = "";
	public static int goBackIndex = 1;
	public static Stack<GoBackModel> goBackStack = new Stack<GoBackModel>();
	
    /**
     * Returns the WebView with loading already started. mContext is used for toasts and for
     * starting external activities, and mainActivity receives every page callback.
     */
    public static WebView SetWebView(View view, int id, String url, final Context mContext, final MainActivity mainActivity) {
        final WebView webView = (WebView) view.findViewById(id);
        
        webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient(){
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        // Both branches return true, so the WebView never does its own default loading. A
		        // link to one of the app's hosts is reloaded in this view, whatever its port or
		        // path.
		        if (isAppHost(url)) {
		        	view.loadUrl(url);  
		        	return true;  
		        }
		        // 非本站链接交给系统打开，不在带有JS接口的WebView中加载
		        try {
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	// The flag is needed because mContext can be an application context, as
		        	// Tab1Fragment passes, and starting an activity from a non-activity context
		        	// without it throws.
		        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	mContext.startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		        	Log.e("shouldOverrideUrlLoading", "no activity for " + url);
		        }
		        return true;  
		    }
		    
		    @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("errorCode==> ", errorCode+", "+description);
                // Only timeout, connect and unknown errors show a toast; other error codes are
                // only logged.
                if (errorCode == ERROR_TIMEOUT) {
                	Toast.makeText(mContext, "目前网络不稳定，请耐心等待...", Toast.LENGTH_LONG).show();
                } else if (errorCode == ERROR_CONNECT) {
                	Toast.makeText(mContext, "请求不到服务器，请稍后再试...", Toast.LENGTH_LONG).show();
                } else if (errorCode == ERROR_UNKNOWN) {
                	Toast.makeText(mContext, "亲，网络断了哦，请检查网络设置...", Toast.LENGTH_LONG).show();
                }
                
            }
		    
		    @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		        // 网络请求数据， 打开低部的那个转圈对话框
		        if (mainActivity.isInvokeProgress) {
		        	mainActivity.mHandler.sendEmptyMessage(1);
	        	}
		        
		        // Each page start marks this view as MainActivity's current WebView.
		        mainActivity.SetWebView(webView);
		        
		        // 首页显示首页横幅；其他非标签页面切换为非首页横幅
		        if ( url.equals(tab1Url) ) {
		        	isHomepage = true;
		        	mainActivity.setTopBanner();
		        } else if (!url.equals(tab2Url) && !url.equals(tab3Url) && !url.equals(tab4Url) && 
		        		!url.equals(loginUrl) && !url.equals(myUrl)  && !url.equals(ringUrl)){
		        	isHomepage = false; 
		        	mainActivity.setTopBanner();
		        }

		        Log.e("url onPageStarted ", url);
		    }
		    
		    @Override
			public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        
		        // Message 2 is sent on every finish, whether or not message 1 was sent at the
		        // start.
		        mainActivity.mHandler.sendEmptyMessage(2);
		        
		        // The flag lives on the activity, so openVip() is injected after only the first
		        // page finish across all WebViews set up with that activity.
		        if (mainActivity.isFirstVipDialog) {
		        	view.loadUrl("javascript:openVip()"); //首次，会员有礼会话框
		        	mainActivity.isFirstVipDialog = false;
		        }
		        
		        if (mainActivity.isInvokeProgress) {
		        	mainActivity.isInvokeProgress = false;
	        	}
		        
		    }
		    
			
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles are skipped only for the four tab URLs and loginUrl, so myUrl and ringUrl
				// pages do set the title even though they are excluded from the banner change.
				if (!view.getUrl().equals(tab1Url) && !view.getUrl().equals(tab2Url)
						&& !view.getUrl().equals(tab3Url) && !view.getUrl().equals(tab4Url) 
						&& !view.getUrl().equals(loginUrl)) {
					mainActivity.setTitle(title);
				} 
				Log.e("onReceivedTitle", "onReceivedTitle....");
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			    super.onProgressChanged(view, newProgress);
			     // Only pages whose URL contains "PaymentOrder" get messages here: progress 0
			     // sends 1, progress 100 sends 2, and values in between send nothing.
			     if (view != null && view.getUrl() != null && view.getUrl().contains("PaymentOrder")) {
					if (newProgress == 0) {
						mainActivity.mHandler.sendEmptyMessage(1);
					} else if (newProgress == 100) {
						mainActivity.mHandler.sendEmptyMessage(2);
					}
			     }
			}
			
			// 选择本地图片
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				AppUtils.openFileChooserImpl(uploadMsg, mainActivity);
				
			}

			// These openFileChooser overloads carry no @Override. All three open the same picker,
			// ignoring acceptType and capture, and always ask for images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				AppUtils.openFileChooserImpl(uploadMsg, mainActivity);
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {        
				AppUtils.openFileChooserImpl(uploadMsg, mainActivity);
			}
			
			/*** For Android > = 5.0 ***/
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
			    AppUtils.openFileChooserImplForAndroid5(uploadFile, mainActivity);
			    
			    // Returning true means the callback kept in mUploadMessageForAndroid5 will be
			    // answered later, from the activity's result.
			    return true; 
			}
    	});
		
        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        //透明背景
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        
        // 加JavaScript脚本接口
        webView.addJavascriptInterface(new JavaScriptObject(mContext, mainActivity), "myObj");
        // 加载页面
        webView.loadUrl(url);
        
        return webView;
    }
    
    
    
 	/**
 	 * Compares only the host, ignoring case. A URL with no host part gets a null host and returns
 	 * false, so it is sent to the system.
 	 */
 	private static boolean isAppHost(String url) {
 		String host = Uri.parse(url).getHost();
 		return host != null && (host.equalsIgnoreCase(Uri.parse(iphost).getHost())
 				|| host.equalsIgnoreCase(Uri.parse(serverhost).getHost()));
 	}
    
 // 选择本地图片的请求码
 	public final static int FILECHOOSER_RESULTCODE = 1;
 	/**
 	 * The two request codes let onActivityResult tell which stored callback, single Uri or Uri
 	 * array, should get the picked image.
 	 */
 	public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID5 = 2;

 	private static void openFileChooserImpl(ValueCallback<Uri> uploadMsg, MainActivity activity) {
 		// Overwrites any callback still pending, so only one pick can be outstanding at a time.
 		activity.mUploadMessage = uploadMsg; //通过唯一的mUploadMessage来接收, 然后回调
 		Intent i = new Intent(Intent.ACTION_GET_CONTENT); //sdcard中选择
 		i.addCategory(Intent.CATEGORY_OPENABLE); //指定类别
 		i.setType("image/*"); //指定类型
 		
 		// 结果在onActivityResult中返回
 		activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
 	}

 	/*** For Android  > = 5.0 ***/
 	private static void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg, MainActivity activity){
 		activity.mUploadMessageForAndroid5 = uploadMsg;
 		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
 	    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
 	    contentSelectionIntent.setType("image/*");

 	    // The content intent is wrapped in ACTION_CHOOSER so the user chooses among apps that can
 	    // supply an image.
 	    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
 	    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
 	    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

 	    activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID5);
 	    
 	}

}
