/*
 * Static helpers for the React Native bundle layer. They build RNResponse JSON replies and convert
 * between JSON text, Bundles and maps. They also check device support, copy assets, delete
 * recursively, unzip the bundle archive into the root directory from RnConfig, read a bundle's
 * version and read a key from the config.json asset. ensureBundleUnzipped ties several of these
 * together by unzipping rn_bundle.zip from the bundle root when the access-key folder is missing.
 */
package optional.rn;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.framework.model.RNResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础数据配置管理
 */
public class RnBundleUtils {
  private static final String TAG = RnBundleUtils.class.getSimpleName();
  private static final String CONFIG_FILE_NAME = "config.json";

  /**
   * The helpers below use code 0 for success and -1 for error.
   */
  public static RNResponse buildResponse(int code, String msg, Object data) {
    RNResponse rnResponse = new RNResponse();
    rnResponse.code = code;
    rnResponse.msg = msg;
    rnResponse.data = data;
    return rnResponse;
  }

  public static String emptyErrorJson() {
    return errorJson("");
  }

  public static String emptySuccessJson() {
    return successJson("");
  }

  /**
   * Error replies carry code -1 with an empty object as data, which Gson writes as {} rather than
   * leaving data out.
   */
  public static String errorJson(String msg) {
    return toJson(buildResponse(-1, msg, new Object()));
  }

  public static String successJson(String msg) {
    return toJson(buildResponse(0, msg, new Object()));
  }

  /**
   * Success with a payload uses code 0 and the fixed message success.
   */
  public static String successJsonWithData(Object data) {
    return toJson(buildResponse(0, "success", data));
  }

