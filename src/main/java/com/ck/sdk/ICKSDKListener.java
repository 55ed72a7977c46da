package com.ck.sdk;

/**
 * The game's listener for SDK results, registered with CKSDK.setSDKListener.
 */
public interface ICKSDKListener {

    /**
     * Carries a code and message; login, pay and init results have their own methods.
     */
    public void onResult(int code, String msg);

    public void onPayResult(PayResult result);

    public void onLoginResult(LoginResult result);

    public void onLogout();

    public void onInitResult(InitResult result);

    public void onSwitchAccount();
}
