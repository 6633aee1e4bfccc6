/*
 * Process-wide holder of one GeckoClient that downloads RN bundles by channel. The first
 * successful startUpdate builds the client from BridgeHost and RnGeckoConfig values, with the
 * channels and a listener; later calls only add channels and check again. The listener logs check
 * results and reports download start, failure and finish to GeckoStatusReporter, with the time
 * from start to activation. It also keeps the list of activated channels, pushes a copy to
 * BridgeHost, and asks RnConfig to preload each activated bundle.
 */
package optional.rn;

import android.content.Context;

import com.bytedance.ies.geckoclient.GeckoClient;
import com.bytedance.ies.geckoclient.IGeckoListener;
import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.UpdatePackage;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeckoManager {
    private static final String TAG = "GeckoManager";
    private static final String LOCAL_INFO_NAME = "gecko_local_info";

    private static GeckoManager instance;

    private GeckoClient client;
    /**
     * Channels activated in this process, each kept once, in order of first activation.
     */
    private final ArrayList<String> updatedBundles = new ArrayList<>();
    /**
     * Start time in milliseconds per channel. It is set when a download starts and removed on
     * activation, and ConcurrentHashMap keeps puts and removes from different threads consistent.
     */
    private final Map<String, Long> downloadStartTimes = new ConcurrentHashMap<>();

    public static synchronized GeckoManager getInstance() {
        if (instance == null) {
            instance = new GeckoManager();
        }
        return instance;
    }

    public GeckoClient getClient() {
        return client;
    }

    /**
     * Builds the client for the channels once and checks them for updates.
     *
     * @return true when the client is built
     */
    public boolean startUpdate(List<String> channels) {
        // Once built, the client is reused: new channels are added, a fresh check runs, and true
        // is returned.
        if (client != null) {
            for (String channel : channels) {
                client.addGeckoPackage(new GeckoPackage(channel));
            }
            client.checkUpdate();
            return true;
        }
        Context context = BridgeHost.getInstance().getAppContext();
        // Without an app context nothing is built, and client stays null, so a later call tries
        // again.
        if (context == null) {
            Logger.error(TAG, "no context, gecko not started");
            return false;
        }
        // An app id that is not a number logs a warning and falls back to 0 instead of stopping
        // startup.
        int appId = 0;
        try {
            appId = Integer.parseInt(BridgeHost.getInstance().getAppId());
        } catch (NumberFormatException e) {
            Logger.warning(TAG, "app id is not a number: " + BridgeHost.getInstance().getAppId());
        }
        // If the build throws IllegalArgumentException, client stays null and false is returned,
        // so a later call rebuilds from scratch.
        try {
            GeckoClient.Builder builder = GeckoClient.with(context, RnGeckoConfig.getAccessKey(),
                    BridgeHost.getInstance().getSdkVersion(), BridgeHost.getInstance().getDeviceId(),
                    RnGeckoConfig.getBundleDir(), LOCAL_INFO_NAME, appId)
                    .setApiHost(ChannelConstants.GSDK_SERVER_URL)
                    .setGeckoListener(geckoListener);
            for (String channel : channels) {
                builder.addGeckoPackage(new GeckoPackage(channel));
            }
            client = builder.create();
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "gecko not started: " + e.getMessage());
            return false;
        }
        client.checkUpdate();
        return true;
    }

    /**
     * Returns the version being fetched: the pending update's version if there is one, else the
     * package's own version. For example, an update to 5 over 4 reports "5".
     */
    private static String targetVersion(GeckoPackage geckoPackage) {
        UpdatePackage updatePackage = geckoPackage.getUpdatePackage();
        return String.valueOf(updatePackage != null ? updatePackage.getVersion() : geckoPackage.getVersion());
    }

    private final IGeckoListener geckoListener = new IGeckoListener() {
        @Override
        public void onLocalInfoUpdate(List<GeckoPackage> pkg) {
            Logger.info(TAG, "local info ready: " + pkg.size());
        }

        @Override
        public void onCheckServerVersionSuccess(List<GeckoPackage> requestPackageList, List<UpdatePackage> response) {
            Logger.info(TAG, "check done, updates: " + response.size());
        }

        @Override
        public void onCheckServerVersionFail(List<GeckoPackage> packages, Exception e) {
            Logger.error(TAG, "check failed: " + e);
        }

        @Override
        public void onStartDownload(GeckoPackage geckoPackage, boolean isPatch) {
            // A second start for the same channel before activation overwrites the earlier time.
            downloadStartTimes.put(geckoPackage.getChannel(), System.currentTimeMillis());
            GeckoStatusReporter.reportDownloadStart(geckoPackage.getChannel(), targetVersion(geckoPackage));
        }

        @Override
        public void onDownloadPackageSuccess(int packageId, GeckoPackage geckoPackage) {
            Logger.info(TAG, "downloaded " + geckoPackage.getChannel());
        }

        @Override
        public void onDownloadPackageFail(int packageId, GeckoPackage geckoPackage, Exception e) {
            GeckoStatusReporter.reportDownloadFailed(geckoPackage.getChannel(), targetVersion(geckoPackage),
                    geckoPackage.getErrorCode(), String.valueOf(e));
        }

        @Override
        public void onActivatePackageSuccess(int packageId, GeckoPackage geckoPackage) {
            String channel = geckoPackage.getChannel();
            // Removed here, so each start time is used once; with no recorded start the reported
            // duration is 0. For example, a start at 1000 ms and activation at 4500 ms report
            // 3500.
            Long start = downloadStartTimes.remove(channel);
            // Reports the package's version after activation, whereas failures report the target
            // version.
            GeckoStatusReporter.reportDownloadFinish(channel, String.valueOf(geckoPackage.getVersion()),
                    start == null ? 0 : System.currentTimeMillis() - start);
            // Keeps each channel once, even if it is activated again.
            if (!updatedBundles.contains(channel)) {
                updatedBundles.add(channel);
            }
            // A copy is handed over, so BridgeHost never shares this list.
            BridgeHost.getInstance().updateLoadedBundles(new ArrayList<>(updatedBundles));
            RnConfig.preloadBundle(channel);
        }

        @Override
        public void onActivatePackageFail(int packageId, GeckoPackage geckoPackage, Exception e) {
            GeckoStatusReporter.reportDownloadFailed(geckoPackage.getChannel(), targetVersion(geckoPackage),
                    geckoPackage.getErrorCode(), String.valueOf(e));
        }
    };
}
