/*
 * Callback told whether a config load succeeded.
 */
package optional.rn;

public interface KvConfigCallback {
    void onResult(boolean success);
}
