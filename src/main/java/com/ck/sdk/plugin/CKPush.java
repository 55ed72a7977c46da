/*
 * Singleton that creates the plugin of type Constants.PLUGIN_TYPE_PUSH through PluginFactory. init
 * queues the creation on the UI thread of CKSDK's activity context, so pushPlugin is set only
 * after that runnable has run.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.utils.LogUtil;

/**
 * Loads the push plugin, created on the UI thread like the ad plugin.
 */
public class CKPush {
	private static final String TAG = "CKPush";
	private static CKPush instance;
	private Object pushPlugin;

	private CKPush() {

	}

	public static CKPush getInstance() {
		if (instance == null) {
			instance = new CKPush();
		}
		return instance;
	}

	public void init() {
		CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pushPlugin = PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_PUSH);
				// Null when no push plugin is configured or it could not be created; this is only
				// logged.
				if (pushPlugin == null) {
					LogUtil.iT(TAG, "pushPlugin is null");
				}
			}
		});
	}
}
