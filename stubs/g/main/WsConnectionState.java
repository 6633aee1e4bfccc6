// Stand-in for the push channel's connection states.
package g.main;

public enum WsConnectionState {
    CONNECTED
}
