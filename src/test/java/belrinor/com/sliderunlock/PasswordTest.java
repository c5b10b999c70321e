/*
 * Robolectric tests of setting, changing and checking the PIN through the settings screen,
 * NewPassword, OldPassword and LockerMain, which all share the "KeyPass" entry that Phone.myPref()
 * reads. Each test starts with an 80% battery.
 */
package belrinor.com.sliderunlock;

import static belrinor.com.sliderunlock.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        Phone.setUp(80);
    }

    @Test
    public void firstPinIsSetAndThenUnlocksInsteadOf1234() throws Exception {
        setting(R.string.key_Sound, true);
        // With no PIN stored, the launcher's settings screen queues NewPassword, which open() then
        // takes from nextActivity().
        launch();
        NewPassword newPassword = open(nextActivity());
        // ZERO followed by CLEAR checks that a cleared digit is dropped; after 1, 3, 5 the screen
        // is still open, and SEVEN supplies the fourth digit that saves "1357".
        press(newPassword.getWindow().getDecorView(), ZERO, CLEAR, ONE, THREE, FIVE);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(newPassword.mp2).getState());
        assertFalse(newPassword.isFinishing());
        press(newPassword.getWindow().getDecorView(), SEVEN);
        assertEquals("1357", myPref().getString("KeyPass", null));
        assertTrue(newPassword.isFinishing());

        // The new PIN replaces the built-in 1234: entering 1234 leaves LockerMain open, and 1357
        // closes it.
        LockerMain locker = open(new Intent(context(), LockerMain.class));
        press(overlay(), ONE, TWO, THREE, FOUR);
        assertFalse(locker.isFinishing());
        press(overlay(), ONE, THREE, FIVE, SEVEN);
        assertTrue(locker.isFinishing());
    }

    @Test
    public void pinIsChangedAfterTheOldOne() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        SettingActivity settings = launch();
        // Changing the PIN asks for the old one first; NewPassword opens only after OldPassword
        // accepts 1357 and closes.
        click(settings, R.string.key_password);
        OldPassword oldPassword = open(nextActivity());
        press(oldPassword.getWindow().getDecorView(), ONE, THREE, FIVE, SEVEN);
        assertTrue(oldPassword.isFinishing());
        NewPassword newPassword = open(nextActivity());
        press(newPassword.getWindow().getDecorView(), TWO, FOUR, TWO, FOUR);
        assertEquals("2424", myPref().getString("KeyPass", null));
    }

    @Test
    public void wrongOldPinResetsThePadAndVibrates() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        setting(R.string.key_Vibration, true);
        SettingActivity settings = launch();
        click(settings, R.string.key_password);
        OldPassword oldPassword = open(nextActivity());
        // One wrong digit in 1355 must clear the field and the dots, vibrate for 500 ms and open
        // nothing.
        press(oldPassword.getWindow().getDecorView(), ONE, THREE, FIVE, FIVE);
        assertFalse(oldPassword.isFinishing());
        assertEquals("", ((EditText) oldPassword.findViewById(R.id.password)).getText().toString());
        assertEquals(R.drawable.empty_circle, drawn((ImageView) oldPassword.findViewById(R.id.fourimg)));
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertNull(nextActivity());
    }
}
