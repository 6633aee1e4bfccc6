// Stand-in for the game SDK host's module context: the app context and the host config handed to a module.
package game.main;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;

public class ModuleContext {
    public final Context appContext;
    private final SdkConfig initParams;

    public ModuleContext(Context appContext, SdkConfig initParams) {
        this.appContext = appContext;
        this.initParams = initParams;
    }

    public SdkConfig getInitParams() {
        return initParams;
    }
}
