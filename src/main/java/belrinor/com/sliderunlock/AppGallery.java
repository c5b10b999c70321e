/*
 * Lets the user pick a wallpaper from a grid: an anonymous adapter serves the fixed WALLPAPERS
 * array cell by cell, and the click handler records the grid position that was tapped.
 */
package belrinor.com.sliderunlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the 20 wallpapers; the one tapped is saved as "image" in the "MyPref" preferences, where
 * SlideScreen reads it, and the screen closes.
 */
public class AppGallery extends Activity {

    /**
     * Order matters, because the saved value is an index into this array: tapping the fifth cell
     * saves 4, and the swipe screen is then expected to show background5. Reordering or inserting
     * entries changes which wallpaper an already saved index points to.
     */
    static final int[] WALLPAPERS = {R.drawable.background1, R.drawable.background2, R.drawable.background3,
            R.drawable.background4, R.drawable.background5, R.drawable.background6, R.drawable.background7,
            R.drawable.background8, R.drawable.background9, R.drawable.background10, R.drawable.background11,
            R.drawable.background12, R.drawable.background13, R.drawable.background14, R.drawable.background15,
            R.drawable.background16, R.drawable.background17, R.drawable.background18, R.drawable.background19,
            R.drawable.background20};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gallery);
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return WALLPAPERS.length;
            }

            @Override
            public Object getItem(int position) {
                return WALLPAPERS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one instead of building a new
                // ImageView per item; in both cases the image is reset for the current position.
                ImageView imageView = convertView == null ? new ImageView(AppGallery.this) : (ImageView) convertView;
                imageView.setImageResource(WALLPAPERS[position]);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apply() writes asynchronously, so finish() does not wait on disk; the value
                // stored is the grid position, not the drawable id.
                getSharedPreferences("MyPref", MODE_PRIVATE).edit().putInt("image", position).apply();
                finish();
            }
        });
    }
}
