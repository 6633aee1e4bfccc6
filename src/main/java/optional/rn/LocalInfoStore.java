/*
 * Process-wide store of per-channel integer versions in a private SharedPreferences file. get()
 * creates the instance once and refreshes its application context on every call. init() must run
 * before the other methods, because they use the preferences and Gecko folder it sets. A stored
 * version counts only while GeckoClient reports that channel's folder as activated.
 */
package optional.rn;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ies.geckoclient.GeckoClient;

import java.io.File;

/**
 * The local versions of the downloaded bundles, one record per channel.
 */
public class LocalInfoStore {
    private static LocalInfoStore instance;
    private Context context;
    private SharedPreferences preferences;
    private String geckoDir;

    public static synchronized LocalInfoStore get(Context context) {
        if (instance == null) {
            instance = new LocalInfoStore();
        }
        // The application context is stored, not the caller's context, so a passed-in activity is
        // not kept.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void init(String name, String rootDir, String geckoDir) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.geckoDir = geckoDir;
    }

    /** version of the channel's active package, 0 when there is none */
    public int getVersion(String channel) {
        // With geckoDir "/files/g" and channel "a", this checks "/files/g/a". An inactive folder
        // yields 0 even when a version is stored.
        if (!GeckoClient.isPackageActivate(geckoDir + File.separator + channel)) {
            return 0;
        }
        return preferences.getInt(channel, 0);
    }

    public void putVersion(String channel, int version) {
        // apply() writes to disk in the background, and reads in this process see the new value at
        // once.
        preferences.edit().putInt(channel, version).apply();
    }

    public void remove(String channel) {
        preferences.edit().remove(channel).apply();
    }

    public void clear() {
        // Drops the version of every channel in this file.
        preferences.edit().clear().apply();
    }
}
