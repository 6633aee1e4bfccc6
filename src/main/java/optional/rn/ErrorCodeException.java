/*
 * Base for the checked errors that pair a string error code, such as -1001, with the exception
 * message.
 */
package optional.rn;

public abstract class ErrorCodeException extends Exception {
    public ErrorCodeException(String code, String msg) {
        super(msg);
        errorCode = code;
    }

    public String getErrorCode() { return errorCode; }

    public String errorCode;
}
