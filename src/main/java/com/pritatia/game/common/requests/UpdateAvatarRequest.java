/*
 * Fills the inherited path and values with the update-user-info page, the user's id and token, and
 * the image as base64 with its content type and name. updateAvatar sends it through the parent's
 * send, and a LotteryResponseParser reads the reply.
 */
package com.pritatia.game.common.requests;

import com.pritatia.game.common.parsers.LotteryResponseParser;
import com.pritatia.game.common.util.base64.Base64;

/**
 * Uploads a JPEG as the user's avatar.
 */
public class UpdateAvatarRequest extends LotteryRequest {
	public UpdateAvatarRequest(String userId, String userToken, byte[] jpeg, String imageName) {
		path = UPDATE_USER_INFO_PAGE;
		values.put(PARAM_USER_ID, userId);
		values.put(PARAM_USER_TOKEN, userToken);
		values.put(PARAM_IMAGE, Base64.encodeBase64String(jpeg));
		values.put(PARAM_IMAGE_CONTENT_TYPE, "image/jpeg");
		values.put(PARAM_IMAGE_NAME, imageName);
	}

	@Override
	protected LotteryResponseParser createParser() {
		return new LotteryResponseParser();
	}

	public void updateAvatar() {
		send();
	}
}
