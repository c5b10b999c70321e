/*
 * Robolectric tests of the settings screen that the launcher opens: the first-PIN prompt, the
 * service start, each switch, the preview, the share and store entries, the back confirmation and
 * the interstitial refresh. Tests that do not need the PIN prompt either store a PIN first or
 * drain it with nextActivity(), so the next intent they read belongs to the entry they clicked.
 */
package belrinor.com.sliderunlock;

import static belrinor.com.sliderunlock.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Phone.setUp(80);
    }

    @Test
    public void launcherOpensSettingsStartsServiceAndAsksForFirstPin() throws Exception {
        SettingActivity settings = launch();
        // Ten entries are expected, and launching also starts MyService and, with no PIN stored,
        // NewPassword.
        assertEquals(10, settings.getPreferenceScreen().getPreferenceCount());
        assertEquals(MyService.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertEquals(NewPassword.class.getName(), nextActivity().getComponent().getClassName());

        // Once a PIN exists, launching again opens nothing further.
        myPref().edit().putString("KeyPass", "1357").commit();
        launch();
        assertNull(nextActivity());
    }

    @Test
    public void switchesAreSavedUnderTheirKeys() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        SettingActivity settings = launch();
        int[] keys = {R.string.key_activeSwipe, R.string.key_active_pass, R.string.key_Sound, R.string.key_Vibration};
        // Each switch starts off in a fresh preference file, so a single click must store true
        // under its key.
        for (int key : keys) {
            click(settings, key);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
                    .getBoolean(settings.getString(key), false));
        }
    }

    @Test
    public void previewOpensTheLockThatIsOn() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        SettingActivity settings = launch();
        // The preview follows the switches: with none on it shows SlideScreen, with only the PIN
        // lock on it shows LockerMain, and with both on the swipe screen comes first.
        click(settings, R.string.key_preview);
        assertEquals(SlideScreen.class.getName(), nextActivity().getComponent().getClassName());
        setting(R.string.key_active_pass, true);
        click(settings, R.string.key_preview);
        assertEquals(LockerMain.class.getName(), nextActivity().getComponent().getClassName());
        setting(R.string.key_activeSwipe, true);
        click(settings, R.string.key_preview);
        assertEquals(SlideScreen.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheStoreLinkThroughAChooser() throws Exception {
        SettingActivity settings = launch();
        // Drains the NewPassword intent queued by the launch.
        nextActivity();
        click(settings, R.string.key_Share);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Checks the chooser title and a share text ending in the package id, as Utils.shareApp
        // builds them.
        assertEquals("Share With Your Friends", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=belrinor.com.sliderunlock"));
    }

    @Test
    public void rateOpensThisAppInTheStore() throws Exception {
        SettingActivity settings = launch();
        nextActivity();
        click(settings, R.string.key_Rate);
        // The rate entry must open the market page for this package.
        assertEquals("market://details?id=belrinor.com.sliderunlock", nextActivity().getDataString());
    }

    @Test
    public void moreAppsOpensThePublishersAppsInTheStore() throws Exception {
        SettingActivity settings = launch();
        nextActivity();
        click(settings, R.string.key_MoreApps);
        // The more-apps entry searches the market by the publisher name taken from resources.
        assertEquals("market://search?q=pub:Belrinor", nextActivity().getDataString());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        SettingActivity settings = launch();
        // Back must not close the screen at once: the negative answer keeps it open and the
        // positive one finishes it.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(settings.isFinishing());

        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void interstitialIsShownWhenLoadedThenRequestedAgain() throws Exception {
        SettingActivity settings = launch();
        InterstitialAd first = settings.interstitial;
        // Three seconds of looper time must bring a new interstitial object, and the screen must
        // stay open while that happens.
        idle(3000);
        assertNotSame(first, settings.interstitial);
        assertFalse(settings.isFinishing());
    }
}
