/*
 * Checks the postpaid bill form. A paid bill debits the main balance and returns home. A rotation
 * before the reply still records one transaction, and a stopped server shows an error.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.junit.Test;

import stubserver.StubServer;

public class PostpaidTest extends AppTestBase {

    @Test
    public void postpaidBillIsPaidFromTheMainBalance() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.postpaid);
        type(view(dashboard), R.id.number, "9876500000");
        type(view(dashboard), R.id.amount, "450");
        click(view(dashboard), R.id.submit);
        answer();
        // Taking 450 from the main balance leaves 550.00, so it started at 1000.00; the second
        // balance stays at 500.00.
        assertEquals("550.00", dashboard.balance.getText().toString());
        assertEquals("500.00", dashboard.ubalance.getText().toString());
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("POST-PAID", StubServer.state().transactions.get(0).getString("serviceName"));
    }

    /**
     * Logs in and fills a valid form without submitting it, so each case chooses how the submit is
     * made.
     */
    private static Dashboard form() throws InterruptedException {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.postpaid);
        type(view(dashboard), R.id.number, "9876500000");
        type(view(dashboard), R.id.amount, "450");
        return dashboard;
    }

    @Test
    public void leavingBeforeTheReplyOrAServerDownIsHandled() throws Exception {
        Dashboard dashboard = form();
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        // Exactly one transaction shows the rotated submit was sent once and not repeated by the
        // new activity.
        assertEquals(1, StubServer.state().transactions.size());

        dashboard = form();
        server.stop();
        click(view(dashboard), R.id.submit);
        answer();
        assertEquals("Unable to reach the server.", snackbar(dashboard));
    }
}
