/*
 * Callback that gets an untyped map result and a completion string.
 */
package optional.rn;

import java.util.Map;

public interface ActivityMapCallback {
    void onActivityMap(Map result);

    void onComplete(String result);
}
