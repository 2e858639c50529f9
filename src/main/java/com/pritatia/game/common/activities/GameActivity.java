/*
 * A launcher activity whose onCreate only calls startAppActivity. That hook has an empty body
 * here, so nothing starts unless a subclass overrides it.
 */
package com.pritatia.game.common.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: starts the game activity that the channel's subclass names.
 */
public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startAppActivity();
	}

	protected void startAppActivity() {
	}
}
