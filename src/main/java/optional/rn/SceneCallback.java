/*
 * Callback that receives one Scene model.
 */
package optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

public interface SceneCallback {
    void onScene(Scene scene);
}
