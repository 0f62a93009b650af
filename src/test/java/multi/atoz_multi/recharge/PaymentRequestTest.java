/*
 * Covers payment requests sent up the hierarchy: a retailer asks its parent, a distributor asks
 * the admin from a bank account, and each tab's list shows what was sent. openList and request
 * reach a form and submit it, waiting for the reply and the list reload. submitAndRotate submits
 * with the default picks while the screen turns. Later tests hold the stub state's lock or stop
 * the server, to check that leaving or failing during a page load leaves the screen usable.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.common.Add_request;
import multi.atoz_multi.recharge.fragment.common.frag_sendpayment_request;
import multi.atoz_multi.recharge.fragment.common.new_paymentrequest;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class PaymentRequestTest extends MemberTestBase {

    /** Opens the payment request list from the drawer item and shows the tab. */
    private static Dashboard openList(String mobile, String password, int drawerItem, int tab) throws Exception {
        Dashboard dashboard = login(mobile, password);
        // The drawer item lies outside the fragment's view, so it is clicked from the window's
        // decor view.
        click(dashboard.getWindow().getDecorView(), drawerItem);
        answer();
        click(view(dashboard), tab);
        answer();
        return dashboard;
    }

    /** Fills and submits the request form shown, picking the bank at bankPosition, and lets the list reload. */
    private static void request(Dashboard dashboard, int bankPosition, String amount) throws Exception {
        View form = view(dashboard);
        ((Spinner) form.findViewById(R.id.bank)).setSelection(bankPosition);
        // idle() lets the new bank selection take effect before the other fields are filled.
        idle();
        type(form, R.id.ref_no, "UTR778899");
        type(form, R.id.amount, amount);
        type(form, R.id.remark, "cash deposit");
        click(form, R.id.submit);
        answer();
        answer();
    }

    @Test
    public void retailerAsksItsParentAndTheRequestIsListed() throws Exception {
        Dashboard dashboard = openList("9000000001", "retail@123", R.id.payment_req, R.id.defaulttab);
        // A fresh stub holds no requests, and an empty first page must still leave the screen
        // unfrozen.
        assertEquals(0, rows(dashboard));
        assertFalse("an empty list must not leave the screen frozen", frozen(dashboard));

        click(view(dashboard), R.id.add_request);
        assertTrue(screen(dashboard) instanceof Add_request);
        Spinner banks = view(dashboard).findViewById(R.id.bank);
        assertEquals("State Bank of India", banks.getItemAtPosition(0).toString());
        // Picks the second bank; the typed 250 comes back with two decimals as ₹ 250.00.
        request(dashboard, 1, "250");

        assertTrue(screen(dashboard) instanceof frag_sendpayment_request);
        assertEquals(1, rows(dashboard));
        assertEquals("HDFC Bank", text(row(dashboard, 0), R.id.bank_name));
        assertEquals("UTR778899", text(row(dashboard, 0), R.id.payment_id));
        assertEquals("₹ 250.00", text(row(dashboard, 0), R.id.amount));
        assertEquals("Pending", text(row(dashboard, 0), R.id.status));
        // The stub's stored request shows where it went: toUserId 2 for this retailer, and
        // requestFor Recharge from the default tab.
        JSONObject sent = StubServer.state().paymentRequests.get(0);
        assertEquals("2", sent.getString("toUserId"));
        assertEquals("Recharge", sent.getString("requestFor"));

        // The Utility tab lists only Utility requests, so the Recharge request just sent gives 0
        // rows there.
        click(view(dashboard), R.id.utility);
        answer();
        assertEquals(0, rows(dashboard));
        assertFalse(frozen(dashboard));
    }

    @Test
    public void distributorAsksTheAdminFromAnAccountOfTheBank() throws Exception {
        Dashboard dashboard = openList("9000000003", "dist@123", R.id.send_paymnt_request, R.id.utility);
        click(view(dashboard), R.id.add_request);
        assertTrue(screen(dashboard) instanceof new_paymentrequest);
        Spinner accounts = view(dashboard).findViewById(R.id.acc);
        idle();
        assertEquals("30012345678", accounts.getSelectedItem().toString());
        request(dashboard, 1, "1200");
        // Picking another bank also changed the account spinner, so the account follows the bank.
        assertEquals("50100123456789", String.valueOf(accounts.getSelectedItem()));

        assertEquals(1, rows(dashboard));
        assertEquals("₹ 1200.00", text(row(dashboard, 0), R.id.amount));
        JSONObject sent = StubServer.state().paymentRequests.get(0);
        // A distributor's request goes to user 1, carries the picked account's accountId, and
        // takes requestFor Utility from the tab.
        assertEquals("1", sent.getString("toUserId"));
        assertEquals("2", sent.getString("accountId"));
        assertEquals("Utility", sent.getString("requestFor"));
    }

    /** Fills the request form shown and submits it, rotating the screen before the reply arrives. */
    private static void submitAndRotate(Dashboard dashboard) throws Exception {
        View form = view(dashboard);
        type(form, R.id.ref_no, "UTR778899");
        type(form, R.id.amount, "300");
        type(form, R.id.remark, "cash deposit");
        clickAndRotate(dashboard, form, R.id.submit);
        answer();
    }

    @Test
    public void rotatingBeforeTheRequestRepliesKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = openList("9000000001", "retail@123", R.id.payment_req, R.id.defaulttab);
        click(view(dashboard), R.id.add_request);
        // The stub must hold exactly one request, even though the screen was rebuilt before the
        // reply.
        submitAndRotate(dashboard);
        assertEquals(1, StubServer.state().paymentRequests.size());
    }

    @Test
    public void aBankWithNoAccountSendsNoAccountOfTheBankPickedBefore() throws Exception {
        // Adds a third bank with no accounts in the stub; it sits at spinner position 2.
        StubServer.state().banks.add(StubServer.json("bankId", "3", "bankName", "Axis Bank"));
        JSONObject[] sent = new JSONObject[1];
        // Replaces the stub's handler so the raw request is captured and success is still
        // returned.
        server.on("AddPaymentRequestToAdmin", (request, user) -> {
            sent[0] = request;
            return StubServer.ok("Payment request sent successfully.");
        });
        Dashboard dashboard = openList("9000000003", "dist@123", R.id.send_paymnt_request, R.id.utility);
        click(view(dashboard), R.id.add_request);
        // Before the switch, the account spinner holds the first bank's account, which must not
        // travel with the request.
        assertEquals("30012345678", String.valueOf(((Spinner) view(dashboard).findViewById(R.id.acc)).getSelectedItem()));
        ((Spinner) view(dashboard).findViewById(R.id.bank)).setSelection(2);
        idle();
        submitAndRotate(dashboard);
        // optString with a null fallback gives null here, so the sent request holds no accountId
        // value.
        assertNull(sent[0].optString("accountId", null));
    }

    @Test
    public void listPagesAgainAfterANetworkErrorAndLeavingDuringAPageKeepsTheAppUsable() throws Exception {
        Dashboard dashboard = openList("9000000001", "retail@123", R.id.payment_req, R.id.defaulttab);
        click(view(dashboard), R.id.add_request);
        request(dashboard, 0, "250");
        // Holding the stub's lock keeps the next page from being answered, so Back leaves the list
        // while that page loads.
        synchronized (StubServer.state()) {
            // Scrolling far past the end reaches the last row, which asks for the next page.
            list(dashboard, 20).scrollBy(0, 100_000);
            dashboard.onBackPressed();
            idle();
        }
        // The held page reply arrives after the list is gone, and the screen must not stay frozen.
        answer();
        assertFalse(frozen(dashboard));

        click(dashboard.getWindow().getDecorView(), R.id.payment_req);
        answer();
        server.stop();
        list(dashboard, 20).scrollBy(0, 100_000);
        answer();
        // Scrolling back up and down again must request the failed page once more, which the
        // loading row becoming visible shows.
        list(dashboard, 20).scrollBy(0, -100_000);
        list(dashboard, 20).scrollBy(0, 100_000);
        assertEquals("the next scroll asks for the page again", View.VISIBLE,
                view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
        answer();
        assertFalse(frozen(dashboard));
    }

    @Test
    public void reopeningTheListWhileTheLeftListsPageLoadsLosesNoPage() throws Exception {
        for (int i = 0; i < 25; i++) {
            StubServer.state().paymentRequests.add(StubServer.json("requestId", "90" + i, "userId", "3", "toUserId", "2",
                    "paymentId", "UTR" + i, "bankId", "1", "bankName", "State Bank of India", "requestAmount", "10.00",
                    "requestFor", "Recharge", "userRemark", "", "adminRemark", "", "status", "Pending", "addDate", "1710000000"));
        }
        // request_for is static and keeps its value across tests in the same process, so it is
        // cleared first.
        frag_sendpayment_request.request_for = null;
        Dashboard dashboard = login("9000000001", "retail@123");
        // All 25 seeded requests must be listed once the list, left during a page load, is
        // reopened from the drawer.
        assertEquals(25, rowsAfterLeavingDuringAPage(dashboard,
                () -> click(dashboard.getWindow().getDecorView(), R.id.payment_req)));
    }
}