  /**
   * Every non-null value is stored as its toString, so numbers become strings and nested objects
   * or arrays become JSON text. For example, {"a":1,"b":null} gives a="1" with b left out. Any
   * parse failure returns an empty Bundle.
   */
  public static Bundle jsonToBundle(String message) {
    try {
      JSONObject jsonObject = new JSONObject(message);
      Iterator<?> keys = jsonObject.keys();
      Bundle retBundle = new Bundle();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        if (jsonObject.isNull(key)) {
          continue;
        }
        retBundle.putString(key, jsonObject.get(key).toString());
      }
      return retBundle;
    } catch (Exception e) {
      return new Bundle();
    }
  }

  public static String bundleToJson(final Bundle input) {
    // Null or key-less input returns an empty string, not {}.
    if (input == null) {
      return "";
    }
    final Set<String> keys = input.keySet();
    if (keys == null || keys.isEmpty()) {
      return "";
    }
    final JSONObject out = new JSONObject();
    for (final String key : keys) {
      try {
        // From API 19, JSONObject.wrap turns collections, arrays and maps into JSON values; older
        // releases put the raw object. A value that put rejects is skipped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          out.put(key, JSONObject.wrap(input.get(key)));
        } else {
          out.put(key, input.get(key));
        }
      } catch (JSONException e) {
      }
    }
    return out.toString();
  }

  /**
   * Converts the same way as jsonToBundle but into a map, and a parse failure returns null instead
   * of an empty container.
   */
  public static Map<String, String> jsonToStringMap(String message) {
    try {
      JSONObject jsonObject = new JSONObject(message);
      Iterator<?> keys = jsonObject.keys();
      Map<String, String> retMap = new HashMap<>();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        if (jsonObject.isNull(key)) {
          continue;
        }
        retMap.put(key, jsonObject.get(key).toString());
      }
      return retMap;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Requires API 16 or later, a CPU that NativeLibLoader does not report as x86, and its native
   * library already loaded; the checks stop at the first failure.
   */
  public static boolean isSupportedDevice() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return false;
    }
    if (NativeLibLoader.isX86Cpu()) {
      return false;
    }
    if (!NativeLibLoader.isLoaded()) {
      return false;
    }
    return true;
  }

  public static void copyFileFromAssets(Context context, String from, String to) {

    if (context == null) {
      return;
    }
    Logger.error(TAG, "start to copyFileFromAssets, from:" + from + ", to:" + to);

    // The target must be a directory: a plain file at that path is deleted and replaced by a
    // directory.
    File toDir = new File(to);
    if (!toDir.exists()) {
      toDir.mkdirs();
    } else if (toDir.isFile()) {
      toDir.delete();
      toDir.mkdirs();
    }

    // If a copy of the asset already exists, the whole target directory is deleted and recreated,
    // not just that file.
    File toFile = new File(to + File.separator + from);
    if (toFile.exists()) {
      deleteRecursively(toDir);
      toDir.mkdirs();
    }

    InputStream is = null;
    OutputStream out = null;

    try {
      AssetManager assetManager = context.getAssets();
      is = assetManager.open(from);
      out = new FileOutputStream(toFile);
      byte buff[] = new byte[2048];
      int size = 0;
      // Streams in 2048-byte chunks until read returns -1.
      while ((size = is.read(buff)) != -1) {
        out.write(buff, 0, size);
      }
      Logger.error(TAG, "copyFileFromAssets, success");
    } catch (IOException e) {
      e.printStackTrace();
      // A failed copy removes the partly written file before logging.
      toFile.delete();
      Logger.info(TAG, "copyFileFromAssets IOException :" + e.toString());

    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (Exception e) {
        Logger.info(TAG, e.toString());
      }
    }
  }

  /**
   * Depth-first: children are removed before their directory, because a directory that still has
   * entries cannot be deleted. A missing path does nothing.
   */
  public static void deleteRecursively(File currentFile) {
    if (currentFile.exists()) {
      if (currentFile.isFile()) {
        currentFile.delete();
      } else if (currentFile.isDirectory()) {
        File[] fileList = currentFile.listFiles();
        // An empty directory, or one whose listing returns null, is deleted directly.
        if (fileList == null || fileList.length == 0) {
          currentFile.delete();
          return;
        }
        for (int i = 0; i < fileList.length; i++) {
          deleteRecursively(fileList[i]);
        }

        currentFile.delete();
      }
    }
  }

  /**
   * Unzips only when the extracted folder is absent, so an existing folder is kept as is. The
   * result says whether the folder exists afterwards, not whether every entry was extracted.
   */
  public static boolean ensureBundleUnzipped() {
    File unZipFolder = new File(RnConfig.getBundleRootDir() + File.separator + RnConfig.getBundleDir());
    if (!unZipFolder.exists()) {
      String zipFile = getBundleZipPath();
      RnBundleUtils.unZip(zipFile, RnConfig.getBundleRootDir());
    }
    return unZipFolder.exists();
  }

  private static String getBundleZipPath() {
    return RnConfig.getBundleRootDir() + File.separator + RnConfig.BUNDLE_ZIP_NAME;
  }

  /**
   * Always passes deleteExist, so existing directories named by the archive are wiped before being
   * recreated.
   */
  public static boolean unZip(String zipFile, String outPath) {
    return unZipFile(zipFile, outPath, true);
  }

  /**
   * Synchronized on the class, so two unzips never interleave. Returns false when the archive
   * cannot be opened, and also returns false when any file entry failed to copy; the other entries
   * are still extracted.
   */
  public static synchronized boolean unZipFile(String zipFile, String outPath, boolean deleteExist) {
    ZipFile zipFileReader = null;
    Enumeration zipEntries = null;

    try {
      Logger.error(TAG, "start to unZip file :" + zipFile + ", to:" + outPath);

      zipFileReader = new ZipFile(zipFile);
      zipEntries = zipFileReader.entries();

    } catch (Exception e) {
      Logger.info(TAG, "unZip Exception:" + e);
    }

    if (zipFileReader == null || zipEntries == null) {
      return false;
    }

    File unZipFolder = new File(outPath);
    if (!unZipFolder.exists()) {
      unZipFolder.mkdirs();
    }
    boolean complete = true;

    while (zipEntries.hasMoreElements()) {
      ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
      if (zipEntry.isDirectory()) {
        if (zipEntry.getName() != null && zipEntry.getName().contains("../")) {
          continue;
        }
        String fileName = outPath + File.separator + zipEntry.getName();
        File currentFile = new File(fileName);
        // A directory entry wipes whatever already sits at its path, including files from this
        // archive if they were listed before that directory entry.
        if (deleteExist) {
          if (currentFile.exists()) {
            deleteRecursively(currentFile);
          }
        }
        currentFile.mkdirs();
      } else {
        // entries pointing outside the target folder are skipped
        if (zipEntry.getName() != null && zipEntry.getName().contains("../")) {
          continue;
        }
        InputStream in = null;
        OutputStream out = null;

        String fileName = outPath + File.separator + zipEntry.getName();
        File currentFile = new File(fileName);
        // Parent folders are created here because an archive may list a file without a matching
        // directory entry.
        if (!currentFile.getParentFile().exists()) {
          currentFile.getParentFile().mkdirs();
        }
        // File entries always replace an existing file, whatever deleteExist says.
        if (currentFile.exists()) {
          currentFile.delete();
        }
        try {

          in = zipFileReader.getInputStream(zipEntry);
          out = new FileOutputStream(currentFile);

          byte buff[] = new byte[2048];
          int size = 0;
          while ((size = in.read(buff)) != -1) {
            out.write(buff, 0, size);
          }

        } catch (IOException e) {
          // A failed entry is removed and marks the whole unzip incomplete, but the loop goes on
          // to the next entry.
          currentFile.delete();
          complete = false;
          Logger.info(TAG, "copy zipEntry file error :" + e.toString());
        } finally {
          try {
            if (in != null) {
              in.close();
            }
            if (out != null) {
              out.close();
            }
          } catch (Exception e) {
            Logger.info(TAG, e.toString());
          }
        }
      }
    }
    try {
      zipFileReader.close();
    } catch (IOException e) {
      Logger.info(TAG, e.toString());
    }
    Logger.error(TAG, "unZip file complete");
    return complete;
  }

  /**
   * Returns 0.0 for an empty id or when no info can be read. Assets are used only when no
   * downloaded bundle file exists and an asset bundle does, so a downloaded file takes priority.
   */
  public static String getBundleVersion(Context context, String appId) {
    if (TextUtils.isEmpty(appId)) {
      return "0.0";
    }

    boolean isAssets = !ReactNativeLoader.hasBundleFile(appId) && ReactNativeLoader.hasAssetBundle(context, appId);
    BundleInfo bundleInfo = null;
    try {
      bundleInfo = BundleInfoLoader.readBundleInfo(context, appId, isAssets);
    } catch (Exception e) {
    }
    return bundleInfo != null ? bundleInfo.version : "0.0";
  }

  public static boolean isBundleExists(String bundleId) {
    // 路径上 bundle/bundleId/bundleId.bundle
    String bundlePath = RnConfig.getBundleRootDir() + File.separator + RnConfig.getBundleDir() + File.separator + bundleId +
        File.separator + bundleId + ".bundle";
    File file = new File(bundlePath);
    return file.exists();
  }

  /**
   * Serialization failures give an empty string rather than an exception.
   */
  public static String toJson(Object object) {
    String json = "";
    try {
      json = new Gson().toJson(object);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Reads the platform key from the channel object of the config.json asset. Any failure, such as
   * a missing file, a missing channel object or a missing key, is logged and returns null.
   */
  public static String readPlatformKey(Context context) {
    InputStream is = null;
    String key = null;
    try {
      is = context.getAssets().open(CONFIG_FILE_NAME);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      String json = new String(buffer, "UTF-8");
      JsonParser parser = new JsonParser();
      JsonObject object = parser.parse(json).getAsJsonObject();
      JsonObject channelJson = object.getAsJsonObject("channel");
      Type type = new TypeToken<Map<String, Object>>() {
      }.getType();
      Gson gson = new Gson();
      Map<String, Object> map = gson.fromJson(channelJson, type);
      key = map.get("aweme_platform_key").toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
    return key;
  }
}
