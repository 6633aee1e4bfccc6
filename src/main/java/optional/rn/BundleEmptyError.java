/*
 * Error carrying code -1002 and the message "bundle load failed".
 */
package optional.rn;

public class BundleEmptyError extends ErrorCodeException {
    public BundleEmptyError() { super("-1002", "bundle load failed"); }
}
