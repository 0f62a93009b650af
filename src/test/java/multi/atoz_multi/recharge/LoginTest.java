/*
 * Tests the login screen: that it is the launcher activity, that empty fields are refused in turn
 * with their own messages, and that a wrong password shows the server's message and opens nothing.
 * Also checks that a good login stores the session and the operator list before the retailer home
 * shows.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.DB;
import multi.atoz_multi.recharge.Login.Login;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherLoginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        View root = login.getWindow().getDecorView();

        click(root, R.id.submit);
        // Mobile is checked before password, so with both fields empty only the mobile message
        // shows.
        assertEquals("Please enter your mobile number.", snackbar(login));
        type(root, R.id.mobile, "9000000001");
        click(root, R.id.submit);
        assertEquals("Please enter your password.", snackbar(login));
        type(root, R.id.password, "not-the-password");
        click(root, R.id.submit);
        answer();
        assertEquals("Invalid mobile number or password.", snackbar(login));
        // No activity is started, so a failed login stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheSessionAndOperatorsAndOpensTheRetailerHome() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");

        SharedPreferences prefs = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        assertEquals("Retailer", prefs.getString("userType", null));
        // A retailer without an outlet gets "0", which is what sends the electricity tile to the
        // OTP step.
        assertEquals("0", prefs.getString("outletId", null));
        assertTrue(prefs.getString("authoKey", "").length() > 0);
        // The local DB's operator table is filled at login; the cursor is closed to release it.
        Cursor prepaid = new DB(dashboard).findCursor("SELECT * FROM operator WHERE serviceName = ?", new String[] {"PRE-PAID"});
        assertTrue(prepaid.getCount() > 0);
        prepaid.close();

        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("1000.00", dashboard.balance.getText().toString());
        // A fresh retailer starts with 1000.00 on the main balance and 500.00 on the utility
        // balance.
        assertEquals("500.00", dashboard.ubalance.getText().toString());
    }
}
