/*
 * Drives SettingsActivity under Robolectric, with a fresh one set up before each test, and follows
 * each setting into the screens it affects. Choices are checked in the SettingsStore named
 * "app_manager" and then by their effect. searchList installs demo apps, opens the list screen,
 * types a key and returns the third-party tab's title, whose count shows how many apps matched.
 * Started screens are taken one at a time from the application's shadow and built from their own
 * intent to check what they show.
 */
package com.jalrodex.appyingy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.appyingy.taskutils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestBase {
    private SettingsActivity settings;

    @Before
    public void startSettings() {
        // setup() runs create through resume, so every view a test clicks already exists.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Intent nextScreen() {
        // Each call removes the intent it returns, so two clicks in a row are read back in order
        // and null means nothing new was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Searches the list screen and gives the third-party tab's text. */
    private String searchList(String key) throws Exception {
        installDemoApps();
        LockPackageActivity list = startList();
        ((SearchEditText) list.findViewById(R.id.query)).setText(key);
        // idle() runs between setting the key and reading the tab, so any work posted by the text
        // change finishes first.
        idle();
        // The count sits in full-width parentheses, as in 第三方应用（0） when nothing matched.
        return ((TextView) list.findViewById(R.id.no_system_tv)).getText().toString();
    }

    @Test
    public void backClosesAndDeveloperOptionsAskTheSystem() {
        settings.findViewById(R.id.setting_developer).performClick();
        // Developer options start the system's settings action, not a screen of this app.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, nextScreen().getAction());
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void caseToggleFlipsItsImageAndTheRuleTheListSearchesBy() throws Exception {
        // getCreatedFromResId tells which drawable the background was built from; the toggle
        // starts on toggle_off.
        assertEquals(R.drawable.toggle_off, shadowOf(settings.findViewById(R.id.toggle_ignore_case).getBackground()).getCreatedFromResId());
        settings.findViewById(R.id.toggle_ignore_case).performClick();
        assertEquals(R.drawable.toggle_on, shadowOf(settings.findViewById(R.id.toggle_ignore_case).getBackground()).getCreatedFromResId());
        // After one click the image reads toggle_on while the stored ignore-case flag reads false;
        // the search below follows that flag.
        assertFalse(new SettingsStore(app, "app_manager").isIgnoreCase());
        // With case kept, "BETA" matches no demo app, so the count is 0.
        assertEquals("第三方应用（0）", searchList("BETA"));
    }

    @Test
    public void searchScopeDialogStoresTheChoiceAndTheListSearchesBy() throws Exception {
        settings.findViewById(R.id.setting_search_scope).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no choice stored yet, the dialog checks item 0.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Item 2 is stored as scope 2, the package-only scope in RulesTest's filter checks.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, new SettingsStore(app, "app_manager").getSearchScope());
        // The description under the setting changes at once, without reopening the screen.
        assertEquals("仅匹配应用包名", ((TextView) settings.findViewById(R.id.tv_search_scope_desc)).getText().toString());
        // Only package names are searched now: a label finds nothing.
        assertEquals("第三方应用（0）", searchList("安全"));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAWrittenOne() {
        settings.findViewById(R.id.setting_feedback).performClick();
        Intent open = nextScreen();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // An empty text shows a toast and starts nothing.
        assertNull(nextScreen());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("列表很好用");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The submit starts a wrapping intent whose EXTRA_INTENT holds the ACTION_SEND intent
        // carrying the typed text.
        Intent send = nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("列表很好用", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Checks that the intent targets the expected screen, then builds that screen from the same
     * intent so its extras reach it, and returns its text_content.
     */
    private String shownText(Intent open, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, open).setup().get();
        return ((TextView) activity.findViewById(R.id.text_content)).getText().toString();
    }

    @Test
    public void privacyPolicyAndUserClauseOpenWithTheirTexts() {
        settings.findViewById(R.id.privacy_btn).performClick();
        // Each document is checked only by the start of its text.
        assertTrue(shownText(nextScreen(), PrivacyActivity.class).startsWith("隐私政策"));
        settings.findViewById(R.id.clause_btn).performClick();
        assertTrue(shownText(nextScreen(), UserClauseActivity.class).startsWith("用户协议"));
    }
}
