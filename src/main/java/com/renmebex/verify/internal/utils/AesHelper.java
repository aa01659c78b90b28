package com.renmebex.verify.internal.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC decryption helper.
 *
 * Expected input: base64(iv + ciphertext), where the first 16 bytes are the IV.
 *   1. Base64-decode the input string → raw bytes
 *   2. Extract first 16 bytes as IV, remaining as ciphertext
 *   3. AES-CBC decrypt with the shared key
 *   4. If decryption fails, {@link #decrypt} returns null
 */
public class AesHelper {

    private static final String TAG = "AesHelper";

    /**
     * getBytes("UTF-8") sets the key size. AES needs 16, 24 or 32 bytes; any other length makes
     * cipher.init throw, and decrypt then returns null for every input.
     */
    private static final String AES_KEY = "REPLACE_WITH_32_BYTE_AES_KEY_XXX"; // 32 chars = 32 bytes
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Decrypt an encrypted token.
     * Returns the trimmed plaintext, or null if the payload is too short or decryption fails.
     */
    public static String decrypt(String encryptedBase64) {
        // A null or malformed base64 input throws inside the try and also yields null.
        try {
            byte[] decoded = Base64.decode(encryptedBase64, Base64.DEFAULT);

            // Needs at least one byte past the IV. For example, 48 decoded bytes give a 16-byte IV
            // and 32 bytes of ciphertext, which decrypt to 16–31 bytes of plaintext under PKCS5
            // padding.
            if (decoded.length <= IV_LENGTH) {
                Log.w(TAG, "Payload too short to contain IV + ciphertext");
                return null;
            }

            // Extract IV (first 16 bytes) and ciphertext (rest)
            byte[] iv = new byte[IV_LENGTH];
            byte[] ciphertext = new byte[decoded.length - IV_LENGTH];
            System.arraycopy(decoded, 0, iv, 0, IV_LENGTH);
            System.arraycopy(decoded, IV_LENGTH, ciphertext, 0, ciphertext.length);

            // Build AES key
            SecretKeySpec keySpec = new SecretKeySpec(
                    AES_KEY.getBytes("UTF-8"), "AES");

            // Build IV spec
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // Decrypt
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // CBC decryption throws if the ciphertext length isn't a multiple of 16 or the padding
            // doesn't check out, such as with a different key. The catch below turns that into
            // null.
            byte[] decrypted = cipher.doFinal(ciphertext);

            // trim() drops leading and trailing whitespace and control characters, so only the
            // bare code is returned.
            return new String(decrypted, "UTF-8").trim();

        } catch (Exception e) {
            Log.e(TAG, "AES decryption failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Check if a string looks like an encrypted token: valid base64, no dashes,
     * and longer than the IV once decoded.
     */
    public static boolean looksEncrypted(String input) {
        if (input == null || input.isEmpty()) return false;
        // '-' is outside the standard base64 alphabet, so dashed input is treated as a plain code
        // without decoding.
        if (input.contains("-")) return false; // Dashes mean a plain code
        // Check if it's valid base64
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            // Same threshold as decrypt, but passing it doesn't mean decrypt will succeed. For
            // example, 18 decoded bytes pass here yet leave only 2 bytes of ciphertext.
            return decoded.length > IV_LENGTH;
        } catch (Exception e) {
            return false;
        }
    }
}
