/*
 * Reacts to boot and screen on/off broadcasts according to the swipe-lock switch. With the switch
 * off, it re-enables the system keyguard through StaticData. With it on, it disables the keyguard
 * and launches SlideScreen after boot, or on a screen-on that follows a screen-off. The static
 * wasScreenOn carries the screen-off state from one broadcast to the next.
 */
package belrinor.com.sliderunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class lockScreenReeiver  extends BroadcastReceiver {

    /**
     * Static, because each broadcast may reach a new receiver instance and the screen-off must
     * still be known when the screen-on arrives.
     */
    public static boolean wasScreenOn = true;
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActivated = preferences.getBoolean(context.getResources().getString(R.string.key_activeSwipe), false);

        if(!isActivated) { //default if slide lock screen is disabled

            // enableKeyGuard uses the lock that disableKeyGuard created, so it throws
            // NullPointerException when none is held; the catch absorbs that case.
            try {
                StaticData.enableKeyGuard();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        else if (isActivated) { //custom if slide lock screen is enabled

            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                context.startService(new Intent(context, MyService.class));
                StaticData.disableKeyGuard(context);
                Intent i1 = new Intent(context, SlideScreen.class);
                // NEW_TASK is needed because a receiver's context is not an activity.
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i1);

            }

            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                wasScreenOn = false;

            }else if (!wasScreenOn && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                // A screen-on counts only after a screen-off, so repeated screen-on broadcasts do
                // not relaunch the lock screen.
                wasScreenOn = true;
                StaticData.disableKeyGuard(context);
                Intent i2 = new Intent(context, SlideScreen.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i2);

            }

        }

    }
}
