/*
 * Makes no assertions, so it passes whatever the screen holds; it builds the launch activity
 * through its full lifecycle and prints each top-level preference to standard output.
 */
package belrinor.com.sliderunlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a phone's launcher would, in Robolectric, and prints what Settings shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the package's launch intent, and the cast below assumes that class
        // is a PreferenceActivity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference pref = screen.getPreference(i);
            // Checkbox entries are prefixed with [x] or [ ] according to their checked state;
            // other entries print the title alone.
            String box = pref instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) pref).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(box + pref.getTitle());
        }
    }
}
