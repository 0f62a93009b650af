/*
 * Tests the distributor's transfer report and member recharge report, logging in as 9000000003
 * after seeding transfers or payments into the stub server's state. Both reports go through
 * pageWhileLeavingSwitchingTabsAndOffline, which pages while the user leaves, switches to the
 * utility tab and loses the network. The other tests check each report's rows, the search by
 * member and dates, empty results and a rotation during the first page. search sets both dates to
 * today, which covers every record because each is stamped with State.now() when seeded.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;

import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class TransferAndMemberReportTest extends ReportTestBase {

    /**
     * Both date fields get today's date in dd-MM-yyyy form from day(), so the search covers
     * exactly the records seeded in this run.
     */
    private static void search(Dashboard dashboard, String mobile) throws InterruptedException {
        View report = view(dashboard);
        String today = day(State.now());
        type(report, R.id.from_, today);
        type(report, R.id.to_, today);
        type(report, R.id.searchview, mobile);
        click(report, R.id.search_icon);
        answer();
    }

    /** Scrolls the list, laid out 20 px high, up and down to its end; whether its footer shows a page is asked for. */
    private static boolean scrollDown(Dashboard dashboard) {
        RecyclerView rv = list(dashboard);
        // list() has just laid the list out 1000 px high; shrinking it makes the rows overflow, so
        // the scrolls really move it and can reach its end.
        rv.layout(0, 0, 1000, 20);
        rv.scrollBy(0, -100_000);
        rv.scrollBy(0, 100_000);
        return view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility() == View.VISIBLE;
    }

    /** Opens the report from home (searching the member, if any). */
    private static void open(Dashboard dashboard, int item, String member) throws InterruptedException {
        click(dashboard.getWindow().getDecorView(), item);
        answer();
        if (member != null) {
            search(dashboard, member);
        }
    }

    /** Pages the report while the user leaves it, while the user turns to the utility tab, and after a network error. */
    private void pageWhileLeavingSwitchingTabsAndOffline(int item, String member, int utilityRows) throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        open(dashboard, item, member);
        // The lock holds the page reply until after the back press and idle(); answer() then
        // delivers it to a screen the user has left.
        synchronized (StubServer.state()) {
            scrollDown(dashboard);
            dashboard.onBackPressed();
            idle();
        }
        answer();
        assertFalse("a page arriving after the user left freezes the app", frozen(dashboard));

        open(dashboard, item, member);
        scrollDown(dashboard);
        // The tab is switched while the main wallet's next page is still in flight; utilityRows is
        // what the utility tab must still show once that late page has arrived.
        click(view(dashboard), R.id.utility);
        answer();
        assertEquals("a late page of the main wallet stays out of the utility tab", utilityRows, rows(dashboard));
        dashboard.onBackPressed();
        idle();

        open(dashboard, item, member);
        // The server stays down: the scroll fails, then recreate() rebuilds the activity, and
        // scrolling again must show the footer.
        server.stop();
        scrollDown(dashboard);
        answer();
        dashboard.recreate(); // the user turns the phone as the page is asked for again, and it fails
        assertTrue("after a network error scrolling asks for the page again", scrollDown(dashboard));
        answer();
        assertFalse(frozen(dashboard));
    }

    @Test
    public void transferReportPagesRightWhenLeftSwitchedOrOffline() throws Exception {
        // Eleven main-wallet transfers give the main tab rows beyond its first page, and the
        // single utility transfer is the 1 row that the utility tab must keep.
        for (int i = 0; i < 11; i++) {
            transfer("9000000003", "9000000001", 10, "currentBalance");
        }
        transfer("9000000003", "9000000002", 50, "utilityBalance");
        pageWhileLeavingSwitchingTabsAndOffline(R.id.transfer_report, null, 1);
    }

    @Test
    public void memberRechargeReportPagesRightWhenLeftSwitchedOrOffline() throws Exception {
        // Eleven operator "2" recharges, none of them bills, so the utility tab must stay at 0
        // rows.
        pay("9000000001", "2", 11);
        pageWhileLeavingSwitchingTabsAndOffline(R.id.member_recharge_report, "9000000001", 0);
    }

    @Test
    public void transferReportListsEachWalletsTransfers() throws Exception {
        // One transfer per wallet: the main tab shows only the 300 to 9000000001, and the utility
        // tab shows only the 50 to 9000000002.
        transfer("9000000003", "9000000001", 300, "currentBalance");
        transfer("9000000003", "9000000002", 50, "utilityBalance");
        Dashboard dashboard = login("9000000003", "dist@123");
        click(view(dashboard), R.id.transfer_report);
        answer();
        assertEquals(1, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Gupta Mobile Shop", text(row, R.id.name));
        assertEquals("9000000001", text(row, R.id.phone));
        assertEquals("₹ 300.00", text(row, R.id.amount));

        click(view(dashboard), R.id.utility);
        answer();
        assertEquals(1, rows(dashboard));
        assertEquals("Verma Telecom", text(row(dashboard, 0), R.id.name));
    }

    @Test
    public void noTransfersLeaveAnEmptyUsableReport() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(view(dashboard), R.id.transfer_report);
        answer();
        assertFalse(frozen(dashboard));
        assertEquals(0, rows(dashboard));
    }

    @Test
    public void memberRechargeReportByNumberAndDatesWithItsUtilityTab() throws Exception {
        // Operator "2" is a recharge and "10" a gas bill, one of each, so each tab finds exactly
        // one row for the member.
        pay("9000000001", "2", 1);
        pay("9000000001", "10", 1);
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_recharge_report);
        search(dashboard, "9000000001");
        assertEquals(1, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Gupta Mobile Shop", text(row, R.id.name));
        assertEquals("Jio", text(row, R.id.operator_name));
        assertEquals("₹ 10.00", text(row, R.id.amount));

        click(view(dashboard), R.id.utility);
        search(dashboard, "9000000001");
        assertEquals(1, rows(dashboard));
        assertEquals("GAS", text(row(dashboard, 0), R.id.operator_name));
        // The list's children are counted rather than the adapter, so a row still drawn from the
        // previous search would fail the assert.
        search(dashboard, "90000");
        assertEquals("a rejected search leaves no stale row", 0,
                ((RecyclerView) view(dashboard).findViewById(R.id.rv)).getChildCount());

        // A well-formed but unknown member number gives the snackbar rather than a list.
        search(dashboard, "9000000009");
        assertEquals("No member found with this mobile number.", snackbar(dashboard));
    }

    @Test
    public void memberWithoutRechargesLeavesAnEmptyUsableReport() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_recharge_report);
        // Member 9000000002 has no recharges seeded, so the search returns nothing and the loader
        // must still be dismissed.
        search(dashboard, "9000000002");
        assertFalse(frozen(dashboard));
        assertEquals(0, rows(dashboard));
    }

    @Test
    public void turningThePhoneWhileTheFirstPageLoadsLeavesTheAppUsable() throws Exception {
        transfer("9000000003", "9000000001", 10, "currentBalance");
        Dashboard dashboard = login("9000000003", "dist@123");
        // The phone is turned as the first page is asked for; the rebuilt activity's screen must
        // take the page and drop the loader.
        clickAndRotate(dashboard, view(dashboard), R.id.transfer_report);
        answer();
        assertFalse("the page of the screen made anew is taken", frozen(dashboard));
    }
}
