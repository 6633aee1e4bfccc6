// Stand-in for the game SDK host's module lifecycle: the host calls onInit of each module.
package com.bytedance.ttgame.framework.module.spi;

import game.main.ModuleContext;

public interface ModuleLifecycle {
    void onInit(ModuleContext context);
}
