/*
 * Manages offline resource packages grouped by channel. It keeps an in-memory map of packages by
 * channel and loads their saved local state on a thread pool. It asks a server which channels need
 * updates, then downloads and activates them through update tasks that call back into this class.
 * Check requests made before the local state is loaded wait in a queue, and the main thread
 * releases them once onLocalInfoUpdate fires. Task results become main-thread messages that
 * processMessage passes to every registered listener, while a websocket path accepts remote update
 * and clear commands, answers them, and buffers outgoing messages while offline.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.ies.geckoclient.cache.CacheConfiguration;
import com.bytedance.ies.geckoclient.debug.GeckoAnalyze;
import com.bytedance.ies.geckoclient.gson.GsonUtil;
import com.bytedance.ies.geckoclient.listener.ICheckUpdateListener;
import com.bytedance.ies.geckoclient.model.CheckRequestBodyModel;
import com.bytedance.ies.geckoclient.model.GeckoConfig;
import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.OperatorModel;
import com.bytedance.ies.geckoclient.model.OperatorResponse;
import com.bytedance.ies.geckoclient.model.RegisterModel;
import com.bytedance.ies.geckoclient.model.UpdatePackage;
import com.bytedance.ies.geckoclient.model.WsMsg;
import com.bytedance.ies.geckoclient.network.Api;
import com.bytedance.ies.geckoclient.network.INetwork;
import com.bytedance.ies.geckoclient.network.NetworkClient;
import com.bytedance.ies.geckoclient.util.Action1;
import com.bytedance.ies.geckoclient.util.CommonParamsUtil;
import com.bytedance.ies.geckoclient.util.GeckoWsHelper;
import com.bytedance.ies.geckoclient.ws.IGeckoWebSocket;
import com.bytedance.ies.geckoclient.ws.WsChannelGeckoWebSocketImpl;

import g.main.WsConnectionState;
import g.main.WsState;
import g.main.WsStateListener;
import optional.rn.LocalInfoStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GeckoClient implements ICheckListener
        , ILocalInfoListener, IUpdateListener, WsStateListener {
    /**
     * Status codes that update tasks pass to onUpdatePackageStatus, onUpdateStatusSuccess and
     * onUpdateStatusFail. Only DOWNLOAD, ZIP and, on success, NEED_NOT_ZIP produce listener
     * messages here.
     */
    static final int UPDATE_STATUS_BEGIN = 0;
    static final int UPDATE_STATUS_DOWNLOAD = 1;
    static final int UPDATE_STATUS_ZIP = 2;
    static final int UPDATE_STATUS_PATCH = 3;
    static final int UPDATE_UPDATE_INFO = 4;
    static final int UPDATE_STATUS_NEED_NOT_ZIP = 5;
    // 一天时间
    static final int TIME_ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Set by initDir to the root dir plus the access key and a slash, e.g. "/data/res/" + "abc"
     * gives "/data/res/abc/". Package dirs, clears and update tasks resolve against it.
     */
    private String mGeckoDir;
    /**
     * 资源的根目录
     */
    private String mRootDir;
    private GeckoConfig geckoConfig;
    /**
     * Keyed by channel. It is a concurrent map because pool tasks and the main thread both read it
     * while callers add packages.
     */
    private Map<String, GeckoPackage> mPackages = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so a listener can remove itself through removeListener while processMessage
     * or onCheckUpdateSuccess is iterating, without a ConcurrentModificationException.
     */
    private List<IGeckoListener> geckoListenerList = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one pending wrapper listener per channel. checkUpdate(channel, timeout,
     * listener) treats a present key as "request in flight" and rejects a second one.
     */
    private Map<String, IGeckoListener> channelListenerMap = new HashMap<>();
    /**
     * Same keys as channelListenerMap. It lets onCheckUpdateSuccess report "nothing to update"
     * straight to the waiting caller without going through the wrapper.
     */
    private Map<String, ICheckUpdateListener> channelUpdateListenerMap = new HashMap<>();
    public static void debug() {
        GLog.debug();
    }

    /**
     * Only the access key and the app version are checked here. An empty rootDir is rejected later
     * by the constructor, and directory creation can also throw from there.
     */
    public static Builder with(Context context, String accessKey, String appVersion, String deviceId, String rootDir,String localInfoName, int appId) {
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(appVersion)) {
            throw new IllegalArgumentException("empty access key or app version");
        }
        return new Builder(rootDir,context, localInfoName, accessKey, appVersion, deviceId, appId);
    }

    /**
     * Creates the client at once, so each setter changes the real instance. create() must be
     * called last, because it starts the network client, the local-info load and the online
     * message.
     */
    public static class Builder {
        private GeckoClient mClient;
        private String mLocalInfoName;

        public Builder(String rootDir,Context context,String localInfoName, String accessKey, String appVersion, String deviceId,int appId) {
            mLocalInfoName = localInfoName;
            // The key passed as the local-info name is combined with the access key inside the
            // constructor, which also creates the directories and may throw
            // IllegalArgumentException.
            mClient = new GeckoClient(rootDir,localInfoName, context, new GeckoConfig(accessKey, appVersion, deviceId,appId));
        }

        public Builder setNetworkImpl(INetwork networkImpl) {
            mClient.setNetworkImpl(networkImpl);
            return this;
        }

        public Builder setWebSocketImpl(IGeckoWebSocket geckoWebSocket){
            mClient.setWebSocketImpl(geckoWebSocket);
            return this;
        }

        /**
         * Replaces any implementation given to setWebSocketImpl. Whichever of the two methods runs
         * last decides the socket.
         */
        public Builder setWsChannelId(int channelId){
            mClient.setWebSocketImpl(new WsChannelGeckoWebSocketImpl(channelId));
            return this;
        }

        public Builder addGeckoPackage(GeckoPackage geckoPackage) {
            mClient.addGeckoPackage(geckoPackage);
            return this;
        }


        /**
         * @param geckoPackage 要添加的包
         * @param restore 为true时覆盖已存在的同channel包
         */
        public Builder addGeckoPackage(GeckoPackage geckoPackage, boolean restore) {
            mClient.addGeckoPackage(geckoPackage, restore);
            return this;
        }


        /**
         * Adds rather than replaces, so calling it twice registers two listeners and both receive
         * every callback.
         */
        public Builder setGeckoListener(IGeckoListener geckoListener) {
            mClient.addGeckoListener(geckoListener);
            return this;
        }

        /**
         * Replaces the default three-thread pool. Tasks already submitted stay on the old
         * executor, so call this before create(), which submits the local-info load.
         */
        public Builder setExecutor(Executor executor) {
            mClient.setExecutor(executor);
            return this;
        }

        public Builder setApiHost(String host){
            mClient.getApi().setApiHost(host);
            return this;
        }

        public Builder setDownloadTimeout(long timeout, TimeUnit timeUnit) {
            mClient.getApi().setDownloadTimeout(timeout, timeUnit);
            return this;
        }

        public Builder setApiTimeout(long timeout, TimeUnit timeUnit) {
            mClient.getApi().setApiTimeout(timeout, timeUnit);
            return this;
        }


        /**
         * Uses the static context set by the client constructor and the same name_accessKey key as
         * the local-info store. A null config clears the policy, and onUpdateDone then stops
         * reporting channels to it.
         */
        public Builder setCacheConfig(CacheConfiguration cacheConfig) {
            mClient.mCacheConfiguration = cacheConfig;
            if(cacheConfig != null) {
                cacheConfig.getCachePolicy().attach(mContext, cacheConfig, mLocalInfoName + "_" + mClient.getAccessKey(), mClient.mRootDir, mClient.mGeckoDir);
            }
            return this;
        }

        public Builder setCommonRequestParam(Map<String, String> param) {
            mClient.mRequestParam = param;
            return this;
        }


        /**
         * The steps run in order: the native patch library loads first, the network client is set
         * up before any request, and the local-info load then releases queued checks. The online
         * message queues itself if the socket is not yet online.
         */
        public GeckoClient create() {
            /** 加载一个原生库 */
            SafeLibraryLoader.loadLibrary(mContext, "bspatch");
            mClient.initNetworkClient();
            mClient.updateLocalInfo();
            mClient.sendOnlineMsg();
            return mClient;
        }
    }

    private Handler mMainHandler;
    /**用于更新检查和下载回调的线程池 */
    private Executor mThreadPool = Executors.newScheduledThreadPool(3);
    /**
     * Holds check tasks created before the local info is loaded. processMessage drains them on the
     * main thread after MSG_PENDING_TASK.
     */
    private Queue<CheckUpdateTask> mPendingTask = new LinkedBlockingQueue<>();
    private LocalInfoHelper mLocalInfoHelper;
    /**
     * Static, so every instance shares it and the most recently constructed client's context wins.
     * It is also what getContext and registerDevice read.
     */
    private static Context mContext;
    /**是否本地信息已经更新完毕 */
    private boolean isLocalInfoUpdate;
    private Api mApi;
    private CacheConfiguration mCacheConfiguration;
    private int errorCode;

    private GeckoClient(String rootDir,String name, Context context, GeckoConfig geckoConfig) {
        this.geckoConfig = geckoConfig;
        if (TextUtils.isEmpty(rootDir)) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir);
        }

        // Directories are created before anything else, so an unusable path aborts construction
        // before the handler and Api exist.
        initDir(rootDir, geckoConfig.getAccessKey());

        // Bound to the main looper, so every listener callback dispatched from processMessage runs
        // on the main thread, whichever thread produced the result.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GeckoClient.this.processMessage(msg);
            }
        };

        mApi = new Api(geckoConfig);

        mContext = context;

        /** 注册 */

        LocalInfoStore.get(mContext).init(name+"_"+getAccessKey(),mRootDir,mGeckoDir);

        mLocalInfoHelper = new LocalInfoHelper(context, name+"_"+getAccessKey(),mRootDir,mGeckoDir);
        GeckoAnalyze.addGeckoClient(this);
    }

    /**
     * Normalizes a trailing slash before building the child paths. For example, "/sdcard/res"
     * becomes "/sdcard/res/", the gecko dir becomes "/sdcard/res/abc/", and the inactive dir
     * becomes "/sdcard/res/abc/.inactive/".
     */
    private void initDir(String rootDir, String accessKey) {
        mRootDir = rootDir;
        if (mRootDir.charAt(mRootDir.length() - 1) != '/') {
            mRootDir += '/';
        }
        mGeckoDir = mRootDir + accessKey + '/';
        mkdir(mGeckoDir);


        inactiveDir = mGeckoDir + ".inactive/";
        mkdir(inactiveDir);
    }

    /**
     * Creates a missing directory together with its parents. It throws when creation fails or when
     * the path already exists as a regular file.
     */
    private void mkdir(String dir){
        File f = new File(dir);
        if (!f.exists() && !f.mkdirs()) {
            throw new IllegalArgumentException("invalid gecko dir:" + dir + ", can't create directory at this path");
        }
        if(!f.isDirectory()){
            throw new IllegalArgumentException("invalid gecko dir:" + dir + " is not a directory");
        }
    }
    Api getApi() {
        return mApi;
    }

    /**
     * 检测并更新包
     */
    public boolean checkUpdate(String channel, final ICheckUpdateListener listener) {
        // Uses a 5000 ms timeout, which falls inside the 1..10000 ms range that arms the timeout
        // callback.
        return checkUpdate(channel, 5 * 1000, listener);
    }

    /**
     * Returns false and at once reports failure with an empty reason if this channel already has a
     * pending request. Otherwise it registers a one-shot wrapper and starts the check. A timeout
     * outside 1..10000 ms, e.g. 15000 or 0, arms no timer, so the caller waits for a real result.
     */
    public boolean checkUpdate(final String channel, int timeout, final ICheckUpdateListener listener) {
        if (channelListenerMap.containsKey(channel)) {
            // 同一个channel,如果正在等待回调
            listener.onUpdateFailed("", null);
            return false;
        }
        // An unknown channel gets a fresh package, so the following checkUpdate(channel) has
        // something to send to the server.
        if (!mPackages.containsKey(channel)) {
            addGeckoPackage(new GeckoPackage(channel));
        }
        // Turns failure and activation events into a single onUpdateFailed or onUpdateSuccess
        // call. Each path removes the wrapper, which both frees the channel and cancels the
        // timeout's effect.
        final IGeckoListener geckoListener = new IGeckoListener() {
            @Override
            public void onLocalInfoUpdate(List<GeckoPackage> pkg) {

            }

            @Override
            public void onCheckServerVersionSuccess(List<GeckoPackage> requestPackageList, List<UpdatePackage> response) {

            }

            @Override
            public void onCheckServerVersionFail(List<GeckoPackage> packages, Exception e) {
                listener.onUpdateFailed("onCheckServerVersionFail", e);
                removeListener(channel, this);
            }

            @Override
            public void onDownloadPackageSuccess(int packageId, GeckoPackage geckoPackage) {

            }

            @Override
            public void onDownloadPackageFail(int packageId, GeckoPackage geckoPackage, Exception e) {
                listener.onUpdateFailed("onDownloadPackageFail", e);
                removeListener(channel, this);
            }

            @Override
            public void onActivatePackageSuccess(int packageId, GeckoPackage geckoPackage) {
                listener.onUpdateSuccess();
                removeListener(channel, this);
            }

            @Override
            public void onActivatePackageFail(int packageId, GeckoPackage geckoPackage, Exception e) {
                listener.onUpdateFailed("onActivatePackageFail", e);
                removeListener(channel, this);
            }

            @Override
            public void onStartDownload(GeckoPackage geckoPackage, boolean isPatch) {

            }
        };

        // All three registrations happen before the check starts, so a callback that arrives early
        // finds its entries in place.
        geckoListenerList.add(geckoListener);
        channelListenerMap.put(channel, geckoListener);
        channelUpdateListenerMap.put(channel, listener);
        checkUpdate(channel);
        if (timeout > 0 && timeout <= 10 * 1000) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout reports failure only while the wrapper is still registered. If a
                    // success or failure already removed it, the delayed task does nothing.
                    if (geckoListenerList.contains(geckoListener)) {
                        listener.onUpdateFailed("timeout", null);
                        removeListener(channel, geckoListener);
                    }
                }
            }, timeout);
        }

        return true;
    }

    /**
     * Removes the entries by channel from both maps and removes the wrapper from the broadcast
     * list. This is the single cleanup point for every per-channel completion path.
     */
    private void removeListener(String channel, IGeckoListener listener) {
        channelListenerMap.remove(channel);
        channelUpdateListenerMap.remove(channel);
        geckoListenerList.remove(listener);
    }

    /**
     * 检测并更新包
     * @param forceUpdate 是否强制更新
     * @param channels channels
     */
    public void checkUpdate(boolean forceUpdate, String... channels) {

        // With no channels, every package in the map is checked. Named channels missing from
        // mPackages are skipped silently, so checkUpdate("x") for an unknown "x" does nothing.
        List<GeckoPackage> geckoPackageList = new ArrayList<>();
        if (channels == null || channels.length == 0) {
            for (Map.Entry<String, GeckoPackage> entry : mPackages.entrySet()) {
                if (entry.getValue() != null) {
                    geckoPackageList.add(entry.getValue());
                }
            }
        } else {
            // check and update impl
            for (int i = 0; i < channels.length; i++) {
                if (mPackages.get(channels[i]) != null) {
                    geckoPackageList.add(mPackages.get(channels[i]));
                }
            }
        }

        // When nothing is left to check, it only logs and returns, and no listener callback fires.
        if (geckoPackageList.size() == 0) {
            Log.w("GeckoClient", "no gecko package found, invoke addGeckoPackage() to add package.");
            return;
        }

        // Passes this client as the check listener, so results arrive at onCheckUpdateSuccess or
        // onCheckUpdateFail.
        CheckUpdateTask checkUpdateTask = new CheckUpdateTask(mContext, getApi(), geckoPackageList
                , mLocalInfoHelper, geckoConfig, forceUpdate, this,getInactiveDir(),getAccessKeyDir(),mRequestParam);
        if (!isLocalInfoUpdate) {
            // 在等待本地信息更新的时候，任务放到了队列中。
            mPendingTask.add(checkUpdateTask);
        } else {
            mThreadPool.execute(checkUpdateTask);
        }

    }

    /**内部使用，请求把该包更新到指定版本 */
    void checkUpdate2TargetVersion(final String channel, final int version) {
        // Sends a fresh single-channel package rather than the stored one, so the request carries
        // only that channel.
        List<GeckoPackage> list = new ArrayList<>();
        list.add(new GeckoPackage(channel));
        CheckUpdateTask checkUpdateTask = new CheckUpdateTask(mContext, getApi(), list
                , mLocalInfoHelper, geckoConfig, false, this,getInactiveDir(),getAccessKeyDir(),mRequestParam){
            // Lets the base class build the body, then sets the target version on the first
            // channel entry listed under this access key, which is the only channel in the list.
            @Override
            protected CheckRequestBodyModel getRequestBodyModel(List<GeckoPackage> geckoPackageList) {
                CheckRequestBodyModel model = super.getRequestBodyModel(geckoPackageList);
                List<CheckRequestBodyModel.ChannelInfo> infoList = model.getDeployment().get(GeckoClient.this.getAccessKey());
                infoList.get(0).setTargetVersion(version);
                return model;
            }
        };
        if (!isLocalInfoUpdate) {
            // 在等待本地信息更新的时候，任务放到了队列中。
            mPendingTask.add(checkUpdateTask);
        } else {
            mThreadPool.execute(checkUpdateTask);
        }
    }


    /**
     * 检测并更新包
     */
    public void checkUpdate(String... channels) {
       // Runs a normal, non-forced check.
       checkUpdate(false,channels);
    }

    /**
     * 按给定的更新信息开始下载
     * @param updatePackageList 服务端返回的更新包列表
     */
    public void startUpdate(List<UpdatePackage> updatePackageList){
        // A null or empty list is ignored. Only entries with a full package get an UpdateTask.
        // Unlike onCheckUpdateSuccess, this path never forces and never deletes the old package
        // before downloading.
        if(updatePackageList!=null&&updatePackageList.size()>0){
            List<UpdateTask> updateTaskList = new ArrayList<>();
            for (int i = 0; i < updatePackageList.size(); i++) {
                UpdatePackage responseModel = updatePackageList.get(i);
                GeckoPackage geckoPackage = mPackages.get(responseModel.getChannel());
                if (geckoPackage != null) {
                    geckoPackage.setUpdatePackage(responseModel);
                }
                if (responseModel.getFullPackage() != null) {
                    updateTaskList.add(new UpdateTask(getApi(), geckoPackage, mGeckoDir, false, this));
                }
            }
            // All tasks run inside a single UpdateTaskList submitted to the pool, not as separate
            // pool jobs.
            mThreadPool.execute(new UpdateTaskList(getApi(), updateTaskList, this));
        }
    }


    /**
     * 返回Package信息， 如果从来没有该Channel的数据，不会自动生成GeckoPackage
     */
    public GeckoPackage getPackageInfo(String channel) {
        // Returns null for a channel that was never added; no package is created.
        return mPackages.get(channel);
    }

    /**
     * 返回Package信息
     */
    public Map<String, GeckoPackage> getPackageInfo(String... channels) {
        // Returns null when no channels are passed. Otherwise the map contains only the channels
        // that are known.
        if (channels == null || channels.length == 0) {
            return null;
        }

        Map<String, GeckoPackage> data = new HashMap<>();
        for (int i = 0; i < channels.length; i++) {
            GeckoPackage geckoPackage = mPackages.get(channels[i]);
            if (geckoPackage != null) {
                data.put(channels[i], geckoPackage);
            }
        }
        return data;
    }

    /**
     * 返回Package信息
     */
    public List<GeckoPackage> getAllPackageInfo() {
        // Returns a snapshot copy, so packages added later do not appear in it. The package
        // objects themselves are shared.
        List<GeckoPackage> geckoPackageList = new ArrayList<>();
        geckoPackageList.addAll(mPackages.values());
        return geckoPackageList;
    }

    /**
     * 资源的根目录
     */
    public String getRootDir() {
        return mRootDir;
    }



    /**
     * gecko资源的目录
     */
    public String getAccessKeyDir() {
        return mGeckoDir;
    }

    /**
     * Set by initDir to the ".inactive/" folder under the access-key dir.
     */
    private String inactiveDir;//不活跃的数据放的地方

    public String getInactiveDir(){
        return inactiveDir;
    }


    /**
     * Never overwrites: an existing package for the same channel is kept.
     */
    public GeckoClient addGeckoPackage(GeckoPackage geckoPackage) {
        return addGeckoPackage(geckoPackage, false);
    }

    /**
     * 和getPackageInfo() 方法结合使用
     *
     * @param geckoPackage 要添加的包
     * @param reset 为true时覆盖已存在的同channel包
     * @return this
     */
    GeckoClient addGeckoPackage(GeckoPackage geckoPackage, boolean reset) {
        if (null == geckoPackage) {
            return this;
        }

        // When reset is false, a duplicate channel is ignored. For example, adding channel "a"
        // twice keeps the first object unless reset is true.
        if (reset || !mPackages.containsKey(geckoPackage.getChannel())) {
            mPackages.put(geckoPackage.getChannel(), geckoPackage);
        }

        return this;
    }

    /**
     * 检查该channel对应的资源是否存在
     */
    public boolean checkIfExist(String channel) {
        // Checks only that mGeckoDir plus the package dir exists on disk. Whether the package is
        // activated is a separate test, done by isPackageActivate.
        GeckoPackage geckoPackage = mPackages.get(channel);
        if (geckoPackage == null) {
            return false;
        }
        String dir = geckoPackage.getDir();
        File file = new File(mGeckoDir + dir);
        return file.exists();
    }


    /**
     * Adds the listener to the broadcast list, so it receives every package's events, not just one
     * channel's.
     */
    GeckoClient addGeckoListener(IGeckoListener listener) {
        geckoListenerList.add(listener);
        return this;
    }

    GeckoClient setExecutor(Executor executor) {
        mThreadPool = executor;
        return this;
    }

    public String getAccessKey() {
        return geckoConfig.getAccessKey();
    }

    public String getAppVersion() {
        return geckoConfig.getAppVersion();
    }

    public String getDeviceId() {
        return geckoConfig.getDeviceId();
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * 清除channel下面所有的数据
     */
    public void clearPackageByChannel(final String channel, final Action1<Boolean> onResult) {
        // Deletes on the pool and sets the in-memory version to 0 only if deletion succeeded. The
        // result is then posted to the main thread, and a null onResult is skipped.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                final boolean result = mLocalInfoHelper.clearPackageByChannel(mGeckoDir, channel);
                if (result && mPackages != null && mPackages.containsKey(channel)) {
                    GeckoPackage geckoPackage = mPackages.get(channel);
                    geckoPackage.setVersion(0);
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onResult != null) {
                            onResult.call(result);
                        }
                    }
                });

            }
        });
    }

    /** 清除某个Channel的离线包 */
    private boolean clearPackageSync(String channel){
        // Runs on the calling thread and leaves the in-memory version unchanged. The websocket
        // clear command calls it from pool tasks.
        return mLocalInfoHelper.clearPackageByChannel(mGeckoDir, channel);
    }

    /**
     * 在线程池中删除所有离线包
     */

    public void clearCache(final Action1<Boolean> onResult) {
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // Passes the root directory rather than the access-key directory to the helper.
                // Only on success are all in-memory versions reset to 0.
                final boolean result = mLocalInfoHelper.clearAllPackage(mRootDir);

                if (result && mPackages != null && mPackages.size() > 0) {

                    Iterator<GeckoPackage> iterator = mPackages.values().iterator();
                    while (iterator.hasNext()) {
                        GeckoPackage geckoPackage = iterator.next();
                        // 设置为初始值
                        geckoPackage.setVersion(0);
                    }

                }
                // With no callback, nothing is posted to the main thread.
                if (null != onResult) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onResult.call(result);
                        }
                    });

                }
            }
        });
    }

    /**
     * 在线程池中删除所有离线包
     */
    public void clearCache() {
        clearCache(null);
    }

    /**
     * 把设备信息上传一次
     */
    public void registerDevice() {
        // This is a no-op until a client has been constructed, because it depends on the static
        // context.
        if (mContext == null) {
            return;
        }

        final SharedPreferences sp = mContext.getSharedPreferences("gecko_local_sp", Context.MODE_PRIVATE);
        long time = sp.getLong("last_register_device", 0);
        // Skips the call if the last submission was less than 24 hours ago. The timestamp is
        // written when the task is submitted, so the next attempt is at least a day later whatever
        // the outcome.
        if (System.currentTimeMillis() - time < TIME_ONE_DAY) {
            //每天只注册一次
            return;
        }
        mThreadPool.execute(new DeviceRegisterTask(getApi()));
        sp.edit().putLong("last_register_device", System.currentTimeMillis()).apply();
    }

    /**
     * Adds a trailing slash and tests for the activation marker file. For example, "/a/b" becomes
     * "/a/b/" + LocalInfoHelper.ACTIVATE_FILE, and an empty path returns false.
     */
    public static boolean isPackageActivate(String packagePath) {
        if (TextUtils.isEmpty(packagePath)) {
            return false;
        }
        if (!packagePath.endsWith("/")) {
            packagePath = packagePath + "/";
        }

        File packageFile = new File(packagePath + LocalInfoHelper.ACTIVATE_FILE);
        return packageFile.exists();
    }

    /**
     * With no packages, it calls onLocalInfoUpdate synchronously on the caller's thread. Otherwise
     * LocalInfoTask loads the stored state on the pool and then calls back.
     */
    private void updateLocalInfo() {
        if (!mPackages.isEmpty()) {
            LocalInfoTask task = new LocalInfoTask(mLocalInfoHelper, mPackages, this);
            mThreadPool.execute(task);
        } else {
            onLocalInfoUpdate();
        }
    }

    private Map<String, String> mRequestParam;

    /**
     * Builds a registration body listing this access key and sends it with a 100 ms timeout. If
     * the socket is offline, it waits in msgQueue until onWsConnected.
     */
    private void sendOnlineMsg() {
        List<String> accessKeyList = new ArrayList<>();
        accessKeyList.add(getAccessKey());
        RegisterModel registerModel = new RegisterModel(accessKeyList, 0, 1);
        String body = GsonUtil.inst().gson().toJson(registerModel);
        sendWsMsg(body,100);
    }

    @Override
    public void onLocalInfoUpdate() {
        isLocalInfoUpdate = true;
        Message message = Message.obtain();
        message.what = MSG_PENDING_TASK;
        mMainHandler.sendMessage(message);
    }

    //============================================================
    //==== GeckoCheckListener ====================================
    //============================================================

    @Override
    public void onCheckUpdateSuccess(final List<GeckoPackage> requestGeckoPackageList, final List<UpdatePackage> updatePackageList, boolean forceUpdate) {
        // The first loop settles waiting checkUpdate callers whose channel got no update entry.
        // The second loop starts downloads for the entries that did get one.
        GLog.d("on check update done:"+updatePackageList.size());

        //检测和更新接口已经返回了
        for(GeckoPackage requestPackage:requestGeckoPackageList){
            final String channel = requestPackage.getChannel();

            // An empty response means nothing needs updating, so every requested channel with a
            // waiting caller succeeds at once.
            if (updatePackageList.size() == 0 ) {
                if (channelUpdateListenerMap.containsKey(channel)) {
                    channelUpdateListenerMap.get(channel).onUpdateSuccess();
                    removeListener(channel, channelListenerMap.get(channel));
                }
                continue;
            }

            // Scans the whole response for the channel. For example, a request for [a, b] with a
            // response of [a] completes b's caller now, while a's caller waits for activation.
            boolean haveUpdate = false;
            Iterator<UpdatePackage> iterator = updatePackageList.iterator();

            while (iterator.hasNext()) {
                UpdatePackage response = iterator.next();
                if (TextUtils.equals(channel, response.getChannel())) {
                    haveUpdate = true;
                }
            }

            if (!haveUpdate && channelUpdateListenerMap.containsKey(channel)) {
                channelUpdateListenerMap.get(channel).onUpdateSuccess();
                removeListener(channel, channelListenerMap.get(channel));
            }
        }


        // Only entries with a full package get a task. When the strategy asks for it, the old
        // package is deleted synchronously on this thread before the task is built.
        List<UpdateTask> updateTaskList = new ArrayList<>();
        for (int i = 0; i < updatePackageList.size(); i++) {
            UpdatePackage responseModel = updatePackageList.get(i);
            GeckoPackage geckoPackage = mPackages.get(responseModel.getChannel());
            if (geckoPackage != null) {
                geckoPackage.setUpdatePackage(responseModel);
            }
            if (responseModel.getFullPackage() != null) {
                if(responseModel.getStrategy().isDeleteOldPackageBeforeDownload()){
                    mLocalInfoHelper.clearPackageByChannel(mGeckoDir,responseModel.getChannel());
                }
                updateTaskList.add(new UpdateTask(getApi(), geckoPackage, mGeckoDir, forceUpdate, this));
            }
        }
        // Submitted even when the task list is empty.
        mThreadPool.execute(new UpdateTaskList(getApi(), updateTaskList, this));

        // The server-version success notice goes to the listeners on the main thread, posted after
        // the update tasks have been handed to the pool.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(geckoListenerList)) {
                    return;
                }
                Iterator<IGeckoListener> iterator = GeckoClient.this.geckoListenerList.iterator();
                while (iterator.hasNext()) {
                    IGeckoListener listener = iterator.next();
                    listener.onCheckServerVersionSuccess(requestGeckoPackageList,updatePackageList);
                }
            }
        });

    }

    @Override
    public void onCheckUpdateFail(final Exception e) {

        // Reports every known package, not only the ones requested, to each listener on the main
        // thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(geckoListenerList)) {
                    return;
                }
                ArrayList<GeckoPackage> list = new ArrayList<GeckoPackage>(mPackages.values());
                Iterator<IGeckoListener> iterator = geckoListenerList.iterator();
                while (iterator.hasNext()) {
                    IGeckoListener listener = iterator.next();
                    listener.onCheckServerVersionFail(list, e);
                }
            }
        });
    }

    @Override
    public void onUpdatePackageStatus(boolean isPatch, int status, GeckoPackage geckoPackage) {
        // Every status is saved through the helper. Only the download start is passed on to
        // listeners, and those calls run synchronously on the calling thread rather than the main
        // thread.
        mLocalInfoHelper.updateStatus(status, geckoPackage);
        if (status == UPDATE_STATUS_DOWNLOAD) {
            if (!isEmpty(geckoListenerList)) {
                for (IGeckoListener geckoListener : geckoListenerList) {
                    geckoListener.onStartDownload(geckoPackage, isPatch);
                }
            }
        }
    }

    @Override
    public void onUpdateDone(GeckoPackage geckoPackage) {
        // A null package is ignored. A package already stored is updated, and a new one is
        // inserted. The channel is then recorded with the cache policy, if one is set.
        if (geckoPackage == null) {
            return;
        }
        GLog.d("update done:"+geckoPackage.getChannel());
        if (geckoPackage.isLocalInfoStored()) {// 如果本地数据库有该数据，更新version和status
            mLocalInfoHelper.updateGeckoInfo(geckoPackage);
        } else { // 如果没有该数据，插入新数据
            mLocalInfoHelper.insertGeckoPackage(geckoPackage);
        }
        if (mCacheConfiguration != null) {
            mCacheConfiguration.getCachePolicy().append(geckoPackage.getChannel());
        }
    }

    @Override
    public void onUpdateStatusSuccess(boolean isPatch, int status, GeckoPackage geckoPackage, UpdatePackage response) {
        // Clearing the exception makes processMessage treat this as success. arg2 carries the id
        // of the patch or full package, and arg1 encodes the stage: 0 for download and 2 for unzip
        // on a full package, with patch codes 100 higher (100 and 102).
        Message message = Message.obtain();
        geckoPackage.setException(null);
        message.obj = geckoPackage;
        if (isPatch) {
            message.arg2 = response.getPatch().getId();
        } else {
            message.arg2 = response.getFullPackage().getId();
        }

        switch (status) {
            case UPDATE_STATUS_DOWNLOAD:
                message.what = MSG_DOWNLOAD_PACKAGE;
                if (isPatch) {
                    message.arg1 = 100;
                } else {
                    message.arg1 = 0;
                }
                mMainHandler.sendMessage(message);
                break;
            case UPDATE_STATUS_ZIP:
            // Both unzip outcomes are reported as the same activation success.
            case UPDATE_STATUS_NEED_NOT_ZIP:

                if (isPatch) {
                    message.arg1 = 102;
                } else {
                    message.arg1 = 2;
                }
                message.what = MSG_UNZIP_PACKAGE;
                mMainHandler.sendMessage(message);
                break;
            // Other statuses, such as BEGIN, PATCH or UPDATE_INFO, send no message.
            default:
                break;
        }
    }

    @Override
    public void onUpdateStatusFail(boolean isPatch, int status, GeckoPackage geckoPackage, UpdatePackage response, Exception e, int code) {
        // A failed full package may first have its channel's files deleted when the strategy says
        // so, whatever the status. Failure codes are 1 for download and 3 for unzip, or 101 and
        // 103 for a patch.
        Message message = Message.obtain();
        if (isPatch) {
            message.arg2 = response.getPatch().getId();
        } else {
            if (response.getStrategy().isDeleteIfFail()) {
                mLocalInfoHelper.clearPackageByChannel(mGeckoDir, response.getChannel());
            }
            message.arg2 = response.getFullPackage().getId();
        }
        switch (status) {
            case UPDATE_STATUS_DOWNLOAD:
                message.what = MSG_DOWNLOAD_PACKAGE;
                if (isPatch) {
                    message.arg1 = 101;
                } else {
                    message.arg1 = 1;
                }
                // The exception is stored on the package object; processMessage reads it and then
                // clears it.
                geckoPackage.setException(e);
                geckoPackage.setErrorCode(code);
                message.obj = geckoPackage;
                mMainHandler.sendMessage(message);
                break;
            case UPDATE_STATUS_ZIP:
                message.what = MSG_UNZIP_PACKAGE;
                if (isPatch) {
                    message.arg1 = 103;
                } else {
                    message.arg1 = 3;
                }
                geckoPackage.setException(e);
                geckoPackage.setErrorCode(code);
                message.obj = geckoPackage;
                mMainHandler.sendMessage(message);
                break;
            // Failures at other statuses are saved by no one here and produce no listener message.
            default:
                break;
        }
    }

    //============================================================
    //==== Handler ====================================
    //============================================================

    private final int MSG_PENDING_TASK = 0;
    /**
     * Values of Message.what that processMessage tells apart on the main thread.
     */
    private final int MSG_DOWNLOAD_PACKAGE = 2;
    private final int MSG_UNZIP_PACKAGE = 3;
    private final int MSG_SEND_LOG = 4;

    private boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Always runs on the main looper through mMainHandler.
     */
    private void processMessage(Message message) {
        switch (message.what) {
            case MSG_PENDING_TASK:
                if (!mPendingTask.isEmpty()) {
                    // Moves every queued check task to the pool, then gives each listener a
                    // snapshot of all packages.
                    while (mPendingTask.peek() != null) {
                        mThreadPool.execute(mPendingTask.poll());
                    }
                }
                if (!isEmpty(geckoListenerList)) {
                    for (IGeckoListener geckoListener : geckoListenerList) {
                        geckoListener.onLocalInfoUpdate(getAllPackageInfo());
                    }
                }
                break;
            case MSG_DOWNLOAD_PACKAGE://下载某个包文件的结果
                // The exception is read and then cleared on the shared package, so a later message
                // for the same package does not carry the old error.
                GeckoPackage packageData = (GeckoPackage) message.obj;
                Exception e = packageData.getException();
                packageData.setException(null);

                // With no listeners, it returns early; the exception has already been cleared.
                if (isEmpty(geckoListenerList)) {
                    return;
                }
                if (isEmpty(geckoListenerList)) {
                    return;
                }
                for (IGeckoListener geckoListener : geckoListenerList) {
                    if (message.obj instanceof GeckoPackage) {
                        if (e != null) {
                            geckoListener.onDownloadPackageFail(message.arg2, packageData, e);
                        } else {
                            geckoListener.onDownloadPackageSuccess(message.arg2, packageData);
                        }
                    }
                }
                break;
            case MSG_UNZIP_PACKAGE://一个包文件更新（旧包解压或者旧包解压并合并）的结果
                // Same pattern as the download case, but it reports activation success or failure.
                GeckoPackage pkg = (GeckoPackage) message.obj;
                Exception exception = pkg.getException();
                pkg.setException(null);

                if (isEmpty(geckoListenerList)) {
                    return;
                }
                if (message.obj instanceof GeckoPackage) {
                    for (IGeckoListener geckoListener : geckoListenerList) {
                        if (exception != null) {
                            geckoListener.onActivatePackageFail(message.arg2, pkg, exception);
                        } else {
                            geckoListener.onActivatePackageSuccess(message.arg2, pkg);
                        }
                    }
                }
                break;
            case MSG_SEND_LOG:
                Log.e("lwx", "success send:");
                break;
            default:
                break;
        }

    }

    public CacheConfiguration getCacheConfiguration() {
        return mCacheConfiguration;
    }

    private INetwork networkImpl;
    private IGeckoWebSocket geckoWebSocket;

    public void setNetworkImpl(INetwork networkImpl) {
        this.networkImpl = networkImpl;
    }

    /**
     * Uses the default network setup unless setNetworkImpl gave one. create() calls this before
     * any request is made.
     */
    public void initNetworkClient() {
        if (networkImpl == null) {
            NetworkClient.initWithDefault();
        } else {
            NetworkClient.init(networkImpl);
        }
    }

    /**
     * Only method ids that GeckoWsHelper recognizes are handled. Building the response also starts
     * the update or clear. The ack is sent over HTTP on the pool, with errors only printed, and
     * over the socket, or queued if offline.
     */
    public void parseWsMsg(final WsMsg wsMsg) {
        if (GeckoWsHelper.isGeckoMethodId(wsMsg.getMethodId())) {
            final OperatorResponse response = getWsMsgResponse(wsMsg);
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        getApi().wsAckStatic(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sendWsMsg(GsonUtil.inst().gson().toJson(response), 1000);
        }
    }

    private OperatorResponse getWsMsgResponse(WsMsg wsMsg) {
        // Status 1000 is preset, so a parse failure, a null model or an empty channel list returns
        // early with that status and no task id.
        OperatorResponse response = new OperatorResponse(null);
        response.setStatus(1000);
        OperatorModel model;

        try {
            model = GsonUtil.inst().gson().fromJson(wsMsg.getExtra(), OperatorModel.class);
        } catch (Exception e) {
            GLog.e("wsMgs.content() is not a valid json string");
            return response;
        }
        if (model == null) {
            GLog.e("ws:OperatorModel is null");
            return response;
        }
        response.setTaskId(model.getTaskId());
        response.setMsgType(2);
        response.setDeviceId(getDeviceId());
        response.setOsType(0);
        response.setAppVersion(getAppVersion());
        response.setSdkVersion(String.valueOf(CommonParamsUtil.getSdkVersion(GeckoClient.getContext())));
        response.setDeviceModel(CommonParamsUtil.getDeviceBrand());

        List<String> channelList = model.getChannelList();
        if (channelList == null || channelList.size() == 0) {
            GLog.e("ws:channel list is null");
            return response;
        }

        switch (wsMsg.getMethodId()) {
            case GeckoWsHelper.METHOD_UPDATE:
                // 更新
                if (channelList.size() == 1 && "*".equals(channelList.get(0))) {
                    checkUpdate(true);
                } else {
                    // Unknown channels in the list are skipped by checkUpdate, so they are neither
                    // added nor reported.
                    checkUpdate(true, channelList.toArray(new String[0]));
                }
                response.setStatus(1000);
                break;
            case GeckoWsHelper.METHOD_CLEAR:
                // 清除
                for (final String channel : model.getChannelList()) {
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            clearPackageSync(channel);
                        }
                    });
                }
                response.setStatus(1000);
                break;
            // An unrecognized method still returns the response with status 1000 and the filled-in
            // fields.
            default: {
                GLog.e("Invalid wsMsg");
                break;
            }
        }
        return response;
    }

    /**
     * Returns true when no socket implementation is set; otherwise the implementation decides.
     */
    public boolean useNewWsPackageNow(String channel) {
        // 本地没有就是true;
        return geckoWebSocket == null || geckoWebSocket.useNewPackageNow(channel);
    }

    /**
     * A known channel returns true. If it is marked updateWhenLaunch == 1, the helper first
     * promotes a newer local package synchronously, using the inactive and access-key dirs. An
     * unknown channel returns false.
     */
    public boolean useNewWsPackage(String channel) {
        if (mPackages.containsKey(channel)) {
            GeckoPackage packageData = mPackages.get(channel);
            if (packageData.getUpdateWhenLaunch() == 1) {
                mLocalInfoHelper.checkAndUpdateLocalNewPackage(packageData, getInactiveDir(), getAccessKeyDir());
            }
            return true;
        }
        return false;
    }

    private void setWebSocketImpl(IGeckoWebSocket geckoWebSocket) {
        this.geckoWebSocket = geckoWebSocket;
    }

    /**
     * websocket连接之后，需要做的事情。把消息队列中的消息发送出去
     */
    public void onWsConnected() {
        // Drains only while the socket stays online. If it drops mid-drain, the rest stay queued
        // for the next connection, and each queued message is sent with a 1000 ms timeout.
        while (msgQueue.size() > 0 && geckoWebSocket != null && geckoWebSocket.isWebSocketOnline()) {
            sendWsMsg(msgQueue.poll(),1000);
        }
    }

    /**
     * Buffer for outgoing socket messages produced while offline.
     */
    private Queue<String> msgQueue = new LinkedBlockingQueue<>();

    /**
     * At most 10 messages are buffered; while offline, the eleventh and any later ones are
     * dropped.
     */
    private void sendWsMsg(String msg,int timeout) {
        //找不到ws发消息，那么队列也要缓存10条
        if (geckoWebSocket != null && geckoWebSocket.isWebSocketOnline()) {
            geckoWebSocket.sendMessage(msg,timeout);
        } else {
            if (msgQueue.size() < 10) {
                msgQueue.add(msg);
            }
        }
    }

    public IGeckoWebSocket geckoWebSocket() {
        return geckoWebSocket;
    }

    /**
     * Starts as null, so the first CONNECTED report counts as a transition and flushes the queue.
     */
    private WsConnectionState lastConnectionState = null;

    @Override
    public void onWsStateChanged(WsState wsState, JSONObject headers) {
        // Flushes only when the state changes into CONNECTED, so repeated CONNECTED reports do not
        // drain again.
        if (lastConnectionState != wsState.state && wsState.state == WsConnectionState.CONNECTED) {
            onWsConnected();
        }
        lastConnectionState = wsState.state;
    }

    /**
     * 从ws分发的消息。
     * @param wsChannelMsg ws通道消息
     */
    public void dispatchWsChannelMsg(WsChannelMsg wsChannelMsg) {
        // Requires a socket implementation to be set, because its channel id is read before the
        // message is checked.
        int channelId = geckoWebSocket().getChannelId();
        if (wsChannelMsg != null) {
            // Only messages on this socket's channel id and a recognized service are handled. The
            // payload bytes are decoded with the platform default charset before parsing.
            if (wsChannelMsg.getChannelId() == channelId && GeckoWsHelper.isGeckoServiceType(wsChannelMsg.getService())) {
                WsMsg wsMsg = new WsMsg(wsChannelMsg.getMethod(), new String(wsChannelMsg.getPayload()));
                parseWsMsg(wsMsg);
            }
        }
    }
}
