/*
 * Robolectric tests for the App class's user-facing flows: preference access, the usage counter
 * that triggers a "do you like the app" prompt, the rate-us dialog and its store link, and the
 * exit confirmation. Each test shows a dialog through a static App method, presses one of its
 * buttons through click, then checks the dialog state, the counter in the "AppUsageScore"
 * preferences, or the activity Robolectric records as started.
 */
package com.zalrenix.suterazisi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A fresh, fully set-up plain Activity for each test instance, so that App's dialogs have a
     * host window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Mode 0 is private mode; the tests read the same "counter" and "askAgain" keys that App
     * writes here.
     */
    private final SharedPreferences score = activity.getSharedPreferences("AppUsageScore", 0);

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Acts on whichever dialog was shown last, so call it right after the method that opened the
     * intended dialog.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void hostCreatesAppFromManifest() {
        // Robolectric creates the manifest's application class, so the cast holds only if App is
        // registered there.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        app.getPreferenceModel().edit().putString("unit", "kg").commit();
        // The preference model writes into the "Secenekler" file, as seen by reading it back
        // directly.
        assertEquals("kg", app.getSharedPreferences("Secenekler", 0).getString("unit", null));
    }

    @Test
    public void usageCountsUpAndPromptsAboveThreshold() {
        // The calls add 5 and 16 to reach 21 with no dialog, and the next call, adding 1, shows
        // the like prompt.
        App.increaseAppUsageScore(activity, 5);
        App.increaseAppUsageScore(activity, 16);
        assertEquals(21, score.getInt("counter", 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        App.increaseAppUsageScore(activity, 1);
        assertEquals(activity.getString(R.string.did_you_like_app), text(ShadowDialog.getLatestDialog(), R.id.headingText));

        // Passing false stops counting: 30 and 1 more leave the counter at 0, and no second dialog
        // appears.
        App.resetAppUsageScore(activity, false);
        App.increaseAppUsageScore(activity, 30);
        App.increaseAppUsageScore(activity, 1);
        assertEquals(0, score.getInt("counter", -1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noAtFirstPromptRaisesThresholdTo40() {
        App.increaseAppUsageScore(activity, 21);
        // Adding 0 to a stored 21 is enough to show the prompt, so the check fires even when the
        // counter does not grow.
        App.increaseAppUsageScore(activity, 0);
        click(R.id.noButton);
        // After No, the limit rises to 40: 22 plus 19 makes 41 with still one dialog, and a
        // further zero call shows the second.
        App.increaseAppUsageScore(activity, 22);
        App.increaseAppUsageScore(activity, 19);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        App.increaseAppUsageScore(activity, 0);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void likeDialogNoResetsAndYesOpensRateUs() {
        score.edit().putInt("counter", 15).commit();
        App.showDoYouLikeAppDialog(activity);
        assertFalse(click(R.id.noButton).isShowing());
        assertEquals(0, score.getInt("counter", -1));
        assertTrue(score.getBoolean("askAgain", false));

        App.showDoYouLikeAppDialog(activity);
        // Yes closes the like dialog and opens the rate-us dialog in its place.
        assertFalse(click(R.id.yesButton).isShowing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(activity.getString(R.string.rate_us), text(rate, R.id.headingText));
        assertEquals(activity.getString(R.string.maybe_later), text(rate, R.id.noButton));
        assertEquals(activity.getString(R.string.sure), text(rate, R.id.yesButton));
    }

    @Test
    public void rateUsLaterResetsAndSureOpensStoreOnce() {
        score.edit().putInt("counter", 15).commit();
        App.showRateUsDialog(activity);
        assertFalse(click(R.id.noButton).isShowing());
        assertEquals(0, score.getInt("counter", -1));

        App.showRateUsDialog(activity);
        click(R.id.yesButton);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zalrenix.suterazisi", intent.getDataString());
        // Once the store page has opened, askAgain is false, so the prompt is not repeated.
        assertFalse(score.getBoolean("askAgain", true));
    }

    @Test
    public void storePageFallsBackToWebWithoutMarketApp() {
        String web = "https://play.google.com/store/apps/details?id=com.zalrenix.suterazisi";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, an intent nothing resolves throws. Here only the web URL
        // resolves, so the market link fails and the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.goToAppPage(activity);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogNoStaysYesFinishes() {
        App.showExit(activity);
        assertEquals(activity.getString(R.string.did_you_exit_app), text(ShadowDialog.getLatestDialog(), R.id.headingText));
        assertFalse(click(R.id.noButton).isShowing());
        assertFalse(activity.isFinishing());

        App.showExit(activity);
        assertFalse(click(R.id.yesButton).isShowing());
        assertTrue(activity.isFinishing());
    }
}
