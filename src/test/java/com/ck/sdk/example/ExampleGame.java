/*
 * Plays a game end to end under Robolectric with real Application and Activity subclasses joined
 * to the SDK, printing each answer instead of asserting. GameApplication forwards its attach,
 * create and configuration hooks. GameActivity makes itself the listener, inits the SDK in
 * onCreate and forwards each lifecycle call. play() sets the SIM and device id and starts the
 * server on the SDK's configured port. It then builds the activity and logs in, pays, sends user
 * data, waits for events to be uploaded and cancels an exit. The answered flag, set by the
 * user-data callback, lets await poll for each answer.
 */
package com.ck.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ck.sdk.CKSDK;
import com.ck.sdk.ICKSDKListener;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.stubs.CkServer;
import com.ck.sdk.utils.files.SPUtil;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An example game under Robolectric: its Application and Activity join the SDK, and play() does what
 * a player would, printing every answer. Run with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {

    public static class GameApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Called after super.attachBaseContext, so the base context is in place before the SDK
            // uses this application.
            CKSDK.getInstance().onAppAttachBaseContext(this, base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            CKSDK.getInstance().onAppCreate(this);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            CKSDK.getInstance().onAppConfigurationChanged(this, newConfig);
        }
    }

    public static class GameActivity extends Activity implements ICKSDKListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CKSDK.getInstance().setSDKListener(this);
            // The listener is set before init so the init result reaches this activity.
            CKSDK.getInstance().init(this);
            // Forwarded after init, so the SDK's onCreate comes once init has run.
            CKSDK.getInstance().onCreate();
        }

        @Override
        protected void onStart() {
            super.onStart();
            CKSDK.getInstance().onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            CKSDK.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            CKSDK.getInstance().onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            CKSDK.getInstance().onStop();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            CKSDK.getInstance().onDestroy();
        }

        public void onResult(int code, String msg) {
            System.out.println("onResult: " + code + " " + msg);
        }

        public void onPayResult(PayResult result) {
            System.out.println("onPayResult: " + result.getProductID() + " " + result.getProductName());
        }

        public void onLoginResult(LoginResult result) {
            System.out.println("onLoginResult: " + result.getUserId());
        }

        public void onLogout() {
            System.out.println("onLogout");
        }

        public void onInitResult(InitResult result) {
            System.out.println("onInitResult: success=" + result.isSuccess());
        }

        public void onSwitchAccount() {
            System.out.println("onSwitchAccount");
        }
    }

    /**
     * Prints the stored USER_ID on success or the message on failure; either way it sets answered
     * so await stops.
     */
    private final SendUserDataCallBack printUserData = new SendUserDataCallBack() {
        public void sendUserDataSuccess() {
            System.out.println("sendUserDataSuccess: USER_ID=" + SPUtil.getString(CKSDK.getInstance().getContext(), "USER_ID", ""));
            answered = true;
        }

        public void sendUserDataFail(String msg) {
            System.out.println("sendUserDataFail: " + msg);
            answered = true;
        }
    };

    /**
     * volatile because it is set from the callback, which may run off the test thread.
     */
    private volatile boolean answered;

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // GameApplication has already attached the SDK, so its params give the port the server
        // must use.
        final CkServer server = new CkServer(URI.create(CKSDK.getInstance().getSDKParams().getString("CK_SERVER_URL")).getPort());

        // setup() runs GameActivity's onCreate, which inits the SDK with the activity as listener.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        CKUser.getInstance().login();
        pay("1001", "金币");
        // 9999 has no billing point, so this prints a failure result.
        pay("9999", "不存在的商品");

        // player1 prints the USER_ID stored after the answer; the empty id prints a failure at
        // once.
        for (String userId : new String[] {"player1", ""}) {
            // Reset before each send so await waits for this send's answer and not the last one.
            answered = false;
            CKUser.getInstance().sendUserDataToCkServer(game, userId, null, printUserData);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return answered;
                }
            });
        }

        // Two seconds of main-looper time run the first event upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.getEvents().isEmpty();
            }
        });
        System.out.println("server kept events: " + server.getEvents());

        CKSDK.getInstance().exitGame(new ExitIAPListener() {
            public void showExit() {
                System.out.println("showExit");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("exit cancelled, game still running: " + !game.isFinishing());
        server.stop();
    }

    private static void pay(String productId, String productName) {
        System.out.println("pay " + productId);
        PayParams params = new PayParams();
        params.setProductId(productId);
        params.setProductName(productName);
        // No price is set here, unlike the pay helper in SdkTestBase.
        CKPay.getInstance().pay(params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds. On timeout it returns quietly, so play()
        // goes on and prints whatever it has.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
