/*
 * Process-wide, lazily created registry that maps each bridge's getName() to that bridge.
 */
package optional.rn;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;

import java.util.HashMap;

public class BridgeInterfaceRegistry {
    private static BridgeInterfaceRegistry instance = null;
    private final HashMap<String, ICommonBridgeInterface> bridgeInterfaces = new HashMap<>();

    public static synchronized BridgeInterfaceRegistry getInstance() {
        if (instance == null) {
            instance = new BridgeInterfaceRegistry();
        }
        return instance;
    }

    public void register(ICommonBridgeInterface bridge) {
        // Keyed by name, so a second bridge with the same name replaces the first.
        bridgeInterfaces.put(bridge.getName(), bridge);
    }

    public HashMap<String, ICommonBridgeInterface> getBridgeInterfaces() {
        // Returns the live map itself, so changes made by callers change the registry.
        return bridgeInterfaces;
    }
}
