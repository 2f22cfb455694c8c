/*
 * A shared Robolectric harness for the app tests. A static block starts one StubServer per sandbox
 * and publishes its address as a system property before any activity exists, and each test then
 * gets a fresh, logged-out MainActivity. The helpers advance the main looper in small steps while
 * real time passes, so answers coming from other threads can arrive. Every wait goes through
 * waitFor, which fails the test on time-out, and locking the server in leaveBeforeAnswer and
 * touchBeforeAnswer makes a UI step happen before the matching answer.
 */
package mn.ddish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mn.ddish.items.PublicItems;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stubs/ server once per sandbox, points the app at it and launches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final StubServer server;
    static {
        // A static initializer cannot throw checked exceptions, so a failed start is wrapped in a
        // RuntimeException.
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("ddish.server", server.url());
    }

    ActivityController<MainActivity> ctl;
    MainActivity act;

    @Before
    public void launch() {
        // The login state lives in the PublicItems instance and is reset here, so each test starts
        // logged out whatever an earlier test did.
        PublicItems p = PublicItems.getInstance();
        p._logged = false;
        p._loggedId = p._loggedSessionKey = p._loggedCardNo = "";
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        // The first frame builds the options menu, as on a device, before any answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets answers still on their way reach this test's screens rather than the next test's. */
    @After
    public void drain() throws InterruptedException {
        // Five rounds of 40 ms of real sleep and 50 ms of looper time, about 200 ms of real
        // waiting in all.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier done) {
        // At most 500 rounds, each advancing the looper by 50 ms and sleeping 10 ms so worker
        // threads can run: roughly five seconds of real time before the final check fails with
        // "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    Fragment current() {
        return act.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    <T extends Fragment> T waitScreen(Class<T> c) {
        // A non-null view means the fragment has reached onCreateView, not merely been added.
        waitFor(() -> c.isInstance(current()) && current().getView() != null);
        return c.cast(current());
    }

    void nav(int id) {
        // Calls the activity's drawer handler directly with the item from the static navigation
        // view, then runs the posted work.
        act.onNavigationItemSelected(MainActivity._navigationView.getMenu().findItem(id));
        idle();
    }

    ListView waitList(int id, int rows) {
        waitFor(() -> { View v = act.findViewById(id); return v != null && ((ListView) v).getCount() >= rows; });
        ListView lv = act.findViewById(id);
        // Gives the list a fixed size and layout before tests tap or read it.
        lv.measure(0, 0);
        lv.layout(0, 0, 320, 2000);
        return lv;
    }

    void tap(ListView lv, int pos) {
        // Passes a newly built row view and uses the position as the id, matching the adapters'
        // position ids.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    void type(int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The texts of these views in one list row, joined by spaces. */
    String row(ListView lv, int pos, int... ids) {
        // Builds a fresh row from the adapter, so its text comes from the data rather than a
        // recycled view; views reading "Main balance" and "5 MNT" give "Main balance 5 MNT".
        View v = lv.getAdapter().getView(pos, null, lv);
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    /** Waits until the home screen shows its first slide. */
    ViewPager slides() {
        ViewPager pager = act.findViewById(R.id.pager);
        // Needs both a non-zero page count and a movie name view already attached.
        waitFor(() -> pager.getAdapter().getCount() > 0 && act.findViewById(R.id.tv_movie_name) != null);
        return pager;
    }

    /** Waits for the home slide of this movie, taps it and waits for its detail screen. */
    MovieDetailFragment openSlide(String name) {
        ViewPager pager = act.findViewById(R.id.pager);
        // A one-element array lets the lambda record the match.
        View[] slide = {null};
        waitFor(() -> {
            // Scans the pager's current children again on every round, as pages appear only after
            // loading; the last match wins.
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView t = pager.getChildAt(i).findViewById(R.id.tv_movie_name);
                if (t != null && t.getText().toString().equals(name)) slide[0] = pager.getChildAt(i);
            }
            return slide[0] != null;
        });
        slide[0].performClick();
        idle();
        return waitScreen(MovieDetailFragment.class);
    }

    /** Types the pass code into the prompt and accepts it. */
    void passCode(AlertDialog d, String pass) {
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(pass);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the alert with this title or message and taps its OK. */
    void ok(String text) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title or message into the text "null" instead of
            // throwing.
            return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
                    || text.equals(String.valueOf(shadowOf(d).getMessage())));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    AlertDialog waitDialog() {
        // Progress dialogs are skipped, so a loading spinner is never returned in place of the
        // alert being waited for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String waitToast() {
        // Any toast ends the wait, so callers compare the returned text themselves.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Does this step and leaves its screen while the server's lock is held, so before it can answer, then waits until every answer has landed. */
    void leaveBeforeAnswer(Runnable step, Runnable leave) {
        // Holding the server's monitor keeps its answers back until both the step and the leave
        // have run.
        synchronized (server) {
            step.run();
            leave.run();
            idle();
        }
        // Then every dialog that was shown, such as a progress dialog from the step, must have
        // closed before the time-out.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Does this step while the server's lock is held, so that no answer lands first, then puts the list into touch mode as a user's touch does. */
    void touchBeforeAnswer(Runnable step, int list) {
        synchronized (server) {
            // The list enters touch mode inside the lock, so the answer can only land on a list
            // that is already in touch mode.
            step.run();
            ((ListView) act.findViewById(list)).onTouchModeChanged(true);
        }
    }

    void login(String card, String pass) {
        nav(R.id.nav_login);
        type(R.id.et_card_no, card);
        type(R.id.et_pass_code, pass);
        click(R.id.b_login);
        // Returns only once the account screen shows at least three loaded rows.
        waitScreen(MyAccountFragment.class);
        waitList(R.id.lv_my_account, 3);
    }
}
