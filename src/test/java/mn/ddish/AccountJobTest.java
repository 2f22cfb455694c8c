/*
 * Drives the logged-in account screens under Robolectric against the server started by the base
 * class. Each test logs in through the login screen, moves around through the drawer handler,
 * waits for lists filled by real requests and compares row texts, toasts and dialogs with what the
 * server holds. Many tests repeat a load with touchBeforeAnswer after a pause and resume, and use
 * leaveBeforeAnswer to quit a screen while its request is pending, which then requires every
 * dialog to be closed. Server state such as balances and pass codes persists between tests, so
 * tests read balances first and restore what they change.
 */
package mn.ddish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The account screens, each after a login through the login screen. */
public class AccountJobTest extends AppTestBase {
    /**
     * One account shared by several tests; top-ups raise its balance, so checks read the balance
     * from the server instead of fixing a number.
     */
    static final String CARD = "1000000001", PASS = "1234";

    @Test
    public void myAccountShowsCardBalanceSectionsAndNotifications() {
        login(CARD, PASS);
        // Pauses and resumes the activity while the server is locked, then puts the list into
        // touch mode before any answer lands.
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_my_account);
        leaveBeforeAnswer(() -> nav(R.id.nav_my_account), () -> nav(R.id.nav_help));
        nav(R.id.nav_my_account);
        // At least three rows are needed: the package header first, the product header second to
        // last and the main balance row last.
        ListView lv = waitList(R.id.lv_my_account, 3);
        int n = lv.getCount();
        // The balance text is the server's number followed by " MNT".
        String bal = server.balance(CARD) + " MNT";
        assertEquals(CARD, ((TextView) act.findViewById(R.id.tv_account_card_no)).getText().toString());
        assertEquals(bal, ((TextView) act.findViewById(R.id.tv_account_balance)).getText().toString());
        assertEquals(act.getString(R.string.package_section), row(lv, 0, R.id.tv_name_group));
        // The product header and main balance row are found from the end, so the checks hold for
        // any number of packages before them.
        assertEquals(act.getString(R.string.product_section), row(lv, n - 2, R.id.tv_name_group));
        assertEquals("Main balance " + bal, row(lv, n - 1, R.id.tv_name, R.id.tv_price));
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        idle();
        // The toolbar's notification action has opened the notification screen.
        waitScreen(MyNotificationFragment.class);
        waitList(R.id.lv_my_notification, 2);
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_my_notification);
        // Tapping the second notification opens an alert with its title and message.
        tap(waitList(R.id.lv_my_notification, 2), 1);
        AlertDialog d = waitDialog();
        assertEquals("New channel", shadowOf(d).getTitle().toString());
        assertEquals("Movie 804 now shows thrillers at night.", shadowOf(d).getMessage().toString());
    }

    @Test
    public void myInfoRowsAndChangePassword() {
        // A second account, so the pass code changes here leave CARD's pass code alone.
        login("1000000002", "5678");
        leaveBeforeAnswer(() -> nav(R.id.nav_my_info), () -> nav(R.id.nav_help));
        nav(R.id.nav_my_info);
        // Five rows: the card number row, then four value rows checked together.
        ListView lv = waitList(R.id.lv_my_info, 5);
        assertEquals(act.getString(R.string.smart_card_no) + " 1000000002", row(lv, 0, R.id.tv_info_label, R.id.tv_info_value));
        assertEquals("88112233 Saraa Bold Darkhan, 3rd bag", row(lv, 1, R.id.tv_info_value) + " " + row(lv, 2, R.id.tv_info_value)
                + " " + row(lv, 3, R.id.tv_info_value) + " " + row(lv, 4, R.id.tv_info_value));
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_my_info);
        waitList(R.id.lv_my_info, 5);
        click(R.id.b_change_password);
        waitScreen(ChangePassFragment.class);
        EditText newPass = act.findViewById(R.id.et_new_password);
        // An empty new pass code is rejected on the form, with the error shown on the new pass
        // code field.
        changePass("0000", "", "");
        assertEquals(act.getString(R.string.error_invalid_password), newPass.getError().toString());
        changePass("0000", "9876", "9875");
        assertEquals(act.getString(R.string.error_password_not_equal), newPass.getError().toString());
        // Matching codes with a wrong old code reach the server, which answers with a toast.
        changePass("0000", "9876", "9876");
        assertEquals("Wrong old pass code", waitToast());
        // Sends the same request and presses back before it is answered; back returns to the info
        // screen, whose button opens the form again.
        leaveBeforeAnswer(() -> changePass("0000", "9876", "9876"), act::onBackPressed);
        click(R.id.b_change_password);
        waitScreen(ChangePassFragment.class);
        // The right old code succeeds, and closing the success alert returns to the info screen.
        changePass("5678", "9876", "9876");
        ok(act.getString(R.string.change_password_success));
        waitScreen(MyInfoFragment.class);
        // Change it back; the server takes only the new pass code as the old one now.
        click(R.id.b_change_password);
        waitScreen(ChangePassFragment.class);
        changePass("9876", "5678", "5678");
        ok(act.getString(R.string.change_password_success));
        waitScreen(MyInfoFragment.class);
    }

    @Test
    public void packagePricesAskPassCodeAndChargeIsRefusedWithoutBalance() {
        login(CARD, PASS);
        leaveBeforeAnswer(() -> nav(R.id.nav_my_package), () -> nav(R.id.nav_help));
        nav(R.id.nav_my_package);
        waitList(R.id.lv_my_package, 5);
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_my_package);
        ListView packs = waitList(R.id.lv_my_package, 5);
        // Taps the third package and presses back before the answer arrives; no dialog may remain
        // showing.
        leaveBeforeAnswer(() -> tap(packs, 2), act::onBackPressed);
        tap(waitList(R.id.lv_my_package, 5), 2);
        waitScreen(PackageDetailFragment.class);
        // The Premium package has two price rows, for one month and for three months.
        ListView lv = waitList(R.id.lv_package_prices, 2);
        String month = " " + act.getString(R.string.per_month);
        assertEquals("Premium", act.getTitle().toString());
        assertEquals("1" + month + " MNT 25000", row(lv, 0, R.id.tv_name, R.id.tv_price));
        assertEquals("3" + month + " MNT 70000", row(lv, 1, R.id.tv_name, R.id.tv_price));
        int before = server.balance(CARD);
        // The refusal below needs CARD's balance to stay under the 70000 three-month price.
        assertTrue("needs a balance under 70000", before < 70000);
        tap(lv, 1);
        AlertDialog d = waitDialog();
        assertEquals(act.getString(R.string.package_confirm, "Premium", "3" + month), shadowOf(d).getMessage().toString());
        // Answers the pass code prompt with the server locked, so the list is in touch mode before
        // the refusal arrives.
        touchBeforeAnswer(() -> passCode(d, PASS), R.id.lv_package_prices);
        assertEquals("Not enough balance", waitToast());
        assertEquals(before, server.balance(CARD));
        // The prices come back after the refused charge, and a row asks again.
        tap(waitList(R.id.lv_package_prices, 2), 1);
        // Cancels the second prompt, then repeats the reload check on the price list.
        waitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_package_prices);
    }

    @Test
    public void topUpCreditsARegisteredSerialOnce() {
        login(CARD, PASS);
        int before = server.balance(CARD);
        // The helper registers a fresh serial worth 2500 and redeems it once.
        String serial = topUp(2500);
        assertEquals(before + 2500, server.balance(CARD));
        // Redeeming the same serial again brings the charge error alert and credits nothing.
        type(R.id.et_charge, serial);
        click(R.id.b_charge);
        ok(act.getString(R.string.charge_error));
        assertEquals(before + 2500, server.balance(CARD));
        leaveBeforeAnswer(() -> click(R.id.b_charge), () -> nav(R.id.nav_help));
    }

    @Test
    public void myMoviesAndStatementShowWhatTheServerRecorded() {
        login(CARD, PASS);
        // Funds the purchase; the statement checks below expect both this 3000 top-up and a 3000
        // charge.
        topUp(3000);
        nav(R.id.nav_movie_theater);
        openSlide("The Long Steppe");
        ListView times = act.findViewById(R.id.lv_movie_tvguide);
        // The first tap makes the showtime list grow past one row, and tapping the second row
        // brings the pass code prompt.
        tap(times, 0);
        waitFor(() -> times.getAdapter().getCount() > 1);
        tap(times, 1);
        passCode(waitDialog(), PASS);
        ok(act.getString(R.string.buy_movie_success));

        nav(R.id.nav_my_movie);
        waitList(R.id.lv_my_movie, 1);
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_my_movie);
        ListView mv = waitList(R.id.lv_my_movie, 1);
        assertEquals("The Long Steppe Movie 800", row(mv, mv.getCount() - 1, R.id.tv_cdr_amount, R.id.tv_cdr_channel_name));
        nav(R.id.nav_my_statement);
        ListView st = waitList(R.id.lv_my_cdr, 2);
        // The last two statement rows must be this test's top-up and purchase.
        int s = st.getCount() - 1;
        assertEquals("MNT 3000 CARD " + act.getString(R.string.cdr_card), row(st, s - 1, R.id.tv_cdr_amount, R.id.tv_cdr_name, R.id.tv_cdr_channel_name));
        assertEquals("MNT 3000 The Long Steppe Movie 800", row(st, s, R.id.tv_cdr_amount, R.id.tv_cdr_name, R.id.tv_cdr_product_name));
        touchBeforeAnswer(() -> ctl.pause().resume(), R.id.lv_my_cdr);
        waitList(R.id.lv_my_cdr, 2);
        leaveBeforeAnswer(() -> nav(R.id.nav_my_statement), () -> nav(R.id.nav_help));
    }

    /** Registers a fresh serial with the server and tops it up through the top-up screen. */
    private String topUp(int amount) {
        // A nanosecond time stamp makes each serial new, so the server has not seen it before this
        // call.
        String serial = "S" + System.nanoTime();
        server.registerSerial(serial, amount);
        nav(R.id.nav_my_charge);
        waitScreen(MyChargeFragment.class);
        type(R.id.et_charge, serial);
        click(R.id.b_charge);
        // Closing the success alert leaves the top-up screen open, which the top-up test relies on
        // to redeem the serial again.
        ok(act.getString(R.string.charge_success));
        return serial;
    }

    /**
     * Fills the three pass code fields and submits; callers then check the error, toast or alert
     * that follows.
     */
    private void changePass(String old, String pass, String confirm) {
        type(R.id.et_old_password, old);
        type(R.id.et_new_password, pass);
        type(R.id.et_new_password_confirmation, confirm);
        click(R.id.b_change_pass);
    }

}
