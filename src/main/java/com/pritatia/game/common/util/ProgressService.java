/*
 * A lazily created singleton that returns the application context from AppContext, which is null
 * until AppContext.init has run. reset has an empty body.
 */
package com.pritatia.game.common.util;

import android.content.Context;

import com.pritatia.game.common.context.AppContext;

/**
 * Where a request's progress would show. No caller shows a progress indicator, so reset has
 * nothing to hide.
 */
public class ProgressService {
	private static ProgressService instance;

	public static ProgressService getInstance() {
		if (instance == null) {
			instance = new ProgressService();
		}
		return instance;
	}

	public Context getContext() {
		return AppContext.getInstance().getContext();
	}

	public void reset() {
	}
}
