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
    public static BundleInfo readBundleInfo(Context context, String rnRoot, boolean fromAssets) {
        String filePath = "";
        boolean hasIFile = false;
        if (fromAssets) {
            filePath = "react" + File.separator + rnRoot + File.separator + "bundle.json";
            hasIFile = ReactNativeLoader.hasAssetManifest(context, rnRoot);
        } else {
            filePath = RnConfig.getBundleRootDir() + File.separator + RnConfig.getBundleDir() + File.separator + rnRoot + File.separator + "bundle.json";
            File iFile = new File(filePath);
            hasIFile = iFile.exists();
        }
        if (!hasIFile) {
            return null;
        }

        String json = readFileText(context, filePath, fromAssets);
        Gson gson = new Gson();
        BundleInfo bundleInfo = gson.fromJson(json, BundleInfo.class);
        return bundleInfo;
    }

    public static String readFileText(Context context, String filePath, boolean fromAssets) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bis = null;
        try {
            if (fromAssets) {
                AssetManager am = context.getAssets();
                bis = new BufferedReader(new InputStreamReader(am.open(filePath)));
            } else {
                File file = new File(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                bis = new BufferedReader(new InputStreamReader(inputStream));
            }
            String line = null;
            while ((line = bis.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
