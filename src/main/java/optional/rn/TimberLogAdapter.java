/*
 * Forwards bridge log callbacks to Timber under the given tag, at info, warning and error level
 * respectively.
 */
package optional.rn;

import timber.log.Timber;

public class TimberLogAdapter implements BridgeHost.LogListener {

    @Override
    public void onInfo(String tag, String body) {
        Timber.tag(tag).i(body);
    }

    @Override
    public void onWarning(String tag, String body) {
        Timber.tag(tag).w(body);
    }

    @Override
    public void onError(String tag, String body) {
        Timber.tag(tag).e(body);
    }
}
