/*
 * A four-digit keypad screen checks the entered code against the one stored under "KeyPass" in the
 * "MyPref" preferences, and on a match opens NewPassword and closes itself. Each digit button
 * appends to et_password, advances the counter j and fills the progress circle for that position.
 * After every click the text is checked once it reaches four characters, and a wrong code resets
 * the field and circles. A status bar shows signal, battery and carrier name: the inner listener
 * writes the latest GSM strength into signal, and a background thread redraws the bar on the UI
 * thread every five seconds. onDestroy stops that thread, unregisters the listener and releases
 * the click sound.
 */
package belrinor.com.sliderunlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class OldPassword extends Activity implements View.OnClickListener {
    ImageView one_btn;
    ImageView two_btn;
    ImageView three_btn;
    ImageView four_btn;
    ImageView five_btn;
    ImageView six_btn;
    ImageView seven_btn;
    ImageView eight_btn;
    ImageView nine_btn;
    ImageView zero_btn;
    ImageView clear_btn;
    EditText et_password;
    ImageView img_battery;
    ImageView imgSignal;
    TextView tvCarrierName;
    /**
     * Progress circles for the four digits: the n-th is filled when the n-th digit is entered, and
     * all four are emptied on clear or on a wrong code.
     */
    ImageView oneimg, twoimg, threeimg, fourimg;
    TelephonyManager tel;
    /**
     * Last GSM strength stored by the listener; it starts at 0, which updateDateTimeBattery treats
     * like the unknown code and leaves the full-signal icon showing.
     */
    int signal;
    /**
     * Set to true just before every circle check, so those checks in effect depend only on j.
     */
    boolean image;
    String value;
    /**
     * Digits entered since the last clear or reset; it selects which circle to fill and is reset
     * in the same places the text is cleared.
     */
    int j = 0;
    private boolean isSoundOn;
    private boolean isVibrationOn;
    /**
     * Copied from isVibrationOn in init and never reassigned, so both flags hold the same
     * preference value.
     */
    private boolean isVirvrationOn;
    /**
     * Click sound played on each keypad press when sound is enabled; created in init and released
     * in onDestroy.
     */
    MediaPlayer mp2;
    SharedPreferences preferences;
    GsmSignalStrengthListener myPhoneStateListener;
    /**
     * Refresh loop for the status bar; it is interrupted in onDestroy.
     */
    Thread updateThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_password);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // init assigns the button fields, so it must run before the listeners are attached;
        // otherwise each setOnClickListener call would hit a null field.
        init();
        one_btn.setOnClickListener(this);
        two_btn.setOnClickListener(this);
        three_btn.setOnClickListener(this);
        four_btn.setOnClickListener(this);
        five_btn.setOnClickListener(this);
        six_btn.setOnClickListener(this);
        seven_btn.setOnClickListener(this);
        eight_btn.setOnClickListener(this);
        nine_btn.setOnClickListener(this);
        zero_btn.setOnClickListener(this);
        clear_btn.setOnClickListener(this);

        // The same instance is kept in a field because onDestroy must pass it back to listen with
        // LISTEN_NONE to unregister it.
        myPhoneStateListener = new GsmSignalStrengthListener();

        tel = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);

        tel.listen(myPhoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Fills the status bar at once instead of waiting for the first five-second tick; signal
        // may still be 0 here, which gives the full icon.
        updateDateTimeBattery();

        updateThread = new Thread() {

            @Override
            public void run() {
                try {
                    // Runs until interrupted: an interrupt during sleep throws
                    // InterruptedException, and the catch lets run return, ending the thread.
                    while (!isInterrupted()) {
                        Thread.sleep(5000);
                        // Views may only be changed on the UI thread, so each refresh is posted
                        // through runOnUiThread instead of being called from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDateTimeBattery();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        updateThread.start();
    }

    /**
     * Reads the sound and vibration toggles from the default shared preferences, both defaulting
     * to false, and looks up every view. This is a different store from the "MyPref" file that
     * holds the passcode.
     */
    private void init() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isSoundOn = preferences.getBoolean(getString(R.string.key_Sound), false);
        isVibrationOn = preferences.getBoolean(getString(R.string.key_Vibration), false);
        isVirvrationOn = isVibrationOn;
        // One player is reused for every press, so a press during playback calls start on the clip
        // already playing.
        mp2 = MediaPlayer.create(this, R.raw.sound_btn_click);
        zero_btn = findViewById(R.id.btn_zero_password);
        one_btn = findViewById(R.id.btn_one_password);
        two_btn = findViewById(R.id.btn_two_password);
        three_btn = findViewById(R.id.btn_three_password);
        four_btn = findViewById(R.id.btn_four_password);
        five_btn = findViewById(R.id.btn_five_password);
        six_btn = findViewById(R.id.btn_six_password);
        seven_btn = findViewById(R.id.btn_seven_password);
        eight_btn = findViewById(R.id.btn_eight_password);
        nine_btn = findViewById(R.id.btn_nine_password);
        clear_btn = findViewById(R.id.btn_clear_password);
        et_password = findViewById(R.id.password);
        img_battery = findViewById(R.id.imagebattery);
        imgSignal = findViewById(R.id.textViewSignal);
        tvCarrierName = findViewById(R.id.tvsignal);
        oneimg = findViewById(R.id.oneimg);
        twoimg = findViewById(R.id.twoimg);
        threeimg = findViewById(R.id.threeimg);
        fourimg = findViewById(R.id.fourimg);
    }

    @Override
    public void onClick(View view) {

        // Every digit case follows the same steps: optional sound, append the digit, increment j
        // and fill the circle whose index equals j. Under keypad input j stays between 0 and 4,
        // because the check after the switch either leaves the screen or clears everything once
        // four characters are present.
        switch (view.getId()) {

            // Empties the text and all circles and zeroes j. The check below then sees length 0
            // and does nothing.
            case R.id.btn_clear_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.setText("");
                oneimg.setImageResource(R.drawable.empty_circle);
                twoimg.setImageResource(R.drawable.empty_circle);
                threeimg.setImageResource(R.drawable.empty_circle);
                fourimg.setImageResource(R.drawable.empty_circle);
                j = 0;
                break;
            case R.id.btn_one_password:
                if (isSoundOn) {
                    mp2.start();
                }
                // Example: after pressing 1, 4 and 7, j is 3 and the text is "147", so threeimg is
                // filled. Pressing 2 then makes j 4 and fills fourimg, and the check below
                // compares "1472" with the stored code.
                et_password.append("1");
                j++;
                image = true;

                // For a given j at most one of these four conditions holds. A j above 4 matches
                // none, so no circle changes.
                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_four_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("4");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_seven_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("7");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_two_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("2");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_five_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("5");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)
                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_eight_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("8");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_zero_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("0");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_three_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("3");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_six_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("6");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
            case R.id.btn_nine_password:
                if (isSoundOn) {
                    mp2.start();
                }
                et_password.append("9");
                j++;
                image = true;

                if (image == true && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 2)

                {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 3)

                {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image == true && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;
        }
        // The stored passcode is read after every click. getString yields null when none has been
        // saved, and equals(null) is false, so then every four-digit entry counts as wrong.
        SharedPreferences prefs = getSharedPreferences(
                "MyPref", MODE_PRIVATE);
        String restoredText = prefs.getString("KeyPass", null);
        value = String.valueOf(et_password.getText());
        // On a match, NewPassword is opened and this keypad is finished, so going back does not
        // return to it.
        if (value.length() == 4 && value.equals(restoredText)) {
            Intent passIntent = new Intent(OldPassword.this, NewPassword.class);
            startActivity(passIntent);
            finish();
        } else if (value.length() == 4 && !value.equals(restoredText)) {

            j = 0;
            if (isVirvrationOn) {
                Utils.virbrateButtonPressed(OldPassword.this);
            }
            oneimg.setImageResource(R.drawable.empty_circle);
            twoimg.setImageResource(R.drawable.empty_circle);
            threeimg.setImageResource(R.drawable.empty_circle);
            fourimg.setImageResource(R.drawable.empty_circle);

            if (isVibrationOn) {
                Utils.virbrateWrongPassword(OldPassword.this);
            }
            et_password.setText("");
        }

    }

    /**
     * Maps the last stored signal value and the current battery level to icons and shows the
     * network operator name. It is called once from onCreate and then every five seconds from the
     * refresh thread.
     */
    private void updateDateTimeBattery() {
        float level = Utils.getBatteryLevel(this);
        // The full icon is set first, so when signal is 0 or 99 the empty branch below leaves it
        // showing.
        imgSignal.setImageResource(R.drawable.signal_full);
        if (signal == 0 || signal == GsmSignalStrengthListener.UNKNOW_CODE) {
        } else {
            // Bands: 1–4 gives two bars, 5–7 three, 8–13 four and 14 or more full. For example, a
            // signal of 10 falls in the 8–12 branch and shows signal_four.
            if (signal < 5) {
                imgSignal.setImageResource(R.drawable.signal_two);
            } else if (signal >= 5 && signal < 8) {
                imgSignal.setImageResource(R.drawable.signal_three);
            } else if (signal >= 8 && signal < 12) {
                imgSignal.setImageResource(R.drawable.signal_four);
            } else if (signal >= 12 && signal < 14) {
                imgSignal.setImageResource(R.drawable.signal_four);
            } else if (signal >= 14) {
                imgSignal.setImageResource(R.drawable.signal_full);
            }
        }
        // The thresholds treat the level as a percentage and compare strictly. Examples: 85 shows
        // batterylevel4, 50 fails "> 50" and falls through to batterylevel2, and any level of 20
        // or below shows batterylevel0.
        if (level > 90.f) {
            img_battery.setImageResource(R.drawable.batterylevel5);
        } else if (level > 80.f) {
            img_battery.setImageResource(R.drawable.batterylevel4);

        } else if (level > 70.f) {
            img_battery.setImageResource(R.drawable.batterylevel4);

        } else if (level > 60.f) {
            img_battery.setImageResource(R.drawable.batterylevel3);

        } else if (level > 50.f) {
            img_battery.setImageResource(R.drawable.batterylevel3);

        } else if (level > 35.f) {
            img_battery.setImageResource(R.drawable.batterylevel2);

        } else if (level > 20.f) {
            img_battery.setImageResource(R.drawable.batterylevel1);

        } else if (level > 5.f) {
            img_battery.setImageResource(R.drawable.batterylevel0);

        } else if (level > 2.f) {
            img_battery.setImageResource(R.drawable.batterylevel0);
        } else {
            img_battery.setImageResource(R.drawable.batterylevel0);
        }

        // The operator name is read fresh on each refresh, so a network change appears within
        // about five seconds.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        tvCarrierName.setText(carrierName);

    }

    @Override
    protected void onDestroy() {
        // The refresh loop is stopped first so it posts no further updates, then signal callbacks
        // are switched off and the media player is freed before the activity is torn down.
        updateThread.interrupt();
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mp2.release();
        super.onDestroy();
    }

    /**
     * An inner class, so it can write the enclosing activity's signal field. It is created and
     * registered in onCreate, and unregistered in onDestroy.
     */
    public class GsmSignalStrengthListener extends PhoneStateListener {
        /**
         * The reading the status bar treats as "no value", the same as 0, keeping the full-signal
         * icon.
         */
        public static final int UNKNOW_CODE = 99;
        int MAX_SIGNAL_DBM_VALUE = 31;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only stores the reading; the icon changes on the next five-second refresh, not here.
            signal = signalStrength.getGsmSignalStrength();
        }
    }
}
