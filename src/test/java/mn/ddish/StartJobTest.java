package mn.ddish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;

public class StartJobTest extends AppTestBase {
    @Test
    public void startShowsToolbarDrawerAndSlides() {
        MovieTheaterFragment f = waitScreen(MovieTheaterFragment.class);
        ViewPager pager = act.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() > 0 && act.findViewById(R.id.tv_movie_name) != null);
        assertEquals("The Long Steppe", ((TextView) act.findViewById(R.id.tv_movie_name)).getText().toString());
        assertTrue(MainActivity._navigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(MainActivity._navigationView.getMenu().findItem(R.id.nav_dashboard).isVisible());
        assertEquals(act.getString(R.string.action_today), act.getTitle().toString());
    }
}
