package optional.rn;

public interface OpenCallback {
    void onFailed(String errMsg);
    void onLoaded(String bundleStr);
}
