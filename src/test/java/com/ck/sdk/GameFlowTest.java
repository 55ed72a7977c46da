/*
 * Drives the SDK through each call a game makes and checks what comes back. Answers are checked in
 * several places: the results list filled by the base class's recorder, event kinds stored in the
 * SDK's database, values in shared preferences, and calls seen by recording plugins and
 * application listeners. The static calls list is shared by the RecordingApp subclasses and
 * RecordingUser, so any test that reads it clears it first. Tests start from startGame() or
 * attach() in SdkTestBase. Plugin tests swap entries in the plugin factory's map with
 * configurePlugin before launch() or init(). The recording() proxy turns any listener interface
 * into one that logs method names.
 */
package com.ck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.AdCKSDKListener;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IAd;
import com.ck.sdk.plugin.CKAd;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.stubs.StubAd;
import com.ck.sdk.utils.CKCache;
import com.ck.sdk.utils.files.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each thing a game asks of the SDK, called as a game calls it.
 */
public class GameFlowTest extends SdkTestBase {

    /**
     * Static, so it outlives a single test and keeps entries from earlier ones until cleared.
     * Entries are a recording class's simple name plus the hook, or a RecordingUser method name
     * with its arguments.
     */
    static List<String> calls = new ArrayList<String>();

    public static class RecordingApp implements IApplicationListener {
        public void onProxyAttachBaseContext(Context base) {
            // getClass().getSimpleName() gives the runtime subclass, so this one body labels
            // ProxyApp, GameApp and ChannelApp apart in calls.
            calls.add(getClass().getSimpleName() + " attach");
        }

        public void onProxyConfigurationChanged(Configuration config) {
            calls.add(getClass().getSimpleName() + " config");
        }

        public void onProxyCreate() {
            calls.add(getClass().getSimpleName() + " create");
        }
    }

    /**
     * Empty subclasses that differ only in name, so each entry in calls shows which configured
     * listener ran.
     */
    public static class ProxyApp extends RecordingApp {
    }

    public static class GameApp extends RecordingApp {
    }

    public static class ChannelApp extends RecordingApp {
    }

    /** A user plugin, configured as type 1 by the tests that need to see what reaches it. */
    public static class RecordingUser extends CKUserAdapter {
        public RecordingUser(Activity activity) {
        }

        public void login() { calls.add("login"); }
        public void login(String extra) { calls.add("login " + extra); }
        public void logout() { calls.add("logout"); }
        public void moreGame() { calls.add("moreGame"); }
        public void toLevel(int level, String name) { calls.add("toLevel " + level + " " + name); }
        /**
         * Records the level and the over flag but drops the name, which is why the expected entry
         * is "exitLevel 3 true".
         */
        public void exitLevel(int level, String name, boolean over) { calls.add("exitLevel " + level + " " + over); }
        public void toStore() { calls.add("toStore"); }
        public void exitStore() { calls.add("exitStore"); }
        public void toSetting() { calls.add("toSetting"); }
        public void submitExtraData(UserExtraData data) { calls.add("submitExtraData"); }
    }

