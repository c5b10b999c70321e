/*
 * Shared test helpers that play both the device and the user. They seed the battery and media
 * state, write the same preference files the app reads, advance the main looper, start activities
 * the way the system would, and find the lock screen's overlay windows. Most actions end with
 * idle(0), so work the app posted has run before a test asserts.
 */
package belrinor.com.sliderunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests do on the phone: what it always has, and a user's taps. */
final class Phone {

    /**
     * Resource ids of the keypad keys; press() looks them up under a root view, so the same names
     * work on every PIN screen.
     */
    static final int ZERO = R.id.btn_zero_password, ONE = R.id.btn_one_password, TWO = R.id.btn_two_password,
            THREE = R.id.btn_three_password, FOUR = R.id.btn_four_password, FIVE = R.id.btn_five_password,
            SEVEN = R.id.btn_seven_password, CLEAR = R.id.btn_clear_password;

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone has the sticky battery broadcast, and media that plays. */
    static void setUp(int batteryPercent) {
        // A scale of 100 makes the level equal to the percent, so setUp(45) reads back as 45.0
        // from Utils.getBatteryLevel.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryPercent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Every media source gets a 60-second description with no preparation delay, so
        // MediaPlayer.create can load the click sound and start it under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static void setting(int key, boolean on) {
        // commit() writes synchronously, so the app's next read sees the switch.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(key), on).commit();
    }

    static SharedPreferences myPref() {
        return context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent nextActivity() {
        // Idling first lets a startActivity posted by the app reach the queue; each call removes
        // the intent it returns, and returns null when the queue is empty.
        idle(0);
        return shadowOf(context()).getNextStartedActivity();
    }

    /** Opens the activity that an intent names, as the system would. */
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly, because the class is loaded from that
        // name.
        @SuppressWarnings("unchecked")
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, and passing the
        // intent makes getIntent() return it.
        T opened = Robolectric.buildActivity(activity, intent).setup().get();
        idle(0);
        return opened;
    }

    static SettingActivity launch() throws ClassNotFoundException {
        // The package's launch intent decides which activity starts; the result is typed as
        // SettingActivity, so this holds only while that class is the launcher.
        return open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    static void click(PreferenceActivity settings, int key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Clicks the list row at the index of the preference whose key matches; a key with no
        // match clicks nothing.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (settings.getString(key).equals(screen.getPreference(i).getKey())) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        idle(0);
    }

    /** Taps the keys found under root, one after another. */
    static void press(View root, int... keys) {
        for (int key : keys) {
            root.findViewById(key).performClick();
        }
        idle(0);
    }

    /** The lock screen's own windows, laid over the others. */
    static List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        // Keeps only TYPE_SYSTEM_ALERT windows, which separates the lock screens' added windows
        // from any others the window manager holds.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** The lock screen's window; null once it is gone. */
    static View overlay() {
        List<View> overlays = overlays();
        // When several overlays exist, the first one in the window manager's list is returned.
        return overlays.isEmpty() ? null : overlays.get(0);
    }

    static int drawn(ImageView view) {
        // Gives the resource id the drawable was created from, so tests can compare icons by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
