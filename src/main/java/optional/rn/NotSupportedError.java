/*
 * Error carrying code -1003 and the message "RN not support".
 */
package optional.rn;

public class NotSupportedError extends ErrorCodeException {
    public NotSupportedError() { super("-1003", "RN not support"); }
}
