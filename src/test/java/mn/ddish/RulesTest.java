/*
 * Checks three display rules through the app's own screens. The login screen keeps the card number
 * only while the save box is ticked. My packages shows a group header row each time the package
 * name changes. A movie without an old price or a GG price hides both. The local submit only sets
 * the save box and the pass code, keeps whatever card is already in the field, and waits for the
 * account screen and its list.
 */
package mn.ddish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The rules the jobs rest on, each through the app's own screens. */
public class RulesTest extends AppTestBase {
    @Test
    public void loginRemembersTheCardOnlyWhenSaveIsChecked() {
        nav(R.id.nav_login);
        type(R.id.et_card_no, "1000000001");
        submit(true);
        nav(R.id.nav_login);
        assertEquals("1000000001", text(R.id.et_card_no));
        assertTrue(((CheckBox) act.findViewById(R.id.ch_save_username)).isChecked());
        submit(false);
        nav(R.id.nav_login);
        // Submitting with save unticked forgets the remembered card, so the next visit shows an
        // empty field and an unticked box.
        assertEquals("", text(R.id.et_card_no));
        assertFalse(((CheckBox) act.findViewById(R.id.ch_save_username)).isChecked());
    }

    @Test
    public void myPackagesGetAHeaderWheneverThePackageNameChanges() {
        login("1000000001", "1234");
        nav(R.id.nav_my_package);
        ListView lv = waitList(R.id.lv_my_package, 5);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // A row counts as a header when its group block is visible. The built string puts
            // headers in brackets and other rows by name, so the expected text pins both the order
            // and where the headers fall.
            boolean header = v.findViewById(R.id.ll_bg_group).getVisibility() == View.VISIBLE;
            rows.append(header ? "[" + ((TextView) v.findViewById(R.id.tv_name_group)).getText() + "] "
                    : ((TextView) v.findViewById(R.id.tv_name)).getText() + " ");
        }
        assertEquals("[Main packages] Basic Premium [Extras] Kids ", rows.toString());
        // Row 3 is the "[Extras]" header, and tapping it must leave the user on the packages
        // screen.
        tap(lv, 3);
        assertTrue("a header opens nothing", current() instanceof MyPackageFragment);
    }

    @Test
    public void nullPricesShowNoOldPriceAndNoGgButton() {
        ViewPager pager = act.findViewById(R.id.pager);
        // The home pager must hold a second slide before paging to it, because Blue Sky is on page
        // 1.
        waitFor(() -> pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        idle();
        View v = openSlide("Blue Sky").getView();
        assertEquals("Blue Sky", ((TextView) v.findViewById(R.id.tv_movie_name)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.tv_old_price).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.b_buy_gg).getVisibility());
    }

    private void submit(boolean save) {
        ((CheckBox) act.findViewById(R.id.ch_save_username)).setChecked(save);
        type(R.id.et_pass_code, "1234");
        click(R.id.b_login);
        waitScreen(MyAccountFragment.class);
        waitList(R.id.lv_my_account, 3);
    }

}
