/*
 * Reuses WebViewActivity's page and hides its title bar, and with it the back and close buttons,
 * once super.onCreate has built it.
 */
package com.pritatia.game.common.activities;

import android.os.Bundle;
import android.view.View;

/**
 * The same web page with no title bar.
 */
public class NPWebViewActivity extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setVisibility(View.GONE);
	}
}
