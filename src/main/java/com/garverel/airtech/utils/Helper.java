/*
 * Static shortcuts the screens share: a short toast for any message, and the connection check they
 * run before each request.
 */
package com.garverel.airtech.utils;

import android.content.Context;
import android.widget.Toast;

public class Helper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInternetAvailable(Context context) {
        return ConnectionDetector.isConnectingToInternet(context);
    }
}
