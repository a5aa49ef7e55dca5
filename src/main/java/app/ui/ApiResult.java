/*
 * encrypt and decrypt each build a cipher for the key string and return an ApiResult holding
 * either the result text or an error text, never both. encode and decode are aliases of the two.
 * The four data getters read one field, as do the three error getters. Check hasError before using
 * the data, which is null on failure.
 */
package app.ui;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request payloads and decrypts reply data of the API protocol: AES/CBC/PKCS5 with a
 * 256-bit key hashed from the key string, a random IV in front of the cipher text, all in Base64.
 * Neither direction throws: a failure sets the error flag and the error text instead of the data.
 */
public class ApiResult {

    private final String data;
    private final String error;

    private ApiResult(String data, String error) {
        this.data = data;
        this.error = error;
    }

    public static ApiResult encrypt(String key, String plain) {
        try {
            // A fresh random 16-byte IV on each call means the same plain text encrypts
            // differently every time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf pads the IV with zeros to the full length, then arraycopy writes the cipher
            // text after it; for example, 16 IV bytes plus 32 sealed bytes give 48 bytes before
            // Base64.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return new ApiResult(Base64.getEncoder().encodeToString(out), null);
        } catch (Exception e) {
            return new ApiResult(null, "Não foi possível criptografar os dados: " + e.getMessage());
        }
    }

    public static ApiResult decrypt(String key, String encoded) {
        try {
            byte[] in = Base64.getDecoder().decode(encoded);
            // The first 16 decoded bytes are the IV. Input shorter than 16 bytes is zero-padded
            // here, then fails in doFinal with a negative length, and the catch turns that into an
            // error.
            byte[] iv = Arrays.copyOf(in, 16);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, 16, in.length - 16);
            return new ApiResult(new String(plain, StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            return new ApiResult(null, "Não foi possível ler a resposta do servidor: " + e.getMessage());
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // SHA-256 always yields 32 bytes, so a key string of any length gives an AES-256 key; both
        // directions must use the same key string.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static ApiResult encode(String key, String plain) {
        return encrypt(key, plain);
    }

    public static ApiResult decode(String key, String encoded) {
        return decrypt(key, encoded);
    }

    public String getData() {
        return data;
    }

    public String getValue() {
        return data;
    }

    public String getJson() {
        return data;
    }

    public String getResult() {
        return data;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isError() {
        return error != null;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return error;
    }

    public String getMessage() {
        return error;
    }
}
