/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine and its renderer are not part
 * of this project). It gives the game activity a FrameLayout as content, with a focusable child
 * that takes focus as the engine's GL surface would, and keeps the running instance.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext = null;
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;

		mFrameLayout = new FrameLayout(this);
		// A plain View where the engine builds its GL surface view and renderer, so nothing draws.
		View surface = new View(this);
		surface.setFocusable(true);
		surface.setFocusableInTouchMode(true);
		mFrameLayout.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
		surface.requestFocus();
	}

	public static Context getContext() {
		return sContext;
	}

	public FrameLayout getmFrameLayout() {
		return mFrameLayout;
	}
}
