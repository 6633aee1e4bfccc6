/*
 * Gson model of a bundle's bundle.json, mapping the version and min_sdk_version strings.
 */
package optional.rn;

import com.google.gson.annotations.SerializedName;

public class BundleInfo {
    @SerializedName("version")
    public String version;

    @SerializedName("min_sdk_version")
    public String minSdkVersion;

}
