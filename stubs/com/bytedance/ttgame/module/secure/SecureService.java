// Stand-in for the game SDK host's security service: answers the emulator check from the Build values.
package com.bytedance.ttgame.module.secure;

import android.os.Build;

import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;

public class SecureService implements ISecureService {
    @Override
    public void isEmulator(ISecureEmulatorCallback callback) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk");
        callback.OnSuccess(emulator, Build.FINGERPRINT);
    }
}
