/*
 * Opens a channel's TV guide. Leaving channel 801 before its answer must not disturb the later
 * visit to channel 800. Channel 800's pager has one tab per day and its first day lists two shows.
 * Tapping a show opens that movie's detail.
 */
package mn.ddish;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;

public class TVGuideJobTest extends AppTestBase {
    @Test
    public void channelShowsDayTabsAndRowOpensMovie() {
        leaveBeforeAnswer(() -> nav(R.id.nav_channel_801), () -> nav(R.id.nav_help));
        nav(R.id.nav_channel_800);
        waitScreen(TVGuideFragment.class);
        ViewPager vp = act.findViewById(R.id.viewpager);
        waitFor(() -> vp.getAdapter() != null);
        TabLayout tabs = act.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++)
            assertEquals(LocalDate.now().plusDays(i).toString(), tabs.getTabAt(i).getText().toString());

        ListView lv = waitList(R.id.lv_tv_guide, 2);
        assertEquals(2, lv.getCount());
        TextView title = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_tv_guide_title);
        assertEquals("Blue Sky", title.getText().toString());
        tap(lv, 0);
        waitScreen(MovieDetailFragment.class);
        // Day pages live in the guide's own manager, so the activity's holds the detail screen alone.
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        assertEquals("The Long Steppe", text(R.id.tv_movie_name));
    }
}
