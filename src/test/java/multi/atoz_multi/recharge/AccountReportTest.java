/*
 * Drives the retailer's ledger and utility report screens against the stub server. Each test first
 * seeds the server's state, then logs in as the retailer and opens a report from the drawer or
 * from a home tile. It waits with answer() for every reply before reading rows off the list.
 * Paging is checked by scrolling the list to its end, including after a network failure, a
 * rotation mid-request and leaving a screen while a page loads.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class AccountReportTest extends ReportTestBase {

    /**
     * request_from is a static field, so a value set in one test would survive into the next.
     * Clearing it makes every test start as if no tile had been tapped.
     */
    @Before
    public void noTileTappedYet() {
        Dashboard_frag_retailer.request_from = null;
    }

    @Test
    public void drawerLedgerShowsTheEntriesBetweenTwoDates() throws Exception {
        State state = StubServer.state();
        pay("9000000001", "1", 2);
        // Moves the first of the two payments to 1 January 2020. A search over today then finds
        // only the other payment and the credit, which is why two rows are expected.
        state.transactions.get(0).put("addDate", "1577880000"); // 1 January 2020
        JSONObject credit = transfer("9000000003", "9000000001", 250, "currentBalance");
        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.ll_accreport);
        assertEquals("Ledger Report", dashboard.heading.getText().toString());

        View report = view(dashboard);
        // With both date fields empty, the search is refused with a message.
        click(report, R.id.search);
        assertEquals("Please enter a valid date.", snackbar(dashboard));
        // Uses the credit's own day, so the range covers today's entries whatever the clock reads.
        String today = day(credit.getString("addDate"));
        type(report, R.id.from_, today);
        type(report, R.id.to_, today);
        click(report, R.id.search);
        answer();
        assertEquals(2, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Sharma Distributors", text(row, R.id.payment_to));
        assertEquals("Transfer", text(row, R.id.transfer_type));
        assertEquals("₹ 250.00", text(row, R.id.credit));
        // Rows are newest first. The payment left the balance at 980, and the credit of 250 raises
        // it to 980 + 250 = 1230.
        assertEquals("₹ 1230.00", text(row, R.id.final_amount));
        row = row(dashboard, 1);
        assertEquals("Airtel", text(row, R.id.payment_to));
        assertEquals("₹ 10.00", text(row, R.id.debit));
        assertEquals("₹ 980.00", text(row, R.id.final_amount));
    }

    @Test
    public void utilityTilePagesTheUtilityReport() throws Exception {
        pay("9000000001", "8", 12);
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.utility);
        answer();
        assertEquals("Utility Report", dashboard.heading.getText().toString());
        // Only the first page of 10 of the 12 payments arrives before any scrolling.
        assertEquals(10, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Manipur State Power", text(row, R.id.payment_to));
        assertEquals("9800000011", text(row, R.id.mobile));
        assertEquals("₹ 10.00", text(row, R.id.amount));
        // Balances rise down the list. Row 0 shows 380 and row 11 shows 490, and the difference of
        // 110 is eleven payments of 10.
        assertEquals("₹ 380.00", text(row, R.id.final_amount));
        scrollToEnd(dashboard);
        assertEquals(12, rows(dashboard));
        assertEquals("₹ 490.00", text(row(dashboard, 11), R.id.final_amount));
    }

    @Test
    public void emptyUtilityReportLeavesAUsableScreen() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.utility);
        answer();
        assertFalse(frozen(dashboard));
        assertEquals(0, rows(dashboard));
    }

    @Test
    public void utilityPagesAgainAfterANetworkError() throws Exception {
        pay("9000000001", "8", 12);
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.utility);
        answer();
        // With the server gone, the page request that the scroll triggers fails.
        server.stop();
        scrollToEnd(dashboard);
        // Scrolling up and back down fires the end-of-list check again. After the failure it must
        // show the loading layout and ask for the page once more.
        list(dashboard).scrollBy(0, -100_000);
        list(dashboard).scrollBy(0, 100_000);
        assertEquals("the next scroll asks for the page again", View.VISIBLE,
                view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
        answer();
        assertFalse(frozen(dashboard));
    }

    @Test
    public void rotatingDuringALedgerSearchKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.ll_accreport);
        View report = view(dashboard);
        type(report, R.id.from_, "01-01-2020");
        type(report, R.id.to_, "01-01-2020");
        // The search reply is held until the activity has been recreated, and the test passes as
        // long as handling it throws nothing.
        clickAndRotate(dashboard, report, R.id.search);
        answer();
    }

    @Test
    public void reopeningTheUtilityReportWhileTheLeftReportsPageLoadsLosesNoPage() throws Exception {
        pay("9000000001", "8", 25);
        Dashboard dashboard = login("9000000001", "retail@123");
        // All 25 payments must arrive, e.g. pages of 10, 10 and 5. A page lost to the screen that
        // was left would show fewer rows.
        assertEquals(25, rowsAfterLeavingDuringAPage(dashboard, () -> click(view(dashboard), R.id.utility)));
    }
}
