package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key from get_public_key: Base64 of the X.509 (SubjectPublicKeyInfo)
 * key, optionally with PEM header lines.
 */
public class RsaUtil {

    private RsaUtil() {}

    /**
     * Encrypts the UTF-8 bytes of plain with RSA/ECB/PKCS1Padding and returns them as Base64
     * without line breaks, or null when the key is empty or unusable.
     */
    public static String encryptRsa(String publicKey, String plain) {
        try {
            String body = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            byte[] der = Base64.decode(body, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
