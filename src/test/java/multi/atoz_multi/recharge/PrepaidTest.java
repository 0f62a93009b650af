/*
 * Checks the prepaid recharge form: its field checks on the device, a server refusal when the
 * balance is short, a successful debit that returns home, and the rotation and stopped-server
 * cases.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.prepaid;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class PrepaidTest extends AppTestBase {

    @Test
    public void rechargeChecksItsFieldsRefusesAShortBalanceThenDebitsAndGoesHome() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.prepaid);
        View form = view(dashboard);
        assertTrue(screen(dashboard) instanceof prepaid);

        // Three checks run in order on the device, with no answer() needed: an empty number, a
        // number that isn't 10 digits, then a missing amount.
        click(form, R.id.submit);
        assertEquals("Please enter your mobile number.", snackbar(dashboard));
        type(form, R.id.number, "98765");
        click(form, R.id.submit);
        assertEquals("Mobile no. should be of 10 digits.", snackbar(dashboard));
        type(form, R.id.number, "9876543210");
        click(form, R.id.submit);
        assertEquals("Please enter some amount.", snackbar(dashboard));

        // 1500 exceeds the 1000.00 balance, so the stub refuses and the balance shown stays
        // unchanged.
        type(form, R.id.amount, "1500");
        click(form, R.id.submit);
        answer();
        assertEquals("Insufficient balance.", snackbar(dashboard));
        assertEquals("1000.00", dashboard.balance.getText().toString());

        type(form, R.id.amount, "199");
        click(form, R.id.submit);
        answer();
        // 1000.00 minus 199 leaves 801.00.
        assertEquals("801.00", dashboard.balance.getText().toString());
        assertTrue(snackbar(dashboard).startsWith("Recharge of Rs 199.00 to 9876543210 successful."));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        JSONObject recharge = StubServer.state().transactions.get(0);
        // The stored transaction holds the operator found for the number, the number itself, and
        // the amount as a double, which prints as 199.0.
        assertEquals("Airtel 9876543210 199.0", recharge.getString("operatorName") + " "
                + recharge.getString("number") + " " + recharge.getDouble("amount"));
    }

    /**
     * Logs in and fills a valid form without submitting it, so each case chooses how the submit is
     * made.
     */
    private static Dashboard form() throws InterruptedException {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.prepaid);
        type(view(dashboard), R.id.number, "9876543210");
        type(view(dashboard), R.id.amount, "199");
        return dashboard;
    }

    @Test
    public void leavingBeforeTheReplyOrAServerDownIsHandled() throws Exception {
        Dashboard dashboard = form();
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        assertEquals(1, StubServer.state().transactions.size());

        dashboard = form();
        // With the server stopped, the submit fails and the form reports that the server could not
        // be reached.
        server.stop();
        click(view(dashboard), R.id.submit);
        answer();
        assertEquals("Unable to reach the server.", snackbar(dashboard));
    }
}
