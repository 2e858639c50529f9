/*
 * Gets an image from the camera or gallery, copies it to a cache file, resizes it and uploads it,
 * then reports to Lua and closes. onCreate reads the user id, token and listener from the Intent
 * extras and opens the picker. onActivityResult saves the image and sends the request. The request
 * answers through onLotteryRequestCompleted. Cancel, failure and the server's reply all end in
 * answer, which sends {listener, result, resultDesc} to Lua and finishes the activity.
 */
package com.pritatia.game.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pritatia.game.common.requests.LotteryRequestObserver;
import com.pritatia.game.common.requests.UpdateAvatarRequest;
import com.pritatia.game.common.responses.LotteryResponse;
import com.pritatia.game.common.util.ImageUtils;
import com.pritatia.game.common.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a photo ("camera") or picks one from the gallery, resizes it and uploads it as the
 * user's avatar; Lua's listener gets the server's result.
 */
public class AvatarActivity extends Activity implements LotteryRequestObserver {
	private static final int REQUEST_IMAGE = 1;
	/** The result Lua gets when the player cancels the pick, as APKDownloader's user cancel. */
	private static final int RESULT_USER_CANCEL = -2;

	private String userID;
	private String userToken;
	private String luaFuncIdUpdateAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userID = getIntent().getStringExtra("userID");
		userToken = getIntent().getStringExtra("userToken");
		luaFuncIdUpdateAvatar = getIntent().getStringExtra("luaFuncIdUpdateAvatar");

		Intent intent;
		if ("camera".equals(getIntent().getStringExtra("optype"))) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker and a result with no Intent both count as the player cancelling.
		if (resultCode != RESULT_OK || data == null) {
			answer(RESULT_USER_CANCEL, "cancel");
			return;
		}
		try {
			// The timestamp in the name gives each pick its own cache file.
			File picked = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(picked);
			// A gallery pick returns a content Uri, and its bytes are copied unchanged. A camera
			// capture started without an output Uri returns only a thumbnail Bitmap in the "data"
			// extra, and that Bitmap is re-encoded here as JPEG at quality 100.
			if (data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				out.write(Tools.inputStreamToBytes(in));
				in.close();
			} else {
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.close();

			// resizeImage returns the resized file's path, and that file's name is what the server
			// receives as the image name.
			File resized = new File(ImageUtils.resizeImage(picked.getAbsolutePath()));
			InputStream in = new FileInputStream(resized);
			byte[] jpeg = Tools.inputStreamToBytes(in);
			in.close();

			UpdateAvatarRequest request = new UpdateAvatarRequest(userID, userToken, jpeg, resized.getName());
			// This activity is the observer, so the server's result arrives in
			// onLotteryRequestCompleted.
			request.setObserver(this);
			request.updateAvatar();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while copying, resizing or building the request reaches Lua as result -1,
			// with the exception's message, which can be null.
			answer(-1, e.getMessage());
		}
	}

	@Override
	public void onLotteryRequestCompleted(LotteryResponse response) {
		answer(response.getResult(), response.getResultDesc());
	}

	/**
	 * putOpt skips a null listener or description, so those keys can be absent. finish follows the
	 * Lua call, so every answer also closes the activity.
	 */
	private void answer(int result, String resultDesc) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("listener", luaFuncIdUpdateAvatar);
			json.put("result", result);
			json.putOpt("resultDesc", resultDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(json);
		finish();
	}
}
