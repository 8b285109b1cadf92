/*
 * Callbacks for taps on a web view's right and left buttons.
 */
package com.alnevia.android.sdk;

import android.app.Activity;

public interface WebViewButtonListener {
	void onRightButtonTapped();
	void onLeftButtonClicked(Activity activity);
}
