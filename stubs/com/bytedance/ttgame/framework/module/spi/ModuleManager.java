// Stand-in for the game SDK host's module manager: services by interface, one instance each.
package com.bytedance.ttgame.framework.module.spi;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.RetrofitService;
import com.bytedance.ttgame.module.secure.SecureService;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.share.ShareService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.webview.WebViewService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class ModuleManager {
    public static final ModuleManager INSTANCE = new ModuleManager();

    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(IRetrofitService.class, new RetrofitService());
        services.put(IWebViewService.class, new WebViewService());
        services.put(IShareService.class, new ShareService());
        services.put(ISecureService.class, new SecureService());
    }

    private ModuleManager() {
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            Iterator<T> iterator = ServiceLoader.load(clazz, clazz.getClassLoader()).iterator();
            if (iterator.hasNext()) {
                service = iterator.next();
                services.put(clazz, service);
            }
        }
        return clazz.cast(service);
    }
}
