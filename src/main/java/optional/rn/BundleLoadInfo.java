/*
 * Callback reporting either loaded bundle names or an error string.
 */
package optional.rn;

import java.util.List;

public  interface BundleLoadInfo {

     void onSuccess(List<String> bundleNames);
     void onFailed(String error);
}
