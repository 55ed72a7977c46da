package com.ck.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle calls for the proxy, game and channel applications named in meta-data.
 */
public interface IApplicationListener {

    /**
     * Named after Application.attachBaseContext, which Android calls before onCreate.
     */
    public void onProxyAttachBaseContext(Context base);

    public void onProxyConfigurationChanged(Configuration config);

    public void onProxyCreate();
}
