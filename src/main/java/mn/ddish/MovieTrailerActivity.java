/*
 * Plays a trailer in a WebView: the video id comes from the "YoutubeID" intent extra and is
 * appended to YouTube's embed address, which needs JavaScript enabled to play.
 */
package mn.ddish;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MovieTrailerActivity  extends Activity {
    public String YOUTUBE_ID="";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_trailer);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            YOUTUBE_ID = extras.getString("YoutubeID");
        }

        WebView wv = (WebView) findViewById(R.id.wv_trailer);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("https://www.youtube.com/embed/" + YOUTUBE_ID);
    }

}
