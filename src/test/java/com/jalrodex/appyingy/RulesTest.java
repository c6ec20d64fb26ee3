/*
 * Checks AppUtils' app filter and label order and the AgreementUtils click guard, using installed
 * demo packages and Robolectric's settable clock. filter runs filterApps over getThirdPartyApps
 * into a fresh list and returns the matched package names in result order, so each assertion
 * checks order as well as membership. Packages are installed and refreshAppLists is called before
 * any filtering.
 */
package com.jalrodex.appyingy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ResolveInfo;

import com.jalrodex.appyingy.taskutils.AgreementUtils;
import com.jalrodex.appyingy.taskutils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the list's jobs rest on: search scopes and case rule, label order, double-tap guard.
 */
public class RulesTest extends AppTestBase {

    private List<String> filter(String key, int scope, boolean ignoreCase) {
        List<ResolveInfo> found = new ArrayList<>();
        // filterApps fills the list passed in instead of returning one, so the helper supplies an
        // empty list each time.
        AppUtils.filterApps(AppUtils.getThirdPartyApps(), found, key, scope, ignoreCase, app);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : found) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    @Test
    public void filterAppsFollowsScopeAndCaseRule() throws Exception {
        // The second argument is the label, as the scope-1 searches show: "Pad" finds
        // com.demo.paper through its label "Note.Pad".
        install("com.demo.Note", "Note", false, 1, 0, 0);
        install("com.demo.paper", "Note.Pad", false, 1, 0, 0);
        AppUtils.refreshAppLists(app);
        // Scope 0 matches name or package, 1 only the name, 2 only the package.
        assertEquals(List.of("com.demo.Note", "com.demo.paper"), filter("Note", 0, false));
        assertEquals(List.of("com.demo.paper"), filter("paper", 0, false));
        assertEquals(List.of(), filter("paper", 1, false));
        assertEquals(List.of("com.demo.paper"), filter("Pad", 1, false));
        assertEquals(List.of(), filter("Pad", 2, false));
        // Scope 3 is none of the three scopes and matches nothing, although both packages contain
        // "demo".
        assertEquals(List.of(), filter("demo", 3, false));
        // The case rule, and keys taken literally, not as patterns.
        assertEquals(List.of(), filter("note", 1, false));
        assertEquals(List.of("com.demo.Note", "com.demo.paper"), filter("note", 1, true));
        // "e.P" in "Note.Pad" matches once case is ignored. As a pattern, "e?Pad" would find
        // "Pad", so the empty result shows the key is taken as plain text.
        assertEquals(List.of("com.demo.paper"), filter("E.P", 1, true));
        assertEquals(List.of(), filter("e?Pad", 1, true));
    }

    @Test
    public void compareLabelsOrdersByPinyinThenCharsThenLength() {
        assertTrue(AppUtils.compareLabels("安全", "中文") < 0);
        assertTrue(AppUtils.compareLabels("中文", "安全") > 0);
        // Without pinyin on one side, the chars decide.
        assertEquals(-2, AppUtils.compareLabels("a", "c"));
        assertTrue(AppUtils.compareLabels("Beta", "安全") < 0);
        // The same reading moves on to the next char; a prefix sorts first.
        assertTrue(AppUtils.compareLabels("中国", "钟表") > 0);
        assertTrue(AppUtils.compareLabels("Map", "Maps") < 0);
        assertEquals(0, AppUtils.compareLabels("地图", "地图"));
    }

    @Test
    public void doubleTapGuardBlocksOnlyAQuickSecondClick() {
        // Nothing was clicked recently, so this click passes and sets the reference time, call it
        // 0.
        assertFalse(AgreementUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(AgreementUtils.isClickBlocked());
        // A blocked click does not move the reference time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // At 600 ms the click passes and moves the reference to 600, so at 700 the next click is
        // 100 ms later and counts as fast. Both methods share one reference time.
        assertFalse(AgreementUtils.isClickBlocked());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(AgreementUtils.isFastClick());
    }
}
