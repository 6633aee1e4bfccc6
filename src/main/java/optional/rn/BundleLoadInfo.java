package optional.rn;

import java.util.List;

public  interface BundleLoadInfo {

     void setBundleNames(List<String> bundleNames);
     void setBundleName(String bundleNames);
}
