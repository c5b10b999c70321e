/*
 * Shows a slide-to-unlock screen as a system-alert overlay window on top of its own activity, with
 * clock, date, battery and signal icons over a chosen wallpaper. onCreate builds the overlay, and
 * init then wires its views, the shimmer hint, the swipe handler and a background thread that
 * refreshes the status views every five seconds through updateDateTimeBattery. A swipe in either
 * direction may open NewPassword or LockerMain when the password switch is on, then plays an
 * optional sound, fades the overlay out, finishes the activity and removes the overlay. The nested
 * listener writes the latest GSM reading into the shared signal field that each refresh reads.
 * onDestroy stops the thread, the listener and the player, and removes the overlay if no swipe
 * already did.
 */
package belrinor.com.sliderunlock;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SlideScreen extends Activity {

    ShimmerTextView myShimmerTextView;
    Shimmer shimmer;

    SharedPreferences prefs;
    boolean isActivated;
    boolean isActivatedPass;

    /**
     * Latest GSM reading stored by GsmSignalStrengthListener; it stays 0 until the first callback,
     * and updateDateTimeBattery treats 0 as no reading.
     */
    int signal;

    private boolean isSoundOn;
    MediaPlayer mp2;
    SharedPreferences preferences;
    Activity context;
    RelativeLayout RelativeSlideScreen;

    /**
     * Second inflation of the slide layout, added to the window manager as the overlay; most views
     * used below are looked up in it rather than in the activity's content view.
     */
    private ViewGroup mTopView;
    TextView txtClock, AMPM;
    ImageView backgroundWallaper;
    ImageView img_battery;
    TextView txtDate;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    TelephonyManager tel;
    ImageView imgSignal;
    View swipeView;
    /**
     * Refresh loop started in init and interrupted in onDestroy.
     */
    Thread updateThread;
    GsmSignalStrengthListener myPhoneStateListener = new GsmSignalStrengthListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same layout is set here as content and inflated again into mTopView below; init
        // makes this content copy transparent, so only the overlay copy is seen.
        setContentView(R.layout.activity_slide_screen);
        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Two stores are used: "MyPref" holds the wallpaper index and the saved password under
        // "KeyPass", while the default store holds the feature switches.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        isActivated = preferences.getBoolean(getApplicationContext().getResources().getString(R.string.key_activeSwipe), false);
        isActivatedPass = preferences.getBoolean(getApplicationContext().getResources().getString(R.string.key_active_pass), false);

        // TYPE_SYSTEM_ALERT places the overlay above ordinary app windows, and adding such a
        // window requires the system alert window permission.
        mWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mTopView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_slide_screen,null);
        mWindowManager.addView(mTopView, mWindowParams);

        // init must follow the inflation because it looks up views in mTopView, and setWallpaper
        // must follow init because it uses backgroundWallaper, which init assigns.
        init();
        setWallpaper();
    }

    private void setWallpaper() {

        // Index 0 to 19 selects background1 to background20, and the default 27, used when nothing
        // was saved, selects background11, the same image as index 10. Any other value leaves the
        // layout's own background in place.
        int imagepos = prefs.getInt("image",27);

        switch (imagepos) {
            case 0:
                backgroundWallaper.setBackgroundResource(R.drawable.background1);
                break;

            case 1:
                backgroundWallaper.setBackgroundResource(R.drawable.background2);
                break;

            case 2:
                backgroundWallaper.setBackgroundResource(R.drawable.background3);
                break;

            case 3:
                backgroundWallaper.setBackgroundResource(R.drawable.background4);
                break;

            case 4:
                backgroundWallaper.setBackgroundResource(R.drawable.background5);
                break;

            case 5:
                backgroundWallaper.setBackgroundResource(R.drawable.background6
                );
                break;

            case 6:
                backgroundWallaper.setBackgroundResource(R.drawable.background7);
                break;

            case 7:
                backgroundWallaper.setBackgroundResource(R.drawable.background8);
                break;

            case 8:
                backgroundWallaper.setBackgroundResource(R.drawable.background9);
                break;

            case 9:
                backgroundWallaper.setBackgroundResource(R.drawable.background10);
                break;

            case 10:
                backgroundWallaper.setBackgroundResource(R.drawable.background11);
                break;

            case 11:
                backgroundWallaper.setBackgroundResource(R.drawable.background12);
                break;

            case 12:
                backgroundWallaper.setBackgroundResource(R.drawable.background13);
                break;

            case 13:
                backgroundWallaper.setBackgroundResource(R.drawable.background14);
                break;

            case 14:
                backgroundWallaper.setBackgroundResource(R.drawable.background15);
                break;

            case 15:
                backgroundWallaper.setBackgroundResource(R.drawable.background16);
                break;

            case 16:
                backgroundWallaper.setBackgroundResource(R.drawable.background17);
                break;

            case 17:
                backgroundWallaper.setBackgroundResource(R.drawable.background18);
                break;

            case 18:
                backgroundWallaper.setBackgroundResource(R.drawable.background19);
                break;

            case 19:
                backgroundWallaper.setBackgroundResource(R.drawable.background20);
                break;

            case 27:
                backgroundWallaper.setBackgroundResource(R.drawable.background11);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the overlay views, applies the fonts, starts the shimmer, installs the swipe
     * handler and starts the refresh thread.
     */
    private void init() {
        //Loading Shared Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        isSoundOn = preferences.getBoolean(context.getString(R.string.key_Sound), false);

        //Setting MediaPlayer for the unlock sound
        mp2 = MediaPlayer.create(this, R.raw.unlock);

        RelativeSlideScreen = findViewById(R.id.relative_slide_screen);
        // Makes the activity's own copy of the layout fully transparent so the overlay copy is the
        // only one visible.
        RelativeSlideScreen.setAlpha(0.0f);

        backgroundWallaper = mTopView.findViewById(R.id.background);

        img_battery = mTopView.findViewById(R.id.imagebattery);
        imgSignal = mTopView.findViewById(R.id.textViewSignal);

        txtDate = mTopView.findViewById(R.id.date);
        txtClock = mTopView.findViewById(R.id.Clock);
        AMPM = mTopView.findViewById(R.id.AMPM);

        //Setting typefaces for clock and date
        Typeface clockTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Thin.ttf");
        Typeface labelTypeface = Typeface.createFromAsset(getAssets(),"roboto.light.ttf");
        txtClock.setTypeface(clockTypeface);
        AMPM.setTypeface(labelTypeface);
        txtDate.setTypeface(labelTypeface);

        myShimmerTextView = mTopView.findViewById(R.id.shimmer_tv);
        shimmer = new Shimmer();
        shimmer.setRepeatCount(ValueAnimator.INFINITE)
                .setDuration(2200)
                .setStartDelay(500)
                .setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        // Sweeps left to right without end, one pass every 2.2 seconds after a 0.5 second delay.
        shimmer.start(myShimmerTextView);

        //Slide Animation
        swipeView = mTopView.findViewById(R.id.swipeView);
        swipeView.setOnTouchListener(new OnSwipeTouchListener(SlideScreen.this) {

            // If the password switch is on and nothing is saved under "KeyPass", NewPassword opens
            // to create one; if the switch is on and a password exists, LockerMain opens; with the
            // switch off no activity starts. In every case the overlay then fades out.
            public void onSwipeRight() {

                String restoredText = prefs.getString("KeyPass", null);

                if((restoredText==null) && isActivatedPass) {
                    Intent passIntent = new Intent(SlideScreen.this, NewPassword.class);
                    startActivity(passIntent);
                }

                else if(isActivatedPass){
                    Intent intent = new Intent(SlideScreen.this,LockerMain.class);
                    startActivity(intent);
                }


                if(isSoundOn)
                    mp2.start();

                // The fade runs on the overlay's root; only when it ends are the activity finished
                // and the overlay removed, so the view stays attached for the whole animation.
                Animation animFadeout = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fadeout);
                mTopView.findViewById(R.id.relative_slide_screen).startAnimation(animFadeout);

                animFadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        finish();
                        // After this removal the overlay has no window token, which is how
                        // onDestroy knows not to remove it a second time.
                        mWindowManager.removeView(mTopView);

                    }

                    @Override public void onAnimationRepeat(Animation animation) {}
                });
            }

            // Repeats the steps of onSwipeRight, so a swipe in either direction unlocks; keep the
            // two handlers in step when changing one.
            public void onSwipeLeft() {

                    String restoredText = prefs.getString("KeyPass", null);

                    if((restoredText==null) && isActivatedPass) {
                        Intent passIntent = new Intent(SlideScreen.this, NewPassword.class);
                        startActivity(passIntent);
                    }

                    else if(isActivatedPass){
                        Intent intent = new Intent(SlideScreen.this,LockerMain.class);
                        startActivity(intent);
                    }

                    if(isSoundOn)
                        mp2.start();

                Animation animFadeout = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fadeout);
                mTopView.findViewById(R.id.relative_slide_screen).startAnimation(animFadeout);

                animFadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        finish();
                        mWindowManager.removeView(mTopView);

                    }

                    @Override public void onAnimationRepeat(Animation animation) {}
                });

            }

        });

        // One immediate refresh fills the clock and icons before the first five-second wait.
        updateDateTimeBattery();
        updateThread = new Thread() {
            @Override
            public void run() {
                // interrupt from onDestroy wakes the sleep with InterruptedException, which leaves
                // the loop and ends the thread; the empty catch is the normal way out.
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(5000);
                        // Views may only be changed on the UI thread, so each tick posts the
                        // refresh through runOnUiThread instead of calling it from this thread.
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
     * Reads the clock, the battery level and the last stored signal value and sets the clock,
     * AM/PM, date, battery and signal views.
     */
    private void updateDateTimeBattery() {
        final Calendar cal = Calendar.getInstance();

        // With the default locale, "EEEE, d MMMM" gives text such as "Monday, 3 March", "hh:mm" a
        // 12-hour time with a leading zero such as "07:05", and "a" the AM/PM marker.
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, d MMMM");
        String date = sdfDate.format(cal.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        String time = sdf.format(cal.getTime());

        SimpleDateFormat sdfampm = new SimpleDateFormat("a");
        String amPm = sdfampm.format(cal.getTime());

        float level = Utils.getBatteryLevel(this);

        txtClock.setText(time);
        AMPM.setText(amPm);
        txtDate.setText(date);

        //Setting signal strength
        tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the listener that feeds signal; the value read below is what arrived before
        // this call, so the first refresh sees 0 and keeps the full icon.
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        imgSignal.setImageResource(R.drawable.signal_full);

        // 0 and the unknown code keep the full icon set just above. Otherwise the value picks a
        // band: below 5 two bars, 5 to 7 three, 8 to 13 four, 14 and up full; for example 9 gives
        // signal_four.
        if(signal != 0 && signal != GsmSignalStrengthListener.UNKNOW_CODE) {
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

        // Bands from the top: above 90 level5, above 70 level4, above 50 level3, above 35 level2,
        // above 20 level1, anything else level0; for example 75 gives batterylevel4, and exactly
        // 90 also gives batterylevel4.
        if(level > 90 ) {
            img_battery.setImageResource(R.drawable.batterylevel5);
        }
        else if(level > 80 ) {
            img_battery.setImageResource(R.drawable.batterylevel4);
        }
        else if(level > 70 ) {
            img_battery.setImageResource(R.drawable.batterylevel4);
        }
        else if(level > 60) {
            img_battery.setImageResource(R.drawable.batterylevel3);
        }
        else if(level > 50) {
            img_battery.setImageResource(R.drawable.batterylevel3);
        }
        else if(level > 35) {
            img_battery.setImageResource(R.drawable.batterylevel2);
        }
        else if(level > 20) {
            img_battery.setImageResource(R.drawable.batterylevel1);
        }
        else if(level > 5) {
            img_battery.setImageResource(R.drawable.batterylevel0);
        }
        else if(level > 2) {
            img_battery.setImageResource(R.drawable.batterylevel0);
        }
        else {
            img_battery.setImageResource(R.drawable.batterylevel0);
        }
    }

    @Override
    protected void onDestroy() {
        // tel was assigned by the refresh that init runs, so it is already set when the listener
        // is removed below.
        updateThread.interrupt();
        // LISTEN_NONE unregisters the signal listener that each refresh registered.
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mp2.release();
        //The overlay is still on screen unless a swipe removed it
        if (mTopView.getWindowToken() != null) {
            mWindowManager.removeView(mTopView);
        }
        super.onDestroy();
    }

    //Signal strength listener
    public class GsmSignalStrengthListener extends PhoneStateListener {
        /**
         * 99 is the value getGsmSignalStrength reports when the strength is unknown.
         */
        public static final int UNKNOW_CODE = 99; //Unknown signal strength code
        int MAX_SIGNAL_DBM_VALUE = 31; //max value of mobile signal strength

        //Stores the GSM signal strength whenever it changes
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only stores the reading; the icon changes at the next five-second refresh.
            signal = signalStrength.getGsmSignalStrength();
        }

    }//end GsmSignalStrengthListener()
}
