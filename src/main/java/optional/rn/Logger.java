/*
 * Passes tagged log messages to the LogListener registered on BridgeHost, reading it afresh on
 * each call and dropping the message when none is set.
 */
package optional.rn;

public class Logger {
    /**
     * Because the listener is looked up on each call, one registered later receives messages at
     * once.
     */
    public static void info(String tag, String message) {
        BridgeHost.LogListener listener = BridgeHost.getInstance().getLogListener();
        if (listener == null) {
            return;
        }

        listener.onInfo(tag, message);
    }

    public static void warning(String tag, String message) {
        BridgeHost.LogListener listener = BridgeHost.getInstance().getLogListener();
        if (listener == null) {
            return;
        }

        listener.onWarning(tag, message);
    }

    public static void error(String tag, String message) {
        BridgeHost.LogListener listener = BridgeHost.getInstance().getLogListener();
        if (listener == null) {
            return;
        }

        listener.onError(tag, message);
    }
}
