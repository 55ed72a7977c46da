/*
 * Declares the hooks a plugin implements to follow the host activity's lifecycle, one method for
 * each Activity callback of the same name.
 */
package com.ck.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle calls that CKSDK forwards to registered callbacks.
 */
public interface IActivityCallback {

    /**
     * Receives the same three arguments as Activity.onActivityResult for the result of a launched
     * activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onBackPressed();

    public void onConfigurationChanged(Configuration newConfig);

    public void onCreate();

    public void onDestroy();

    public void onNewIntent(Intent intent);

    public void onPause();

    public void onRestart();

    public void onResume();

    public void onStart();

    public void onStop();
}
