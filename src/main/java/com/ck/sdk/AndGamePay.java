/*
 * Sends every payment request straight to the AndGame SDK singleton; the Activity argument is not
 * used.
 */
package com.ck.sdk;

import android.app.Activity;

public class AndGamePay implements IPay {
    
    public AndGamePay(Activity context) {
    }
    
    @Override
    public void pay(PayParams data) {
        AndGameSDK.getInstance().pay(data);
    }
    
}
