/*
 * Converts org.json data into nested HashMaps: stringToMap parses text and hands the object to
 * jsonToMap, which recurses into nested objects and arrays.
 */
package optional.rn;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KvConfigParser {
  public static HashMap<String, Object> jsonToMap(JSONObject json) {
    HashMap<String, Object> retMap = new HashMap<String, Object>();
    Iterator<?> keys = json.keys();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      try {
        Object value = json.get(key);
        // Arrays become Lists. Object items are converted recursively; other items, nested arrays
        // included, are added unchanged.
        if (value instanceof JSONArray) {
          List<Object> list = new ArrayList<Object>();
          JSONArray array = (JSONArray) value;
          for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            list.add(item instanceof JSONObject ? jsonToMap((JSONObject) item) : item);
          }
          retMap.put(key, list);
        } else if (value instanceof JSONObject) {
          retMap.put(key, jsonToMap((JSONObject) value));
        } else if (value instanceof Boolean
            || value instanceof Byte
            || value instanceof Character
            || value instanceof Double
            || value instanceof Float
            || value instanceof Integer
            || value instanceof Long
            || value instanceof Short
            || value instanceof String) {
          // Only these boxed primitives and strings are copied. Any other value, such as
          // JSONObject.NULL, is dropped, so that key is absent from the result.
          retMap.put(key, value);
        }
      } catch (JSONException e) {
        Log.d("KV_Config", "parse to hashmap failed" + e.toString());
        e.printStackTrace();
      }
    }
    return retMap;
  }

  public static HashMap<String, Object> stringToMap(String json) {
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(json);
    } catch (JSONException e) {
      Log.d("KV_Config", "parse exception happened" + e.toString());
      e.printStackTrace();
    }
    // Malformed input yields an empty map rather than null, so callers can iterate the result
    // without a check.
    if (jsonObject == null) {
      Log.d("KV_Config", "parse exception happened, return empty map");
      return new HashMap<String, Object>();
    }
    return jsonToMap(jsonObject);
  }
}
