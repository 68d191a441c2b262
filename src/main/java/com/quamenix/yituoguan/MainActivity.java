/*
 * Hosts the app's four web tabs and acts as the native side for their pages. Tab buttons swap
 * fragments through setTabSelection, and whichever WebView is current (webView) receives the
 * search, message, back and JavaScript calls. Pages reach login, payment, map, dialer and
 * phone-binding features through the public methods. Results go back to the page as javascript:
 * URLs built in callPage and always loaded on the UI thread. Back handling reads the shared static
 * state in AppUtils (goBackStack, isHomepage) and the isUpdateOrderSuccess flag. On creation the
 * activity also checks a version URL and can download an update through DownloadManager.
 */
package com.quamenix.yituoguan;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quamenix.yituoguan.config.AppUtils;
import com.quamenix.yituoguan.fragment.Tab1Fragment;
import com.quamenix.yituoguan.fragment.TabFragment;
import com.quamenix.yituoguan.model.GoBackModel;
import com.quamenix.yituoguan.model.VersionModel;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.brisatia.mobile.sdk.pay.OnPayResultListener;
import mobi.brisatia.mobile.sdk.pay.PayProvider;
import mobi.brisatia.mobile.sdk.shared.SocialLoginProvider;
import mobi.brisatia.mobile.sdk.utils.DataLoader;
import mobi.brisatia.mobile.sdk.utils.OnDataLoader;

public class MainActivity extends FragmentActivity {

	/**
	 * Parallel arrays indexed by tab position 0 to 3: the unselected icon, the selected icon and
	 * the button id. They must keep the same length, because tabButtons and fragments are sized
	 * from TAB_BUTTONS and setTabSelection indexes all of them with one counter.
	 */
	private static final int[] TAB_NORMAL = {R.drawable.home_normal, R.drawable.find_normal, R.drawable.friends_normal, R.drawable.myself_normal};
	private static final int[] TAB_PRESS = {R.drawable.home_press, R.drawable.find_press, R.drawable.friends_press, R.drawable.myself_press};
	private static final int[] TAB_BUTTONS = {R.id.tab1_btn, R.id.tab2_btn, R.id.tab3_btn, R.id.tab4_btn};

	// 当前使用的WebView
	public WebView webView;
	/**
	 * Kept apart from webView so that returning to tab 0 can point webView back at the home page's
	 * WebView after something else replaced it.
	 */
	private WebView homePageWebView;

	/**
	 * Public so the WebView clients and page bridge can set and read them; within this class only
	 * goBack uses isUpdateOrderSuccess, checking it first and resetting it.
	 */
	public boolean isInvokeProgress = false;
	public boolean isFirstVipDialog = true;
	public boolean isUpdateOrderSuccess = false;

	/**
	 * Pending file-chooser callbacks, one for the single-Uri form and one for the Uri[] form;
	 * onActivityResult answers the matching one once and then sets it to null.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	private ProgressDialog progressDialog;

	// 1 打开加载对话框, 2 关闭
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Bound to the main looper, so any thread can send what 1 or 2. A second 1 while the
			// dialog is up is ignored, and 2 with no visible dialog does nothing, so show and hide
			// requests need not pair exactly.
			if (msg.what == 1 && (progressDialog == null || !progressDialog.isShowing())) {
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setMessage(getString(R.string.app_loading));
				progressDialog.show();
			} else if (msg.what == 2 && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	private View searchLayout;
	private TextView title;
	private View backBtn;
	/**
	 * Filled in onCreate and indexed like TAB_BUTTONS; each fragment stays null until its tab is
	 * first selected.
	 */
	private TextView[] tabButtons = new TextView[TAB_BUTTONS.length];
	private Fragment[] fragments = new Fragment[TAB_BUTTONS.length];

