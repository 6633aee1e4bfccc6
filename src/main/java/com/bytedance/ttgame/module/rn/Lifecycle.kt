/*
 * Keeps the module context in a shared static field, then passes the app context and init
 * parameters to the RN service.
 */
package com.bytedance.ttgame.module.rn

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.rn.api.IRNService
import game.main.ModuleContext

class Lifecycle : ModuleLifecycle {

    companion object {
        @JvmField
        var moduleContext: ModuleContext? = null
    }

    override fun onInit(subModuleContext: ModuleContext) {
        moduleContext = subModuleContext
        // The cast throws if the registered IRNService is not an RNService.
        val rnService = ModuleManager.getService(IRNService::class.java) as RNService
        rnService.onInit(subModuleContext.appContext, subModuleContext.getInitParams())
    }
}
