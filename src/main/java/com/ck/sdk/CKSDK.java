/*
 * Central singleton that links the game to its plugins and listeners. The Application hooks run
 * first: onAppAttachBaseContext loads plugin info and SDK params, picks the carrier suffix and
 * channel number, and builds up to three application listeners, which later get configuration and
 * create events. init(Activity) then stores the context, initializes the user, pay, push, share
 * and ad plugins, checks for updates, fetches config and schedules event uploads. Plugins report
 * back through onResult, onPayResult, onLoginResult and similar methods, which fan out to the
 * registered ICKSDKListeners. Activity lifecycle calls go to the IActivityCallbacks and also start
 * and stop the upload timer.
 */
package com.ck.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.database.UploadEventRunable;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.plugin.CKAd;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKPush;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.CKCache;
import com.ck.sdk.utils.CarriersUtil;
import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.GetCfgParamUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UpdateAppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CKSDK {

    private static CKSDK                   instance          = null;
    private static String                  TAG               = "CKSDK";
    private static final String            DEFAULT_PKG_NAME  = "com.ck.sdk";                                       //默认包名
    private static final String            APP_PROXY_NAME    = "CK_APPLICATION_PROXY_NAME";                         // SDKApplication名称
    private static final String            APP_GAME_NAME     = "CK_Game_Application";                               // 默认游戏Application名称
    private static final String            APP_CHANNEL_NAME  = "CK_Channel_Application";                            // 默认渠道Application名称
    private static final String            LOGIC_CHANNEL_PREFIX = "ckchannel_";                                     // 渠道逻辑名称的前缀
    
    /**
     * Set in onAppAttachBaseContext; it is used to build the meta-data keys for the channel number
     * and the proxy application.
     */
    private String                         carriersSubfix;                                                          //运营商后缀
    private String                         channelNo;                                                               //渠道号
    /**
     * Cached by getLogicChannel; 0 means it has not been resolved yet.
     */
    private int                            channel;                                                                 //逻辑渠道号
    private String                         sdkUserID         = null;
    private SDKParams                      developInfo;
    private Activity                       context;
    private Handler      handler;
    private JSONArray    result;
    private int count = 10;
    /**
     * While false, onDestroy logs an exit event with code 0. This class never sets it.
     */
    public boolean haveExit = false;
    /**
     * Seconds per minute: onStart multiplies the upload interval, given in minutes, by this and by
     * 1000 to get milliseconds.
     */
    private int sec = 60;
    // 主线程
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Bundle metaData;
    /**
     * Kept in registration order, and every callback method fans out to each entry. setSDKListener
     * drops null and duplicates.
     */
    private List<ICKSDKListener>           listeners         = new ArrayList<ICKSDKListener>();
    private List<IActivityCallback>        activityCallbacks = new ArrayList<IActivityCallback>(1);
    private List<IApplicationListener>     applicationListeners = new ArrayList<IApplicationListener>(2);
    /**
     * 应用上下文
     */
    private Application                    application;
    UploadEventRunable      uploadEventRunable;
    private CKSDK() {
    
    }
    
    public static CKSDK getInstance() {
        if (instance == null) {
            instance = new CKSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK
     * @param context
     */
    public void init(Activity context) {
        // Stored first so that getContext returns this Activity to any plugin code run by the init
        // calls below.
        this.context = context;
        CKUser.getInstance().init();
        CKPay.getInstance().init();
        CKPush.getInstance().init();
        CKShare.getInstance().init();
        CKAd.getInstance().init();
        // 检查游戏更新
        UpdateAppUtil.checkUpdateApp(context);
        GetCfgParamUtil.getInstance().getCfgparam();

        initEvent();
        initTask();
    }

    private void initEvent() {
        // 打点初始化
        CkEventTool.setInit();
    }

    private void initTask() {
        // 启动上传数据任务
        handler = new Handler();
        uploadEventRunable = new UploadEventRunable(handler, context);
        handler.postDelayed(uploadEventRunable, 2*1000);
    }

    /**
     * 获取Application实例
     * @param application
     * @param metaDataKey
     * @return
     */
    private IApplicationListener newApplicationInstance(Application application, String metaDataKey) {
        // Returns null when the meta-data key is missing or empty, or when the class can't be
        // loaded or created. A leading dot is expanded with the default package, so ".GameApp"
        // becomes "com.ck.sdk.GameApp".
        String className = SDKTools.getMetaData(application, metaDataKey);
        LogUtil.i(TAG, "newApplicationInstance getMetaData"+className);
        IApplicationListener instance = null;
        if (className == null || SDKTools.isNullOrEmpty(className)){
            return instance;
        }
        if (className.startsWith(".")) {
            className = DEFAULT_PKG_NAME + className;
        }
        try {
            // The named class needs a public no-argument constructor for newInstance to succeed.
            Class<? extends IApplicationListener> clazz = (Class<? extends IApplicationListener>) Class.forName(className);
            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }
    
    /**
     * SDK切换账号
     */
    public void onSwitchAccount(LoginResult result) {
    }
    
    /**
     * 结果回调接口
     * 
     * @param resultCode
     * @param msg
     */
    public void onResult(int resultCode, String msg) {
        // Code 11 marks a pay failure in this SDK, so the pending pay dialog is closed before
        // listeners hear of it.
        if(resultCode == 11) {
            CKCache.getInstance().removeInternatDialog();
        }
        for (ICKSDKListener listener : listeners) {
            listener.onResult(resultCode, msg);
        }
    }
    
    /**
     * 支付回调接口
     * 
     * @param result
     */
    public void onPayResult(PayResult result) {
        // 支付有结果，关闭对话框
        CKCache.getInstance().removeInternatDialog();
        for (ICKSDKListener listener : listeners) {
            // Pay SDK types from 101 to 106 (the check is >100 and <=106) add the price to the
            // stored total. PAYTYPE_ANDGAME 104 counts, for example, but PAYTYPE_WX 121 does not.
            if(result.getPaySdkType() > 100 && result.getPaySdkType() <=106){
                CommonUtil.SetTotalMoney(context, result.getPrice());
            }
            listener.onPayResult(result);
        }
    }
    
    /**
     * 登录回调接口
     * 
     * @param result
     */
    public void onLoginResult(LoginResult result) {
        for (ICKSDKListener listener : listeners) {
            listener.onLoginResult(result);
        }
    }
    

    /**
     * SDK注销回调接口
     */
    public void onLogout() {
        
        for (ICKSDKListener listener : listeners) {
            listener.onLogout();
        }
    }
    
    /**
     * 初始化回调接口
     * 
     * @param result
     */
    public void onInitResult(InitResult result) {
        LogUtil.i(TAG, "listeners.size()=" + listeners.size());
        for (ICKSDKListener listener : listeners) {
            LogUtil.i(TAG, "listener=" + listener);
            listener.onInitResult(result);
        }
    }

    /**
     * 退出游戏 1.渠道有相应的退出界面的，调用渠道退出界面 2.渠道没有退出界面的，调用CK的退出界面
     * 
     * @param exitIAPListener  退出游戏接口时需要用到该参数
     */
    public void exitGame(ExitIAPListener exitIAPListener) {
        CKUser.getInstance().exit(exitIAPListener);
    }
    
    /**
     *  音乐是否开启
     */
    public boolean isMusicEnabled() {
        return CKUser.getInstance().isMusicEnabled();
    }
    
    /**
     * 显示渠道的游戏更多
     */
    public void moreGame() {
        CKUser.getInstance().moreGame();
    }

    /**
     * Activity生命周期
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Application生命周期
     * @param app
     * @param context
     */
    public void onAppAttachBaseContext(Application app, Context context) {
        LogUtil.i(TAG,"CKSDK.onAppAttachBaseContext()");
        // Cleared first so that a repeated call does not register the application listeners twice.
        applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(context);
        developInfo = PluginFactory.getInstance().getSDKParams(context);
        metaData = PluginFactory.getInstance().getMetaData(context);
        
        // SDKType names an AbstractSDKType subclass to load by reflection. If the key is absent or
        // loading fails, sdkType stays null and is still passed to CarriersUtil.
        String sdkTypeClazz = developInfo.getString("SDKType");
        AbstractSDKType sdkType = null;
        if(sdkTypeClazz != null){
            try {
                sdkType = (AbstractSDKType) Class.forName(sdkTypeClazz).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "SDKTypeClass error,Use default.",e);
            }
        }
        
        carriersSubfix = CarriersUtil.getCarriersType(context, sdkType);
        // The channel number is looked up per carrier: for a suffix X, the key read is CHANNEL_X.
        channelNo = developInfo.getString("CHANNEL_"+carriersSubfix);

        // The order here, proxy then game then channel, is the order in which every application
        // callback is delivered. A listener that resolves to null is left out.
        IApplicationListener proxyListener = newApplicationInstance(app, APP_PROXY_NAME+"_"+carriersSubfix);
        IApplicationListener gameListener = newApplicationInstance(app, APP_GAME_NAME);
        IApplicationListener channelListener = newApplicationInstance(app, APP_CHANNEL_NAME);

        if (proxyListener != null) {
            applicationListeners.add(proxyListener);
        }
        if (gameListener != null) {
            applicationListeners.add(gameListener);
        }
        if (channelListener != null) {
            applicationListeners.add(channelListener);
        }
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyAttachBaseContext(context);
        }

    }
    
    public void onAppConfigurationChanged(Application applicaton, Configuration newConfig) {
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }
    
    public void onAppCreate(Application app) {
        // Stored so that getApplication and getLogicChannel can use it. The loop below relies on
        // onAppAttachBaseContext having filled applicationListeners.
        this.application = app;
        LogUtil.i(TAG,"onAppCreate applicationListeners.size="+ applicationListeners.size());
        for (IApplicationListener applicationListener : applicationListeners) {
            LogUtil.i(TAG, "onAppCreate IApplicationListener="+ applicationListener);
            applicationListener.onProxyCreate();
        }
    }
    
    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onBackPressed();
            }
        }
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }
    
    public void onCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onCreate();
            }
        }
    }
    
    public void onDestroy() {
        if(!haveExit){
            CkEventTool.setExit(0);
        }
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onDestroy();
            }
        }
    }
    
    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onNewIntent(intent);
            }
        }
    }
    
    public void onPause() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onPause();
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onRestart();
            }
        }
    }
    
    public void onResume() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onResume();
            }
        }
    }
    
    /**
     * Posts the next upload after the interval in minutes; with the default of 10 that is 10 × 60
     * × 1000 = 600000 ms. onStop removes the pending post, so uploads pause while the Activity is
     * stopped.
     */
    public void onStart() {
        //每隔多少秒，上传打点信息
        if(handler != null && uploadEventRunable != null)
            handler.postDelayed(uploadEventRunable, getEventUploadInterval() * sec * 1000);
        
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onStart();
            }
        }
    }
    
    public void onStop() {
        if(handler !=null && uploadEventRunable !=null)
            handler.removeCallbacks(uploadEventRunable);
        
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onStop();
            }
        }
    }

    /**
     * SDK切换账号
     */
    public void onSwitchAccount() {
        if (listeners != null) {
            for (ICKSDKListener listener : listeners) {
                listener.onSwitchAccount();
            }
        }

    }

    /**
     * sdk上下文
     * 
     * @return
     */
    public Activity getContext() {
        return context;
    }
    
    /**
     * 应用上下文
     * 
     * @return
     */
    public Application getApplication() {
        return application;
    }
    
    public String getCKChannelName() {
        // Falls back to the numeric channel id as text, which is "0" when neither key is present.
        if (developInfo == null || !developInfo.contains("CK_CHANNELNAME")) {
            return String.valueOf(getCurrChannel());
        }
        return developInfo.getString("CK_CHANNELNAME");
    }
    
    public int getCurrChannel() {
        if (developInfo == null || !developInfo.contains("CK_CHANNELID"))
            return 0;
        
        return developInfo.getInt("CK_CHANNELID");
    }
    
    public int getCKAppID() {
        if (developInfo == null || !developInfo.contains("CK_APPID"))
            return 0;
        return developInfo.getInt("CK_APPID");
    }
    
    public String getCKAppKey() {
        if (developInfo == null || !developInfo.contains("CK_APPKEY"))
            return "";
        return developInfo.getString("CK_APPKEY");
    }
    
    public int getLogicChannel() {
        // Only a positive value is cached, so a channel of 0 is looked up again on every call. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (channel > 0) {
            return channel;
        }
        String logic = SDKTools.getLogicChannel(application, LOGIC_CHANNEL_PREFIX);
        if (!TextUtils.isEmpty(logic)){
            channel = Integer.valueOf(logic);
        }else{
            channel = 0;
        }
        return channel;
    }
    
    public String getSdkSwichUrl(){
        if (developInfo == null || !developInfo.contains("SdkSwichUrl"))
            return "";
        return developInfo.getString("SdkSwichUrl");
    }
    
    public String getSDKUserID() {
        return sdkUserID;
    }
    
    /**
     * 在UI线程操作任务
     * 
     * @param runnable
     */
    public void runOnMainThread(Runnable runnable){
        // Posting to the main looper means the runnable runs later, even when the caller is
        // already on the main thread.
        if(mainThreadHandler != null){
            mainThreadHandler.post(runnable);
        }else{
            if(context != null){
                context.runOnUiThread(runnable);
            }
        }
    }
    
    public SDKParams getSDKParams() {
        // Null until onAppAttachBaseContext has run; until then every getter that checks
        // developInfo returns its default.
        return developInfo;
    }
    
    public long getMmAppID() {
        if (developInfo == null || !developInfo.contains("AppID")){
            return 0L;
        }
        return developInfo.getLong("AppID");
    }

    /**
     * 游戏上传数据时间间隔
     */
    public int getEventUploadInterval(){
        // The value is in minutes; it is 10 when the params or the key are missing.
        if(developInfo == null || !developInfo.contains("EVENT_INTERVAL")){
            return 10;
        }
        return developInfo.getInt("EVENT_INTERVAL");
    }

    public String getCarriersSubfix() {
        return carriersSubfix;
    }
    
    public void setCarriersSubfix(String carriersSubfix) {
        this.carriersSubfix = carriersSubfix;
    }
    
    public void setActivityCallback(IActivityCallback callback){
        // Null and already-registered callbacks are ignored, so each callback gets every lifecycle
        // call once.
        if(!activityCallbacks.contains(callback)&& callback != null){
            activityCallbacks.add(callback);
        }
    }
    
    /**
     * 监听
     * @param listener
     */
    public void setSDKListener(ICKSDKListener listener){
        if(!listeners.contains(listener)&& listener != null){
            listeners.add(listener);
        }
    }
    
    public String getChannelNo() {
        return channelNo;
    }
    
    public Bundle getMetaData() {
        return metaData;
    }


    
}
