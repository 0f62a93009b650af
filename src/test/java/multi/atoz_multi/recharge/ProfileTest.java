/*
 * Drives the retailer's profile screen from the dashboard against the stub server, logged in as
 * retailer 9000000001, so every expected value rests on that user's seeded record. The first test
 * checks the fields filled on opening, the email check, an update with a new state and city, and a
 * reopen that must show the saved values. The second turns the phone while the update is being
 * sent, then reads the stored user from the server's state rather than from the rebuilt screen.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.junit.Test;

import stubserver.StubServer;

public class ProfileTest extends AppTestBase {

    /**
     * Clicks the dashboard's profile entry, lets its request be answered, then returns the view of
     * the screen now shown; the test takes a fresh root from it on every opening.
     */
    private static View openProfile(Dashboard dashboard) throws InterruptedException {
        click(dashboard.getWindow().getDecorView(), R.id.update_profile);
        answer();
        return view(dashboard);
    }

    /**
     * String.valueOf turns a null selection into "null" rather than throwing, so an empty spinner
     * fails the assert with a readable value.
     */
    private static String picked(View root, int spinner) {
        return String.valueOf(((Spinner) root.findViewById(spinner)).getSelectedItem());
    }

    @Test
    public void profileFillsAndChangesAndShowsTheNewValuesWhenOpenedAgain() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        View root = openProfile(dashboard);
        assertEquals("Gupta Mobile Shop", text(root, R.id.fname));
        assertEquals("Gupta", text(root, R.id.lname));
        // The mobile field starts empty for this user, and the update below fills it.
        assertEquals("", text(root, R.id.mobile));
        assertEquals("ABCPG5678E", text(root, R.id.pan));
        assertEquals("Rajasthan", picked(root, R.id.state));
        assertEquals("Jodhpur", picked(root, R.id.city));

        type(root, R.id.mail_id, "amit@gupta");
        click(root, R.id.submit);
        // The snackbar is read with no answer() before it, so the bad address "amit@gupta" must be
        // turned away before any reply is needed.
        assertEquals("Invalid email address.", snackbar(dashboard));

        type(root, R.id.mail_id, "amit@newmail.example");
        type(root, R.id.mobile, "9000000099");
        type(root, R.id.address, "9 Ring Road");
        type(root, R.id.pin, "110002");
        ((Spinner) root.findViewById(R.id.state)).setSelection(1);
        idle();
        assertEquals("New Delhi", picked(root, R.id.city));
        click(root, R.id.submit);
        answer();
        assertEquals("Profile updated successfully.", snackbar(dashboard));
        // After a successful update the app is expected back on the retailer's dashboard fragment.
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);

        root = openProfile(dashboard);
        assertEquals("amit@newmail.example", text(root, R.id.mail_id));
        assertEquals("9000000099", text(root, R.id.mobile));
        assertEquals("9 Ring Road", text(root, R.id.address));
        assertEquals("110002", text(root, R.id.pin));
        assertEquals("Delhi", picked(root, R.id.state));
        assertEquals("New Delhi", picked(root, R.id.city));
    }

    @Test
    public void rotatingBeforeTheUpdateReplyKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        View root = openProfile(dashboard);
        type(root, R.id.address, "9 Ring Road");
        clickAndRotate(dashboard, root, R.id.submit);
        answer();
        // The stub server's stored user is checked rather than the screen, since the rotation
        // rebuilt the activity while the reply was on its way.
        assertEquals("9 Ring Road", StubServer.state().user("9000000001").getString("address"));
    }
}
