package com.ck.sdk;

import java.util.Map;

/**
 * The developer's key/value settings, read by PluginFactory from the developer config asset.
 * Absent keys give null, 0 or false-like defaults as each getter says.
 */
public class SDKParams {

    private Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /**
     * Values come from a properties file, so they are the raw text with no trimming.
     */
    public String getString(String key) {
        return configs.get(key);
    }

    /**
     * 0 when the key is absent.
     */
    public int getInt(String key) {
        // A present but non-numeric value, for example "12a", throws NumberFormatException.
        return contains(key) ? Integer.parseInt(getString(key).trim()) : 0;
    }

    /**
     * 0 when the key is absent.
     */
    public long getLong(String key) {
        return contains(key) ? Long.parseLong(getString(key).trim()) : 0L;
    }

    /**
     * null when the key is absent.
     */
    public Boolean getBoolean(String key) {
        // Any value other than "true" in any letter case, for example "yes", gives false rather
        // than null.
        return contains(key) ? Boolean.valueOf(getString(key).trim()) : null;
    }
}
