/*
 * Checks Security's DES helpers, its key derivation, and TokenTool's token and payload generation.
 * The key is built from a 24-byte constant and a password repeated to 24 bytes, mixed in by AND,
 * OR and XOR in turn. The resulting key drives the triple-DES cipher the test uses to decrypt
 * TokenTool output.
 */
package com.pritatia.game.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritatia.game.common.types.Constants;
import com.pritatia.game.common.util.base64.Base64;
import com.pritatia.game.util.TokenTool;

import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	@Test
	public void desRoundTripsAndRefusesWhatItCannotDecrypt() {
		// Round trip through encrypt and decrypt, including characters outside ASCII.
		String secret = Security.encrypt("player-42 密码");
		assertNotEquals("player-42 密码", secret);
		assertEquals("player-42 密码", Security.decrypt(secret));
		// Three bytes cannot be a whole DES block, and decrypt answers such input with null rather
		// than throwing.
		assertNull(Security.decrypt(Base64.encodeBase64String(new byte[] { 1, 2, 3 })));
		assertNull(Security.encrypt((String) null));
		assertNull(Security.encrypt(new byte[] { 1 }, null, "DES"));
	}

	@Test
	public void keyDerivationRepeatsThePasswordAndMixesItIn() {
		byte[] kk = Constants.ecodeStr;
		// The nine-character password repeats as 123456789123456789123456; byte i is combined by
		// AND when i mod 3 is 0, OR when 1 and XOR when 2, so byte 1 is kk[1] | '2'.
		byte[] key = Security.genCroptyKey(kk, "123456789");
		byte[] password = "123456789123456789123456".getBytes();
		for (int i = 0; i < 24; i++) {
			int expected = i % 3 == 0 ? kk[i] & password[i] : i % 3 == 1 ? kk[i] | password[i] : kk[i] ^ password[i];
			assertEquals("byte " + i, (byte) expected, key[i]);
		}
		// Passwords of 7 and 21 characters are refused while 9 and 20 are accepted; a constant
		// that is not 24 bytes, or null, also gives null.
		assertNull(Security.genCroptyKey(kk, "1234567"));
		assertNull(Security.genCroptyKey(kk, "123456789012345678901"));
		assertNull(Security.genCroptyKey(new byte[23], "123456789"));
		assertNull(Security.genCroptyKey(null, "123456789"));
		assertEquals(24, Security.genCroptyKey(kk, "12345678901234567890").length);
	}

	@Test
	public void tokenToolMakesNumericTokensAndTripleDesData() throws Exception {
		for (int i = 0; i < 20; i++) {
			String token = TokenTool.genToken();
			// Over 20 samples every token is all digits and 9 to 18 long.
			assertTrue(token, token.matches("\\d{9,18}"));
		}
		Hashtable<String, String> args = new Hashtable<String, String>();
		args.put("user", "a b");
		String password = TokenTool.genToken();
		// The arguments are form-encoded, space becoming +, encrypted with a key derived from the
		// token and Base64-encoded; decrypting here must give exactly those bytes.
		String data = TokenTool.genEncryptedData(args, password);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Security.genCroptyKey(Constants.ecodeStr, password), "DESede"));
		assertArrayEquals("user=a+b".getBytes("utf-8"), cipher.doFinal(Base64.decodeBase64(data)));
	}
}