	private SocialLoginProvider socialLoginProvider = new SocialLoginProvider(new UMSocialService()) {
	};
	/**
	 * Created during field initialisation, before onCreate runs; the constructor only stores the
	 * activity.
	 */
	private PayProvider payProvider = new PayProvider(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		searchLayout = findViewById(R.id.searchLayout);
		title = (TextView) findViewById(R.id.title);
		backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(AppUtils.searchUrl);
			}
		});
		findViewById(R.id.messageBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(AppUtils.newsUrl);
			}
		});
		// index is copied to a final local so that each listener selects its own tab rather than
		// the loop's last value.
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			final int index = i;
			tabButtons[i] = (TextView) findViewById(TAB_BUTTONS[i]);
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabSelection(index);
				}
			});
		}

		// The banner and the first tab need the views found above, so these calls must stay after
		// the findViewById lines.
		setTopBanner();
		setTabSelection(0);
		checkVersion();
	}

	/**
	 * 选中第index个标签页，隐藏其他标签页
	 */
	public void setTabSelection(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// One transaction updates every icon, hides every other existing tab, and for the chosen
		// tab either creates its fragment on first use or shows the existing one. For example,
		// from tab 0, pressing tab 2 for the first time hides fragment 0, adds newTab(2) and gives
		// button 2 its pressed icon.
		for (int i = 0; i < fragments.length; i++) {
			tabButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, i == index ? TAB_PRESS[i] : TAB_NORMAL[i], 0, 0);
			if (i != index) {
				if (fragments[i] != null) {
					transaction.hide(fragments[i]);
				}
			} else if (fragments[i] == null) {
				fragments[i] = newTab(i);
				transaction.add(R.id.fragment, fragments[i]);
			} else {
				transaction.show(fragments[i]);
			}
		}
		// commit() runs the transaction later on the main looper, so on the first call from
		// onCreate homePageWebView is still null and the branch below is skipped.
		transaction.commit();
		if (index == 0 && homePageWebView != null) {
			webView = homePageWebView;
		}
	}

	private Fragment newTab(int index) {
		// Positions 1 to 3 become TabFragments, each with its own layout, WebView id and start
		// URL; 0 and any other index give the home Tab1Fragment.
		switch (index) {
		case 1:
			return TabFragment.newInstance(R.layout.tab2, R.id.webview_tab2, AppUtils.tab2Url);
		case 2:
			return TabFragment.newInstance(R.layout.tab3, R.id.webview_tab3, AppUtils.tab3Url);
		case 3:
			return TabFragment.newInstance(R.layout.tab4, R.id.webview_tab4, AppUtils.tab4Url);
		default:
			return new Tab1Fragment();
		}
	}

	/**
	 * 首页显示搜索横幅，其他页面显示标题和返回按钮
	 */
	public void setTopBanner() {
		// Driven by the shared AppUtils.isHomepage flag, so callers set that flag first and then
		// call this.
		searchLayout.setVisibility(AppUtils.isHomepage ? View.VISIBLE : View.GONE);
		title.setVisibility(AppUtils.isHomepage ? View.GONE : View.VISIBLE);
		backBtn.setVisibility(AppUtils.isHomepage ? View.GONE : View.VISIBLE);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void SetWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * Sets both fields, so the home WebView becomes current at once and setTabSelection(0) can
	 * restore it later.
	 */
	public void SetHomePageWebView(WebView webView) {
		homePageWebView = webView;
		this.webView = webView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the activity only closes through the finish call at the
		// end of goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Checks run in priority order: the order-success flag returns to the home tab, then a
		// pushed GoBackModel is applied, then plain WebView history is used, and only when none of
		// these applies does the activity finish.
		if (isUpdateOrderSuccess) {
			// 订单更新成功后返回首页
			isUpdateOrderSuccess = false;
			setTabSelection(0);
		} else if (!AppUtils.goBackStack.isEmpty()) {
			GoBackModel goBackModel = AppUtils.goBackStack.pop();
			// Takes up to getIndex() steps and skips the rest once history runs out; for example,
			// index 2 with four entries makes two goBack calls. The title is always replaced, but
			// the search banner comes back only when the model asks for home; otherwise isHomepage
			// is left as it is.
			for (int i = 0; i < goBackModel.getIndex(); i++) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
			setTitle(goBackModel.getTitle());
			if (goBackModel.isHomePage()) {
				AppUtils.isHomepage = true;
				setTopBanner();
			}
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * 调用页面的JavaScript函数: javascript:name('a','b')
	 */
	private void callPage(String function, String... params) {
		// Each parameter is wrapped in single quotes and separated by commas. For example,
		// callPage("bindTelephone", "u1", "555", "1234") gives
		// javascript:bindTelephone('u1','555','1234'), and no parameters gives name().
		StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < params.length; i++) {
			js.append(i == 0 ? "'" : ",'").append(params[i]).append('\'');
		}
		final String url = js.append(')').toString();
		// Loaded through runOnUiThread so the WebView is only touched on the UI thread, whichever
		// thread called this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The four coordinate strings go through Double.parseDouble, so a non-numeric value throws
	 * NumberFormatException, and null throws NullPointerException, before the map activity is
	 * started.
	 */
	public void OpenMap(String shop_name, String shop_address, String shop_distance, String shop_lat, String shop_lng, String school_name, String school_lat, String school_lng) {
		Intent intent = new Intent(this, MapGaoDeActivity.class);
		intent.putExtra("shop_name", shop_name);
		intent.putExtra("shop_address", shop_address);
		intent.putExtra("shop_distance", shop_distance);
		intent.putExtra("shop_lat", Double.parseDouble(shop_lat));
		intent.putExtra("shop_lng", Double.parseDouble(shop_lng));
		intent.putExtra("school_name", school_name);
		intent.putExtra("school_lat", Double.parseDouble(school_lat));
		intent.putExtra("school_lng", Double.parseDouble(school_lng));
		startActivity(intent);
	}

	public void call(String number) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
	 * turned into false.
	 */
	public boolean isApkInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The second argument is the type code sent back as the last value of the page's thirdLogin:
	 * 0, 1 or 2 for the three platforms.
	 */
	public void LoginForSina() {
		thirdLogin(SocialLoginProvider.SINA, "0");
	}

	public void LoginForQQ() {
		thirdLogin(SocialLoginProvider.QQ, "1");
	}

	public void LoginForWeixin() {
		thirdLogin(SocialLoginProvider.WEIXIN, "2");
	}

	/**
	 * 第三方登录，成功后调用页面的thirdLogin(uid, name, avatar, gender, type)
	 */
	private void thirdLogin(final int sns, final String type) {
		final SocialLoginProvider.OnAuthListener onAuthListener = new SocialLoginProvider.OnAuthListener() {
			@Override
			public void onStart(int platform) {
			}

			@Override
			public void onError(int platform, String message) {
				toast(message);
			}

			@Override
			public void onSuccess(int platform, String[] datas) {
				// Only the first four entries of datas are forwarded, followed by this login's
				// type code.
				callPage("thirdLogin", datas[0], datas[1], datas[2], datas[3], type);
			}

			@Override
			public void onCancel(int platform) {
				toast("取消登录");
			}
		};
		// The provider is called on the UI thread, whichever thread asked for the login.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				socialLoginProvider.thirdLogin(MainActivity.this, sns, onAuthListener);
			}
		});
	}

	public void payWechat(String productName, String productIntro, String price, String trade_num, String order_type) {
		// The listener captures trade_num and order_type so that a successful payment can report
		// them back to the page.
		payProvider.payWechat(productName, productIntro, price, trade_num, payResultListener(trade_num, order_type));
	}

	public void payAlipay(String productName, String productIntro, String price, String trade_num, String order_type) {
		payProvider.payAlipay(productName, productIntro, price, trade_num, payResultListener(trade_num, order_type));
	}

	/**
	 * 支付成功调用页面的paySuccess(trade_num, order_type)，失败或取消提示
	 */
	private OnPayResultListener payResultListener(final String trade_num, final String order_type) {
		return new OnPayResultListener() {
			@Override
			public void onSuccess(String code, String message) {
				callPage("paySuccess", trade_num, order_type);
			}

			@Override
			public void onFailuire(String code, String message) {
				toast(message);
			}

			@Override
			public void onCancel(String code, String message) {
				toast(message);
			}
		};
	}

	/**
	 * 绑定手机号码对话框
	 */
	public void dialogAlert(final String uid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both buttons need a non-empty phone number. Getting a code leaves the dialog
				// open, while saving sends uid, phone and code to the page and then closes it; the
				// code field itself is not checked.
				View view = getLayoutInflater().inflate(R.layout.dialog, null);
				final EditText telephone = (EditText) view.findViewById(R.id.input_telephone);
				final EditText verification = (EditText) view.findViewById(R.id.input_verification);
				final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.bindingTitle).setView(view).create();
				view.findViewById(R.id.btn_verification).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasTelephone(telephone)) {
							callPage("getVerification", telephone.getText().toString());
						}
					}
				});
				view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasTelephone(telephone)) {
							callPage("bindTelephone", uid, telephone.getText().toString(), verification.getText().toString());
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}

	private boolean hasTelephone(EditText telephone) {
		if (TextUtils.isEmpty(telephone.getText())) {
			toast(getString(R.string.input_telephone));
			return false;
		}
		return true;
	}

	/**
	 * 检查新版本
	 */
	private void checkVersion() {
		// DataLoader reports on the main looper, so onSuccess can build and show the dialog
		// directly.
		DataLoader.get(AppUtils.versionUrl, new OnDataLoader() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				Log.e("checkVersion", errorCode + ", " + errorMessage);
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					VersionModel versionModel = new VersionModel();
					// getString throws JSONException when a required field is missing; that is
					// only logged and no dialog appears. customer_service is optional and becomes
					// null when absent.
					versionModel.setVersion_number(json.getString("version_number"));
					versionModel.setVersion_address(json.getString("version_address"));
					versionModel.setVersion_description(json.getString("version_description"));
					versionModel.setCustomer_service(json.optString("customer_service", null));
					String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					// Any difference from the installed versionName prompts, not only a higher
					// number: installed 1.2 against a server value of 1.1 also shows the dialog.
					if (!versionName.equals(versionModel.getVersion_number())) {
						updateDialog(versionModel);
					}
				} catch (JSONException e) {
					Log.e("checkVersion", e.toString());
				} catch (NameNotFoundException e) {
					Log.e("checkVersion", e.toString());
				}
			}
		});
	}

	private void updateDialog(final VersionModel versionModel) {
		// The negative button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(this).setTitle("发现新版本 " + versionModel.getVersion_number())
				.setMessage(versionModel.getVersion_description())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(versionModel.getVersion_address());
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * 下载新版本，下载完成后由InstallService打开安装
	 */
	private void download(String address) {
		DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// The enqueued download id is saved with commit(), which writes synchronously, so it is
		// stored before InstallService is started.
		long id = dManager.enqueue(new DownloadManager.Request(Uri.parse(address)));
		getSharedPreferences("downloadyituoguan", MODE_PRIVATE).edit().putLong("yituoguan", id).commit();
		startService(new Intent(this, InstallService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第三方登录的回调
		socialLoginProvider.authorizeCallBack(requestCode, resultCode, data);

		// 选择图片的回调，取消时交回null
		Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
		// Every result first goes to the social login provider, whatever its request code. result
		// is null when the chooser was cancelled or returned no Intent. Each pending callback is
		// answered once and then cleared, and the Uri[] form receives a one-element array or null.
		if (requestCode == AppUtils.FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (requestCode == AppUtils.FILECHOOSER_RESULTCODE_FOR_ANDROID5 && mUploadMessageForAndroid5 != null) {
			mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[] { result });
			mUploadMessageForAndroid5 = null;
		}
	}
}
