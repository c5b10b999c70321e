/*
 * Shows a four-digit PIN pad as the activity's content and again as a system-alert overlay window,
 * and removes that overlay once the typed PIN matches the stored one. onCreate inflates and adds
 * the overlay, and init takes the keypad and icon views from that overlay. init also reads the
 * sound and vibration settings and starts a background thread that refreshes the battery and
 * signal icons every five seconds. Each key press appends a digit and fills one of four dots, and
 * the fourth digit triggers the PIN check. The inner listener writes the shared signal field that
 * each refresh reads, and onDestroy stops the thread, the listener, the player and the overlay.
 */
package belrinor.com.sliderunlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LockerMain extends Activity implements View.OnClickListener {

    /**
     * The digit, clear and icon views are looked up in the overlay tree mTopView, not in the
     * activity content; oneimg to fourimg are the four progress dots.
     */
    ImageView one_btn, two_btn, three_btn, four_btn, five_btn, six_btn, seven_btn, eight_btn, nine_btn, zero_btn, clear_btn, img_battery, oneimg, twoimg, threeimg, fourimg;
    ImageView imgSignal;
    EditText et_password;
    MediaPlayer mp2;
    String value;
    private ViewGroup mTopView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    SharedPreferences prefs;
    SharedPreferences preferences;
    LinearLayout linearLayout;
    boolean image;
    /**
     * Number of digits typed since the last reset, kept between 0 and 4; it picks which dot to
     * fill and is reset after clear or a wrong PIN.
     */
    int j = 0;
    TelephonyManager tel;
    /**
     * Written by the listener callback and read by each refresh; stays 0 until the first report,
     * which leaves the full icon showing.
     */
    int signal;
    private boolean isSoundOn;
    private boolean isVibrationOn;
    Thread updateThread;
    /**
     * One instance is created with the activity so that onDestroy can pass the same object with
     * LISTEN_NONE to stop the updates it registered.
     */
    GsmSignalStrengthListener myPhoneStateListener = new GsmSignalStrengthListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Taken from the activity's own layout, not the overlay; it is hidden when the correct PIN
        // is entered.
        linearLayout = findViewById(R.id.pnlButtonsPass);

        // The "MyPref" store holds the PIN under "KeyPass", separate from the default preferences
        // that init reads for sound and vibration.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Parameters for a system-alert overlay drawn above other windows; showing a window of
        // this type needs the app to hold the overlay permission.
        mWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A second, separate inflation of the same layout; this tree is the one placed in the
        // overlay and the one that receives clicks.
        mTopView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_locker_main, null);
        mWindowManager.addView(mTopView, mWindowParams);
        // init must run after mTopView is inflated and before the listeners below, because it
        // assigns the button fields from mTopView; before that they are null.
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
    }

    private void init() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both settings are read once here, so changes made while this activity lives take effect
        // only in a new instance.
        isSoundOn = preferences.getBoolean(getString(R.string.key_Sound), false);
        isVibrationOn = preferences.getBoolean(getString(R.string.key_Vibration), false);
        // One player is shared by every key; a press while it is still playing reuses the same
        // player.
        mp2 = MediaPlayer.create(this, R.raw.sound_btn_click);
        zero_btn = mTopView.findViewById(R.id.btn_zero_password);
        one_btn = mTopView.findViewById(R.id.btn_one_password);
        two_btn = mTopView.findViewById(R.id.btn_two_password);
        three_btn = mTopView.findViewById(R.id.btn_three_password);
        four_btn = mTopView.findViewById(R.id.btn_four_password);
        five_btn = mTopView.findViewById(R.id.btn_five_password);
        six_btn = mTopView.findViewById(R.id.btn_six_password);
        seven_btn = mTopView.findViewById(R.id.btn_seven_password);
        eight_btn = mTopView.findViewById(R.id.btn_eight_password);
        nine_btn = mTopView.findViewById(R.id.btn_nine_password);
        img_battery = mTopView.findViewById(R.id.imagebattery);
        imgSignal = mTopView.findViewById(R.id.textViewSignal);
        oneimg = mTopView.findViewById(R.id.oneimg);
        twoimg = mTopView.findViewById(R.id.twoimg);
        threeimg = mTopView.findViewById(R.id.threeimg);
        fourimg = mTopView.findViewById(R.id.fourimg);
        et_password = mTopView.findViewById(R.id.password);
        clear_btn = mTopView.findViewById(R.id.btn_clear_password);

        // Runs once right away so the icons are correct before the first five-second tick.
        updateDateTimeBattery();

        // Loops until interrupted; view updates are posted with runOnUiThread because views may
        // only be changed on the main thread.
        updateThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        // An interrupt from onDestroy during this sleep throws
                        // InterruptedException, which the empty catch turns into a normal end of
                        // the thread.
                        Thread.sleep(5000);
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
     * Each refresh registers the activity's one signal listener with the telephony service again.
     * The listener writes the field signal, so the icon picked here reflects the last reported
     * value.
     */
    private void updateDateTimeBattery() {
        // The thresholds below treat this value as a percentage.
        float level = Utils.getBatteryLevel(this);
        // Kept in a field so onDestroy can unregister the listener; the call from init guarantees
        // it is set before onDestroy can run.
        tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Default icon, replaced by one of the bands below when the last reading is a known value.
        imgSignal.setImageResource(R.drawable.signal_full);
        // 0 and 99 mean no or unknown signal: keep the full icon
        if (signal == 0 || signal == GsmSignalStrengthListener.UNKNOW_CODE) {
        } else if (signal < 5) {
            // Bands on the GSM 0 to 31 scale: 1 to 4 gives two bars, 5 to 7 three, 8 to 13 four,
            // 14 and up full; for example a reading of 10 or of 13 both show signal_four.
            imgSignal.setImageResource(R.drawable.signal_two);
        } else if (signal >= 5 && signal < 8) {
            imgSignal.setImageResource(R.drawable.signal_three);
        } else if (signal >= 8 && signal < 12) {
            imgSignal.setImageResource(R.drawable.signal_four);
        }
        else if (signal >= 12 && signal < 14) {
            imgSignal.setImageResource(R.drawable.signal_four);
        }
        else if (signal >= 14) {
            imgSignal.setImageResource(R.drawable.signal_full);
        }
        // Bands: above 90 gives level 5, above 70 level 4, above 50 level 3, above 35 level 2,
        // above 20 level 1, and 20 or less level 0; for example 75 gives batterylevel4, and 90.5
        // still counts as above 90.
        if (level > 90) {
            img_battery.setImageResource(R.drawable.batterylevel5);
        } else if (level > 80) {
            img_battery.setImageResource(R.drawable.batterylevel4);
        } else if (level > 70) {
            img_battery.setImageResource(R.drawable.batterylevel4);
        } else if (level > 60) {
            img_battery.setImageResource(R.drawable.batterylevel3);
        } else if (level > 50) {
            img_battery.setImageResource(R.drawable.batterylevel3);
        } else if (level > 35) {
            img_battery.setImageResource(R.drawable.batterylevel2);
        } else if (level > 20) {
            img_battery.setImageResource(R.drawable.batterylevel1);
        } else if (level > 5) {
            img_battery.setImageResource(R.drawable.batterylevel0);
        } else if (level > 2) {
            img_battery.setImageResource(R.drawable.batterylevel0);
        } else {
            img_battery.setImageResource(R.drawable.batterylevel0);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including clear, falls through to the PIN check after the switch.
        switch (v.getId()) {
            case R.id.btn_clear_password:
                if (isSoundOn) {
                    mp2.start();
                }
                // Clearing the text and setting j to 0 together keep the dot count in step with
                // the number of typed digits.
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
                // Each digit case has the same shape: append the digit, count it in j, then fill
                // dot number j; image is always true here, so j alone picks the dot.
                et_password.append("1");
                j++;
                image = true;
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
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
                if (image && j == 1) {
                    oneimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 2) {
                    twoimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 3) {
                    threeimg.setImageResource(R.drawable.btn_circle_fill);
                }
                if (image && j == 4) {
                    fourimg.setImageResource(R.drawable.btn_circle_fill);
                }
                break;

        }

        // Read after every key, so the check below sees the full text as soon as the fourth digit
        // is appended.
        value = String.valueOf(et_password.getText());
        String key;
        // When no PIN has been saved, "1234" is the expected PIN; otherwise the stored string is
        // used as is.
        if (prefs.getString("KeyPass", null) == null)
            key = prefs.getString("KeyPass", "1234");
        else
            key = prefs.getString("KeyPass", null);
        // Both conditions are needed: a stored PIN of another length can never match, and only a
        // four-character entry is checked.
        if (value.length() == 4 && value.equals(key)) {
            // Removing the view here clears its window token, so onDestroy later skips a second
            // removal.
            finish();
            overridePendingTransition(R.anim.rightout, R.anim.rightout);
            linearLayout.setVisibility(View.INVISIBLE);
            mWindowManager.removeView(mTopView);
        } else if (value.length() == 4 && (!(value.equals(key)))) {
            // Wrong PIN: for example "1235" against "1234" resets the count and all four dots,
            // optionally vibrates, and empties the field so the next press starts a new entry.
            j = 0;
            oneimg.setImageResource(R.drawable.empty_circle);
            twoimg.setImageResource(R.drawable.empty_circle);
            threeimg.setImageResource(R.drawable.empty_circle);
            fourimg.setImageResource(R.drawable.empty_circle);
            if (isVibrationOn) {
                Utils.virbrateWrongPassword(this);
            }
            // Done last, after the dots are reset, so the next digit becomes dot one.
            et_password.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the refresh loop, so no further posts reach the UI after destruction.
        updateThread.interrupt();
        // Must be the same listener object that updateDateTimeBattery registered, or the updates
        // would not stop.
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The player can no longer be used after this; onDestroy is the last place the activity
        // touches it.
        mp2.release();
        // The overlay is still on screen unless a correct PIN removed it.
        if (mTopView.getWindowToken() != null) {
            mWindowManager.removeView(mTopView);
        }
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so each callback writes the enclosing activity's signal field
     * directly.
     */
    public class GsmSignalStrengthListener extends PhoneStateListener {
        /**
         * The GSM value for an unknown strength; updateDateTimeBattery compares against it.
         */
        public static final int UNKNOW_CODE = 99;
        int MAX_SIGNAL_DBM_VALUE = 31;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only the GSM reading is stored; the icon changes at the next five-second refresh,
            // not at this callback.
            signal = signalStrength.getGsmSignalStrength();
        }
    }
}
