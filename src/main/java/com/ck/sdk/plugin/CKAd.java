/*
 * Singleton that routes the game's ad requests to an ad plugin obtained from PluginFactory. init,
 * loadAd and setAdListener each hand their work to runOnUiThread, so the plugin is read and used
 * on the UI thread. Until a plugin is found, or if none is, the ad calls only log.
 */
package com.ck.sdk.plugin;

import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.interfaces.AdCKSDKListener;
import com.ck.sdk.interfaces.IAd;
import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.utils.LogUtil;

/**
 * 处理广告事务的类
 * 
 */
public class CKAd {
	private static final String TAG = "CKAd";
	private static CKAd instance;
	private IAd adPlugin;
	private SendUserDataCallBack sendUserDataCallBack;

	/**
	 * Ad type values for loadAd and showAd; this class passes them to the plugin unchanged.
	 */
	public final static int AD_TYPE_BANNER = 1;
	public final static int AD_TYPE_INTERSTITIAL = 2;
	private CKAd() {

	}

	public static CKAd getInstance() {
		if (instance == null) {
			instance = new CKAd();
		}
		return instance;
	}

	private void showTip() {
		Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,默认使用cp退出", Toast.LENGTH_SHORT).show();
	}
	
	public void init() {
		CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// IAd.PLUGIN_TYPE is 6; a null result leaves adPlugin null, so later ad calls just
				// log.
				adPlugin = (IAd) PluginFactory.getInstance().initPlugin(IAd.PLUGIN_TYPE);
				if (adPlugin == null) {
					LogUtil.iT(TAG, "adPlugin is null");
				}
			}
		});

	}
	/**
	 * The ad type is forwarded as is; nothing here checks it against the constants above.
	 */
	public void loadAd(final int adType) {
		LogUtil.iT(TAG, "login called; userPlugin==" + adPlugin);
		CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adPlugin == null) {
					LogUtil.iT(TAG, "adPlugin is null");
				} else {
					adPlugin.loadAd(adType);
				}
			}
		});
	}

	/**
	 * Like loadAd, runs after init's runnable on the UI thread; with no ad plugin it is only logged.
	 */
	public void setAdListener(final AdCKSDKListener adListener){
		CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adPlugin == null) {
					LogUtil.iT(TAG, "adPlugin is null");
				} else {
					adPlugin.setAdListener(adListener);
				}
			}
		});
	}
	
}
