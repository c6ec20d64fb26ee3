package com.jalrodex.appyingy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host, Robolectric: resolves the launcher activity, starts it, prints the
 * privacy prompt, taps 同意 and prints the list screen. Run with: mvn test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (int id : new int[]{R.id.txt_title, R.id.txt_msg, R.id.txt_privacy, R.id.txt_user, R.id.btn_neg, R.id.btn_pos}) {
            System.out.println(((TextView) prompt.findViewById(id)).getText());
        }
        System.out.println("-> 同意");
        prompt.findViewById(R.id.btn_pos).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity list = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        idle();
        System.out.println("== " + list.getClass().getSimpleName() + " ==");
        printTab(list, R.id.no_system_tv, R.id.lock_package_rv, R.id.item_name_tv, R.id.item_package_name_tv);
        printTab(list, R.id.system_tv, R.id.lock_package_rv_sys, R.id.item_name_tv_sys, R.id.item_package_name_tv_sys);
    }

    private static void printTab(Activity list, int tabId, int listId, int nameId, int packageId) {
        TextView tab = (TextView) list.findViewById(tabId);
        tab.performClick();
        idle();
        System.out.println("[" + tab.getText() + "]");
        RecyclerView rows = (RecyclerView) list.findViewById(listId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(nameId)).getText() + "  " + ((TextView) row.findViewById(packageId)).getText());
        }
    }
}