    /** Records the name of every call made on it. */
    @SuppressWarnings("unchecked")
    static <T> T recording(Class<T> type, final List<String> into) {
        // The proxy implements just the given interface. Each other call is appended to into by
        // method name and answered with false for boolean returns and null otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered by identity and the type's simple name
            // instead of being recorded, so comparing or printing the proxy adds nothing to into.
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            }
            if (method.getName().equals("hashCode") || method.getName().equals("toString")) {
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            into.add(method.getName());
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    @Test
    public void attachCreatesApplicationListenersInOrder() {
        calls.clear();
        Bundle metaData = new Bundle();
        // The key ends with the same CMCC_ANDGAME suffix that getCarriersSubfix reports for the
        // SIM set up in the base class.
        metaData.putString("CK_APPLICATION_PROXY_NAME_CMCC_ANDGAME", ProxyApp.class.getName());
        // Given with a leading dot and the nested-class dollar sign; the expected GameApp entries
        // show the SDK resolves it against the package com.ck.sdk.
        metaData.putString("CK_Game_Application", ".GameFlowTest$GameApp");
        metaData.putString("CK_Channel_Application", ChannelApp.class.getName());
        // Writes the meta-data straight into the package info Robolectric serves, so the SDK reads
        // it during attach() below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        attach();
        CKSDK.getInstance().onAppConfigurationChanged(app, new Configuration());

        // Each hook runs for the proxy, game, then channel listener before the next hook starts:
        // all three attaches, then all creates, then all configuration changes.
        assertEquals(Arrays.asList("ProxyApp attach", "GameApp attach", "ChannelApp attach", "ProxyApp create",
                "GameApp create", "ChannelApp create", "ProxyApp config", "GameApp config", "ChannelApp config"), calls);
        assertEquals("CMCC_ANDGAME", CKSDK.getInstance().getCarriersSubfix());
        assertEquals("20001", CKSDK.getInstance().getChannelNo());
        assertEquals(ChannelApp.class.getName(), CKSDK.getInstance().getMetaData().getString("CK_Channel_Application"));
    }

    @Test
    public void initStartsAndGameAndFetchesSettings() throws Exception {
        // The server's switch config will carry payEnabled=1, which is read back from the copy
        // stored under sdkSwitchCfg.
        server.setSwitch("payEnabled", "1");
        startGame();
        assertEquals(Arrays.asList("init true"), results);
        assertEquals(Arrays.asList("init"), storedEvents());
        // Both fetches finish off the main thread, so waitFor polls until the update data and the
        // switch config are both in shared preferences.
        waitFor(() -> !SPUtil.getString(activity, "updateApkData", "").isEmpty()
                && !SPUtil.getString(activity, "sdkSwitchCfg", "").isEmpty());
        assertEquals("1", new JSONObject(SPUtil.getString(activity, "sdkSwitchCfg", "")).getJSONObject("result").getString("payEnabled"));
        // Init also leaves the event upload runnable pending on the SDK's private handler.
        assertTrue(((Handler) getField(CKSDK.getInstance(), CKSDK.class, "handler")).hasCallbacks(CKSDK.getInstance().uploadEventRunable));
    }

    @Test
    public void payGoesToBillingAndReportsEachAnswer() {
        startGame();
        // Paid data starts null from the base class, and with it the pay fails with code 11 and
        // stores only pay_start.
        pay("1001", "金币");
        // With paid data "0" the pay succeeds: the recorder sees the product id and name, and a
        // pay_success event follows its pay_start.
        GameInterface.setPaidData("0");
        pay("1002", "钻石");
        // With "10" billing fails again, with a second failure message.
        GameInterface.setPaidData("10");
        pay("1003", "礼包");
        assertEquals(Arrays.asList("init true", "result 11 支付失败或取消", "pay 1002 钻石", "result 11 短信发送超时"), results);
        // Each pay stores pay_start before billing answers; only the successful one adds another
        // event.
        assertEquals(Arrays.asList("init", "pay_start", "pay_start", "pay_success", "pay_start"), storedEvents());
    }

    @Test
    public void exitCancelKeepsTheGameAndConfirmEndsIt() {
        startGame();
        CKSDK.getInstance().exitGame(null);
        idle();
        // The negative button only closes the dialog; the activity keeps running.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        CKSDK.getInstance().exitGame(null);
        idle();
        // Replaces the security manager so System.exit throws instead of ending the JVM;
        // checkPermission does nothing so that setting it and clearing it later are allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(DialogInterface.BUTTON_POSITIVE);
            fail("the process should end");
        } catch (SecurityException e) {
            // The message shows the SDK called System.exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so later tests run without this manager whether or not the click
            // threw.
            System.setSecurityManager(null);
        }
        // The activity is already finishing when exit throws, so the SDK finishes it before
        // calling System.exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendUserDataStoresTheUid() throws Exception {
        startGame();
        List<String> answers = new ArrayList<String>();
        CKUser.getInstance().sendUserDataToCkServer(activity, "player1", "玩家", userDataCallback(answers));
        waitFor(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("sent"), answers);
        // The user id from the server's answer is kept in shared preferences under USER_ID.
        assertEquals("10001", SPUtil.getString(activity, "USER_ID", ""));
    }

    @Test
    public void eventsAreUploadedOnScheduleAndDeleted() throws Exception {
        startGame();
        pay("1001", "金币");
        // Two seconds of main-looper time run the first upload, which sends the stored init and
        // pay_start events and then deletes them locally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> server.getEvents().size() == 2 && storedEvents().isEmpty());
        assertEquals("init", server.getEvents().get(0).getString("kind"));
        // The pay event's data field is a JSON string whose productId is the product id as a
        // number.
        assertEquals(1001, new JSONObject(server.getEvents().get(1).getString("data")).getLong("productId"));

        Handler handler = (Handler) getField(CKSDK.getInstance(), CKSDK.class, "handler");
        // onStop removes the pending upload runnable.
        CKSDK.getInstance().onStop();
        assertFalse(handler.hasCallbacks(CKSDK.getInstance().uploadEventRunable));
        // The first onDestroy stores nothing while haveExit is false; the second, with haveExit
        // true, stores an exit event.
        CKSDK.getInstance().onDestroy();
        CKSDK.getInstance().haveExit = true;
        CKSDK.getInstance().onDestroy();
        assertEquals(Arrays.asList("exit"), storedEvents());

        // onStart schedules uploads again. With the interval of 10 read from the settings, nine
        // minutes pass with no third event and the tenth minute sends the exit event. The sleep
        // gives any wrongly started upload time to arrive before the count is checked.
        CKSDK.getInstance().onStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        Thread.sleep(300);
        assertEquals(2, server.getEvents().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> server.getEvents().size() == 3 && storedEvents().isEmpty());
    }

