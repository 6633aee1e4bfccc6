// Stand-in for the push channel's state change.
package g.main;

public class WsState {
    public WsConnectionState state;
}
