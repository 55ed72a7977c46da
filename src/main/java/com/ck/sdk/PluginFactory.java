/*
 * Turns two asset property files into runtime configuration and builds plugins by reflection.
 * loadPluginInfo fills a map from plugin type number to class name, and initPlugin reads that map,
 * so loading must come before any plugin is created. getSDKParams wraps the developer settings,
 * and getMetaData reads the manifest meta-data. Both config paths go through readConfig, which
 * yields an empty map when the asset is missing.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ck.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the plugin and developer configs from assets and creates the configured plugins.
 */
public class PluginFactory {

    private static final String PLUGIN_CONFIG    = "ck_plugin_config.properties";    // 插件类型=插件类名
    private static final String DEVELOPER_CONFIG = "ck_developer_config.properties"; // 开发者参数

    private static PluginFactory instance;

    /**
     * State shared by loadPluginInfo and initPlugin: the key is the plugin type, the value a fully
     * qualified class name.
     */
    private Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();

    private PluginFactory() {

    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public void loadPluginInfo(Context context) {
        // Clearing first means a reload drops types that are no longer in the file instead of
        // keeping stale entries.
        supportedPlugins.clear();
        for (Map.Entry<String, String> entry : readConfig(context, PLUGIN_CONFIG).entrySet()) {
            // Keys are trimmed before parsing, so "2 " becomes type 2; a key that is not an
            // integer throws NumberFormatException out of this method.
            supportedPlugins.put(Integer.valueOf(entry.getKey().trim()), entry.getValue().trim());
        }
    }

    public SDKParams getSDKParams(Context context) {
        return new SDKParams(readConfig(context, DEVELOPER_CONFIG));
    }

    public Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("CKSDK", "no application info: " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates the plugin configured for the type through its (Activity) constructor; null when
     * none is configured or it cannot be created.
     */
    public Object initPlugin(int type) {
        String className = supportedPlugins.get(type);
        if (className == null) {
            LogUtil.i("CKSDK", "no plugin of type " + type);
            return null;
        }
        try {
            // Needs an accessible constructor taking exactly an Activity, which receives CKSDK's
            // current context; a missing class, a missing constructor or an exception inside the
            // constructor all land in the catch and give null.
            return Class.forName(className).getDeclaredConstructor(Activity.class)
                    .newInstance(CKSDK.getInstance().getContext());
        } catch (Exception e) {
            LogUtil.e("CKSDK", "fail to create plugin " + className + ": " + e);
            return null;
        }
    }

    private Map<String, String> readConfig(Context context, String assetsFile) {
        Map<String, String> configs = new HashMap<String, String>();
        String text = SDKTools.getAssetConfigs(context, assetsFile);
        if (text != null) {
            Properties properties = new Properties();
            try {
                // Properties.load applies the properties format (comments, escapes, = or :
                // separators); if it throws, the keys loaded before the error are still copied
                // below.
                properties.load(new StringReader(text));
            } catch (IOException e) {
                LogUtil.e("CKSDK", "fail to read " + assetsFile);
            }
            for (String key : properties.stringPropertyNames()) {
                configs.put(key, properties.getProperty(key));
            }
        }
        return configs;
    }
}
