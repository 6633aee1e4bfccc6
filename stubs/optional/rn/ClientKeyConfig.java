// Stand-in for the Douyin open SDK's client key setting.
package optional.rn;

public class ClientKeyConfig {
    public final String clientKey;

    public ClientKeyConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
