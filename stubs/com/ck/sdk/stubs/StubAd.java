package com.ck.sdk.stubs;

import android.app.Activity;

import com.ck.sdk.interfaces.AdCKSDKListener;
import com.ck.sdk.interfaces.IAd;
import com.ck.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ad plugin (stubs/ only): named as plugin type 6 so that CKAd's calls run; it
 * keeps what it is asked and shows nothing.
 */
public class StubAd implements IAd {

    public static StubAd         created;
    public AdCKSDKListener       adListener;
    public final List<Integer>   loaded = new ArrayList<Integer>();

    public StubAd(Activity activity) {
        created = this;
    }

    @Override
    public void setAdListener(AdCKSDKListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd(int adType) {
        LogUtil.i("StubAd", "loadAd " + adType);
        loaded.add(adType);
    }

    @Override
    public void showAd(int adType) {
        LogUtil.i("StubAd", "showAd " + adType);
    }
}
