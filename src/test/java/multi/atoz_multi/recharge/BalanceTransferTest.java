/*
 * Tests a distributor sending and reverting main and utility balance for a member through the stub
 * server. The send helper drives the forms from the home tiles, and every check compares the app's
 * shown balances with the server state's wallets. Because the server state lives for the whole
 * test, later steps build on earlier amounts. Rotation tests recreate the activity while each
 * reply is held, then require that no loader or touch block is left behind.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.others.Balance_transfer;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class BalanceTransferTest extends MemberTestBase {

    /** From the distributor home: the tile, the wallet tab, the member's number and the amount, submitted. */
    private static void send(Dashboard dashboard, int tile, int tab, String amount) throws Exception {
        click(view(dashboard), tile);
        View form = view(dashboard);
        click(form, tab);
        type(form, R.id.mobile, "9000000001");
        type(form, R.id.amount, amount);
        // Only the send-balance form has a remark field. The revert form is submitted without one.
        if (tile == R.id.send_balance) {
            type(form, R.id.remark, "top up");
        }
        click(form, R.id.submit);
        answer();
    }

    @Test
    public void mainAndUtilityBalanceGoToTheMemberAndBack() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        JSONObject retailer = StubServer.state().user("9000000001");
        send(dashboard, R.id.send_balance, R.id.defaulttab, "500");
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
        // The distributor starts at 10000 and sends 500, leaving 9500. The retailer's main wallet
        // goes from 1000 to 1500.
        assertEquals("9500.00", dashboard.balance.getText().toString());
        assertEquals(1500.0, State.balance(retailer, "currentBalance"), 0.001);
        send(dashboard, R.id.send_balance, R.id.utility, "200");
        // The utility wallet goes from 5000 to 4800 after sending 200, and the retailer's utility
        // wallet rises to 700.
        assertEquals("4800.00", dashboard.ubalance.getText().toString());
        assertEquals(700.0, State.balance(retailer, "utilityBalance"), 0.001);

        send(dashboard, R.id.revert, R.id.defaulttab, "100");
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("Balance reverted successfully.", snackbar(dashboard));
        // Reverting 100 moves it back: 9500 + 100 = 9600 for the distributor and 1500 − 100 = 1400
        // for the retailer.
        assertEquals("9600.00", dashboard.balance.getText().toString());
        assertEquals(1400.0, State.balance(retailer, "currentBalance"), 0.001);
        // the main revert's message times out first, so only the utility revert's can show below
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        send(dashboard, R.id.revert, R.id.utility, "50");
        assertFalse("a loader is left over the home screen", frozen(dashboard));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("Balance reverted successfully.", snackbar(dashboard));
        // The utility revert of 50 gives 4800 + 50 = 4850, and the retailer drops from 700 to 650.
        assertEquals("4850.00", dashboard.ubalance.getText().toString());
        assertEquals(650.0, State.balance(retailer, "utilityBalance"), 0.001);

        // Two sends and two reverts make four transfers. The utility revert is the last, at index
        // 3.
        JSONObject revert = StubServer.state().transfers.get(3);
        assertEquals(4, StubServer.state().transfers.size());
        assertEquals("Revert", revert.getString("type"));
        assertEquals("utilityBalance", revert.getString("wallet"));
        assertEquals(50.0, revert.getDouble("transferAmount"), 0.001);
    }

    @Test
    public void transferBeyondTheBalanceShowsTheServersMessage() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        send(dashboard, R.id.send_balance, R.id.defaulttab, "20000");
        // A refused transfer keeps the form open and leaves the shown balance at 10000.00.
        assertTrue(screen(dashboard) instanceof Balance_transfer);
        assertEquals("Insufficient balance.", snackbar(dashboard));
        assertEquals("10000.00", dashboard.balance.getText().toString());
    }

    /** Submits the form shown and turns the phone (the activity is recreated) before the reply arrives. */
    private static void submitAndTurn(Dashboard dashboard) throws Exception {
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        // Checked after the reply reaches the recreated activity, when nothing from the old screen
        // should still cover the new one.
        assertFalse("a loader or the touch block outlives the screen", frozen(dashboard));
    }

    @Test
    public void turningThePhoneBeforeTheReplyKeepsTheAppRunning() throws Exception {
        // send balance; reverts the member's balance does not cover (main, utility); a revert it covers
        int[][] forms = {{R.id.send_balance, R.id.defaulttab, 500}, {R.id.revert, R.id.defaulttab, 5000},
                {R.id.revert, R.id.utility, 5000}, {R.id.revert, R.id.defaulttab, 100}};
        // Each form gets a fresh login and Dashboard, but the server state persists. Only the send
        // of 500 and the covered revert of 100 change the member's balance.
        for (int[] form : forms) {
            Dashboard dashboard = login("9000000003", "dist@123");
            click(view(dashboard), form[0]);
            click(view(dashboard), form[1]);
            type(view(dashboard), R.id.mobile, "9000000001");
            type(view(dashboard), R.id.amount, String.valueOf(form[2]));
            submitAndTurn(dashboard);
        }
        // 1000 + 500 − 100 = 1400. The reverts of 5000 are refused and change nothing.
        assertEquals(1400.0, State.balance(StubServer.state().user("9000000001"), "currentBalance"), 0.001);

        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_list);
        answer();
        // The transfer button on the member list's first row opens a transfer to member
        // 9000000002, whose balance must rise by the 50 sent.
        click(row(dashboard, 0), R.id.transfer);
        type(view(dashboard), R.id.amount, "50");
        submitAndTurn(dashboard);
        assertEquals(2050.0, State.balance(StubServer.state().user("9000000002"), "currentBalance"), 0.001);
    }
}
