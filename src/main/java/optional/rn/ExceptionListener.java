/*
 * Single-method callback for exceptions forwarded by ModuleExceptionHandler.
 */
package optional.rn;

public interface ExceptionListener {

    void onException(Exception e);

}
