package com.jalrodex.appyingy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDetailActivity1Test extends AppTestBase {

    private AppDetailActivity1 open(String packageName, String label) {
        return Robolectric.buildActivity(AppDetailActivity1.class, AppDetailActivity1.newIntent(app, packageName, label)).setup().get();
    }

    private static String text(AppDetailActivity1 detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheValuesOfItsPackage() throws Exception {
        install("com.demo.maps", "地图", false, 2048, 1700000000000L, 1710000000000L);
        AppDetailActivity1 detail = open("com.demo.maps", "地图");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertNotNull(((ImageView) detail.findViewById(R.id.detail_icon)).getDrawable());
        assertEquals("地图", text(detail, R.id.detail_name));
        assertEquals("包名：com.demo.maps", text(detail, R.id.detail_package));
        assertEquals("版本：2.5.2048", text(detail, R.id.detail_version));
        assertEquals("大小：" + Formatter.formatFileSize(app, 2048), text(detail, R.id.detail_size));
        assertEquals("安装时间：" + format.format(new Date(1700000000000L)), text(detail, R.id.detail_install_time));
        assertEquals("更新时间：" + format.format(new Date(1710000000000L)), text(detail, R.id.detail_update_time));
    }

    @Test
    public void copiesThePackageName() throws Exception {
        install("com.demo.maps", "地图", false, 10, 0, 0);
        open("com.demo.maps", "地图").findViewById(R.id.btn_copy_package).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("com.demo.maps", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void exportsTheApkAndReportsAMissingOne() throws Exception {
        File apk = install("com.demo.maps", "地图", false, 3000, 0, 0);
        AppDetailActivity1 detail = open("com.demo.maps", "地图");
        detail.findViewById(R.id.btn_export_apk).performClick();
        File exported = new File(detail.getExternalFilesDir(null), "com.demo.maps.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(exported.toPath()));
        assertEquals("安装包已保存到 " + exported.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        apk.delete();
        detail.findViewById(R.id.btn_export_apk).performClick();
        assertEquals("提取安装包失败", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }
}
