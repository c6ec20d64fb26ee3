/*
 * Keeps two shared static lists of launcher activities, split into third-party and system apps,
 * and offers sorting, text search and device helpers over them. refreshAppLists fills the lists.
 * The getters, sorters and query methods then read or reorder those same list objects. Sorting
 * works in place, so a sort through any entry point also changes the order that every other holder
 * of a shared list sees. A query with a key builds a new filtered list. Without a key it sorts and
 * returns the shared list itself.
 */
package com.jalrodex.appyingy.taskutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Filled only by refreshAppLists, with one entry per launcher activity whose package lacks
     * FLAG_SYSTEM.
     */
    public static List<ResolveInfo> appList = new ArrayList<>();
    /**
     * Entries whose package has FLAG_SYSTEM set; rebuilt together with appList.
     */
    public static List<ResolveInfo> systemAppList = new ArrayList<>();

    public static List<ResolveInfo> getThirdPartyApps() {
        return appList;
    }

    public static List<ResolveInfo> getSortedThirdPartyApps(int sortOption, Context context) {
        return sortApps(sortOption, appList, context);
    }

    /**
     * Sorts list in place in ascending order and returns the same object. The options are: 0
     * label, 1 package name ignoring case, 2 size, 3 first install time, 4 last update time. Any
     * other value leaves the order unchanged.
     */
    public static List<ResolveInfo> sortApps(int sortOption, List<ResolveInfo> list, final Context context) {
        switch (sortOption) {
            case 0:
                Collections.sort(list, new Comparator<ResolveInfo>() {
                    public int compareByLabel(ResolveInfo a, ResolveInfo b) {
                        // Both labels are loaded from the PackageManager on every comparison, not
                        // once per entry.
                        return compareLabels(a.activityInfo.loadLabel(context.getPackageManager()).toString(), b.activityInfo.loadLabel(context.getPackageManager()).toString());
                    }
                    public int compare(ResolveInfo a, ResolveInfo b) {
                        return compareByLabel(a, b);
                    }
                });
                break;
            case 1:
                Collections.sort(list, new Comparator<ResolveInfo>() {
                    public int compareByPackageName(ResolveInfo a, ResolveInfo b) {
                        // Example: "com.B" sorts before "com.c" because case is ignored.
                        return a.activityInfo.packageName.compareToIgnoreCase(b.activityInfo.packageName);
                    }
                    public int compare(ResolveInfo a, ResolveInfo b) {
                        return compareByPackageName(a, b);
                    }
                });
                break;
            case 2:
                Collections.sort(list, new Comparator<ResolveInfo>() {
                    public int compareBySize(ResolveInfo a, ResolveInfo b) {
                        // Reads the "size" entry of the map that AppInfoUtils.getAppInfo returns,
                        // with two lookups per comparison. The cast requires a Long under that
                        // key, and compareTo needs it non-null.
                        Long sizeA = (Long) AppInfoUtils.getAppInfo(context, a.activityInfo.packageName, false).get("size");
                        Long sizeB = (Long) AppInfoUtils.getAppInfo(context, b.activityInfo.packageName, false).get("size");
                        return sizeA.compareTo(sizeB);
                    }
                    public int compare(ResolveInfo a, ResolveInfo b) {
                        return compareBySize(a, b);
                    }
                });
                break;
            case 3:
                Collections.sort(list, new Comparator<ResolveInfo>() {
                    public int compareByFirstInstallTime(ResolveInfo a, ResolveInfo b) {
                        // Same pattern using the "first_installed_time" entry; smaller values come
                        // first.
                        Long timeA = (Long) AppInfoUtils.getAppInfo(context, a.activityInfo.packageName, false).get("first_installed_time");
                        Long timeB = (Long) AppInfoUtils.getAppInfo(context, b.activityInfo.packageName, false).get("first_installed_time");
                        return timeA.compareTo(timeB);
                    }
                    public int compare(ResolveInfo a, ResolveInfo b) {
                        return compareByFirstInstallTime(a, b);
                    }
                });
                break;
            case 4:
                Collections.sort(list, new Comparator<ResolveInfo>() {
                    public int compareByLastUpdateTime(ResolveInfo a, ResolveInfo b) {
                        // Same pattern using the "last_update_time" entry; smaller values come
                        // first.
                        Long timeA = (Long) AppInfoUtils.getAppInfo(context, a.activityInfo.packageName, false).get("last_update_time");
                        Long timeB = (Long) AppInfoUtils.getAppInfo(context, b.activityInfo.packageName, false).get("last_update_time");
                        return timeA.compareTo(timeB);
                    }
                    public int compare(ResolveInfo a, ResolveInfo b) {
                        return compareByLastUpdateTime(a, b);
                    }
                });
                break;
        }
        return list;
    }

    /**
     * An empty or null key skips filtering: appList itself is sorted and returned, not a copy. A
     * non-empty key collects matches into a new list in appList order and sorts only that list,
     * leaving appList's order untouched.
     */
    public static List<ResolveInfo> queryThirdPartyApps(String key, int sortOption, int searchFlag, boolean isIgnoreCase, Context context) {
        List<ResolveInfo> list = new ArrayList<>();
        boolean flag = false;
        if (!TextUtils.isEmpty(key)) {
            filterApps(appList, list, key, searchFlag, isIgnoreCase, context);
            flag = true;
        }
        if (flag == true) {
            sortApps(sortOption, list, context);
        } else {
            sortApps(sortOption, appList, context);
            list = appList;
        }
        return list;
    }

    public static void refreshAppLists(Context context) {
        // Both lists are rebuilt from scratch on each call, so repeated refreshes do not pile up
        // duplicates.
        appList.clear();
        systemAppList.clear();
        PackageManager pm = context.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches launcher entry points. A package with two
        // such activities yields two entries.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolveInfo = list.get(i);
            try {
                if (!isSystemApp(context, resolveInfo.activityInfo.packageName)) {
                    appList.add(resolveInfo);
                } else {
                    systemAppList.add(resolveInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends matches from originalList to resultList without clearing resultList first.
     * searchFlag 0 tests the label or the package name, 1 only the label, and 2 only the package
     * name; any other value matches nothing. Without ignore-case the test is a case-sensitive
     * substring check; with it, matchesPattern is used. Example: key "Chat" with flag 2 matches
     * package "com.chat.app" only when ignore-case is on.
     */
    public static void filterApps(List<ResolveInfo> originalList, List<ResolveInfo> resultList, String key, int searchFlag, boolean isIgnoreCase, Context context) {
        for (int i = 0; i < originalList.size(); i++) {
            ResolveInfo resolveInfo = originalList.get(i);
            if (searchFlag == 0) {
                if (!isIgnoreCase) {
                    if (resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString().contains(key) || resolveInfo.activityInfo.packageName.contains(key)) {
                        resultList.add(resolveInfo);
                    }
                } else {
                    if (matchesPattern(resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString(), key) || matchesPattern(resolveInfo.activityInfo.packageName, key)) {
                        resultList.add(resolveInfo);
                    }
                }
            } else if (searchFlag == 1) {
                if (!isIgnoreCase) {
                    if (resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString().contains(key)) {
                        resultList.add(resolveInfo);
                    }
                } else {
                    if (matchesPattern(resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString(), key)) {
                        resultList.add(resolveInfo);
                    }
                }
            } else if (searchFlag == 2) {
                if (!isIgnoreCase) {
                    if (resolveInfo.activityInfo.packageName.contains(key)) {
                        resultList.add(resolveInfo);
                    }
                } else {
                    if (matchesPattern(resolveInfo.activityInfo.packageName, key)) {
                        resultList.add(resolveInfo);
                    }
                }
            }
        }
    }

    public static boolean isSystemApp(Context context, String packName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed. refreshAppLists catches
        // this and drops the entry.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    // Literal, case-insensitive search; an empty key matches everything.
    public static boolean matchesPattern(String text, String key) {
        if (key.equals("")) {
            return true;
        }
        // Null or empty text never matches a non-empty key.
        if (text != null && key != null && !text.equals("")) {
            // Example: text "My.App" with key ".app" matches, because LITERAL treats the dot as a
            // plain character and CASE_INSENSITIVE ignores the capital A.
            return Pattern.compile(key, Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher(text).find();
        }
        return false;
    }

    // Compares two labels by the pinyin of the first differing characters, falling back to char order.
    public static int compareLabels(String first, String second) {
        // Walks only the common prefix. Example: "ab" vs "ac": neither letter has pinyin, so the
        // result is 'b' - 'c' = -1.
        for (int i = 0; i < first.length() && i < second.length(); i++) {
            char firstChar = first.charAt(i);
            char secondChar = second.charAt(i);
            if (Character.isSupplementaryCodePoint(firstChar) || Character.isSupplementaryCodePoint(secondChar)) {
                i++;
            }
            if (firstChar != secondChar) {
                if (Character.isSupplementaryCodePoint(firstChar) || Character.isSupplementaryCodePoint(secondChar)) {
                    return firstChar - secondChar;
                }
                String firstPinyin;
                // pinyin4j returns null for characters that have no pinyin. When a character has
                // several readings, only the first one is used.
                if (PinyinHelper.toHanyuPinyinStringArray(firstChar) == null) {
                    firstPinyin = null;
                } else {
                    firstPinyin = PinyinHelper.toHanyuPinyinStringArray(firstChar)[0];
                }
                String secondPinyin;
                if (PinyinHelper.toHanyuPinyinStringArray(secondChar) == null) {
                    secondPinyin = null;
                } else {
                    secondPinyin = PinyinHelper.toHanyuPinyinStringArray(secondChar)[0];
                }
                // If either character is not Han, the raw char values decide the order.
                if (firstPinyin == null || secondPinyin == null) {
                    return firstChar - secondChar;
                }
                // Different characters with the same pinyin do not decide the order; the loop
                // moves on to the next position.
                if (!firstPinyin.equals(secondPinyin)) {
                    return firstPinyin.compareTo(secondPinyin);
                }
            }
        }
        // The labels are equal up to the shorter length, so the shorter one sorts first. For
        // example, "ab" vs "abc" gives -1, and equal labels give 0.
        return first.length() - second.length();
    }

    public static List<ResolveInfo> getSystemApps() {
        return systemAppList;
    }

    public static List<ResolveInfo> getSortedSystemApps(int sortOption, Context context) {
        return sortApps(sortOption, systemAppList, context);
    }

    /**
     * Same contract as queryThirdPartyApps, but it works on systemAppList.
     */
    public static List<ResolveInfo> querySystemApps(String key, int sortOption, int searchFlag, boolean isIgnoreCase, Context context) {
        List<ResolveInfo> list = new ArrayList<>();
        boolean flag = false;
        if (!TextUtils.isEmpty(key)) {
            filterApps(systemAppList, list, key, searchFlag, isIgnoreCase, context);
            flag = true;
        }
        if (flag == true) {
            sortApps(sortOption, list, context);
        } else {
            sortApps(sortOption, systemAppList, context);
            // The shared systemAppList object itself is returned, so any change the caller makes
            // to it changes the shared list.
            list = systemAppList;
        }
        return list;
    }

    public static boolean isOreoOrLater() {
        // True from API level 26 (Android 8.0) onward.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Tries up to three ways to open the developer options screen, each only if the previous
     * startActivity threw. First the standard settings action, then an explicit component in the
     * system settings app, then a custom action string. If all three fail, nothing opens and no
     * error reaches the caller.
     */
    public static void openDevelopmentSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                String targetPackageName = "com.android.settings";
                String targetClassName = "com.android.settings.DevelopmentSettings";
                ComponentName componentname = new ComponentName(targetPackageName, targetClassName);
                Intent intent = new Intent();
                intent.setComponent(componentname);
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
            } catch (Exception e1) {
                try {
                    Intent mIntent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    context.startActivity(mIntent);
                } catch (Exception e2) {

                }
            }
        }
    }
}
