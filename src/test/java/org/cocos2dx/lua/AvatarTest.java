/*
 * Drives the avatar change started by AppBridge.updateAvatar: pick() asks the bridge for the
 * camera or album source and builds the AvatarActivity it started. Each test then feeds that page
 * the result of the picker it asked for and reads what reached onAvatar. The upload case points
 * AppConfig at a LocalServer, so the request line and form body the page sends can be checked, and
 * the server's XML result fields come back as the reply.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.pritatia.game.common.activities.AvatarActivity;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.util.AppBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AvatarTest extends AppTestBase {
	private AvatarActivity pick(AppActivity game, String type) throws Exception {
		AppBridge.updateAvatar(json("type", type, "userId", "u42", "userToken", "tk", "listener", "onAvatar"));
		return Robolectric.buildActivity(AvatarActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aPhotoIsResizedUploadedAndTheServersResultReachesLua() throws Exception {
		try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange, 200,
				"<lottery><result>100</result><resultDesc>ok</resultDesc></lottery>"))) {
			// The URL base is set before the page starts, so the upload goes to this local server.
			AppConfig.getInstance().setURLBase(server.host());
			AvatarActivity avatar = pick(launch(), "camera");
			Intent camera = shadowOf(avatar).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// A 1600 × 1200 bitmap under the "data" extra stands for what the camera returned.
			Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
			shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			// The upload runs in the background, so the test polls until onAvatar is answered.
			waitFor(() -> lua("onAvatar") != null);

			JSONObject answer = lua("onAvatar");
			assertEquals(100, answer.getInt("result"));
			assertEquals("ok", answer.getString("resultDesc"));
			assertTrue(server.requests.get(0).startsWith("POST /user_partModify.html?mobileType=android"));
			String form = server.bodies.get(0);
			// The form is URL-encoded, which is why the content type shows as image%2Fjpeg.
			assertTrue(form, form.contains("userId=u42") && form.contains("userToken=tk")
					&& form.contains("imageContentType=image%2Fjpeg") && form.contains("image="));
			assertTrue(avatar.isFinishing());
		}
	}

	@Test
	public void aCancelledGalleryPickAnswersLua() throws Exception {
		AvatarActivity avatar = pick(launch(), "album");
		Intent gallery = shadowOf(avatar).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		assertEquals("image/*", gallery.getType());
		shadowOf(avatar).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		// A cancelled pick answers -2 at once, with no looper or network step, and closes the
		// page.
		assertEquals(-2, lua("onAvatar").getInt("result"));
		assertTrue(avatar.isFinishing());
	}
}
