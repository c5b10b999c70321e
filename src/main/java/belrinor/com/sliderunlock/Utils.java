/*
 * Static helpers that read the battery level, give vibration feedback and open share or store
 * pages; each one takes a Context and keeps no state.
 */
package belrinor.com.sliderunlock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;

public class Utils {

    /**
     * Battery level in percent, read from the sticky ACTION_BATTERY_CHANGED broadcast.
     */
    public static float getBatteryLevel(Context context) {
        // Registering a null receiver only returns the latest sticky battery intent and leaves
        // nothing registered. For example, level 45 with scale 100 gives (45 / 100) * 100 = 45.0.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return ((float) level / scale) * 100.0f;
    }

    /**
     * Wrong-password feedback lasts 500 ms, while a key press lasts 50 ms.
     */
    public static void virbrateWrongPassword(Context context) {
        vibrate(context, 500);
    }

    public static void virbrateButtonPressed(Context context) {
        vibrate(context, 50);
    }

    /**
     * Uses the duration-only vibrate call, so each pattern is a single pulse of the given length.
     */
    private static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void shareApp(Context context, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is built from the running package name, so it follows the application
        // id.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    public static void rateApp(Context context) {
        // The market scheme asks an installed store app to open this package's page.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void moreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + context.getString(R.string.publisher_name))));
    }
}
