package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Stand-in for the carrier's billing SDK (stubs/ only): the calls AndGameSDK makes, so that its
 * code runs here. Billing answers unpaid unless a test's own call to setPaidData says otherwise.
 */
public class GameInterface {

    public static final int BILLING_SUCCESS = 1;
    public static final int BILLING_FAIL    = 2;

    public interface ILoginCallback {
        void onResult(int resultCode, String userId, Object data);
    }

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object data);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    private static Object paidData;

    /**
     * For tests only: doBilling answers paid with this data; null makes it answer unpaid again.
     */
    public static void setPaidData(Object data) {
        paidData = data;
    }

    /**
     * Needs the activity and the game's name; an online game's login callback is told the login
     * went through.
     */
    public static void initializeApp(Activity activity, String gameName, String providerName, String serviceTel,
                                     String customTel, ILoginCallback callback) {
        if (activity == null || TextUtils.isEmpty(gameName)) {
            throw new IllegalArgumentException("initializeApp needs an activity and a game name");
        }
        if (callback != null) {
            callback.onResult(BILLING_SUCCESS, "", null);
        }
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
                                 String cpParam, IPayCallback callback) {
        if (paidData != null) {
            callback.onResult(BILLING_SUCCESS, billingIndex, paidData);
        } else {
            callback.onResult(BILLING_FAIL, billingIndex, "unpaid");
        }
    }

    /**
     * Asks the player to confirm leaving the game.
     */
    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确认退出游戏?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).create().show();
    }
}
