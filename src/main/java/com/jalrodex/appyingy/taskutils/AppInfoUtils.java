package com.jalrodex.appyingy.taskutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppInfoUtils {

    /**
     * Reads a package's APK size ("size") and its install and update times
     * ("first_installed_time", "last_update_time"), all as Long. With withDetails it also holds
     * the version name ("version_name") and the APK's path ("apk_path"). An unknown package gives
     * an empty map.
     */
    public static Map<String, Object> getAppInfo(Context context, String packageName, boolean withDetails) {
        Map<String, Object> info = new HashMap<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String apkPath = packageInfo.applicationInfo.sourceDir;
            info.put("size", new File(apkPath).length());
            info.put("first_installed_time", packageInfo.firstInstallTime);
            info.put("last_update_time", packageInfo.lastUpdateTime);
            if (withDetails) {
                info.put("version_name", packageInfo.versionName);
                info.put("apk_path", apkPath);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
