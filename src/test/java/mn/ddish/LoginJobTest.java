/*
 * Drives the login screen through the app's own UI and checks field errors, server answers, the
 * shared PublicItems login flag and which items MainActivity's drawer menu shows. submit fills the
 * card and pass-code fields and presses login. The first test covers form checks, a refused login
 * and an accepted login followed by logout. The second goes from the terms screen through the SMS
 * code to a new pass code, reading each code back from the server's SMS list. The third starts
 * UserLoginTask directly.
 */
package mn.ddish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import mn.ddish.items.PublicItems;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {
    private void submit(String card, String pass) {
        type(R.id.et_card_no, card);
        type(R.id.et_pass_code, pass);
        click(R.id.b_login);
    }

    @Test
    public void loginChecksFormAndServerThenSwitchesMenu() {
        nav(R.id.nav_login);
        waitScreen(LoginFragment.class);
        // An empty card number is caught before any request, and the error sits on the card field;
        // in the next step a three-digit pass code is refused on the pass-code field in the same
        // way.
        submit("", "1234");
        assertEquals(act.getString(R.string.error_field_required), ((EditText) act.findViewById(R.id.et_card_no)).getError().toString());
        submit("1000000001", "123");
        assertEquals(act.getString(R.string.error_invalid_password), ((EditText) act.findViewById(R.id.et_pass_code)).getError().toString());
        submit("1000000001", "9999");
        // A well-formed but wrong pass code does reach the server, and the server's error text
        // comes back word for word as a toast.
        assertEquals("Wrong card number or pass code", waitToast());
        // The same wrong login is sent again, but the user moves to Help before it answers; back
        // on Login the user must still be logged out.
        leaveBeforeAnswer(() -> submit("1000000001", "9999"), () -> nav(R.id.nav_help));
        nav(R.id.nav_login);
        waitScreen(LoginFragment.class);
        assertFalse(PublicItems.getInstance()._logged);

        submit("1000000001", "1234");
        waitScreen(MyAccountFragment.class);
        assertTrue(PublicItems.getInstance()._logged);
        // A successful login swaps the drawer entries, showing dashboard and hiding login.
        assertTrue(MainActivity._navigationView.getMenu().findItem(R.id.nav_dashboard).isVisible());
        assertFalse(MainActivity._navigationView.getMenu().findItem(R.id.nav_login).isVisible());
        waitFor(() -> "1000000001".equals(text(R.id.tv_logged_name)));

        // Logout lands on the movie theater screen and must undo every part of the login state
        // checked above, including emptying the session key.
        nav(R.id.nav_logout);
        waitScreen(MovieTheaterFragment.class);
        assertFalse(PublicItems.getInstance()._logged);
        assertEquals("", PublicItems.getInstance()._loggedSessionKey);
        assertTrue(MainActivity._navigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(MainActivity._navigationView.getMenu().findItem(R.id.nav_dashboard).isVisible());
    }

    @Test
    public void registerTermsCodeAndNewPassCode() {
        nav(R.id.nav_login);
        waitScreen(LoginFragment.class);
        click(R.id.b_register);
        waitScreen(RegisterTermsFragment.class);
        click(R.id.b_not_accept);
        waitScreen(LoginFragment.class);
        click(R.id.b_register);
        waitScreen(RegisterTermsFragment.class);
        click(R.id.b_accept);
        waitScreen(RegisterFragment.class);

        type(R.id.et_card_no_reg, "1000000003");
        type(R.id.et_phone_no, "77112233");
        // The SMS count is taken before pressing register so the code can be picked out by index.
        // It is taken again after the first attempt is abandoned, because that attempt's register
        // press sent an SMS of its own.
        int sent = server.sms.size();
        click(R.id.b_register2);
        waitScreen(RegisterVerifyFragment.class);
        leaveBeforeAnswer(() -> { type(R.id.et_verify_code, "x"); click(R.id.b_verify); }, act::onBackPressed);
        sent = server.sms.size();
        click(R.id.b_register2);
        waitScreen(RegisterVerifyFragment.class);
        // Removing every non-digit from "Verification code: NNNN" leaves only the code. The SMS
        // after it, at sent + 1, is the new pass code that the login below uses.
        String code = server.sms.get(sent).replaceAll("\\D", "");
        type(R.id.et_verify_code, code);
        click(R.id.b_verify);
        ok(act.getString(R.string.register_success));
        waitScreen(LoginFragment.class);

        submit("1000000003", server.sms.get(sent + 1).replaceAll("\\D", ""));
        waitScreen(MyAccountFragment.class);
        assertTrue(PublicItems.getInstance()._logged);
    }

    @Test
    public void okHttpLoginOpensDashboardAndSwitchesMenu() {
        nav(R.id.nav_login);
        LoginFragment login = waitScreen(LoginFragment.class);
        // Runs the task object from the fragment rather than through the form, so the check covers
        // the task's own path to the dashboard and menu.
        login.new UserLoginTask("1000000001", "1234").execute();
        waitFor(() -> PublicItems.getInstance()._logged && current() instanceof MyAccountFragment);
        assertTrue(MainActivity._navigationView.getMenu().findItem(R.id.nav_dashboard).isVisible());
    }
}
