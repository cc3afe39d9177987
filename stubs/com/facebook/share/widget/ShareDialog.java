/*
 * Stand-in for the Facebook SDK's ShareDialog: Facebook is not installed or reachable here, so
 * nothing can be shown.
 */
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(Object content) {
    }
}
