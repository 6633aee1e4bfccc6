/*
 * Callback for opening a bundle, reporting either a failure message or the opened bundle's name.
 */
package optional.rn;

public interface OpenCallback {
    void onOpenFailed(String errMsg);
    void onOpened(String bundleStr);
}
