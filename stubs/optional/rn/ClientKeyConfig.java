// Stand-in for the Douyin open SDK's client key setting.
package optional.rn;

public class ClientKeyConfig {
    public ClientKeyConfig(String clientKey) {
    }
}
