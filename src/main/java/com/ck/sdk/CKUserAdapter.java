/*
 * Base IUser whose methods do nothing, so adapters override only what they need. By default, exit
 * asks the listener to show its exit prompt, music reports enabled, and the account center and
 * logout report unsupported.
 */
package com.ck.sdk;

import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IUser;

public class CKUserAdapter implements IUser {

    @Override
    public void login() {
    }

    @Override
    public void login(String extra) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void exit(ExitIAPListener exitIAPListener) {
        // The default exit hands the prompt to the caller's listener; a null listener throws
        // NullPointerException here.
        exitIAPListener.showExit();
    }

    @Override
    public void exitLevel(int level, String zoneName, boolean antiAddiction) {
    }

    @Override
    public void exitStore() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void moreGame() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void toLevel(int level, String zoneName) {
    }

    @Override
    public void toSetting() {
        
    }

    @Override
    public void toStore() {
        
    }

    @Override
    public boolean isMusicEnabled() {
        return true;
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        
    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

}
