/*
 * Callback that receives the list of activity items of a scene.
 */
package optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

import java.util.List;

public interface ActivityListCallback {
    void onActivityList(List<Scene.ActivityItem> result);
}
