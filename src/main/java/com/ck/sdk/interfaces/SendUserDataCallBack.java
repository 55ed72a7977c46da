/*
 * Two outcomes of sending user data: success, or failure with a message.
 */
package com.ck.sdk.interfaces;

/**
 * Answer of CKUser.sendUserDataToCkServer.
 */
public interface SendUserDataCallBack {

    public void sendUserDataSuccess();

    public void sendUserDataFail(String msg);
}
