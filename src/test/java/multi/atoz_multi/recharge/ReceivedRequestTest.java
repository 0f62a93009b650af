/*
 * Tests the distributor's list of payment requests received from members, seeded straight into the
 * stub server's state before logging in as 9000000003. One test answers a request through the
 * send-balance form, then checks both balances, the request's status, the recorded transfer and
 * the list afterwards. The others page the list while the user leaves, the network fails or the
 * phone is turned, and check that the screen is not left frozen.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.others.send_balance;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;
import multi.atoz_multi.recharge.fragment.others.frag_receivedpayment_request_other;

public class ReceivedRequestTest extends MemberTestBase {

    @Test
    public void answeringARequestSendsItsAmountAndSettlesIt() throws Exception {
        State state = StubServer.state();
        // A pending request for 300.00 from userId 3 to userId 2; the asserts below imply that
        // these are retailer 9000000001 and the logged-in distributor.
        JSONObject asked = StubServer.json("requestId", "901", "userId", "3", "toUserId", "2", "paymentId", "UTR1",
                "bankId", "1", "bankName", "State Bank of India", "accountId", "", "requestAmount", "300.00",
                "requestFor", "Recharge", "userRemark", "need balance", "adminRemark", "", "status", "Pending",
                "addDate", State.now());
        // The reference is kept because approving changes this same object in the state, which the
        // status assert reads later.
        state.paymentRequests.add(asked);
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.rcvd_payment_request);
        answer();
        // The defaulttab click picks the list's main tab, and its reply is awaited before rows are
        // counted.
        click(view(dashboard), R.id.defaulttab);
        answer();
        assertEquals(1, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Gupta Mobile Shop", text(row, R.id.name));
        assertEquals("9000000001", text(row, R.id.phone));
        assertEquals("₹ 300.00", text(row, R.id.amount));

        // The transfer button opens send_balance filled from the request: the member's number,
        // fixed and disabled, and the amount copied as "300.00".
        click(row, R.id.transfer);
        assertTrue(screen(dashboard) instanceof send_balance);
        View form = view(dashboard);
        assertEquals("9000000001", text(form, R.id.mobile));
        assertFalse(form.findViewById(R.id.mobile).isEnabled());
        assertEquals("300.00", text(form, R.id.amount));
        type(form, R.id.remark, "paid");
        click(form, R.id.submit);
        answer();

        // Worked numbers: the distributor's 9700.00 and the retailer's 1300.0 both follow from
        // 300.00 moving across, so the seed gives them 10000 and 1000.
        assertEquals("9700.00", dashboard.balance.getText().toString());
        assertEquals(1300.0, State.balance(state.user("9000000001"), "currentBalance"), 0.001);
        assertEquals("Approved", asked.getString("status"));
        // Only one transfer exists, so index 0 is the one just made; toUserId "3" is the paid
        // retailer.
        JSONObject transfer = state.transfers.get(0);
        assertEquals("Transfer", transfer.getString("type"));
        assertEquals("3", transfer.getString("toUserId"));

        click(dashboard.getWindow().getDecorView(), R.id.rcvd_payment_request);
        answer();
        assertEquals("Approved", text(row(dashboard, 0), R.id.status));
        // The utility tab shows no request, and the frozen check after it covers a loader left up
        // by an empty reply.
        click(view(dashboard), R.id.utility);
        answer();
        assertEquals(0, rows(dashboard));
        assertFalse("an empty list must not leave the screen frozen", frozen(dashboard));
    }

    /** Scrolls the list, laid out 20 px high, up and down to its end; whether its footer shows a page is asked for. */
    private static boolean scrollDown(Dashboard dashboard) {
        // Scrolling up first lets the downward scroll move the list again even when it already
        // sits at its end.
        list(dashboard, 20).scrollBy(0, -100_000);
        list(dashboard, 20).scrollBy(0, 100_000);
        return view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagingSurvivesLeavingAndANetworkError() throws Exception {
        // Eleven requests leave rows past the first page, so scrolling down has a further page to
        // ask for.
        for (int i = 0; i < 11; i++) {
            StubServer.state().paymentRequests.add(StubServer.json("requestId", "90" + i, "userId", "3", "toUserId", "2",
                    "paymentId", "UTR" + i, "bankId", "1", "bankName", "State Bank of India", "requestAmount", "10.00",
                    "requestFor", "Recharge", "userRemark", "", "adminRemark", "", "status", "Pending", "addDate", State.now()));
        }
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.rcvd_payment_request);
        answer();
        click(view(dashboard), R.id.defaulttab);
        answer();
        // While this thread holds the state's monitor, the page reply is held back, so the back
        // press and idle() run first; answer() after the block delivers it to a screen already
        // left.
        synchronized (StubServer.state()) {
            scrollDown(dashboard);
            dashboard.onBackPressed();
            idle();
        }
        answer();
        assertFalse("a page arriving after the user left leaves the app frozen", frozen(dashboard));

        click(dashboard.getWindow().getDecorView(), R.id.rcvd_payment_request);
        answer();
        // The server is not started again in this test, so the final check is only that scrolling
        // asks anew and that the failure leaves no loader or blocked window.
        server.stop();
        scrollDown(dashboard);
        answer();
        dashboard.recreate(); // the user turns the phone as the page is asked for again, and it fails
        assertTrue("after a network error scrolling asks for the page again", scrollDown(dashboard));
        answer();
        assertFalse(frozen(dashboard));
    }

    @Test
    public void reopeningTheListWhileTheLeftListsPageLoadsLosesNoPage() throws Exception {
        for (int i = 0; i < 25; i++) {
            StubServer.state().paymentRequests.add(StubServer.json("requestId", "90" + i, "userId", "3", "toUserId", "2",
                    "paymentId", "UTR" + i, "bankId", "1", "bankName", "State Bank of India", "requestAmount", "10.00",
                    "requestFor", "Recharge", "userRemark", "", "adminRemark", "", "status", "Pending", "addDate", State.now()));
        }
        // request_for is static, so clearing it keeps a value left by an earlier test from
        // carrying into this one.
        frag_receivedpayment_request_other.request_for = null;
        Dashboard dashboard = login("9000000003", "dist@123");
        // All 25 rows must be there after the helper has left and reopened the list while a page
        // was loading; the lambda is how the list is opened each time.
        assertEquals(25, rowsAfterLeavingDuringAPage(dashboard,
                () -> click(dashboard.getWindow().getDecorView(), R.id.rcvd_payment_request)));
    }
}
