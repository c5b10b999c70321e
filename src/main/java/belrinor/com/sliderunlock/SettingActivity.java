/*
 * A preference screen serves as the settings hub. After creation it starts MyService, loads an
 * interstitial ad and tries to show it three seconds later, builds the screen from XML and routes
 * each preference click to another screen or a Utils helper. Whether a passcode is stored under
 * "KeyPass" in "MyPref" decides the password flow: with none saved, NewPassword opens both on
 * entry and from the password item; otherwise OldPassword asks for the current code first. Back
 * asks for confirmation before finishing.
 */
package belrinor.com.sliderunlock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends
        PreferenceActivity implements Preference.OnPreferenceClickListener {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SharedPreferences defaultSharedPreferences;
    Uri mCropImageUri;
    InterstitialAd interstitial;
    private AdView adView;
    private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    int theme;
    /**
     * Created by the field initializer while the activity is built, so its delayed runnable runs
     * on the UI thread; its queue is cleared in onDestroy.
     */
    Handler handler = new Handler();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startService(new Intent(SettingActivity.this, MyService.class));
        // Starts loading an ad now so it may be ready when the delayed runnable calls
        // displayInterstitial; that runnable then starts loading a fresh one for later shows.
        ads();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                displayInterstitial();
                ads();
            }
        }, 3000);

        // prefs must be assigned before setupSimplePreferencesScreen, which reads KeyPass from it.
        prefs = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
        editor = prefs.edit();
        defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(SettingActivity.this);
        setupSimplePreferencesScreen();
        // Only the screen's direct children get this listener; onPreferenceClick acts only on the
        // keys it compares and ignores the rest.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            pref.setOnPreferenceClickListener(this);

        }
    }

    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {

        addPreferencesFromResource(R.xml.preference_screen);
        // With no passcode saved yet, NewPassword is opened straight away, on top of this screen.
        String restoredText = prefs.getString("KeyPass", null);
        if (restoredText == null) {
            Intent passIntent = new Intent(SettingActivity.this, NewPassword.class);
            startActivity(passIntent);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // The preview opens SlideScreen unless only the password flag is set. When both flags are
        // on, the swipe flag wins.
        if (preference.getKey().equals(getString(R.string.key_preview))) {
            boolean isActivated = defaultSharedPreferences.getBoolean(getResources().getString(R.string.key_activeSwipe), false);
            boolean isActivatedPass = defaultSharedPreferences.getBoolean(getResources().getString(R.string.key_active_pass), false);

            if (isActivated) {
                Intent intent = new Intent(SettingActivity.this, SlideScreen.class);
                startActivity(intent);
            } else if (isActivatedPass) {
                Intent intent = new Intent(SettingActivity.this, LockerMain.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SettingActivity.this, SlideScreen.class);
                startActivity(intent);
            }
        } else if (preference.getKey().equals(getString(R.string.key_password))) {

            // Shows any ad that has finished loading, then replaces it with a new one that starts
            // loading.
            displayInterstitial();
            ads();
            String restoredText = prefs.getString("KeyPass", null);
            if (restoredText == null) {
                Intent passIntent = new Intent(SettingActivity.this,
                        NewPassword.class);
                startActivity(passIntent);
            } else {
                Intent oldPassIntent = new Intent(SettingActivity.this,
                        OldPassword.class);
                startActivity(oldPassIntent);
            }

        } else if (preference.getKey().equals(getString(R.string.key_AppGallery))) {
            Intent galleryIntent = new Intent(SettingActivity.this,AppGallery.class);
            startActivity(galleryIntent);
        }
        else if (preference.getKey().equals(getString(R.string.key_Share))) {
                Utils.shareApp(this, "Share With Your Friends");
        }
        else if (preference.getKey().equals(getString(R.string.key_Rate))) {
            Utils.rateApp(this);
        }
        else if (preference.getKey().equals(getString(R.string.key_MoreApps))) {
            Utils.moreApps(this);
        }
        // Returning true marks every click as handled, including those whose key matched no
        // branch.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The ad and a reload are triggered before the dialog, so an ad may cover the
                // confirmation.
                displayInterstitial();
                ads();
                // Yes finishes the activity, and Cancel only dismisses the dialog and stays on
                // this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure you want to exit now?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                builder.show();
                result = true;

                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The delayed ad must not show over another screen once this one is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the ad only once it has loaded; interstitial must already be assigned, which the first
     * ads() call in onPostCreate does.
     */
    public void displayInterstitial() {

        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Each call replaces interstitial with a new instance and starts loading it, so an ad loaded
     * earlier but not yet shown is dropped.
     */
    public void ads() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
    }


}
