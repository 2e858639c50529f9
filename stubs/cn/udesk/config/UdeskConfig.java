/* Stand-in for the Udesk customer-service SDK's chat settings; see UdeskSDKManager. */
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
	private final Map<String, String> defaultUserInfo;
	private final boolean useVoice;
	private final boolean usePhoto;
	private final boolean useCamera;

	private UdeskConfig(Builder builder) {
		defaultUserInfo = builder.defaultUserInfo;
		useVoice = builder.useVoice;
		usePhoto = builder.usePhoto;
		useCamera = builder.useCamera;
	}

	@Override
	public String toString() {
		return "userInfo=" + defaultUserInfo + " voice=" + useVoice + " photo=" + usePhoto + " camera=" + useCamera;
	}

	public static class Builder {
		private Map<String, String> defaultUserInfo;
		private boolean useVoice;
		private boolean usePhoto;
		private boolean useCamera;

		public Builder setDefualtUserInfo(Map<String, String> userInfo) {
			this.defaultUserInfo = userInfo;
			return this;
		}

		public Builder setUseVoice(boolean useVoice) {
			this.useVoice = useVoice;
			return this;
		}

		public Builder setUsephoto(boolean usePhoto) {
			this.usePhoto = usePhoto;
			return this;
		}

		public Builder setUsecamera(boolean useCamera) {
			this.useCamera = useCamera;
			return this;
		}

		public UdeskConfig build() {
			return new UdeskConfig(this);
		}
	}
}
