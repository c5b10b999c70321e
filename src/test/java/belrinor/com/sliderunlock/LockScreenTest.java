/*
 * Robolectric tests of the lock flow, from the service to the screens: the service's screen-on
 * receivers, which lock screen a wake or a boot opens, the keyguard state, and the overlay windows
 * that SlideScreen and LockerMain add. They also check what happens to those windows after a
 * swipe, a PIN entry or a destroy. The static helpers send broadcasts or touch events and then
 * idle the main looper, because receivers and screens act through posted work; assertions run only
 * after that idle.
 */
package belrinor.com.sliderunlock;

import static belrinor.com.sliderunlock.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Before
    public void setUp() {
        // Every test starts with a 45% battery, which the screens are expected to show as
        // batterylevel2.
        Phone.setUp(45);
    }

    /**
     * Collects the class of each receiver the application holds for ACTION_SCREEN_ON, duplicates
     * included, so a receiver registered twice counts twice.
     */
    static List<Class<?>> screenReceivers() {
        List<Class<?>> receivers = new ArrayList<>();
        for (BroadcastReceiver receiver : shadowOf(context()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON))) {
            receivers.add(receiver.getClass());
        }
        return receivers;
    }

    /**
     * Reads the keyguard state as Robolectric's shadow records it. The tests expect false while a
     * lock screen is active and true once the active locks are switched off.
     */
    static boolean keyguardEnabled() {
        KeyguardManager keyguard = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
        return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
    }

    /**
     * Sending off and then on gives the receivers a full sleep and wake; the idle lets them run
     * and start any activity before the caller checks.
     */
    static void screenOffThenOn() {
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
    }

    /**
     * Builds a drag at a fixed y of 500 from down, move and up events spread over 100 ms, so the
     * swipe is purely horizontal and runs left to right when toX is the larger value.
     */
    static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 500, 0));
        idle(0);
    }

    @Test
    public void serviceHoldsBothReceiversWhileItRuns() {
        // Creating the service must register exactly two screen-on receivers, one of each class,
        // and destroying it must leave none.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        assertEquals(2, screenReceivers().size());
        assertTrue(screenReceivers().containsAll(List.of(lockScreenReeiver.class, lockScreenReeiverPass.class)));
        service.destroy();
        assertEquals(Collections.emptyList(), screenReceivers());
    }

    @Test
    public void swipeLockOpensOnWakeAndKeyguardReturnsWhenOff() {
        setting(R.string.key_activeSwipe, true);
        Robolectric.buildService(MyService.class).create();
        screenOffThenOn();
        assertEquals(SlideScreen.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(keyguardEnabled());

        // The same service instance handles this second wake, so the switch must be read when the
        // broadcast arrives; after it, no screen opens and the keyguard is enabled again.
        setting(R.string.key_activeSwipe, false);
        screenOffThenOn();
        assertNull(nextActivity());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void pinLockOpensOnWake() {
        // With only the PIN lock on, a wake opens LockerMain instead of the swipe screen.
        setting(R.string.key_active_pass, true);
        Robolectric.buildService(MyService.class).create();
        screenOffThenOn();
        assertEquals(LockerMain.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(keyguardEnabled());
    }

    @Test
    public void bootStartsServiceAndLockScreen() {
        setting(R.string.key_activeSwipe, true);
        // A boot broadcast alone must start both the service and, because the swipe lock is on,
        // the swipe screen.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(MyService.class.getName(),
                shadowOf(context()).getNextStartedService().getComponent().getClassName());
        assertEquals(SlideScreen.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Opens a screen, turns the phone so that the screen is made anew, then closes it for good. */
    static <T extends Activity> T turnAndClose(Class<T> screen) throws InterruptedException {
        // Remembers the threads alive before the screen opens, so that only threads started
        // afterwards are checked.
        Set<Thread> before = Set.copyOf(Thread.getAllStackTraces().keySet());
        // recreate() destroys and rebuilds the activity as a rotation would; at most one overlay
        // may remain afterwards, so the old instance must take its window with it.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup().recreate();
        assertTrue(overlays().size() <= 1);
        controller.destroy();
        idle(0);
        assertNull(overlay());
        // Any new thread whose class name starts with the screen's class name, such as an
        // anonymous subclass declared inside it, must have ended within a second of the destroy.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getName().startsWith(screen.getName())) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
        // Returns the destroyed instance so the caller can inspect the fields it last set.
        return controller.get();
    }

    @Test
    public void closedScreensLeaveNoOverlayListenerOrRefreshBehind() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        SlideScreen slide = turnAndClose(SlideScreen.class);
        LockerMain locker = turnAndClose(LockerMain.class);
        OldPassword oldPassword = turnAndClose(OldPassword.class);
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // Once all three screens are gone, a new signal strength is pushed; the test expects their
        // signal fields to still add up to 0, so no closed screen may react to it.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-101).build())).build());
        idle(0);
        assertEquals(0, slide.signal + locker.signal + oldPassword.signal);
    }

    @Test
    public void swipeUnlocksWithSoundAndClosesTheOverlay() throws Exception {
        setting(R.string.key_Sound, true);
        SlideScreen slide = open(new Intent(context(), SlideScreen.class));
        View overlay = overlay();
        // The clock must show two digits, a colon and two digits, such as 09:05.
        assertTrue(((TextView) overlay.findViewById(R.id.Clock)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(((TextView) overlay.findViewById(R.id.date)).getText().toString().isEmpty());
        assertEquals(R.drawable.batterylevel2, drawn((ImageView) overlay.findViewById(R.id.imagebattery)));
        // With no "image" saved, the swipe screen is expected to use background11.
        assertEquals(R.drawable.background11,
                shadowOf(overlay.findViewById(R.id.background).getBackground()).getCreatedFromResId());

        // A 500 px left-to-right swipe unlocks, and because the sound switch is on, the click
        // player must be in the started state.
        swipe(overlay.findViewById(R.id.swipeView), 100, 600);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(slide.mp2).getState());
        // The close is checked only after the looper has advanced a full second. By then the
        // activity must be finishing and the overlay removed, and with the PIN lock off nothing
        // else may open.
        idle(1000);
        assertTrue(slide.isFinishing());
        assertNull(overlay());
        assertNull(nextActivity());
    }

    @Test
    public void swipeGoesOnToThePinWhenThePinLockIsOn() throws Exception {
        setting(R.string.key_active_pass, true);
        open(new Intent(context(), SlideScreen.class));
        // With the PIN lock on but no PIN stored, a right-to-left swipe leads to NewPassword so
        // that a PIN can be set.
        swipe(overlay().findViewById(R.id.swipeView), 600, 100);
        assertEquals(NewPassword.class.getName(), nextActivity().getComponent().getClassName());

        // Once a PIN exists, a left-to-right swipe leads to LockerMain to enter it.
        myPref().edit().putString("KeyPass", "1357").commit();
        open(new Intent(context(), SlideScreen.class));
        swipe(overlay().findViewById(R.id.swipeView), 100, 600);
        assertEquals(LockerMain.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void pinScreenUnlocksOnlyForThePin() throws Exception {
        setting(R.string.key_Vibration, true);
        LockerMain locker = open(new Intent(context(), LockerMain.class));
        // Three digits fill three dots, and Clear then empties both the field and the dots.
        press(overlay(), ONE, TWO, FIVE);
        assertEquals(R.drawable.btn_circle_fill, drawn((ImageView) overlay().findViewById(R.id.threeimg)));
        press(overlay(), CLEAR);
        assertEquals("", ((EditText) overlay().findViewById(R.id.password)).getText().toString());
        assertEquals(R.drawable.empty_circle, drawn((ImageView) overlay().findViewById(R.id.oneimg)));

        // No PIN is stored here, so 1254 is wrong: the pad resets, the vibrator runs and the
        // screen stays open; then 1234 unlocks it and removes the overlay.
        press(overlay(), ONE, TWO, FIVE, FOUR);
        assertEquals(R.drawable.empty_circle, drawn((ImageView) overlay().findViewById(R.id.fourimg)));
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(locker.isFinishing());

        press(overlay(), ONE, TWO, THREE, FOUR);
        assertTrue(locker.isFinishing());
        assertNull(overlay());
    }

    @Test
    public void statusIconsFollowBatteryAndSignal() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name is set before the screen opens because it is checked right after
        // opening.
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        OldPassword oldPassword = open(new Intent(context(), OldPassword.class));
        assertEquals(R.drawable.batterylevel2, drawn((ImageView) oldPassword.findViewById(R.id.imagebattery)));
        assertEquals("Carrier", ((TextView) oldPassword.findViewById(R.id.tvsignal)).getText().toString());

        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-101).build())).build());
        // Signal and battery change while the screen is open, and the icons must follow on the
        // next refresh: rssi -101 is expected as signal_three and 95% as batterylevel5.
        Phone.setUp(95);
        Thread.sleep(6000); // the screen refreshes its icons every five seconds
        // Lets any update posted to the main looper run before the icons are read.
        idle(0);
        assertEquals(R.drawable.signal_three, drawn((ImageView) oldPassword.findViewById(R.id.textViewSignal)));
        assertEquals(R.drawable.batterylevel5, drawn((ImageView) oldPassword.findViewById(R.id.imagebattery)));
    }

    @Test
    public void chosenWallpaperShowsOnTheSwipeScreen() throws Exception {
        myPref().edit().putString("KeyPass", "1357").commit();
        // A PIN is stored so that the first-PIN screen is not queued ahead of the gallery.
        SettingActivity settings = launch();
        click(settings, R.string.key_AppGallery);
        AppGallery gallery = open(nextActivity());
        GridView grid = gallery.findViewById(R.id.gridview);
        assertEquals(20, grid.getAdapter().getCount());
        // Clicking position 4 must close the gallery, and the swipe screen opened afterwards must
        // show background5.
        grid.performItemClick(null, 4, 4);
        assertTrue(gallery.isFinishing());

        open(new Intent(context(), SlideScreen.class));
        assertEquals(R.drawable.background5,
                shadowOf(overlay().findViewById(R.id.background).getBackground()).getCreatedFromResId());
    }
}
