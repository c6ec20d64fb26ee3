package com.jalrodex.appyingy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrodex.appyingy.taskutils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LockPackageActivityTest extends AppTestBase {
    private LockPackageActivity activity;
    private RecyclerView thirdParty;
    private RecyclerView system;

    @Before
    public void startListWithDemoApps() throws Exception {
        installDemoApps();
        activity = startList();
        thirdParty = (RecyclerView) activity.findViewById(R.id.lock_package_rv);
        system = (RecyclerView) activity.findViewById(R.id.lock_package_rv_sys);
    }

    private String tab(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void search(String text) {
        ((SearchEditText) activity.findViewById(R.id.query)).setText(text);
        idle();
    }

    @Test
    public void loadsBothListsWithRowsCountsAndNoProgress() {
        // This app itself is a third-party launcher app too.
        assertEquals("第三方应用（4）", tab(R.id.no_system_tv));
        assertEquals("系统应用（2）", tab(R.id.system_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_layout).getVisibility());
        assertEquals(Arrays.asList("com.demo.beta", "com.demo.gamma", "com.demo.alpha"), packages(thirdParty));
        assertEquals(Arrays.asList("com.demo.clock", "com.demo.settings"), packages(system));
        View row = row(thirdParty, "com.demo.gamma");
        assertEquals("安全", ((TextView) row.findViewById(R.id.item_name_tv)).getText().toString());
        assertEquals("com.demo.gamma", ((TextView) row.findViewById(R.id.item_package_name_tv)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.item_img)).getDrawable());
    }

    @Test
    public void tabsSwitchTheShownList() {
        activity.findViewById(R.id.system_tv).performClick();
        assertEquals(View.VISIBLE, system.getVisibility());
        assertEquals(View.GONE, thirdParty.getVisibility());
        activity.findViewById(R.id.no_system_tv).performClick();
        assertEquals(View.VISIBLE, thirdParty.getVisibility());
        assertEquals(View.GONE, system.getVisibility());
    }

    @Test
    public void searchFiltersBothListsAndTheClearIconShowsAllAgain() {
        // By default the key matches name or package, ignoring case.
        search("BETA");
        assertEquals("第三方应用（1）", tab(R.id.no_system_tv));
        assertEquals(Arrays.asList("com.demo.beta"), packages(thirdParty));
        search("demo.c");
        assertEquals("第三方应用（0）", tab(R.id.no_system_tv));
        assertEquals("系统应用（1）", tab(R.id.system_tv));
        assertEquals(Arrays.asList("com.demo.clock"), packages(system));
        search("无此应用");
        assertEquals("系统应用（0）", tab(R.id.system_tv));

        // The clear icon shows once the field is drawn with text; a tap on it empties the field.
        SearchEditText query = (SearchEditText) activity.findViewById(R.id.query);
        query.draw(new Canvas(Bitmap.createBitmap(query.getWidth(), query.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = query.getWidth() - query.getPaddingRight() - 2;
        touch(query, MotionEvent.ACTION_DOWN, x, query.getHeight() / 2f);
        touch(query, MotionEvent.ACTION_UP, x, query.getHeight() / 2f);
        idle();
        assertEquals("", query.getText().toString());
        assertEquals("第三方应用（4）", tab(R.id.no_system_tv));
        assertEquals("系统应用（2）", tab(R.id.system_tv));
    }

    @Test
    public void eachEditOfTheInflatedFieldSearchesOnce() {
        SearchEditText query = (SearchEditText) activity.findViewById(R.id.query);
        final int[] calls = {0};
        query.setOnSearchClickListener(new SearchEditText.SearchListener() {
            @Override
            public void onTextChange(String text) {
                calls[0]++;
            }
        });
        query.setText("beta");
        assertEquals(1, calls[0]);
    }

    private PopupWindow openSortMenu() {
        activity.findViewById(R.id.menu_sort).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void sortMenuMarksTheCurrentOrderAndReSortsBothListsForTheNextStartToo() {
        int[] entries = {R.id.sort_name, R.id.sort_package, R.id.sort_size, R.id.sort_install_time, R.id.sort_update_time};
        String[][] orders = {
                {"com.demo.beta", "com.demo.gamma", "com.demo.alpha"},
                {"com.demo.alpha", "com.demo.beta", "com.demo.gamma"},
                {"com.demo.gamma", "com.demo.alpha", "com.demo.beta"},
                {"com.demo.beta", "com.demo.alpha", "com.demo.gamma"},
                {"com.demo.gamma", "com.demo.beta", "com.demo.alpha"}};
        String[][] systemOrders = {
                {"com.demo.clock", "com.demo.settings"},
                {"com.demo.clock", "com.demo.settings"},
                {"com.demo.settings", "com.demo.clock"},
                {"com.demo.settings", "com.demo.clock"},
                {"com.demo.settings", "com.demo.clock"}};
        for (int type = 4; type >= 0; type--) {
            openSortMenu().getContentView().findViewById(entries[type]).performClick();
            idle();
            assertEquals(Arrays.asList(orders[type]), packages(thirdParty));
            assertEquals(Arrays.asList(systemOrders[type]), packages(system));
            View menu = openSortMenu().getContentView();
            for (int i = 0; i < entries.length; i++) {
                assertEquals(i == type, ((TextView) menu.findViewById(entries[i])).getCompoundDrawables()[2] != null);
            }
        }
        openSortMenu().getContentView().findViewById(R.id.sort_size).performClick();
        assertEquals(2, new SettingsStore(app, "app_manager").getSortType());
        assertEquals(Arrays.asList(orders[2]), packages((RecyclerView) startList().findViewById(R.id.lock_package_rv)));
    }

    @Test
    public void tapOnARowOpensItsDetailScreen() {
        tap(thirdParty, row(thirdParty, "com.demo.gamma"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("com.demo.gamma", next.getStringExtra("package_name"));
        assertEquals("安全", next.getStringExtra("app_name"));
    }

    @Test
    public void swipeShowsTheButtonsThatStartAndUninstallTheApp() {
        View row = row(thirdParty, "com.demo.beta");
        swipeLeft(thirdParty, row);
        View buttons = row.findViewById(R.id.rl_swipe_btn);
        assertEquals(-buttons.getWidth(), row.findViewById(R.id.ll_item_msg).getTranslationX(), 0.5f);
        tap(thirdParty, row.findViewById(R.id.btn_start));
        assertEquals(0, row.findViewById(R.id.ll_item_msg).getTranslationX(), 0.5f);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.demo.beta.Main", launched.getComponent().getClassName());

        swipeLeft(thirdParty, row);
        tap(thirdParty, row.findViewById(R.id.btn_uninstall));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.demo.beta", uninstall.getDataString());

        // An app that has lost its launcher entry can't be started, and the toast says so.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.demo.beta", "com.demo.beta.Main"));
        swipeLeft(thirdParty, row);
        tap(thirdParty, row.findViewById(R.id.btn_start));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("无法打开该应用程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemRowsOnlyStartTheApp() {
        activity.findViewById(R.id.system_tv).performClick();
        idle();
        View row = row(system, "com.demo.clock");
        assertNull(row.findViewById(R.id.btn_uninstall));
        swipeLeft(system, row);
        tap(system, row.findViewById(R.id.btn_start_sys));
        assertEquals("com.demo.clock.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceAndAnOutsideTouchHidesTheKeyboard() {
        SearchEditText query = (SearchEditText) activity.findViewById(R.id.query);
        query.requestFocus();
        // Robolectric reports the focused view only as the test sets it.
        shadowOf(activity).setCurrentFocus(query);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(query, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 400, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        activity.onBackPressed();
        assertEquals("再按一次退出应用管理", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
