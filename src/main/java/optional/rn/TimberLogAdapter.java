package optional.rn;

import timber.log.Timber;

public class TimberLogAdapter implements BridgeHost.LogListener {

    @Override
    public void onInfo(String tag, String body) {
        Timber.e(tag, body);
    }

    @Override
    public void onWarning(String tag, String body) {
        Timber.d(tag, body);
    }

    @Override
    public void onError(String tag, String body) {
        Timber.i(tag, body);
    }
}
