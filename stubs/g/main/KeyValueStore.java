// Stand-in for the host's key-value store: SharedPreferences.
package g.main;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {
    private static final String PREFS_NAME = "gsdk_key_value_store";

    public static void putValue(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getValue(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
