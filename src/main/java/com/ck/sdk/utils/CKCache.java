/*
 * Singleton holding at most one network dialog, so the dialog of a new request replaces the
 * previous one and dismisses it.
 */
package com.ck.sdk.utils;

import android.app.Dialog;

/**
 * Keeps the network dialog that is showing while a request runs.
 */
public class CKCache {

    private static CKCache instance;
    private Dialog         internatDialog;

    private CKCache() {

    }

    public static CKCache getInstance() {
        if (instance == null) {
            instance = new CKCache();
        }
        return instance;
    }

    public void setInternatDialog(Dialog dialog) {
        // Dismisses the earlier dialog before taking the new one, so the replaced dialog does not
        // stay on screen.
        removeInternatDialog();
        internatDialog = dialog;
    }

    public void removeInternatDialog() {
        if (internatDialog != null) {
            // Only a showing dialog is dismissed; the reference is dropped either way.
            if (internatDialog.isShowing()) {
                internatDialog.dismiss();
            }
            internatDialog = null;
        }
    }
}
