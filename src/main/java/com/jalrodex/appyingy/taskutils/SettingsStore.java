/*
 * Wraps one private SharedPreferences file of app settings: a splash counter, a deny time, privacy
 * and permission flags, sort type, search scope, ignore-case and two display switches. One Editor
 * is created in the constructor and reused for all writes. Each setter puts a single value and
 * commits it synchronously before returning, ignoring the result of commit.
 */
package com.jalrodex.appyingy.taskutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SettingsStore(Context context, String prefsFileName) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public int getSplashCount() {
        // A value of -1 means the count has never been stored.
        return prefs.getInt("rsplashcount", -1);
    }

    public void setSplashCount(int value) {
        editor.putInt("rsplashcount", value);
        editor.commit();
    }

    public void setDenyTime(long value) {
        editor.putLong("denytime", value);
        editor.commit();
    }

    public void setPrivacyAgreed(boolean val) {
        editor.putBoolean("isAgreePrivacy", val);
        editor.commit();
    }

    public void setSortType(int sort) {
        editor.putInt("sort", sort);
        editor.commit();
    }

    public void setPermissionGranted(boolean val) {
        editor.putBoolean("permission", val);
        editor.commit();
    }

    public boolean isPrivacyAgreed() {
        return prefs.getBoolean("isAgreePrivacy", false);
    }

    public int getSortType() {
        // The default of 0 is the label ordering in AppUtils.sortApps.
        return prefs.getInt("sort", 0);
    }

    public void setSearchScope(int searchFlag) {
        editor.putInt("search_scope", searchFlag);
        editor.commit();
    }

    public void setIgnoreCase(boolean isIgnoreCase) {
        editor.putBoolean("ignore_case", isIgnoreCase);
        editor.commit();
    }

    public int getSearchScope() {
        // The default of 0 is the scope that filterApps matches against both label and package
        // name.
        return prefs.getInt("search_scope", 0);
    }

    public boolean isIgnoreCase() {
        // Matching ignores case unless this has been set to false.
        return prefs.getBoolean("ignore_case", true);
    }

    public void setColonEnabled(boolean isColonEnabled) {
        editor.putBoolean("maohao", isColonEnabled);
        editor.commit();
    }

    public void setUppercaseEnabled(boolean isUppercaseEnabled) {
        editor.putBoolean("daxie", isUppercaseEnabled);
        editor.commit();
    }

    public boolean isColonEnabled() {
        // Both display switches default to on until a value is stored.
        return prefs.getBoolean("maohao", true);
    }

    public boolean isUppercaseEnabled() {
        return prefs.getBoolean("daxie", true);
    }
}
