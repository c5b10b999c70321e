/*
 * Digit taps build the PIN in an EditText while four dot images track its length; Clear resets
 * both, and each tap can also play a click sound.
 */
package belrinor.com.sliderunlock;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Keypad screen that sets the password: the fourth digit saves the four digits under "KeyPass" in
 * the "MyPref" preferences and closes the screen.
 */
public class NewPassword extends Activity implements View.OnClickListener {

    EditText et_password;
    ImageView[] dots;
    MediaPlayer mp2;
    private boolean isSoundOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the old-PIN layout, which supplies the same keypad, field and four dots.
        setContentView(R.layout.activity_old_password);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The sound switch is read only here, so toggling it in settings takes effect the next
        // time this screen opens.
        isSoundOn = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_Sound), false);
        mp2 = MediaPlayer.create(this, R.raw.sound_btn_click);
        et_password = findViewById(R.id.password);
        dots = new ImageView[]{findViewById(R.id.oneimg), findViewById(R.id.twoimg),
                findViewById(R.id.threeimg), findViewById(R.id.fourimg)};
        // Each key row of the pad holds the digit keys, which carry their digit as a tag, and Clear.
        ViewGroup keys = findViewById(R.id.pnlButtonsPass);
        // Every child of the pad is cast to ViewGroup, so the layout must nest its keys one level
        // down inside rows; every key, Clear included, is routed to onClick.
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int k = 0; k < row.getChildCount(); k++) {
                row.getChildAt(k).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (isSoundOn) {
            mp2.start();
        }
        // Clear returns early so that it never reaches the append below as a digit.
        if (view.getId() == R.id.btn_clear_password) {
            et_password.setText("");
            for (ImageView dot : dots) {
                dot.setImageResource(R.drawable.empty_circle);
            }
            return;
        }
        et_password.append((String) view.getTag());
        String value = String.valueOf(et_password.getText());
        // The new length picks the dot to fill: after 1, 3, 5 the value is "135" and index 2 is
        // filled; pressing 7 gives "1357", fills index 3, and the length check below saves it.
        dots[value.length() - 1].setImageResource(R.drawable.btn_circle_fill);
        if (value.length() == 4) {
            getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("KeyPass", value).apply();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mp2.release();
        super.onDestroy();
    }
}
