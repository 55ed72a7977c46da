/*
 * Singleton facade that forwards the game's user actions (login, exit, level and store events,
 * extra data) to a user plugin from PluginFactory. When no plugin is loaded, login, init, exit and
 * the user-data upload fall back to simulated results shown as toasts or test dialogs, and the
 * remaining calls are dropped. Some calls are posted to the UI thread, others run on the caller's
 * thread. sendUserDataToCkServer stores a callback in a field, and both the test dialog and the
 * HTTP result handler report through that field.
 */
package com.ck.sdk.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IUser;
import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家事务（登陆、登出、设置、切换）的类
 *
 */
public class CKUser {
    private static CKUser instance;
    private IUser userPlugin;
    /**
     * Replaced on each sendUserDataToCkServer call, so a newer call redirects the result of an
     * earlier upload that is still pending.
     */
    private SendUserDataCallBack sendUserDataCallBack;

    private CKUser() {

    }

    public static CKUser getInstance() {
        if (instance == null) {
            instance = new CKUser();
        }
        return instance;
    }

    /**
     * Test fallback for the user-data upload: the negative button reports success and the positive
     * one failure to the stored callback.
     */
    private void sendUserResultTest() {
        new AlertDialog.Builder(CKSDK.getInstance().getContext()).setMessage("点击\"成功测试\"，会收到成功支付回调;点击\"失败测试\"，会收到支付失败回调")
                .setNegativeButton("成功测试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendUserDataCallBack.sendUserDataSuccess();
                    }
                }).setPositiveButton("失败测试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendUserDataCallBack.sendUserDataFail("模拟发送失败");
            }
        }).create().show();
    }

    private void showTip() {
        Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,默认使用cp退出", Toast.LENGTH_SHORT).show();
    }

    /**
     * Without a plugin a toast is shown and showExit is called, leaving the exit to the game, so
     * the listener must be non-null then.
     */
    public void exit(final ExitIAPListener exitIAPListener) {
        LogUtil.iT("CKUser", "exit called ");
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (userPlugin == null) {
                    showTip();
                    exitIAPListener.showExit();
                } else {
                    userPlugin.exit(exitIAPListener);
                }
            }
        });

    }

    /**
     * Like toStore, toSetting, toLevel, exitStore and logout, this runs on the caller's thread and
     * does nothing without a plugin.
     */
    public void exitLevel(int levelId, String levelName, boolean gameOver) {
        LogUtil.iT("CKUser", "toLevel called ");
        if (userPlugin != null) {
            userPlugin.exitLevel(levelId, levelName, gameOver);
        }
    }

    public void exitStore() {
        LogUtil.iT("CKUser", "exitStore called ");
        if (userPlugin != null) {
            userPlugin.exitStore();
        }
    }

    /**
     * With no plugin, initialization is reported as successful through an empty InitResult; with a
     * plugin, this method sends no init result itself.
     */
    public void init() {
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
                if (userPlugin == null) {
                    CKSDK.getInstance().onInitResult(new InitResult());
                    Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,初始化成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * A missing LoginToCp parameter counts as false; getBoolean is called a second time to unbox
     * the value once it is known to be non-null.
     */
    public boolean isLoinToCp() {
        return CKSDK.getInstance().getSDKParams().getBoolean("LoginToCp") == null ? false : CKSDK.getInstance()
                .getSDKParams().getBoolean("LoginToCp");
    }

    /**
     * 是否允许bgm播放
     *
     * @return
     */
    public boolean isMusicEnabled() {
        // Without a plugin, music is reported as disabled.
        return userPlugin == null ? false : userPlugin.isMusicEnabled();
    }

    public boolean isSupportLogout() {
        // Without a plugin, logout is reported as unsupported.
        return userPlugin == null ? false : userPlugin.isSupportLogout();
    }

    /**
     * Without a plugin, a fake login is reported as successful through onLoginResult, built from
     * the device IMEI (passed twice), the current channel and the app id.
     */
    public void login() {

        LogUtil.iT("CKUser", "login called; userPlugin==" + userPlugin);
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (userPlugin == null) {
                    LoginResult result = new LoginResult(DeviceUtil.getIMEI(CKSDK.getInstance().getContext()), CKSDK
                            .getInstance().getCurrChannel() + "", DeviceUtil.getIMEI(CKSDK.getInstance().getContext()),
                            CKSDK.getInstance().getCKAppID() + "");
                    CKSDK.getInstance().onLoginResult(result);
                    Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,登陆成功", Toast.LENGTH_SHORT).show();
                } else {
                    userPlugin.login();
                }
            }
        });

    }

    /**
     * CP自定义登录确认界面的登录
     */
    public void login(final String customData) {
        LogUtil.iT("CKUser", "login called ");
        // Unlike login(), there is no fallback here: without a plugin the custom data is dropped.
        if (userPlugin != null) {
            CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.login(customData);
                }
            });
        }
    }

    public void logout() {
        LogUtil.iT("CKUser", "logout called ");
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    public void moreGame() {
        LogUtil.iT("CKUser", "moreGame called ");
        if (userPlugin != null) {
            CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The plugin is checked again when the runnable actually runs on the UI
                    // thread.
                    if (userPlugin != null) {
                        userPlugin.moreGame();
                    }
                }
            });
        }
    }

    /**
     * Without a plugin the test dialog decides the outcome; with one, an empty userId fails at
     * once, and otherwise userId and userName go to the server in a login request bean with
     * loginType 2.
     */
    public void sendUserDataToCkServer(Context context, String userId, String userName, SendUserDataCallBack callback) {
        this.sendUserDataCallBack = callback;
        LogUtil.iT("CKUser", "sendUserDataToCkServer called userId = " + userId + ";userName=" + userName);
        if (userPlugin == null) {
            CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    sendUserResultTest();
                }
            });
        } else {
            // This failure is reported on the caller's thread, before any request is made.
            if (TextUtils.isEmpty(userId)) {
                // 没有登陆cp,无法处理
                callback.sendUserDataFail("处理失败,传入的数据为空!");
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("userId", userId);
                // userName为空时使用userId
                data.put("userName", userName != null ? userName : userId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBean mRequestBean = RequestParamUtil.getLoginRequestBean("10001", data);
            mRequestBean.addParam("loginType", "2");
            // The reply arrives in onPostExecute, which reports through the sendUserDataCallBack
            // field rather than the callback parameter.
            new SendUserDataToCkServerHttpAsyncTask(context).execute(mRequestBean);
        }
    }

    public void setGameType(int gameType) {
        LogUtil.iT("CKUser gameType", gameType);
        // Persists gameType under "game_type" through SPUtil; nothing else in this class reads it
        // back.
        SPUtil.setInt(CKSDK.getInstance().getContext(), "game_type", gameType);
    }

    public void submitExtraData(final UserExtraData userExtraData) {
        // Posted to the UI thread only when a plugin exists; otherwise the data is dropped.
        if (userPlugin != null) {
            CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    userPlugin.submitExtraData(userExtraData);
                }
            });
        }
    }

    public void toLevel(int levelId, String levelName) {
        LogUtil.iT("CKUser", "toLevel called ");
        if (userPlugin != null) {
            userPlugin.toLevel(levelId, levelName);
        }
    }

    public void toSetting() {
        LogUtil.iT("CKUser", "toSetting called ");
        if (userPlugin != null) {
            userPlugin.toSetting();
        }
    }

    public void toStore() {
        LogUtil.iT("CKUser", "toStore called ");
        if (userPlugin != null) {
            userPlugin.toStore();
        }
    }

    /**
     * Turns the server's reply to the user-data upload into a success or failure on the stored
     * callback; a null result is treated as a network error.
     */
    protected class SendUserDataToCkServerHttpAsyncTask extends HttpAsyncTask<JSONObject> {

        private Context context;

        public SendUserDataToCkServerHttpAsyncTask(Context context) {
            super(context);
            // Kept for the network-error toast and for saving the uid.
            this.context = context;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                sendUserDataCallBack.sendUserDataFail("网络异常");
            } else {
                try {
                    // A negative resultCode is a server error; its errMsg is shown and passed on.
                    // A missing key or result object throws JSONException and is reported as a
                    // parse failure.
                    if (result.getInt("resultCode") < 0) {
                        String msg = result.getString("errMsg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        sendUserDataCallBack.sendUserDataFail(msg);
                    } else {
                        // On success the returned uid is stored as "USER_ID".
                        JSONObject resultJson = result.getJSONObject("result");
                        // optString does not throw when uid is absent, so success is still stored
                        // and reported in that case.
                        String uid = resultJson.optString("uid");
                        SPUtil.setString(context, "USER_ID", uid);
                        sendUserDataCallBack.sendUserDataSuccess();
                        LogUtil.iT("CKUser", "cp send user data success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendUserDataCallBack.sendUserDataFail("数据解析异常");
                }
            }
        }
    }
}
