/*
 * Receives exceptions from React Native native module calls and reports them through BridgeHost,
 * with the module info map when it holds a module name. It then passes each one to the
 * ExceptionListener, or stores it as pending when no listener is attached yet. Loaders check
 * hasPendingError before attaching a listener, so errors raised during early loading are not lost.
 */
package optional.rn;

import android.text.TextUtils;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

import java.util.HashMap;

public class ModuleExceptionHandler implements NativeModuleCallExceptionHandler {

    private ExceptionListener exceptionListener;

    /**
     * Held by reference and changed in place by putModuleInfo and clear.
     */
    private HashMap<String, String> moduleInfo;

    /**
     * Set only when an exception arrives with no listener; later ones overwrite pendingException,
     * so the most recent is kept.
     */
    public boolean hasPendingError = false;
    public Exception pendingException;

    public ModuleExceptionHandler(HashMap<String, String> moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * Empty values are skipped, keeping any earlier entry; nothing happens when the map is null.
     */
    public void putModuleInfo(String moduleVersion, String moduleName) {
        if (moduleInfo != null) {
            if (!TextUtils.isEmpty(moduleVersion)) {
                moduleInfo.put("moduleVersion", moduleVersion);
            }
            if (!TextUtils.isEmpty(moduleName)) {
                moduleInfo.put("moduleName", moduleName);
            }
        }
    }

    /**
     * After clearing, the map has no "moduleName", so later exceptions are reported with null info
     * and, with no listener, stored as pending.
     */
    public void clear() {
        this.exceptionListener = null;
        if (this.moduleInfo != null) {
            this.moduleInfo.clear();
        }
    }

    @Override
    public void handleException(final Exception e) {
        // Null exceptions are ignored completely.
        if (e != null) {
            if (moduleInfo != null && moduleInfo.containsKey("moduleName")) {
                Logger.warning("BRN", "postException 1 " + e + " "+ moduleInfo.toString());
                BridgeHost.getInstance().reportError(e, moduleInfo);
            } else {
                Logger.warning("BRN", "postException 2 " + e + " "+ moduleInfo);
                BridgeHost.getInstance().reportError(e, null);
            }
            if (exceptionListener != null) {
                exceptionListener.onException(e);
            } else {
                hasPendingError = true;
                pendingException = e;
            }
        }
    }
}
