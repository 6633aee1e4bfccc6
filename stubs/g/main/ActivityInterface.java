// Stand-in for the game SDK host's activity access given to a bridge.
package g.main;

import android.app.Activity;

public interface ActivityInterface {
    Activity getHostActivity();
}
