/*
 * Sets up each test's phone and SDK and holds the helpers the tests share. setUpPhone nulls the
 * static instance field of each SDK singleton so no state carries over between tests, resets
 * billing's paid data, sets SIM operator and device id, and starts CkServer on the port of the
 * SDK's CK_SERVER_URL. stopServer shuts it after each test. attach() then launch() follow a game's
 * order: application hooks first, then an activity, the listener and init. Work done on other
 * threads is awaited with waitFor, which keeps running the main looper between polls.
 */
package com.ck.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.plugin.CKAd;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKPush;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.stubs.CkServer;
import com.ck.sdk.utils.CKCache;
import com.ck.sdk.utils.GetCfgParamUtil;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Joins the SDK as a game does: a phone with a China Mobile SIM, the server stand-in, attach and
 * create, then init on an activity with a listener that records every result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Application  app;
    protected Activity     activity;
    protected CkServer     server;
    protected int          serverPort;
    /**
     * Each recorder callback appends one line here; after launch() the first is the init result.
     */
    protected List<String> results = new ArrayList<String>();

    protected ICKSDKListener recorder = new ICKSDKListener() {
        public void onResult(int code, String msg) {
            results.add("result " + code + " " + msg);
        }

        public void onPayResult(PayResult result) {
            results.add("pay " + result.getProductID() + " " + result.getProductName());
        }

        public void onLoginResult(LoginResult r) {
            results.add("login " + r.getUserId() + " " + r.getChannel() + " " + r.getToken() + " " + r.getAppId());
        }

        public void onLogout() {
            results.add("logout");
        }

        public void onInitResult(InitResult result) {
            results.add("init " + result.isSuccess());
        }

        public void onSwitchAccount() {
            results.add("switch");
        }
    };

    @Before
    public void setUpPhone() throws Exception {
        // Each class's static instance field is cleared, so getInstance() builds a fresh object
        // for this test.
        for (Class<?> singleton : new Class<?>[] {CKSDK.class, CKUser.class, CKPay.class, CKAd.class, CKPush.class,
                CKShare.class, AndGameSDK.class, PluginFactory.class, CKCache.class, GetCfgParamUtil.class}) {
            setField(null, singleton, "instance", null);
        }
        // Null paid data makes billing fail until a test sets it, as the first pay in GameFlowTest
        // shows.
        GameInterface.setPaidData(null);
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setDeviceId("860000000000001");
        // Granted so the SDK may read the device id set above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The port comes from the SDK's own CK_SERVER_URL, so the server listens where the SDK
        // sends requests.
        String serverUrl = PluginFactory.getInstance().getSDKParams(app).getString("CK_SERVER_URL");
        serverPort = URI.create(serverUrl).getPort();
        server = new CkServer(serverPort);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void attach() {
        CKSDK.getInstance().onAppAttachBaseContext(app, app);
        CKSDK.getInstance().onAppCreate(app);
    }

    protected void startGame() {
        attach();
        launch();
    }

    /** Starts the game's activity, registers the recorder and inits the SDK. */
    protected void launch() {
        // setup() takes the activity through create, start and resume before init runs on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CKSDK.getInstance().setSDKListener(recorder);
        CKSDK.getInstance().init(activity);
        // Runs what init posted to the main looper, so its result is in results on return.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds, running the main looper each time so callbacks
        // posted from worker threads are delivered; the last assert fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        assertTrue("timed out", condition.call());
    }

    /** The kinds of the events stored in the SDK's database, oldest first. */
    protected List<String> storedEvents() {
        List<String> kinds = new ArrayList<String>();
        // Opens the SDK's ck_event.db file with flags 0, read-write, and reads the kind column in
        // _id order.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ck_event.db").getPath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT kind FROM event ORDER BY _id", null);
        while (cursor.moveToNext()) {
            kinds.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return kinds;
    }

    static SendUserDataCallBack userDataCallback(final List<String> into) {
        return new SendUserDataCallBack() {
            public void sendUserDataSuccess() {
                into.add("sent");
            }

            public void sendUserDataFail(String msg) {
                into.add("fail " + msg);
            }
        };
    }

    static void pay(String productId, String productName) {
        PayParams params = new PayParams();
        params.setProductId(productId);
        params.setProductName(productName);
        // Every pay through this helper has price 600.
        params.setPrice(600);
        CKPay.getInstance().pay(params);
        idle();
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    void configurePlugin(int type, String className) throws Exception {
        // supportedPlugins maps plugin type to class name; a removed type makes the SDK run
        // without that plugin.
        Map<Integer, String> plugins = (Map<Integer, String>) getField(PluginFactory.getInstance(), PluginFactory.class, "supportedPlugins");
        if (className == null) {
            plugins.remove(type);
        } else {
            plugins.put(type, className);
        }
    }

    protected static Object getField(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
