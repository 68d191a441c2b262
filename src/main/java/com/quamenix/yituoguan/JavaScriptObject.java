/*
 * Exposes native actions to the page in the WebView: each @JavascriptInterface method is callable
 * from JavaScript and forwards to the MainActivity it was built with. Bridge calls arrive off the
 * UI thread, so methods that touch views post their work with runOnUiThread, while the payment,
 * login and flag methods call mainActivity directly. Navigation state is shared through AppUtils,
 * where setGoBackParamters clears isHomepage and pushes a GoBackModel onto goBackStack.
 */
package com.quamenix.yituoguan;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quamenix.yituoguan.config.AppUtils;
import com.quamenix.yituoguan.model.GoBackModel;

public class JavaScriptObject {
	
	private MainActivity mainActivity;
	private Context mContext;
	
	
	public JavaScriptObject(Context context, MainActivity mainActivity){
		mContext = context;
		this.mainActivity = mainActivity;
	}
	
	@JavascriptInterface
	public void toastHint(String hintText){
		Toast.makeText(mContext, hintText, Toast.LENGTH_LONG).show();
	}
	
	@JavascriptInterface
	public void setGoBackParamters(String title, String index, String isHomePage){
		GoBackModel goBackModel = new GoBackModel();
		goBackModel.setIndex(Integer.parseInt(index));
		goBackModel.setTitle(title);
		goBackModel.setHomePage(Boolean.parseBoolean(isHomePage));
		
		AppUtils.isHomepage = false;
		
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.setTopBanner();
				
			}
		});
		
		
		AppUtils.goBackStack.push(goBackModel);
	}
	
	@JavascriptInterface
	public void goBackPage(final String index, final String title){
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.setTitle(title);
				// Steps back at most index times; once history runs out, canGoBack turns the
				// remaining iterations into no-ops.
				for (int i = 0; i < Integer.parseInt(index); i++) {
					if(mainActivity.webView.canGoBack()){
						mainActivity.webView.goBack();
					}
				}
				
			}
		});
	}
	
	@JavascriptInterface
	public void goBackHomePage(){
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.webView.clearCache(true);
				mainActivity.setTabSelection(0);
				
			}
		});
	}
	
	@JavascriptInterface
	public void openMap(final String shop_name, final String shop_address, final String shop_distance, final String shop_lat, final String shop_lng, final String school_name, final String school_lat,final String school_lng){
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.OpenMap(shop_name,shop_address,shop_distance,shop_lat,shop_lng,school_name,school_lat,school_lng);
			}
		});
	}
	
	@JavascriptInterface
	public void payWechat(String productName, String productIntro, String price, String trade_num, String order_type){
		// Called on the bridge thread rather than posted to the UI thread, as is payAlipay.
		mainActivity.payWechat(productName, productIntro, price, trade_num, order_type);
	}
	
	@JavascriptInterface
	public void payAlipay(String productName, String productIntro, String price, String trade_num, String order_type){
		mainActivity.payAlipay(productName, productIntro, price, trade_num, order_type);
	}
	
	@JavascriptInterface
	public boolean isExistWechat(){
		return mainActivity.isApkInstalled("com.tencent.mm");
	}
	
	@JavascriptInterface
	public String isExistThirdLogin(){
		StringBuilder param = new StringBuilder();
		// Reports QQ first, then WeChat; for example, "true#false" means only QQ is installed.
		param.append(mainActivity.isApkInstalled("com.tencent.mobileqq")).append("#").append(mainActivity.isApkInstalled("com.tencent.mm"));
		return param.toString();
	}
	
	@JavascriptInterface
	public void openThirdLogin(String status){
		// 0 selects Sina, 1 selects QQ and 2 selects WeChat; any other number is ignored.
		switch(Integer.parseInt(status)){
		case 0:
			mainActivity.LoginForSina();
			break;
		case 1:
			mainActivity.LoginForQQ();
			break;
		case 2:
			mainActivity.LoginForWeixin();
			break;
		default:
			break;
		}
	}
	
	@JavascriptInterface
	public void callTelephone(String number){
		mainActivity.call(number);
	}
	
	@JavascriptInterface
	public void isUpdateOrderSuccess(){
		// This method and invokeProgressDialog only ever set a flag on mainActivity to true, and
		// this class never resets either flag.
		mainActivity.isUpdateOrderSuccess = true;
	}
	
	@JavascriptInterface
	public void bindingTelephone(String uid){
		mainActivity.dialogAlert(uid);
	}
	
	@JavascriptInterface
	public void invokeProgressDialog(){
		mainActivity.isInvokeProgress = true;
	}

}
