/*
 * Error carrying code -1001 and the message "bundle not exist".
 */
package optional.rn;

public class BundleNotFoundError extends ErrorCodeException {
    public BundleNotFoundError() { super("-1001", "bundle not exist"); }
}
