// Stand-in for the host's AES helper: AES/CBC with Base64; key and IV are system properties gsdk.aes.key / gsdk.aes.iv.
package com.bytedance.ttgame.sdk.module.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtils {
    private static final String TAG = "AesCbcUtils";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.w(TAG, "encrypt failed", e);
            return "";
        }
    }

    public static String decrypt(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed", e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = System.getProperty("gsdk.aes.key", "gsdk-rn-aes-key!").getBytes(StandardCharsets.UTF_8);
        byte[] iv = System.getProperty("gsdk.aes.iv", "gsdk-rn-aes-iv!!").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
