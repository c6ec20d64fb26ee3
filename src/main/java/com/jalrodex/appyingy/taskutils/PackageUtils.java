package com.jalrodex.appyingy.taskutils;

import android.content.Context;
import android.content.Intent;

public class PackageUtils {

    /**
     * Starts the launch activity of packageName. Returns false when the package has no launch
     * intent or the system refuses to start it.
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
