/*
 * Checks the version check that MainActivity runs at start. A JDK HttpServer on a free local port
 * answers /Version.php with a JSON body and status chosen per test. Its handler releases a
 * semaphore once per request; startWith waits on it, then idles the main looper until a dialog
 * shows. A newer version's dialog should enqueue a DownloadManager request, store its id in
 * preferences and start InstallService. That service opens the installer only when its own
 * download completes successfully.
 */
package com.quamenix.yituoguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quamenix.yituoguan.config.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The version check at start, against a local server playing the site's Version.php. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    HttpServer server;
    String versionUrl = AppUtils.versionUrl;
    /**
     * Status and body are read by the handler on the server's thread when a request arrives, so
     * startWith must set both before the activity starts.
     */
    int status;
    String body;
    /**
     * Starts with no permits; the handler adds one for each answered request.
     */
    final Semaphore answered = new Semaphore(0);

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port; the bound port is read back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Version.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                // Released only after the response is written and closed, so the waiter knows the
                // answer is out, though the app may not have handled it yet.
                answered.release();
            }
        });
        server.start();
        AppUtils.versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/Version.php";
    }

    @After
    public void stop() {
        AppUtils.versionUrl = versionUrl;
        server.stop(0);
    }

    /** Starts the app against the server and waits for the check's answer to reach the main thread. */
    AlertDialog startWith(int status, String version) throws InterruptedException {
        this.status = status;
        body = "{\"version_number\":\"" + version + "\",\"version_address\":\"http://127.0.0.1/app.apk\","
                + "\"version_description\":\"Faster pages\",\"customer_service\":\"400\"}";
        Robolectric.buildActivity(MainActivity.class).setup();
        // The boolean result is not checked. If no request arrives within 10 seconds, the loop
        // still polls and the method returns null.
        answered.tryAcquire(10, TimeUnit.SECONDS);
        // The app handles the answer on the main looper some time after the server replies. The
        // loop therefore polls up to 50 times, about half a second of sleeps, idling the looper
        // each round until a dialog exists.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionDownloadsAndStartsInstallService() throws InterruptedException {
        AlertDialog dialog = startWith(200, "2.0");
        assertEquals("Faster pages", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // The id the app stored for its enqueued download, or 0 if nothing was stored.
        long id = app.getSharedPreferences("downloadyituoguan", Context.MODE_PRIVATE).getLong("yituoguan", 0);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals("http://127.0.0.1/app.apk", shadowOf(request).getUri().toString());
        assertEquals(InstallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sameVersionOrServerErrorShowsNoDialog() throws InterruptedException {
        // The second start only proves something because the first showed no dialog. The
        // latest-dialog record is not cleared between the calls, and each call takes the permit
        // from its own request.
        assertNull(startWith(200, "1.0"));
        assertNull(startWith(500, "2.0"));
    }

    @Test
    public void installServiceOpensInstallerForItsFinishedDownloadOnly() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/app.apk")));
        app.getSharedPreferences("downloadyituoguan", Context.MODE_PRIVATE).edit().putLong("yituoguan", id).commit();
        Robolectric.buildService(InstallService.class).create();
        // A completion for some other download id must open nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Its own download, but failed: still no installer.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only a successful completion of the stored id should give an ACTION_VIEW intent with the
        // APK MIME type and a data URI.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install.getData());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
