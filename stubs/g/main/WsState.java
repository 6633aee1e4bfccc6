// Stand-in for the push channel's state change.
package g.main;

public class WsState {
    public final WsConnectionState state;

    public WsState(WsConnectionState state) {
        this.state = state;
    }
}
