/*
 * Builds its layout in code: a vertical root with a title bar over a WebView that takes the
 * remaining height. In the title bar, the title takes the width left over by the buttons. Every
 * setting comes from Intent extras: url, title, isLandscape, isShowRightBtn and luaCallBackId. The
 * back and close buttons both end in finish, which leads to onDestroy and the message to Lua.
 */
package com.pritatia.game.common.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.R;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page under a title bar (back, title, and a close button when asked). Lua's listener hears
 * when it closes.
 */
public class WebViewActivity extends Activity {
	/**
	 * Protected so that a subclass can change the title bar after onCreate, as NPWebViewActivity
	 * hides it.
	 */
	protected LinearLayout titleBar;
	protected WebView webView;
	private String luaCallBackId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		luaCallBackId = getIntent().getStringExtra("luaCallBackId");
		if (getIntent().getBooleanExtra("isLandscape", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		titleBar = new LinearLayout(this);
		Button back = new Button(this);
		back.setText(R.string.webview_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.addView(back);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (getIntent().getBooleanExtra("isShowRightBtn", false)) {
			Button close = new Button(this);
			close.setText(R.string.webview_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			titleBar.addView(close);
		}
		root.addView(titleBar);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** Back goes through the page's history first, then closes. */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// isFinishing is false when the system destroys the activity only to recreate it, so Lua
		// hears only about a real close. The message holds just the listener, and it is empty when
		// luaCallBackId is null.
		if (isFinishing()) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("listener", luaCallBackId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PSJNIHelper.callLuaFunction(json);
		}
		super.onDestroy();
	}
}
