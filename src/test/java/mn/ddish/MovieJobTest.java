/*
 * Works the movie detail screen opened from a home slide. openSlide opens the timetable in full,
 * and buy presses the buy button and types a pass code into the dialog it opens. The tests check
 * the prices, the struck-through old price, the tabs and the timetable. They also cover a purchase
 * that first needs a login and a balance top-up, and the video and photo tabs starting their
 * viewer activities with the chosen item in the intent extras.
 */
package mn.ddish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import mn.ddish.items.PublicItems;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MovieJobTest extends AppTestBase {
    /** Opens the first slide (The Long Steppe) and unfolds the detail's timetable. */
    private void openSlide() {
        openSlide("The Long Steppe");
        // The timetable starts folded to one row; tapping that row opens it to all three shows of
        // the movie.
        tap(waitList(R.id.lv_movie_tvguide, 1), 0);
        waitList(R.id.lv_movie_tvguide, 3);
    }

    private void buy(String pass) {
        click(R.id.b_buy);
        passCode(waitDialog(), pass);
    }

    @Test
    public void slideOpensDetailWithPricesTabsAndTimetable() {
        openSlide();
        assertEquals("The Long Steppe", text(R.id.tv_movie_name));
        assertEquals("3000 MNT", text(R.id.b_buy));
        assertEquals("2500 GG", text(R.id.b_buy_gg));
        assertEquals(View.VISIBLE, act.findViewById(R.id.b_buy_gg).getVisibility());
        TextView old = act.findViewById(R.id.tv_old_price);
        assertEquals("5000 MNT", old.getText().toString());
        // The old price must carry the strikethrough paint flag, tested as one bit of the flag
        // mask.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        TabLayout tabs = act.findViewById(R.id.tabs_movie);
        assertEquals("Description Video Photos", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals("A herder's family crosses the steppe before winter.", text(R.id.tv_description));
        // Slides and tabs live in their screen's own manager, so the activity's holds the detail screen alone.
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        ListView lv = act.findViewById(R.id.lv_movie_tvguide);
        assertEquals(3, lv.getCount());
        View row = lv.getAdapter().getView(2, null, lv);
        // Row 2 is the show one day ahead, so its label is tomorrow's ISO date plus the time. The
        // date is built from LocalDate.now because the expected text moves with the clock.
        assertEquals(LocalDate.now().plusDays(1) + " 20:00 h", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // Tapping the first row again folds the timetable back to one row.
        tap(lv, 0);
        assertEquals(1, lv.getCount());
    }

    @Test
    public void buyAsksLoginThenPassCodeAndRecordsPurchase() {
        openSlide();
        click(R.id.b_buy);
        // Buying while logged out only shows a toast asking to log in.
        assertEquals(act.getString(R.string.error_first_login), waitToast());

        // The serial gets a nanoTime suffix so each run registers a fresh one, since a charged
        // serial is not available again.
        String card = "1000000002", serial = "S" + System.nanoTime();
        login(card, "5678");
        // The balance is read before the top-up. Adding 3000 and then buying the 3000 MNT film
        // must bring it back to exactly this value.
        int before = server.balance(card);
        server.registerSerial(serial, 3000);
        nav(R.id.nav_my_charge);
        waitScreen(MyChargeFragment.class);
        type(R.id.et_charge, serial);
        click(R.id.b_charge);
        ok(act.getString(R.string.charge_success));
        assertEquals(before + 3000, server.balance(card));

        nav(R.id.nav_movie_theater);
        openSlide();
        // Earlier toasts are cleared so the next toast read is the answer to the wrong pass code.
        ShadowToast.reset();
        buy("0000");
        assertEquals("Wrong pass code", waitToast());

        // Each purchase is appended as {card, product, amount}, so the new one sits at the old
        // size of the list.
        int bought = server.purchases.size();
        buy("5678");
        ok(act.getString(R.string.buy_movie_success));
        assertEquals(bought + 1, server.purchases.size());
        assertArrayEquals(new String[] {card, "The Long Steppe", "3000"}, server.purchases.get(bought));
        assertEquals(before, server.balance(card));
        leaveBeforeAnswer(() -> buy("5678"), act::onBackPressed);
    }

    @Test
    public void videoAndPhotoTabsOpenViewers() {
        openSlide();
        ViewPager vp = act.findViewById(R.id.vp_movie);
        // Page 1 is the Video tab. idle lets the pager build that page before its grid is looked
        // up.
        vp.setCurrentItem(1);
        idle();
        GridView videos = act.findViewById(R.id.gv_video);
        waitFor(() -> videos.getCount() == 2);
        // Clicking the second video must start MovieTrailerActivity with that video's id in the
        // YoutubeID extra.
        videos.performItemClick(videos.getAdapter().getView(1, null, videos), 1, 1);
        Intent trailer = shadowOf(act).getNextStartedActivity();
        assertEquals(MovieTrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Tr0Ai1Le2R3", trailer.getStringExtra("YoutubeID"));

        vp.setCurrentItem(2);
        idle();
        GridView photos = act.findViewById(R.id.gv_photo);
        waitFor(() -> photos.getCount() == 4);
        photos.performItemClick(photos.getAdapter().getView(2, null, photos), 2, 2);
        Intent photo = shadowOf(act).getNextStartedActivity();
        assertEquals(MoviePhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo URL is the shared image base held in PublicItems followed by the third photo's
        // file name.
        assertEquals(PublicItems.getInstance()._movieImage + "m11a.png", photo.getStringExtra("PhotoURL"));
        // Extras without a PhotoURL leave the viewer blank.
        Robolectric.buildActivity(MoviePhotoActivity.class, new Intent(act, MoviePhotoActivity.class).putExtra("YoutubeID", "x")).setup();
    }
}
