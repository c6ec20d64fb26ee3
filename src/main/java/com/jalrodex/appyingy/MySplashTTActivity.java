/*
 * Entry activity that puts a privacy-consent dialog in front of the app, then hands off to
 * LockPackageActivity and finishes itself. Agreement is stored in the SettingsStore named
 * app_manager, so once it is recorded the dialog is skipped and proceedAfterPrivacy runs directly.
 * That method adjusts a splash count in the store and either launches at once or goes through the
 * runtime-permission path, whose answer lands in onRequestPermissionsResult. The lifecycle
 * callbacks and timeoutRunnable share the paused, inBackground, splashFinished and skipPending
 * flags to decide whether a launch happens now or waits for the next onResume.
 */
package com.jalrodex.appyingy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.appyingy.taskutils.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MySplashTTActivity extends Activity{

    private ViewGroup splashContainer;

    private TextView skipView;

    private long startTime = 0;

    private ImageView splashHolder;

    public boolean splashFinished = false;

    public boolean resumed = false;

    public boolean paused = false;

    Handler handler = null;

    private boolean timeoutCancelled = false;

    private boolean timedOut = false;

    private boolean inBackground = false;

    private boolean adEnabled = false;

    public boolean skipPending = false;

    private boolean splashShown = false;

    private int showCount = 0;

    /**
     * A two-step gate on skipPending. The first call only sets the flag. A call made while the
     * flag is already set starts LockPackageActivity and finishes, unless the activity is in the
     * background.
     */
    private void launchIfAdReady(){
        if(skipPending){
            if(!inBackground){
                startActivity(new Intent(this, LockPackageActivity.class));
                finish();
            }
        }else{
            skipPending = true;
        }
    }

    @SuppressLint("NewApi")
    private boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * The same two-step gate as launchIfAdReady, but on splashFinished. onResume calls it only
     * when the flag is set and right after clearing inBackground, so from there it always
     * launches.
     */
    private void launchIfSplashDone(){
        if(splashFinished){
            if(!inBackground){

                    startActivity(new Intent(this, LockPackageActivity.class));
                    finish();

            }
        }else{
            splashFinished = true;
        }
    }

    /**
     * Returns at once if timeoutCancelled is set. Otherwise it removes its own pending posts and
     * drops the handler so it cannot run again, then marks timedOut.
     */
    Runnable timeoutRunnable = new Runnable(){
        @Override
        public void run(){
            if(timeoutCancelled){
                return;
            }
            if(handler != null){
                handler.removeCallbacks(timeoutRunnable);
                handler = null;
            }
            timedOut = true;
            // paused is set in onPause and never cleared, so a direct launch happens only after at
            // least one pause, with the activity back in the foreground. While the activity is in
            // the background, the runnable only sets splashFinished, which makes the next onResume
            // perform the launch.
            if(inBackground || !paused){
                splashFinished = true;
                return;
            }
            startActivity(new Intent(MySplashTTActivity.this, LockPackageActivity.class));
            finish();
        }
    };

    // True only on 8 November 2021 (Calendar months are zero-based).
    private boolean isInDateWindow(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int beginYear = 2021;
        int beginMonth = 10;
        int beginDay = 8;
        int endDay = 8;
        return (beginYear == year) &&
                (beginMonth == month) && (day >= beginDay  && day <= endDay );
    }

    /**
     * Runs once consent is recorded. While isInDateWindow returns true, a stored count of 5 or
     * less is incremented and the app launches without the permission step: a count of 5 becomes 6
     * and launches, while 6 goes to requestPermissionsOrLaunch. Otherwise a count of 0 or less is
     * raised to 1, and the permission path always follows.
     */
    private void proceedAfterPrivacy() {
        final SettingsStore settingsStore = new SettingsStore(this, "app_manager");
        final boolean withinDate = isInDateWindow();
        if (withinDate) {
            int splashCount = settingsStore
                    .getSplashCount();
            if (splashCount <= 5) {
                splashCount++;
                settingsStore.setSplashCount(splashCount);
                launchLockAndFinish();
            } else {
                requestPermissionsOrLaunch();
            }
        } else {
            int splashCount = settingsStore
                    .getSplashCount();
            if (splashCount <= 0) {
                splashCount++;
                settingsStore.setSplashCount(splashCount);
            }
            requestPermissionsOrLaunch();
        }
    }

    @SuppressLint("NewApi")
    private void launchLockAndFinish() {
        startActivity(new Intent(MySplashTTActivity.this, LockPackageActivity.class));
        finish();
    }

    private void requestPermissionsOrLaunch() {
        // Runtime permission requests exist only from Android M (API 23), so older versions launch
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        } else {
            launchLockActivity();
        }
    }

    private void showPrivacyDialog() {
        final SettingsStore settingsStore = new SettingsStore(this, "app_manager");
        if (!settingsStore.isPrivacyAgreed()) {
            String message = "欢迎使用本软件！\n在您使用本软件前，请您认真阅读并了解相应的隐私政策和服务协议，以了解我们的服务内容和对您相关个人信息的处理规则。我们将严格的按照隐私政策和服务协议为您提供服务，保护您的个人信息。\n" +
                    "另外为了更好地使用产品功能，需征求您的允许，获得以下权限：\n" +
                    "设备信息。用户根据不同的设备及系统版本来提供不同的功能和体验，统计产品的使用情况及bug信息，帮助我们不断改进产品功能和体验。\n" +
                    "存储。用户数据的存储。\n";
            // create() comes first because the setters write into the views it inflates. The
            // dialog cannot be cancelled, so the user has to pick one of the two buttons.
            new AlertDialogBuilder(MySplashTTActivity.this).create()
                    .setCancelable(false)
                    .setTitle("服务条款和隐私政策提示")
                    .setMessage(message)
                    .setPositiveButton("同意", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsStore.setPrivacyAgreed(true);
                            proceedAfterPrivacy();
                        }
                    })
                    .setNegativeButton("不同意并退出>>", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calling onBackPressed directly runs the default back handling, which
                            // finishes the activity, even though onKeyDown consumes the back key.
                            onBackPressed();
                        }
                    })
                    .show();
        } else {
            proceedAfterPrivacy();
        }
    }

    @SuppressLint("NewApi")
    private void requestStoragePermissions() {
        List<String> missingPermissions = new ArrayList<>();

        // Only permissions listed in missingPermissions are requested, under code 1024, which
        // onRequestPermissionsResult matches. With none listed, the lock activity opens at once.
        if (missingPermissions.size() == 0) {
            launchLockActivity();
        } else {
            String[] permissions = new String[missingPermissions.size()];
            missingPermissions.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    private void launchLockActivity() {
        startActivity(new Intent(MySplashTTActivity.this, LockPackageActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the window setup
        // precedes the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setVisibility(View.GONE);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        handler = new Handler();
        showPrivacyDialog();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Returning true consumes these keys, so their default handling does not run while this
        // activity is in front.
        if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as backgrounded and clears splashFinished, so any launch waits for
        // onResume. skipPending is reset only when adEnabled is set.
        paused = true;
        inBackground = true;
        splashFinished = false;
        if(adEnabled){
            skipPending = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            final SettingsStore settingsStore = new SettingsStore(MySplashTTActivity.this, "app_manager");
            // Code 1024 stores whether every permission was granted and, on a denial, the denial
            // time in milliseconds. The app continues to LockPackageActivity either way.
            if (!allGranted(grantResults)) {
                settingsStore.setPermissionGranted(false);
                settingsStore
                        .setDenyTime(System.currentTimeMillis());
            } else {
                settingsStore.setPermissionGranted(true);
            }
            launchLockActivity();
        } else if (requestCode == 1025) {
            startActivity(new Intent(MySplashTTActivity.this, LockPackageActivity.class));
            finish();
        } else {
            boolean withinDate = isInDateWindow();
            if (withinDate) {
                startActivity(new Intent(MySplashTTActivity.this, LockPackageActivity.class));
                finish();
            } else {
                launchLockActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        inBackground = false;
        // Because onPause clears splashFinished, it is true here only if something set it while
        // the activity was paused, such as timeoutRunnable, and then the launch happens now.
        // Otherwise both flags are armed, so a later call of either gate launches.
        if(splashFinished){
            launchIfSplashDone();
        }
        splashFinished = true;
        if(skipPending){
            if(adEnabled) launchIfAdReady();
        }
        skipPending = true;
    }
}