    @Test
    public void activityCallsReachEachCallbackOnce() {
        List<String> received = new ArrayList<String>();
        IActivityCallback callback = recording(IActivityCallback.class, received);
        CKSDK sdk = CKSDK.getInstance();
        // The same callback set twice, then null, still gets each call once, so the repeat and the
        // null are both dropped.
        sdk.setActivityCallback(callback);
        sdk.setActivityCallback(callback);
        sdk.setActivityCallback(null);
        sdk.onActivityResult(1, Activity.RESULT_OK, new Intent());
        sdk.onBackPressed();
        sdk.onConfigurationChanged(new Configuration());
        sdk.onCreate();
        sdk.onNewIntent(new Intent());
        sdk.onPause();
        sdk.onRestart();
        sdk.onResume();
        sdk.onStart();
        sdk.onStop();
        sdk.haveExit = true;
        sdk.onDestroy();
        assertEquals(Arrays.asList("onActivityResult", "onBackPressed", "onConfigurationChanged", "onCreate", "onNewIntent",
                "onPause", "onRestart", "onResume", "onStart", "onStop", "onDestroy"), received);
    }

    @Test
    public void resultsReachEveryListenerAndCloseTheNetworkDialog() {
        startGame();
        List<String> second = new ArrayList<String>();
        CKSDK sdk = CKSDK.getInstance();
        // recorder is set again after init, then null, then a second listener; results show
        // recorder still gets each call once.
        sdk.setSDKListener(recorder);
        sdk.setSDKListener(null);
        sdk.setSDKListener(recording(ICKSDKListener.class, second));
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // Registered as the network dialog, which onResult below closes.
        CKCache.getInstance().setInternatDialog(dialog);

        sdk.onResult(11, "fail");
        assertFalse(dialog.isShowing());
        // These PayResults set only type and price, so the recorder prints null for product id and
        // name. Two listeners each count the 600 pay, 600 + 600 = 1200, and the WX pay of 100 adds
        // nothing to total_money.
        sdk.onPayResult(payResult(Constants.PAYTYPE_ANDGAME, 600));
        sdk.onPayResult(payResult(Constants.PAYTYPE_WX, 100));
        sdk.onLoginResult(new LoginResult("u", "1", "t", "2"));
        sdk.onLogout();
        sdk.onSwitchAccount();
        sdk.onInitResult(new InitResult(false));
        assertEquals(Arrays.asList("init true", "result 11 fail", "pay null null", "pay null null", "login u 1 t 2",
                "logout", "switch", "init false"), results);
        assertEquals(Arrays.asList("onResult", "onPayResult", "onPayResult", "onLoginResult", "onLogout", "onSwitchAccount",
                "onInitResult"), second);
        // counted once per listener, as CKSDK.onPayResult says
        assertEquals(1200, SPUtil.getInt(activity, "total_money", 0));
    }

    /**
     * Only type and price are given; the other getters keep PayResult's own values.
     */
    static PayResult payResult(final int paySdkType, final int price) {
        return new PayResult() {
            public int getPaySdkType() {
                return paySdkType;
            }

            public int getPrice() {
                return price;
            }
        };
    }

