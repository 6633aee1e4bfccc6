/*
 * Error carrying code -1004 and a message supplied by the caller.
 */
package optional.rn;

public class UrlError extends ErrorCodeException {
    public UrlError(String msg) { super("-1004", msg); }
}
