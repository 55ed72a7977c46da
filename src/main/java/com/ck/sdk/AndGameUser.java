/*
 * User adapter that initializes the AndGame SDK with CKSDK's params when it is constructed. Its
 * exit shows the library's exit dialog and ignores the listener it is given.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.interfaces.ExitIAPListener;

public class AndGameUser extends CKUserAdapter {
    
    public AndGameUser(Activity context) {
        AndGameSDK.getInstance().initSDK(CKSDK.getInstance().getSDKParams());
    }
    
    @Override
    public void exit(ExitIAPListener exitIAPListener) {
        AndGameSDK.getInstance().exitGame();
    }
}
