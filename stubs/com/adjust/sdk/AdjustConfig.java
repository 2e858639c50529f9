/* Stand-in for the Adjust attribution SDK's settings; see Adjust. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_PRODUCTION = "production";

	private final String appToken;
	private final String environment;

	/**
	 * The context argument is ignored here, whereas Adjust keeps the application context.
	 */
	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	@Override
	public String toString() {
		return "appToken=" + appToken + " environment=" + environment;
	}
}
