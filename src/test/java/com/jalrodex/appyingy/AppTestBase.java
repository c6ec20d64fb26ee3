package com.jalrodex.appyingy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.util.concurrent.MoreExecutors;
import com.jalrodex.appyingy.adapter.AppListAdapter;
import com.jalrodex.appyingy.adapter.SystemAppListAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup for the app's Robolectric tests: fake installed apps, the list screen, and touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static int testsStarted;
    protected Application app;

    @Before
    public void prepareHost() {
        app = RuntimeEnvironment.getApplication();
        // The app list loads on a background task; here it runs on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // Robolectric sets its clock back for every test, while the double-tap guard keeps the time
        // of the last click: start each test later than any before it.
        ShadowSystemClock.advanceBy(Duration.ofDays(++testsStarted));
    }

    /** Installs an app with a launcher activity and an APK file of the given size. */
    protected File install(String packageName, String label, boolean system, int size, long installTime, long updateTime) throws IOException {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        for (int i = 0; i < size; i++) {
            out.write(i);
        }
        out.close();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        appInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        appInfo.sourceDir = apk.getPath();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "2.5." + size;
        packageInfo.firstInstallTime = installTime;
        packageInfo.lastUpdateTime = updateTime;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);

        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
        return apk;
    }

    /**
     * Three third-party apps whose five sort orders all differ, and two system apps.
     */
    protected void installDemoApps() throws IOException {
        install("com.demo.alpha", "中文", false, 200, 2000, 6000);
        install("com.demo.gamma", "安全", false, 100, 3000, 4000);
        install("com.demo.beta", "Beta", false, 300, 1000, 5000);
        install("com.demo.settings", "设置", true, 50, 1000, 1000);
        install("com.demo.clock", "Clock", true, 60, 2000, 2000);
    }

    protected LockPackageActivity startList() {
        LockPackageActivity activity = Robolectric.buildActivity(LockPackageActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The packages a list shows, in order, leaving out this app itself. */
    protected static List<String> packages(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (!packageAt(list, i).equals("com.jalrodex.appyingy")) {
                names.add(packageAt(list, i));
            }
        }
        return names;
    }

    /** The row of a list that shows the given package. */
    protected static View row(RecyclerView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (packageAt(list, list.getChildAdapterPosition(row)).equals(packageName)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + packageName);
    }

    private static String packageAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        return adapter instanceof AppListAdapter
                ? ((AppListAdapter) adapter).getItem(position).activityInfo.packageName
                : ((SystemAppListAdapter) adapter).getItem(position).activityInfo.packageName;
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets a second pass, as a person does between two taps, past the double-tap guard. */
    protected static void pause() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Taps the middle of a view that lies inside the list, a second after the last tap. */
    protected static void tap(RecyclerView list, View target) {
        pause();
        Rect bounds = new Rect();
        target.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(target, bounds);
        touch(list, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(list, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        idle();
    }

    /** Drags a row from its right part to its left edge. */
    protected static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 20, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        idle();
    }
}
