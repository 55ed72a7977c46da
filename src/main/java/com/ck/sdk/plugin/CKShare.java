/*
 * Singleton that creates the plugin of type Constants.PLUGIN_TYPE_SHARE through PluginFactory.
 * init queues the creation on the UI thread of CKSDK's activity, so sharePlugin stays null until
 * that runnable has run, and stays null if no plugin is configured.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.utils.LogUtil;

/**
 * Loads the share plugin, created on the UI thread like the ad plugin.
 */
public class CKShare {
	private static final String TAG = "CKShare";
	private static CKShare instance;
	private Object sharePlugin;

	private CKShare() {

	}

	public static CKShare getInstance() {
		if (instance == null) {
			instance = new CKShare();
		}
		return instance;
	}

	public void init() {
		CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sharePlugin = PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_SHARE);
				if (sharePlugin == null) {
					LogUtil.iT(TAG, "sharePlugin is null");
				}
			}
		});
	}
}
