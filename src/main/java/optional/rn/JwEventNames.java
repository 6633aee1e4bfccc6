/*
 * Event names that GeckoStatusReporter logs through BridgeHost.logEvent, covering page open,
 * bundle loading milestones and bundle downloads.
 */
package optional.rn;

public class JwEventNames {
    public static final String OPEN_URL = "jw_open_url";
    public static final String LOCAL_EXIST = "jw_local_exist";

    public static final String START_LOADING = "jw_start_loading";
    public static final String LOAD_FAILED = "jw_load_failed";
    public static final String LOADED_FINISH = "jw_loaded_finish";
    public static final String TIME_TO_INTERACT = "jw_time_to_interact";

    public static final String DOWNLOAD_START = "jw_jsbd_download_start";
    public static final String DOWNLOAD_FAILED = "jw_jsbd_download_failed";
    public static final String DOWNLOAD_FINISH = "jw_jsbd_download_finish";
}
