/*
 * Contract for a user plugin; CKUser holds one and forwards login, logout, exit, level, store,
 * settings and extra-data calls to it.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.bean.UserExtraData;

/**
 * sdk cp合作 接口
 *
 */
public interface IUser {
	/**
	 * CKUser.init passes this value to PluginFactory.initPlugin to obtain the implementation.
	 */
	public int PLUGIN_TYPE = 1;
    /**
     * CKUser hands the listener straight through; when no plugin is loaded it calls showExit
     * itself.
     */
    public void exit(ExitIAPListener exitIAPListener);

    public void exitLevel(int levelId, String levelName,boolean gameOver);

    public void exitStore();

    /**
     * 是否允许bgm播放
     *
     * @return
     */
    public boolean isMusicEnabled();

    public boolean isSupportLogout();

    public void login();
    /**
     * CP自定义登录确认界面的登录
     */
    public void login(String loginToCpExtraData);
    public void logout();

    public void moreGame();

    public void switchLogin();

    /**
     * 检测防沉迷登录
     */
    public void queryAntiAddiction();
    /**
     * 防沉迷功能的
     */
    public void realNameRegister();

    /**
     * 是否显示Account
     *
     * @return
     */
    public boolean showAccountCenter();

    public void submitExtraData(UserExtraData userExtraData);

    public void toLevel(int levelId, String levelName);

    public void toSetting();

    public void toStore();

}
