/* Stand-in for the Adjust attribution SDK's event; see Adjust. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	private final String eventToken;
	private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
	private Double revenue;
	private String currency;
	private String orderId;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	/**
	 * Unlike Adjust, which rejects negative revenue or an empty currency, this stub stores any
	 * values.
	 */
	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		return "token=" + eventToken + " callback=" + callbackParameters + " revenue=" + revenue + " "
				+ currency + " orderId=" + orderId;
	}
}
