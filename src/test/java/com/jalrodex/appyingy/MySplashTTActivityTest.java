/*
 * Drives the splash screen under Robolectric through its first-run terms prompt: agreeing,
 * declining, and opening the two linked documents. startSplash builds the activity and calls
 * idle() before the test looks for the prompt. nextScreen reads which screen the splash itself
 * started, if any. Agreement is checked in the SettingsStore named "app_manager", and a second
 * start skips the prompt once that flag is set.
 */
package com.jalrodex.appyingy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalrodex.appyingy.taskutils.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MySplashTTActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the prompt's views exist
     * when a test looks them up.
     */
    private MySplashTTActivity startSplash() {
        MySplashTTActivity splash = Robolectric.buildActivity(MySplashTTActivity.class).setup().get();
        idle();
        return splash;
    }

    private static String nextScreen(MySplashTTActivity splash) {
        // getNextStartedActivity removes the intent it returns from the shadow's record, so each
        // intent is seen once; null means the splash started nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Gives the fully qualified class name, so it compares directly with Class.getName().
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsThePromptAndAgreeingOpensTheListForGood() {
        MySplashTTActivity splash = startSplash();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("服务条款和隐私政策提示", ((TextView) prompt.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("同意", ((TextView) prompt.findViewById(R.id.btn_pos)).getText().toString());
        assertEquals("不同意并退出>>", ((TextView) prompt.findViewById(R.id.btn_neg)).getText().toString());
        // While the prompt waits for an answer, the splash starts no screen.
        assertNull(nextScreen(splash));

        prompt.findViewById(R.id.btn_pos).performClick();
        // The agreement is stored under the same "app_manager" name that a later start reads.
        assertTrue(new SettingsStore(app, "app_manager").isPrivacyAgreed());
        assertEquals(LockPackageActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        // A later start goes straight on to the list.
        ShadowDialog.reset();
        // Without the reset, getLatestDialog would still return the first prompt, so the null
        // check below would prove nothing.
        MySplashTTActivity later = startSplash();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LockPackageActivity.class.getName(), nextScreen(later));
    }

    @Test
    public void decliningLeavesWithoutAgreeing() {
        MySplashTTActivity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextScreen(splash));
        // Declining closes the splash but leaves the stored agreement false.
        assertFalse(new SettingsStore(app, "app_manager").isPrivacyAgreed());
    }

    @Test
    public void thePromptLinksOpenThePrivacyPolicyAndTheUserClause() {
        MySplashTTActivity splash = startSplash();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.txt_privacy).performClick();
        // These links are read from the application's shadow, not the splash's.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pause();
        prompt.findViewById(R.id.txt_user).performClick();
        assertEquals(UserClauseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening either document leaves the splash running, so the prompt still waits for an
        // answer.
        assertFalse(splash.isFinishing());
    }
}
