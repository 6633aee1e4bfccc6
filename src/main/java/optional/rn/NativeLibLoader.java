/*
 * Detects whether the primary ABI is x86, and loads the React Native JNI library once per process,
 * caching the outcome.
 */
package optional.rn;

import android.os.Build;

import com.facebook.soloader.SoLoader;

public class NativeLibLoader {
    private static final String TAG = "NativeLibLoader";
    private static final String REACT_LIB_NAME = "reactnativejni";

    private static Boolean loaded = null;

    public static boolean isX86Cpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Only the first, preferred ABI counts: "x86_64" matches, "arm64-v8a" does not.
        return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith("x86");
    }

    public static synchronized boolean isLoaded() {
        // null means no load has been tried yet. After the first call the outcome is cached, so a
        // failure, including any Throwable, stays false and is never retried.
        if (loaded == null) {
            try {
                loaded = SoLoader.loadLibrary(REACT_LIB_NAME);
            } catch (Throwable e) {
                Logger.error(TAG, "load " + REACT_LIB_NAME + " failed: " + e);
                loaded = false;
            }
        }
        return loaded;
    }
}
