/*
 * Callbacks for a data load: start, failure with code and message, or string success.
 */
package mobi.brisatia.mobile.sdk.utils;

public interface OnDataLoader{
	void onStart();

	void onFailure(String errorCode, String errorMessage);

	void onSuccess(String result);
}
