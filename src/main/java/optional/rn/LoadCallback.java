package optional.rn;

import com.facebook.react.ReactInstanceManager;

public interface LoadCallback {
    void onReady(ReactInstanceManager manager);
    void onReleased();
}
