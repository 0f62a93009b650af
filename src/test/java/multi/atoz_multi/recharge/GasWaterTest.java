/*
 * Pays gas and water bills through the shared consumer-number form and checks that they come from
 * the utility balance and not the main one. Also covers a rotation before the reply and a stopped
 * server.
 */
package multi.atoz_multi.recharge;

import stubserver.StubServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.junit.Test;

public class GasWaterTest extends AppTestBase {

    /**
     * Fills the consumer number and amount for the given tile, submits, and expects the retailer
     * home after the reply.
     */
    private static void pay(Dashboard dashboard, int tile, String amount) throws InterruptedException {
        click(view(dashboard), tile);
        type(view(dashboard), R.id.consmer_no, "5550001");
        type(view(dashboard), R.id.amount, amount);
        click(view(dashboard), R.id.submit);
        answer();
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void gasAndWaterBillsArePaidFromTheUtilityBalance() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        pay(dashboard, R.id.gasbill, "300");
        // 500 − 300 = 200, then 200 − 150 = 50, while the main balance stays at 1000.
        assertEquals("200.00", dashboard.ubalance.getText().toString());
        pay(dashboard, R.id.water, "150");
        assertEquals("50.00", dashboard.ubalance.getText().toString());
        assertEquals("1000.00", dashboard.balance.getText().toString());
    }

    private static Dashboard form(int tile) throws InterruptedException {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), tile);
        type(view(dashboard), R.id.consmer_no, "5550001");
        type(view(dashboard), R.id.amount, "100");
        return dashboard;
    }

    @Test
    public void leavingBeforeTheReplyOrAServerDownIsHandled() throws Exception {
        for (int tile : new int[] {R.id.gasbill, R.id.water}) {
            Dashboard dashboard = form(tile);
            clickAndRotate(dashboard, view(dashboard), R.id.submit);
            answer();
        }
        // One transaction per tile: both are recorded despite the rotation.
        assertEquals(2, StubServer.state().transactions.size());

        Dashboard dashboard = form(R.id.water);
        server.stop();
        click(view(dashboard), R.id.submit);
        answer();
        assertEquals("Unable to reach the server.", snackbar(dashboard));
    }
}
