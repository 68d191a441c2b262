/*
 * Fetches a URL with a plain GET on a new thread and hands the result to OnDataLoader on the main
 * looper. onStart is posted before the thread starts, and both posts go through the same handler,
 * so onStart always runs before onSuccess or onFailure.
 */
package mobi.brisatia.mobile.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET一个地址：在后台线程请求，在主线程通过OnDataLoader报告结果
 */
public class DataLoader {

	private static final int TIMEOUT = 10000;

	public static void get(final String url, final OnDataLoader onDataLoader) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				onDataLoader.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = null, message;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					// Only HTTP 200 counts as success. Any other status becomes the error code as
					// its number, for example "404", and any IOException, timeouts included,
					// becomes "-1" with the exception text as the message.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						body = read(connection.getInputStream());
					} else {
						code = String.valueOf(connection.getResponseCode());
					}
					message = connection.getResponseMessage();
					connection.disconnect();
				} catch (IOException e) {
					code = "-1";
					message = e.toString();
				}
				final String errorCode = code, errorMessage = message, result = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (errorCode == null) {
							onDataLoader.onSuccess(result);
						} else {
							onDataLoader.onFailure(errorCode, errorMessage);
						}
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until the stream ends, then decodes the whole body as UTF-8.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
