/*
 * Tests the change password form against the stub server and the logins that follow. A wrong old
 * password is refused. A right one changes the password, after which the old one fails at a fresh
 * Login. A rotation before the reply still leaves the new password in force.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Login.Login;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.junit.Test;
import org.robolectric.Robolectric;


public class PasswordTest extends AppTestBase {

    /**
     * Types the new password into both the new and the confirm fields, so only the old password
     * can make the change fail.
     */
    private static void change(Dashboard dashboard, String old, String next) throws InterruptedException {
        View root = view(dashboard);
        type(root, R.id.oldP, old);
        type(root, R.id.newP, next);
        type(root, R.id.confirmP, next);
        click(root, R.id.submit);
        answer();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheNewOneIsNeededAtTheNextLogin() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.password);
        change(dashboard, "retail@999", "shop@2025");
        assertEquals("Old password is incorrect.", snackbar(dashboard));

        change(dashboard, "retail@123", "shop@2025");
        assertEquals("Password changed successfully.", snackbar(dashboard));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);

        // A fresh Login activity, separate from the Dashboard, checks which password the stub now
        // accepts.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.mobile, "9000000001");
        type(root, R.id.password, "retail@123");
        click(root, R.id.submit);
        answer();
        assertEquals("Invalid mobile number or password.", snackbar(login));
        login("9000000001", "shop@2025");
    }

    @Test
    public void rotatingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.password);
        View root = view(dashboard);
        type(root, R.id.oldP, "retail@123");
        type(root, R.id.newP, "shop@2025");
        type(root, R.id.confirmP, "shop@2025");
        clickAndRotate(dashboard, root, R.id.submit);
        // The reply is let in only after the rotation; logging in with the new password then shows
        // the change still reached the server.
        answer();
        login("9000000001", "shop@2025");
    }
}