    @Test
    public void settingsComeFromAssetsOrTheirDefaults() throws Exception {
        CKSDK sdk = CKSDK.getInstance();
        attach();
        assertEquals("andgame", sdk.getCKChannelName());
        assertEquals(1001, sdk.getCurrChannel());
        assertEquals(10001, sdk.getCKAppID());
        assertEquals("ckdemoappkey", sdk.getCKAppKey());
        assertEquals("http://127.0.0.1:18765/ck/app/switch", sdk.getSdkSwichUrl());
        assertEquals(0L, sdk.getMmAppID());
        // The interval is 10 here and still 10 after developInfo is emptied below, so 10 is also
        // its fallback.
        assertEquals(10, sdk.getEventUploadInterval());
        assertEquals("20001", sdk.getChannelNo());
        assertEquals("CMCC_ANDGAME", sdk.getCarriersSubfix());
        // 0 until the APK holds a ckchannel_ entry.
        assertEquals(0, sdk.getLogicChannel());
        // The logic channel comes from the name of a META-INF/ckchannel_ entry in the file at
        // sourceDir: ckchannel_42 gives 42.
        File apk = File.createTempFile("game", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/ckchannel_42"));
        zip.close();
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(42, sdk.getLogicChannel());

        // With empty developer params each getter falls back: "0" for the channel name, 0 for ids,
        // empty strings for key and URL, null for a missing boolean and 0 for a missing long.
        setField(sdk, CKSDK.class, "developInfo", new SDKParams(new HashMap<String, String>()));
        assertEquals("0", sdk.getCKChannelName());
        assertEquals(0, sdk.getCKAppID());
        assertEquals("", sdk.getCKAppKey());
        assertEquals("", sdk.getSdkSwichUrl());
        assertEquals(10, sdk.getEventUploadInterval());
        assertNull(sdk.getSDKParams().getBoolean("LoginToCp"));
        assertEquals(0L, sdk.getSDKParams().getLong("AppID"));
    }

    @Test
    public void userCallsReachTheUserPlugin() throws Exception {
        calls.clear();
        attach();
        // Type 1 is the user plugin type; it is set before launch() so init builds RecordingUser.
        configurePlugin(com.ck.sdk.interfaces.IUser.PLUGIN_TYPE, RecordingUser.class.getName());
        launch();
        CKUser user = CKUser.getInstance();
        user.login();
        user.login("extra");
        user.logout();
        user.moreGame();
        user.toLevel(3, "三");
        user.exitLevel(3, "三", true);
        user.toStore();
        user.exitStore();
        user.toSetting();
        user.submitExtraData(new UserExtraData());
        // Runs posted main-looper work before calls is checked.
        idle();
        assertEquals(Arrays.asList("login", "login extra", "logout", "moreGame", "toLevel 3 三", "exitLevel 3 true", "toStore",
                "exitStore", "toSetting", "submitExtraData"), calls);
        assertTrue(user.isMusicEnabled());
        assertFalse(user.isSupportLogout());
        assertFalse(user.isLoinToCp());
        // setGameType stores its value in shared preferences under game_type.
        user.setGameType(2);
        assertEquals(2, SPUtil.getInt(activity, "game_type", 0));
    }


    @Test
    public void adCallsReachTheAdPlugin() throws Exception {
        startGame();
        AdCKSDKListener listener = new AdCKSDKListener() {
        };
        // Both calls reach the StubAd built during init: the banner type is in its loaded list and
        // the listener is the same object.
        CKAd.getInstance().loadAd(CKAd.AD_TYPE_BANNER);
        CKAd.getInstance().setAdListener(listener);
        assertEquals(Collections.singletonList(CKAd.AD_TYPE_BANNER), StubAd.created.loaded);
        assertSame(listener, StubAd.created.adListener);
        // With the ad entry removed, init and setAdListener run with no ad plugin and must not
        // throw.
        configurePlugin(IAd.PLUGIN_TYPE, null);
        CKAd.getInstance().init();
        CKAd.getInstance().setAdListener(listener);
    }

    @Test
    public void withoutPluginsTheSdkSimulatesEachCall() throws Exception {
        attach();
        // Removing types 1 and 2 leaves no user or pay plugin, so the SDK simulates each call and
        // says so in a toast.
        configurePlugin(1, null);
        configurePlugin(2, null);
        launch();
        assertEquals("模拟功能实现,初始化成功", ShadowToast.getTextOfLatestToast());
        // The simulated login answers with the device id as user id and token, channel 1001 and
        // app id 10001.
        CKUser.getInstance().login();
        idle();
        assertFalse(CKSDK.getInstance().isMusicEnabled());

        // In the simulated pay dialog the negative button gives the pay result and the positive
        // one the failure, as the expected results show.
        pay("1001", "金币");
        click(DialogInterface.BUTTON_NEGATIVE);
        pay("1001", "金币");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("init true", "login 860000000000001 1001 860000000000001 10001", "pay 1001 金币",
                "result 11 pay failed. error:测试支付失败"), results);

        List<String> exits = new ArrayList<String>();
        // With no plugin, exitGame hands over to the game's ExitIAPListener.showExit and shows a
        // toast.
        CKSDK.getInstance().exitGame(recording(ExitIAPListener.class, exits));
        idle();
        assertEquals(Arrays.asList("showExit"), exits);
        assertEquals("模拟功能实现,默认使用cp退出", ShadowToast.getTextOfLatestToast());

        List<String> answers = new ArrayList<String>();
        CKUser.getInstance().sendUserDataToCkServer(activity, "player1", null, userDataCallback(answers));
        idle();
        // The simulated send dialog follows the pay dialog: negative answers sent, positive
        // answers the failure.
        click(DialogInterface.BUTTON_NEGATIVE);
        CKUser.getInstance().sendUserDataToCkServer(activity, "player1", null, userDataCallback(answers));
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("sent", "fail 模拟发送失败"), answers);
    }
}
