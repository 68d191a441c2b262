/*
 * Drives MainActivity under Robolectric with a fresh activity for each test, checking behaviour
 * through WebView shadows and the page bridge object the home WebView registers as myObj. start
 * resets the static state in AppUtils (goBackStack, isHomepage) before building the activity,
 * because those statics outlive each activity and would otherwise leak between tests. The helpers
 * read the current WebView, its clients, banner visibility, the title and tab icons. idle must
 * follow anything that posts to the main looper, such as fragment commits, runOnUiThread or
 * mHandler messages, before asserting.
 */
package com.quamenix.yituoguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.quamenix.yituoguan.config.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;
    WebView home;
    JavaScriptObject page;

    @Before
    public void start() {
        AppUtils.goBackStack.clear();
        AppUtils.isHomepage = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs the fragment commit from setTabSelection(0), so the home tab's view exists
        // before activity.webView is read.
        idle();
        home = activity.webView;
        // The home WebView's JavaScript interface named myObj; tests call its methods as the page
        // would, to reach MainActivity.
        page = (JavaScriptObject) shadowOf(home).getJavascriptInterface("myObj");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastUrl() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    WebChromeClient chrome() {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, where setTabSelection places the tab
     * icon.
     */
    int icon(int button) {
        TextView tab = activity.findViewById(button);
        return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void startShowsHomeTabWithBridgeAndHomeBanner() {
        assertEquals(R.id.webview_tab1, home.getId());
        assertEquals(AppUtils.tab1Url, lastUrl());
        assertTrue(page != null);
        assertTrue(visible(R.id.searchLayout));
        assertFalse(visible(R.id.title));
        assertFalse(visible(R.id.backBtn));
        assertEquals(R.drawable.home_press, icon(R.id.tab1_btn));
    }

    @Test
    public void tabButtonsShowTheirFragmentAndIcon() {
        // With two history entries on home, switching to tab 2 is expected to make exactly one
        // goBack on home, load tab2Url in its own WebView and hide home. Returning to tab 1 leaves
        // the title empty even though it was set to Inner.
        shadowOf(home).pushEntryToHistory(AppUtils.tab1Url);
        shadowOf(home).pushEntryToHistory(AppUtils.myUrl);
        activity.findViewById(R.id.tab2_btn).performClick();
        idle();
        WebView tab2 = activity.findViewById(R.id.webview_tab2);
        assertEquals(AppUtils.tab2Url, shadowOf(tab2).getLastLoadedUrl());
        assertTrue(tab2.isShown());
        assertFalse(home.isShown());
        assertEquals(1, shadowOf(home).getGoBackInvocations());
        assertEquals(R.drawable.find_press, icon(R.id.tab2_btn));
        assertEquals(R.drawable.home_normal, icon(R.id.tab1_btn));

        activity.setTitle("Inner");
        activity.findViewById(R.id.tab1_btn).performClick();
        idle();
        assertTrue(home.isShown());
        assertFalse(tab2.isShown());
        assertEquals(R.drawable.find_normal, icon(R.id.tab2_btn));
        assertEquals("", title());
    }

    @Test
    public void bannerFollowsPageUrlAndTitle() {
        // Starting a page other than tab1Url turns the banner into a title plus back button, and
        // tab2Url counts as such a page; only tab1Url restores the search banner. The last step
        // checks that a title received while home shows tab1Url leaves the title unchanged.
        String other = AppUtils.iphost + "Detail.php";
        home.loadUrl(other);
        client().onPageStarted(home, other, null);
        chrome().onReceivedTitle(home, "Detail");
        assertFalse(visible(R.id.searchLayout));
        assertTrue(visible(R.id.title));
        assertTrue(visible(R.id.backBtn));
        assertEquals("Detail", title());

        client().onPageStarted(home, AppUtils.tab2Url, null);
        assertTrue(visible(R.id.title));
        client().onPageStarted(home, AppUtils.tab1Url, null);
        assertTrue(visible(R.id.searchLayout));
        assertFalse(visible(R.id.title));

        home.loadUrl(AppUtils.tab1Url);
        chrome().onReceivedTitle(home, "Index");
        assertEquals("Detail", title());
    }

    @Test
    public void searchAndMessageButtonsLoadTheirPages() {
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals(AppUtils.searchUrl, lastUrl());
        activity.findViewById(R.id.messageBtn).performClick();
        assertEquals(AppUtils.newsUrl, lastUrl());
    }

    @Test
    public void backAfterUpdatedOrderShowsHomeTab() {
        // The order-success flag, set through the page, outranks history in goBack: from tab 3,
        // back returns to the visible home tab, clears the flag and does not finish.
        activity.findViewById(R.id.tab3_btn).performClick();
        idle();
        page.isUpdateOrderSuccess();
        back();
        assertFalse(activity.isUpdateOrderSuccess);
        assertTrue(home.isShown());
        assertFalse(activity.findViewById(R.id.webview_tab3).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithGoBackParametersGoesTheirStepsAndTitle() {
        // With four history entries, the parameters Orders, 2, true hide the home banner at once,
        // and the back button then applies them: two goBack calls, title Orders, the banner back
        // and the stack empty. With false as the last value the title still changes but the banner
        // stays hidden.
        for (int i = 0; i < 4; i++) {
            shadowOf(home).pushEntryToHistory(AppUtils.iphost + i);
        }
        page.setGoBackParamters("Orders", "2", "true");
        assertFalse(visible(R.id.searchLayout));
        activity.findViewById(R.id.backBtn).performClick();
        assertEquals(2, shadowOf(home).getGoBackInvocations());
        assertEquals("Orders", title());
        assertTrue(visible(R.id.searchLayout));
        assertTrue(AppUtils.goBackStack.isEmpty());

        page.setGoBackParamters("Shop", "1", "false");
        back();
        assertEquals("Shop", title());
        assertFalse(visible(R.id.searchLayout));
    }

    @Test
    public void backWithoutParametersGoesBackThenCloses() {
        // Two entries allow one goBack; the second back press finds no history left and finishes
        // the activity.
        shadowOf(home).pushEntryToHistory(AppUtils.tab1Url);
        shadowOf(home).pushEntryToHistory(AppUtils.myUrl);
        back();
        assertEquals(1, shadowOf(home).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownLinksStayOthersGoToTheSystemAndErrorsToast() {
        // Links under AppUtils.iphost load in the WebView and are reported as handled. Other links
        // also return true, but they leave the WebView alone and start an ACTION_VIEW intent. A
        // load error shows the error toast.
        String own = AppUtils.iphost + "Shop.php";
        assertTrue(client().shouldOverrideUrlLoading(home, own));
        assertEquals(own, lastUrl());
        assertTrue(client().shouldOverrideUrlLoading(home, "http://example.com/a"));
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/a"), view.getData());
        assertEquals(own, lastUrl());

        client().onReceivedError(home, -6, "refused", own);
        assertEquals("请求不到服务器，请稍后再试...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogWhilePageLoads() {
        // invokeProgressDialog makes the next onPageStarted show the loading dialog, and
        // onPageFinished dismisses it and clears isInvokeProgress. idle is needed because showing
        // and hiding run as main-looper tasks. A PaymentOrder page shows the dialog from
        // onProgressChanged without that request.
        page.invokeProgressDialog();
        client().onPageStarted(home, AppUtils.tab2Url, null);
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        client().onPageFinished(home, AppUtils.tab2Url);
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isInvokeProgress);

        home.loadUrl(AppUtils.iphost + "PaymentOrder.php");
        chrome().onProgressChanged(home, 0);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipDialogOnlyOnFirstFinishedPage() {
        // The first finished page runs javascript:openVip(). A later finished page loads nothing
        // more, so the last URL stays myUrl.
        client().onPageFinished(home, AppUtils.tab1Url);
        assertEquals("javascript:openVip()", lastUrl());
        home.loadUrl(AppUtils.myUrl);
        client().onPageFinished(home, AppUtils.myUrl);
        assertEquals(AppUtils.myUrl, lastUrl());
    }

    @Test
    public void pageBridgeToastGoBackAndHome() {
        // goBackPage takes its step count as a string: 2 with three entries makes two goBack calls
        // and sets the title. goBackHomePage from tab 2 clears the home WebView's cache and shows
        // the home tab.
        page.toastHint("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 3; i++) {
            shadowOf(home).pushEntryToHistory(AppUtils.iphost + i);
        }
        page.goBackPage("2", "List");
        assertEquals(2, shadowOf(home).getGoBackInvocations());
        assertEquals("List", title());

        activity.findViewById(R.id.tab2_btn).performClick();
        idle();
        page.goBackHomePage();
        idle();
        assertTrue(shadowOf(home).wasClearCacheCalled());
        assertTrue(home.isShown());
    }

    @Test
    public void openMapStartsMapWithBothPlaces() {
        // Coordinates travel as strings and arrive as double extras. The map activity is then
        // built from the same intent with map network access turned off, and its window is
        // measured and laid out at 480 by 800 so the map has a size before onMapLoaded. The shop
        // and school then appear as two markers, and the first marker's info window shows the shop
        // name and its distance.
        page.openMap("Shop", "No. 1 Long Street in the Old Town", "350", "30.5", "114.3", "School", "30.6", "114.4");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapGaoDeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Shop", intent.getStringExtra("shop_name"));
        assertEquals(30.5, intent.getDoubleExtra("shop_lat", 0), 0);
        assertEquals(114.4, intent.getDoubleExtra("school_lng", 0), 0);

        com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false); // no lookups outside this machine
        MapGaoDeActivity map = Robolectric.buildActivity(MapGaoDeActivity.class, intent).setup().get();
        com.amap.api.maps2d.MapView mapView = map.findViewById(R.id.map);
        View root = map.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        map.onMapLoaded();
        idle();
        java.util.List<com.amap.api.maps2d.model.Marker> markers = mapView.getMap().getMapScreenMarkers();
        assertEquals(2, markers.size());
        View info = map.getInfoWindow(markers.get(0));
        assertEquals("Shop", ((TextView) info.findViewById(R.id.marker_title)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.marker_snippet)).getText().toString().contains("相距：350米"));
    }

    @Test
    public void callTelephoneOpensDialer() {
        page.callTelephone("10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void installedAppsAskThePackageManager() {
        // isExistWechat depends only on whether the package manager knows that package. Once it is
        // installed, isExistThirdLogin returns false#true.
        assertFalse(page.isExistWechat());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        assertTrue(page.isExistWechat());
        assertEquals("false#true", page.isExistThirdLogin());
    }

    @Test
    public void fileChooserHandsTheChosenUriOrNullOnCancel() {
        // The Uri[] chooser receives a one-element array holding the picked Uri, and its pending
        // field is cleared. single starts out holding a Uri, so the assertion proves that
        // cancelling hands the single-Uri callback an explicit null; that field is cleared too.
        final Uri[][] chosen = new Uri[1][];
        chrome().onShowFileChooser(home, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0][0]);
        assertNull(activity.mUploadMessageForAndroid5);

        final Uri[] single = {picture};
        chrome().openFileChooser(new ValueCallback<Uri>() {
            public void onReceiveValue(Uri value) {
                single[0] = value;
            }
        }, "image/*", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(single[0]);
        assertNull(activity.mUploadMessage);
    }

    @Test
    public void bindingTelephoneSavesThroughThePage() {
        // Saving with an empty phone number shows a toast, keeps the dialog open and loads no
        // javascript: URL; the check compares the first 11 characters. With a number entered,
        // getting a code calls getVerification with it, and saving calls bindTelephone with uid,
        // number and code and then closes the dialog.
        page.bindingTelephone("u1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bindingTitle), shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(activity.getString(R.string.input_telephone), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNotEquals("javascript:", lastUrl().substring(0, 11));

        ((EditText) dialog.findViewById(R.id.input_telephone)).setText("13800000000");
        dialog.findViewById(R.id.btn_verification).performClick();
        idle();
        assertEquals("javascript:getVerification('13800000000')", lastUrl());
        ((EditText) dialog.findViewById(R.id.input_verification)).setText("1234");
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("javascript:bindTelephone('u1','13800000000','1234')", lastUrl());
        assertFalse(dialog.isShowing());
    }
}
