/*
 * Callback for a load that either yields a ReactInstanceManager or fails without details.
 */
package optional.rn;

import com.facebook.react.ReactInstanceManager;

public interface LoadCallback {
    void onLoaded(ReactInstanceManager manager);
    void onFailed();
}
