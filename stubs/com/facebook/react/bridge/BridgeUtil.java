// Stand-in for React Native's BridgeUtil: reads a bundle and makes it the instance's source; no JavaScript is run.
package com.facebook.react.bridge;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeUtil {

    public static void loadScriptFromAsset(Context context, CatalystInstance instance, String assetName,
                                           boolean loadSynchronously) {
        try (InputStream in = context.getAssets().open(assetName)) {
            readScript(in);
            instance.setSourceURL(assetName);
        } catch (IOException e) {
            instance.handleException(e);
        }
    }

    public static void loadScriptFromFile(String fileName, CatalystInstance instance, String sourceURL,
                                          boolean loadSynchronously) {
        try (InputStream in = new FileInputStream(fileName)) {
            readScript(in);
            instance.setSourceURL(sourceURL);
        } catch (IOException e) {
            instance.handleException(e);
        }
    }

    private static void readScript(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
        }
    }
}
