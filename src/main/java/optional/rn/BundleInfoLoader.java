/*
 * Reads and parses a module's bundle.json, either from the APK assets under react/<module>/ or
 * from the bundle directory that RnConfig gives. readBundleInfo first checks that the file exists
 * and returns null if it does not. It then has readFileText load the whole file as text and lets
 * Gson map that text into a BundleInfo.
 */
package optional.rn;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class BundleInfoLoader {
    public static BundleInfo readBundleInfo(Context context, String moduleName, boolean fromAssets) {
        String filePath = "";
        boolean hasInfoFile = false;
        if (fromAssets) {
            // For example, module "home" gives react/home/bundle.json. Existence is asked of
            // ReactNativeLoader.hasAssetManifest and not tested by opening the asset.
            filePath = "react" + File.separator + moduleName + File.separator + "bundle.json";
            hasInfoFile = ReactNativeLoader.hasAssetManifest(context, moduleName);
        } else {
            // Disk path is <bundle root>/<bundle dir>/<module>/bundle.json, and File.exists
            // decides whether it is there.
            filePath = RnConfig.getBundleRootDir() + File.separator + RnConfig.getBundleDir() + File.separator + moduleName + File.separator + "bundle.json";
            File infoFile = new File(filePath);
            hasInfoFile = infoFile.exists();
        }
        if (!hasInfoFile) {
            // Null means there is no info file, so callers must handle it; BundleLoader does this
            // by keeping its default version.
            return null;
        }

        // If reading fails, the text is partial or empty. Gson returns null for empty input and
        // throws on malformed JSON, and this method does not catch that.
        String json = readFileText(context, filePath, fromAssets);
        Gson gson = new Gson();
        return gson.fromJson(json, BundleInfo.class);
    }

    public static String readFileText(Context context, String filePath, boolean fromAssets) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            if (fromAssets) {
                AssetManager am = context.getAssets();
                reader = new BufferedReader(new InputStreamReader(am.open(filePath)));
            } else {
                File file = new File(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(inputStream));
            }
            String line = null;
            // Lines are appended without separators, so newlines are dropped; JSON still parses
            // because newlines between its tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // I/O errors are only printed, and the text read so far is still returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
