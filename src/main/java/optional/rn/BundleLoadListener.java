/*
 * Three bundle requests, each answering through a BundleLoadInfo callback.
 */
package optional.rn;

public  interface BundleLoadListener {

     void requestCommonBundles(BundleLoadInfo info);
     void requestActivityBundles(BundleLoadInfo info);
     void requestBundleList(BundleLoadInfo info);
}
