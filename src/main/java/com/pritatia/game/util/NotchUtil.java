/*
 * Reads the decor view's root insets to tell whether the screen has a cutout.
 */
package com.pritatia.game.util;

import android.app.Activity;
import android.view.WindowInsets;

public class NotchUtil {
	/** True when the window reports a display cutout. */
	public static boolean hasNotch(Activity activity) {
		// getRootWindowInsets is null until the view is attached, so a call made too early reports
		// no notch.
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}
}
