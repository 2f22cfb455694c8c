package mn.ddish;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class MoviePhotoActivity  extends Activity {
    public String PHOTO_URL="";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_photo);

        Bundle extras = getIntent().getExtras();
        // Without extras or their PhotoURL, PHOTO_URL stays empty and nothing is loaded.
        if (extras != null) {
            PHOTO_URL = extras.getString("PhotoURL", "");
        }

        ImageView iv = (ImageView) findViewById(R.id.iv_photo_fullscreen);
        // Values of three characters or fewer are not loaded, which leaves the image view blank.
        if (PHOTO_URL.length() > 3) {
            Picasso.with(getApplicationContext())
                .load(PHOTO_URL)
                .into(iv);
        }
    }

}
