/*
 * Covers the news list and the help menu. A news row opens its article in a web view, and the five
 * help rows open ordering, satellite, FAQ, branch map and the call center. help() waits for the
 * help screen and its five rows, and every return to the menu reads the list again through it.
 * Orders are checked against what the server recorded, and the call row is tried both before and
 * after CALL_PHONE is granted.
 */
package mn.ddish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class NewsHelpJobTest extends AppTestBase {
    private ListView help() {
        waitScreen(HelpFragment.class);
        return waitList(R.id.lv_help, 5);
    }

    @Test
    public void newsListOpensArticle() {
        nav(R.id.nav_news);
        ListView lv = waitList(R.id.lv_news, 2);
        assertEquals("Branch hours", row(lv, 1, R.id.tv_news_title));
        // A resume empties the list until the reload's answer.
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_news);
        lv = waitList(R.id.lv_news, 2);
        tap(lv, 1);
        NewsDetailFragment f = waitScreen(NewsDetailFragment.class);
        WebView wv = f.getView().findViewById(R.id.wv_news);
        // The article loads as a web page whose URL ends in the news_read path and the tapped
        // row's news id.
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("app/news_read/2"));
    }

    @Test
    public void helpItemsOrderSatelliteFaqBranchesCall() {
        nav(R.id.nav_help);
        ListView lv = help();
        int[] names = {R.string.help_order, R.string.help_satellite, R.string.help_faq, R.string.help_branch, R.string.help_call_center};
        assertEquals(5, lv.getCount());
        for (int i = 0; i < 5; i++) assertEquals(act.getString(names[i]), row(lv, i, R.id.tv_help_title));

        tap(lv, 0);
        waitScreen(OrderFragment.class);
        // The nanoTime suffix makes the name unique, so the last recorded order can only be this
        // one.
        String name = "Tuya " + System.nanoTime();
        type(R.id.et_order_name, name);
        type(R.id.et_order_phone_no, "99001122");
        click(R.id.b_order);
        ok(act.getString(R.string.order_success));
        lv = help();
        // Orders are kept as {name, phone}, newest last.
        assertArrayEquals(new String[] {name, "99001122"}, server.orders.get(server.orders.size() - 1));
        tap(lv, 0);
        waitScreen(OrderFragment.class);
        type(R.id.et_order_name, name);
        type(R.id.et_order_phone_no, "99001122");
        // A second identical order is sent and the screen left before it answers; the help list
        // must still come back.
        leaveBeforeAnswer(() -> click(R.id.b_order), act::onBackPressed);
        lv = help();

        tap(lv, 1);
        waitScreen(SatelliteFragment.class);
        act.onBackPressed();
        lv = help();
        tap(lv, 2);
        waitScreen(FaqFragment.class);
        ListView faq = waitList(R.id.lv_faq, 2);
        assertEquals("How do I buy a movie?", row(faq, 1, R.id.tv_question));
        // After a pause and resume the FAQ must show the same rows again.
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_faq);
        assertEquals("How do I buy a movie?", row(waitList(R.id.lv_faq, 2), 1, R.id.tv_question));
        act.onBackPressed();
        lv = help();
        tap(lv, 3);
        waitScreen(MapFragment.class);
        act.onBackPressed();
        lv = help();
        tap(lv, 4);
        // Without the permission the tap asks for it, and places no call.
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        // The permission request shows up as the next started activity, carrying the
        // request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(act).getNextStartedActivity().getAction());
        // Once the permission is granted, the same tap places the call with the call-center number
        // as a tel: URI.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(lv, 4);
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + act.getString(R.string.call_center_no), call.getDataString());
    }
}
