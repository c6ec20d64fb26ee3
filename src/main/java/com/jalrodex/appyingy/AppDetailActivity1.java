package com.jalrodex.appyingy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.appyingy.taskutils.AppInfoUtils;
import com.jalrodex.appyingy.taskutils.ClipboardUtils;
import com.jalrodex.appyingy.taskutils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Shows one installed app: label, package, version, size, install and update times. The package
 * name can be copied and the APK exported to this app's external files folder.
 */
public class AppDetailActivity1 extends Activity {
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_APP_NAME = "app_name";

    private String packageName;
    private Map<String, Object> appInfo;

    public static Intent newIntent(Context context, String packageName, String appName) {
        Intent intent = new Intent(context, AppDetailActivity1.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_APP_NAME, appName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        appInfo = AppInfoUtils.getAppInfo(this, packageName, true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            ((ImageView) findViewById(R.id.detail_icon)).setImageDrawable(getPackageManager().getApplicationInfo(packageName, 0).loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.detail_name)).setText(getIntent().getStringExtra(EXTRA_APP_NAME));
        ((TextView) findViewById(R.id.detail_package)).setText("包名：" + packageName);
        ((TextView) findViewById(R.id.detail_version)).setText("版本：" + appInfo.get("version_name"));
        ((TextView) findViewById(R.id.detail_size)).setText("大小：" + Formatter.formatFileSize(this, (Long) appInfo.get("size")));
        ((TextView) findViewById(R.id.detail_install_time)).setText("安装时间：" + format.format(new Date((Long) appInfo.get("first_installed_time"))));
        ((TextView) findViewById(R.id.detail_update_time)).setText("更新时间：" + format.format(new Date((Long) appInfo.get("last_update_time"))));

        findViewById(R.id.btn_copy_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyToClipboard(AppDetailActivity1.this, packageName);
                Toast.makeText(AppDetailActivity1.this, "包名已复制", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btn_export_apk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File target = new File(getExternalFilesDir(null), packageName + ".apk");
                try {
                    FileUtils.copyFile(new File((String) appInfo.get("apk_path")), target);
                    Toast.makeText(AppDetailActivity1.this, "安装包已保存到 " + target.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(AppDetailActivity1.this, "提取安装包失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
