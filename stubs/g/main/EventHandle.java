// Stand-in for the game SDK host's event handle: a bridge sends events to JavaScript through it.
package g.main;

import java.util.HashMap;

public interface EventHandle {
    void sendMessage(String eventName, HashMap param);
}
