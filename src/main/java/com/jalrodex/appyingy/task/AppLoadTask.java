/*
 * Runs AppUtils.refreshAppLists off the main thread and then notifies a listener on the main
 * thread. The task result is null, so the callback only signals that AppUtils' static third-party
 * and system lists are filled and ready to read. The execute arguments are ignored; the Context
 * passed to the constructor is used instead.
 */
package com.jalrodex.appyingy.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.jalrodex.appyingy.taskutils.AppUtils;

import java.util.List;

public class AppLoadTask extends AsyncTask<Context, Integer, List<ResolveInfo>> {
    private Context context;
    private OnAppsLoadedListener listener;
    private PackageManager packageManager;

    public interface OnAppsLoadedListener {
        void onAppsLoaded(List<ResolveInfo> list);
    }

    public AppLoadTask(OnAppsLoadedListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        packageManager = context.getPackageManager();
    }

    @Override
    protected List<ResolveInfo> doInBackground(Context... params) {
        return loadApps(params);
    }

    // Fills the shared app lists in AppUtils; the result itself is always null.
    protected List<ResolveInfo> loadApps(Context... params) {
        AppUtils.refreshAppLists(context);
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onAppsLoaded(List<ResolveInfo> apps) {
        // With no listener set, the finished load is not reported anywhere.
        if (listener != null) {
            listener.onAppsLoaded(apps);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPostExecute(List<ResolveInfo> result) {
        onAppsLoaded(result);
    }
}
