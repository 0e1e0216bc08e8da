package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC for request bodies. The key is the SHA-256 of fresh random bytes (32 bytes) and the
 * IV 16 random bytes; both are made per request and sent RSA-wrapped next to the body.
 */
public class AesUtil {
    private static final SecureRandom random = new SecureRandom();

    private AesUtil() {}

    public static byte[] randomSha256() {
        byte[] seed = new byte[32];
        random.nextBytes(seed);
        try {
            return MessageDigest.getInstance("SHA-256").digest(seed);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] generateIv() {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Encrypts the UTF-8 bytes of data with AES/CBC/PKCS5Padding and returns them as Base64
     * without line breaks.
     */
    public static String encryptAes(byte[] key, byte[] iv, String data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
