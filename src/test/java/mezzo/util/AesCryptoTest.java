/*
 * Encrypts a query string of ad parameters and checks that the cipher text differs from it and
 * decrypts back to it with "&end=" appended.
 */
package mezzo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {
	@Test
	public void encryptedAdParametersDecryptToTheSentTextWithItsEndMark() throws Exception {
		String params = "adid=1234&w=720&h=1280";

		String cipher = AesCrypto.encrypt(params);

		assertNotEquals(params, cipher);
		assertEquals(params + "&end=", AesCrypto.decrypt(cipher));
	}
}
