package optional.rn;

public  interface BundleLoadListener {

     void onLoadStart(BundleLoadInfo info);
     void onLoadSuccess(BundleLoadInfo info);
     void onLoadFailed(BundleLoadInfo info);
}
