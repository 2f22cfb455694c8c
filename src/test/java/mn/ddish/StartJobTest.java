/*
 * Checks the first screen: the home slides, the title, the logged-out drawer menu, opening and
 * closing the drawer, and the exit dialog on back. It also checks the toolbar menu built from the
 * home lists, which switches the slide set. The drawer waits call computeScroll, which advances
 * the drawer's settling animation so the wait can see it finish.
 */
package mn.ddish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class StartJobTest extends AppTestBase {
    @Test
    public void startShowsDrawerAndSlidesAndBackAsksToExit() {
        waitScreen(MovieTheaterFragment.class);
        slides();
        assertEquals("The Long Steppe", text(R.id.tv_movie_name));
        assertEquals(act.getString(R.string.action_today), act.getTitle().toString());
        assertTrue(MainActivity._navigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(MainActivity._navigationView.getMenu().findItem(R.id.nav_dashboard).isVisible());

        DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
        act.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        act.onBackPressed();
        waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); });

        // With the drawer closed, back asks whether to exit. The negative button keeps the
        // activity; the positive one finishes it.
        act.onBackPressed();
        AlertDialog exit = waitDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(act.isFinishing());
        act.onBackPressed();
        AlertDialog again = waitDialog();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void homeListsSwitchSlidesAndEmptyListShowsAlert() throws Exception {
        MovieTheaterFragment f = waitScreen(MovieTheaterFragment.class);
        ViewPager pager = slides();
        Menu menu = MainActivity._toolbar.getMenu();
        // The lists retitle the menu only once it exists: on a device the first frame comes long before the answer.
        f.getHomePageList();
        waitFor(() -> menu.getItem(1).isVisible());
        // Menu item 1 takes its title from the server's home list, here Family.
        assertEquals("Family", menu.getItem(1).getTitle().toString());

        // New switches to the two-slide set, whose first slide is Blue Sky, and retitles the
        // screen.
        menu.performIdentifierAction(R.id.action_new, 0);
        waitFor(() -> pager.getAdapter().getCount() == 2 && "Blue Sky".equals(text(R.id.tv_movie_name)));
        assertEquals(act.getString(R.string.action_new), act.getTitle().toString());

        // The third list has no movies: the title still changes to Kids, an alert reports the
        // empty guide, and the pager keeps a single page.
        menu.performIdentifierAction(R.id.action3, 0);
        AlertDialog empty = waitDialog();
        assertEquals("Kids", act.getTitle().toString());
        assertEquals(act.getString(R.string.error_tvguide_empty), shadowOf(empty).getMessage().toString());
        assertEquals(1, pager.getAdapter().getCount());

        // A home-list answer that comes after the screen was left leaves the next screen's menu alone.
        ok(act.getString(R.string.error_tvguide_empty));
        menu.performIdentifierAction(R.id.action_today, 0);
        openSlide("The Long Steppe");
        f.getHomePageList();
        // The fragment's private pending flag is read by reflection to know when the late answer
        // has been handled, since ignoring it changes nothing on screen.
        Field pending = MovieTheaterFragment.class.getDeclaredField("_retreivingHome");
        pending.setAccessible(true);
        waitFor(() -> { try { return !pending.getBoolean(f); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        // The detail screen's toolbar must still have no items once that answer is handled.
        assertEquals(0, menu.size());
    }
}
