/*
 * Lists installed apps in two tabs, third-party and system, with a search box, a sort menu and
 * actions on each row. onResume starts an AppLoadTask and shows a progress layout; when the task
 * calls back onAppsLoaded, both lists are queried again through AppUtils using the current search
 * text, sortType and the search options from SettingsStore, and the tab labels show the counts.
 * Typing in the search box and picking a sort option rebuild both adapters' data from AppUtils.
 * sortType is shared by the sort menu, every query path and SettingsStore, which saves it.
 */
package com.jalrodex.appyingy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.appyingy.adapter.AppListAdapter;
import com.jalrodex.appyingy.adapter.SystemAppListAdapter;
import com.jalrodex.appyingy.task.AppLoadTask;
import com.jalrodex.appyingy.taskutils.AgreementUtils;
import com.jalrodex.appyingy.taskutils.AppUtils;
import com.jalrodex.appyingy.taskutils.PackageUtils;
import com.jalrodex.appyingy.taskutils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnAppsLoadedListener so that onResume can pass the activity itself to AppLoadTask as
 * the callback.
 */
public class LockPackageActivity extends AppCompatActivity
        implements AppLoadTask.OnAppsLoadedListener {
    private SearchEditText searchView;
    private String keyword = "";
    private SettingsStore appConfig;// Storage objects used for configuration items

    private ImageView sortButton;
    private ImageView settingsButton;

    private RecyclerView lockPackageList;//List view of third party apps
    private TextView thirdPartyTab;//Third party apps button(Tab)
    private AppListAdapter thirdPartyAdapter;//List adapter of third party apps
    private RecyclerView systemPackageList;
    private SystemAppListAdapter systemAdapter;
    private TextView systemTab;//System apps button(Tab)
    /**
     * Shown by onResume while an AppLoadTask runs and hidden again by onAppsLoaded.
     */
    private LinearLayout progressLayout;
    /**
     * Registered as item touch listeners on their RecyclerViews; they report row clicks and clicks
     * on the listed child view ids to the listeners set in initViews.
     */
    private AppListHelper thirdPartyHelper;
    private AppListHelper systemHelper;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press shows the toast.
     */
    private long lastBackPressTime;
    /**
     * A new popup is built on every showSortMenu call, and SortClickListener dismisses it.
     */
    private PopupWindow sortPopup;
    /**
     * Current sort order, loaded from appConfig in initViews. SortClickListener maps 0 to name, 1
     * to package, 2 to size, 3 to install time and 4 to update time; the menu and every AppUtils
     * query read it.
     */
    private int sortType = 0;

    /**
     * Hides the soft keyboard for the window that the token belongs to; a null token, as from a
     * view with no window, is skipped.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the popup from attachment_dialog and wires all five options to SortClickListener. It
     * then clears the compound drawables of every option except the one matching sortType, so only
     * the active sort keeps the drawable it was inflated with. For example, with sortType 2 the
     * size option keeps its drawable and the other four are cleared; a sortType outside 0..4
     * leaves all five as inflated.
     */
    private void showSortMenu(View anchor) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.attachment_dialog, null);
        sortPopup = new PopupWindow(this);
        sortPopup.setContentView(mView);
        sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Makes the popup focusable, so it takes touches and key events while it is open.
        sortPopup.setFocusable(true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable());

        TextView sortName =(TextView) mView.findViewById(R.id.sort_name);
        sortName.setOnClickListener(new LockPackageActivity.SortClickListener());
        TextView sortPackage =(TextView) mView.findViewById(R.id.sort_package);
        sortPackage.setOnClickListener(new LockPackageActivity.SortClickListener());
        TextView sortSize =(TextView) mView.findViewById(R.id.sort_size);
        sortSize.setOnClickListener(new LockPackageActivity.SortClickListener());
        TextView sortInstallTime =(TextView) mView.findViewById(R.id.sort_install_time);
        sortInstallTime.setOnClickListener(new LockPackageActivity.SortClickListener());
        TextView sortUpdateTime =(TextView) mView.findViewById(R.id.sort_update_time);
        sortUpdateTime.setOnClickListener(new LockPackageActivity.SortClickListener());

        if (sortType == 0) {
            sortPackage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortSize.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortInstallTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortUpdateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (sortType == 1) {
            sortName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortSize.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortInstallTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortUpdateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (sortType == 2) {
            sortName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortPackage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortInstallTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortUpdateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (sortType == 3) {
            sortName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortPackage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortSize.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortUpdateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (sortType == 4) {
            sortName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortPackage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortSize.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortInstallTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Any exception from showing the popup is caught and ignored, so the menu simply does not
        // appear.
        try{
            sortPopup.showAsDropDown(anchor);
        }
        catch(Exception ex){
        }
    }

    /**
     * Returns true, and clears the focus, only when child is an EditText and the touch lies
     * outside its bounds in the window. The bounds are exclusive, so a touch exactly on an edge
     * counts as outside. For example, a field at left 40 and top 100 that is 300 wide and 80 high
     * spans x 40..340 and y 100..180, so a touch at (200, 250) is outside. A null view or a view
     * that is not an EditText gives false.
     */
    private boolean isOutsideEditText(View child, MotionEvent event) {
        boolean clickIsOutsideChild = false;
        if (child != null && child instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            child.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + child.getHeight();
            int right = left + child.getWidth();

            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                child.clearFocus();
                clickIsOutsideChild = true;
            }
        }
        return clickIsOutsideChild;
    }

    private void initViews() {
        // Settings are kept under the store name app_manager. The saved sort type is read before
        // any list is filled, so the first load already uses it.
        appConfig = new SettingsStore(this, "app_manager");
        sortType = appConfig.getSortType();

        progressLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);

        sortButton = (ImageView) findViewById(R.id.menu_sort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSortMenu(sortButton);
            }
        });
        settingsButton = (ImageView) findViewById(R.id.menu_settings);
        settingsButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The settings screen opens only when AgreementUtils.isClickBlocked() returns
                // false; the row actions below use the same check.
                if (!AgreementUtils.isClickBlocked()) {
                    startActivity(new Intent(LockPackageActivity.this, SettingsActivity.class));
                }

            }
        });

        thirdPartyTab = (TextView) findViewById(R.id.no_system_tv);
        systemTab = (TextView) findViewById(R.id.system_tv);

        //Initialize the three party app list layout
        lockPackageList = (RecyclerView) findViewById(R.id.lock_package_rv);
        lockPackageList.setLayoutManager(new LinearLayoutManager(this));
        // The helper's listeners read thirdPartyAdapter at click time, so creating the adapter
        // further down works as long as no touch arrives before initViews returns.
        thirdPartyHelper = new AppListHelper(this, lockPackageList);
        thirdPartyHelper.setOnItemClickListener(new AppListHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position) {// 条目点击监听
                if (!AgreementUtils.isClickBlocked()) {
                    // position indexes the adapter's current data, so it points into the filtered
                    // and sorted list on screen; the detail screen gets the package name and its
                    // loaded label.
                    ResolveInfo resolveInfo = thirdPartyAdapter.getItem(position);
                    startActivity(AppDetailActivity1.newIntent(LockPackageActivity.this,
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.loadLabel(getPackageManager()).toString()));
                }
            }

            @Override
            public void onItemLongClick(int position, int count) { // 条目长按
            }
        })
                .setClickableViewIds(R.id.btn_uninstall, R.id.btn_start)
                .setSwipeViews(R.id.ll_item_msg, R.id.rl_swipe_btn, new AppListHelper.ItemActionListener() { // 条目中部件点击
                    @Override
                    public void onItemAction(int viewId, int postion) {
                        switch (viewId) { // 根据部件id，实现点击分类
                            case R.id.btn_uninstall:
                                if (!AgreementUtils.isClickBlocked()) {
                                    // Builds a package URI such as package:com.example.notes and
                                    // sends it with ACTION_DELETE, so the system uninstall flow
                                    // removes the app.
                                    Uri packageURI = Uri.parse("package:" + thirdPartyAdapter.getItem(postion).activityInfo.packageName);
                                    Intent intent = new Intent(
                                            Intent.ACTION_DELETE, packageURI);
                                    intent.setType("android.intent.action.DELETE");
                                    intent.setData(packageURI);
                                    startActivity(intent);
                                }
                                break;
                            case R.id.btn_start:
                                if (!AgreementUtils.isClickBlocked()) {
                                    ResolveInfo resolveInfo = thirdPartyAdapter.getItem(postion);
                                    // launchApp returns false when it cannot start the package,
                                    // and the toast then tells the user the app cannot be opened.
                                    if(!PackageUtils.launchApp(LockPackageActivity.this,resolveInfo.activityInfo.packageName))
                                        Toast.makeText(LockPackageActivity.this,"无法打开该应用程序",Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
        lockPackageList.addOnItemTouchListener(thirdPartyHelper);

        // The adapter starts empty, and rows appear once onAppsLoaded or a search fills it.
        thirdPartyAdapter = new AppListAdapter(this, new ArrayList<ResolveInfo>());
        lockPackageList.setAdapter(thirdPartyAdapter);

        //Initialize the system application list layout
        systemPackageList = (RecyclerView) findViewById(R.id.lock_package_rv_sys);
        systemPackageList.setLayoutManager(new LinearLayoutManager(this));
        // The system list mirrors the third-party list but registers only a start button, with no
        // uninstall action.
        systemHelper = new AppListHelper(this, systemPackageList);
        systemHelper.setOnItemClickListener(new AppListHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position) {// 条目点击监听
                if (!AgreementUtils.isClickBlocked()) {
                    ResolveInfo resolveInfo = systemAdapter.getItem(position);
                    startActivity(AppDetailActivity1.newIntent(LockPackageActivity.this,
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.loadLabel(getPackageManager()).toString()));
                }
            }

            @Override
            public void onItemLongClick(int position, int count) { // 条目长按
            }
        }).setClickableViewIds(R.id.btn_start_sys)
                .setSwipeViews(R.id.ll_item_msg_sys, R.id.rl_swipe_btn_sys, new AppListHelper.ItemActionListener() { // 条目中部件点击
                    @Override
                    public void onItemAction(int viewId, int postion) {
                        switch (viewId) { // 根据部件id，实现点击分类
                            case R.id.btn_start_sys:
                                if (!AgreementUtils.isClickBlocked()) {
                                    ResolveInfo resolveInfo = systemAdapter.getItem(postion);
                                    if(!PackageUtils.launchApp(LockPackageActivity.this,resolveInfo.activityInfo.packageName))
                                        Toast.makeText(LockPackageActivity.this,"无法打开该应用程序",Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
        systemPackageList.addOnItemTouchListener(systemHelper); // 添加Item中部件的监听事件
        systemAdapter = new SystemAppListAdapter(this, new ArrayList<ResolveInfo>());
        systemPackageList.setAdapter(systemAdapter);

        //Click event for a button
        thirdPartyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one list is visible at a time; the active tab is red and the other is dark
                // grey.
                lockPackageList.setVisibility(View.VISIBLE);
                systemPackageList.setVisibility(View.GONE);
                thirdPartyTab.setTextColor(Color.parseColor("#ff0000"));
                systemTab.setTextColor(Color.parseColor("#333333"));
            }
        });

        //Click event for a button
        systemTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPackageList.setVisibility(View.GONE);
                systemPackageList.setVisibility(View.VISIBLE);
                thirdPartyTab.setTextColor(Color.parseColor("#333333"));
                systemTab.setTextColor(Color.parseColor("#ff0000"));
            }
        });
        // Selects the third-party tab at startup through the same listener, so the list visibility
        // and the tab colours begin in a matching state.
        thirdPartyTab.performClick();
    }

    /**
     * Both lists are queried from AppUtils with the text in the search box, sortType, and the
     * search scope and case setting from appConfig, so a reload keeps any active search. The tab
     * labels show the counts, for example 第三方应用（12） for twelve third-party matches, and the
     * progress layout shown in onResume is hidden.
     */
    @Override
    public void onAppsLoaded(List<ResolveInfo> apps) {
        List<ResolveInfo> thirdPartyApps = AppUtils.queryThirdPartyApps(searchView.getText().toString(), sortType,appConfig.getSearchScope(),appConfig.isIgnoreCase(),this);
        List<ResolveInfo> systemApps = AppUtils.querySystemApps(searchView.getText().toString(), sortType,appConfig.getSearchScope(),appConfig.isIgnoreCase(),this);
        thirdPartyTab.setText("第三方应用（" + thirdPartyApps.size() + "）");
        systemTab.setText("系统应用（" + systemApps.size() + "）");
        thirdPartyAdapter.setData(thirdPartyApps);
        systemAdapter.setData(systemApps);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only on ACTION_DOWN: when the focused view is an EditText and the touch falls outside
     * it, the focus is cleared and the keyboard hidden. A null focus gives false, so
     * getWindowToken is never called on null.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on to super, so the touch still reaches its target view.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called after the sort type changes. With a non-empty keyword, the full lists are filtered
     * first and the result is then sorted; with an empty keyword, the full lists are sorted.
     * Unlike the search listener, it leaves the tab counts as they were.
     */
    public void refreshAppList() {
        // This local keyword shadows the field of the same name.
        String keyword = searchView.getText().toString();
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        List<ResolveInfo> apps2 = new ArrayList<ResolveInfo>();
        if (!TextUtils.isEmpty(keyword)) {
            AppUtils.filterApps(AppUtils.getThirdPartyApps(), apps, keyword,appConfig.getSearchScope(),appConfig.isIgnoreCase(),this);
            AppUtils.sortApps(sortType, apps,this);
            thirdPartyAdapter.setData(apps);
            AppUtils.filterApps(AppUtils.getSystemApps(), apps2, keyword,appConfig.getSearchScope(),appConfig.isIgnoreCase(),this);
            AppUtils.sortApps(sortType, apps2,this);
            systemAdapter.setData(apps2);
        } else {
            List<ResolveInfo> res = AppUtils.getThirdPartyApps();//应用程序列表
            AppUtils.sortApps(sortType, res,this);//排序
            thirdPartyAdapter.setData(res);
            List<ResolveInfo> res2 = AppUtils.getSystemApps();//应用程序列表
            AppUtils.sortApps(sortType, res2,this);//排序
            systemAdapter.setData(res2);
        }
    }

    /**
     * Exiting needs two presses within 2000 ms. A press at 10000 stores that time; a press at
     * 11500 passes the check, since 12000 > 11500, and exits; a press at 12500 shows the toast
     * again and starts a new window.
     */
    @Override
    public void onBackPressed() {
        if(lastBackPressTime + 2000 > System.currentTimeMillis()){
            super.onBackPressed();
        } else {
            // The toast joins the press-again-to-exit prompt with the app name from the string
            // resources.
            Toast.makeText(getBaseContext(), "再按一次退出" + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_package);
        com.kongzue.dialog.a.a_2.d = 0;
        // initViews must run before the search listener is set, because that listener uses the
        // tabs, adapters and appConfig that initViews creates.
        initViews();
        searchView = (SearchEditText) findViewById(R.id.query);
        searchView.setOnSearchClickListener(new SearchEditText.SearchListener() {
            @Override
            public void onTextChange(String text) {
                // Runs on each text change and reads the search box directly rather than the text
                // argument. Both lists are fetched already sorted by sortType and then filtered by
                // the keyword with appConfig's scope and case options; an empty box shows the full
                // sorted lists. Each tab label gets its new count.
                String keyword = searchView.getText().toString();
                List<ResolveInfo> apps = new ArrayList<>();
                List<ResolveInfo> apps2 = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {
                    AppUtils.filterApps(AppUtils.getSortedThirdPartyApps(sortType,LockPackageActivity.this), apps,
                            keyword,appConfig.getSearchScope(),appConfig.isIgnoreCase(),LockPackageActivity.this);
                    thirdPartyTab.setText("第三方应用（" + apps.size() + "）");
                    thirdPartyAdapter.setData(apps);

                    AppUtils.filterApps(AppUtils.getSortedSystemApps(sortType,LockPackageActivity.this), apps2,
                            keyword,appConfig.getSearchScope(),appConfig.isIgnoreCase(),LockPackageActivity.this);
                    systemTab.setText("系统应用（" + apps2.size() + "）");
                    systemAdapter.setData(apps2);
                } else {
                    List<ResolveInfo> res = AppUtils.getSortedThirdPartyApps(sortType,LockPackageActivity.this);//应用程序列表
                    thirdPartyTab.setText("第三方应用（" + res.size() + "）");
                    thirdPartyAdapter.setData(res);

                    List<ResolveInfo> res2 = AppUtils.getSortedSystemApps(sortType,LockPackageActivity.this);//应用程序列表
                    systemTab.setText("系统应用（" + res2.size() + "）");
                    systemAdapter.setData(res2);
                }
            }
        });
    }

    /**
     * Every resume starts a new load. From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR
     * lets the task run in parallel instead of on AsyncTask's serial default executor; older
     * versions call execute().
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new AppLoadTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new AppLoadTask(this, this).execute();
        // The progress layout stays visible until onAppsLoaded hides it.
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each menu option id to a sortType, from 0 for name to 4 for update time. It dismisses
     * the popup, saves the choice in appConfig so the next initViews reads it, and refreshes both
     * lists.
     */
    private class SortClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // An id that matches no case skips the switch, yet refreshAppList still runs with the
            // unchanged sortType.
            switch (arg0.getId()) {
                case R.id.sort_name:
                    sortPopup.dismiss();
                    appConfig.setSortType(0);
                    sortType = 0;
                    break;
                case R.id.sort_package:
                    sortPopup.dismiss();
                    appConfig.setSortType(1);
                    sortType = 1;
                    break;
                case R.id.sort_size:
                    sortPopup.dismiss();
                    appConfig.setSortType(2);
                    sortType = 2;
                    break;
                case R.id.sort_install_time:
                    sortPopup.dismiss();
                    appConfig.setSortType(3);
                    sortType = 3;
                    break;
                case R.id.sort_update_time:
                    sortPopup.dismiss();
                    appConfig.setSortType(4);
                    sortType = 4;
                    break;
            }
            refreshAppList();
        }
    }
}
