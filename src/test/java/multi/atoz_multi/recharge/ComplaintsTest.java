/*
 * Tests complaint filing and the paged complaint lists for retailers and distributors. Complaints
 * are put straight into the stub server's state before login, so each test controls how many rows
 * there are and whose they are. Paging is checked by counting rows after the first page of ten. A
 * network failure is made by stopping the server, after which a later scroll must ask for the same
 * page again. rows(), row(), list(), scrollToEnd(), frozen() and rowsAfterLeavingDuringAPage()
 * come from ReportTestBase.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.others.complain_other;
import multi.atoz_multi.recharge.fragment.others.complaint_list_other;

import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class ComplaintsTest extends ReportTestBase {

    @Test
    public void retailerListShowsOnlyTheirComplaints() throws Exception {
        State state = StubServer.state();
        // One complaint under user id 3 and one under user id 4; the retailer login must list only
        // one, the one whose text ends in 3.
        for (String userId : new String[] {"3", "4"}) {
            state.complaints.add(StubServer.json("complainId", state.newId(), "userId", userId, "rechargeId", "1001",
                    "complain", "Not received by " + userId, "status", "Pending", "adminRemark", "Checking",
                    "solveBy", "", "addDate", State.now(), "solveDate", "0"));
        }
        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.complain_list_ret);
        answer();
        assertEquals(1, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Not received by 3", text(row, R.id.complain));
        assertEquals("Pending", text(row, R.id.status));
        assertEquals("Checking", text(row, R.id.remark));
    }

    @Test
    public void distributorFilesAComplaintSeesItListedAndCanAddAnother() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.complaint_other);
        View form = view(dashboard);
        // An empty complaint is refused locally with a snackbar.
        click(form, R.id.submit);
        assertEquals("Please enter complain.", snackbar(dashboard));
        type(form, R.id.complain, "Balance not updated");
        click(form, R.id.submit);
        // Two answers follow: the submit's reply opens complaint_list_other, and that list then
        // loads its rows.
        answer();
        assertTrue(screen(dashboard) instanceof complaint_list_other);
        answer();
        assertEquals(1, rows(dashboard));
        View row = row(dashboard, 0);
        assertEquals("Balance not updated", text(row, R.id.complain));
        // An unsolved complaint shows "-" in place of a solve date.
        assertEquals("-", text(row, R.id.solve_date));

        click(view(dashboard), R.id.add_request);
        assertTrue(screen(dashboard) instanceof complain_other);
    }

    @Test
    public void retailerListAsksForThePageAgainAfterANetworkError() throws Exception {
        State state = StubServer.state();
        // Twelve complaints with a first page of 10 leave two for a second page.
        for (int i = 0; i < 12; i++) {
            state.complaints.add(StubServer.json("complainId", state.newId(), "userId", "3", "rechargeId", "1001",
                    "complain", "Not received " + i, "status", "Pending", "adminRemark", "", "solveBy", "",
                    "addDate", State.now(), "solveDate", "0"));
        }
        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.complain_list_ret);
        answer();
        assertEquals(10, rows(dashboard));
        // From here every request ends in a network error.
        server.stop();
        scrollToEnd(dashboard);
        // Scrolling up and back down makes the list reach its end again after the failed page, and
        // that must ask for the page once more.
        list(dashboard).scrollBy(0, -100_000);
        list(dashboard).scrollBy(0, 100_000);
        // the footer shows: the next page is asked for again
        assertEquals(View.VISIBLE, view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
        answer();
    }

    @Test
    public void distributorsListPagesAgainAfterANetworkError() throws Exception {
        State state = StubServer.state();
        // The distributor has these ten complaints under user id 2 plus the one it files below:
        // eleven in all, more than one page.
        for (int i = 0; i < 10; i++) {
            state.complaints.add(StubServer.json("complainId", state.newId(), "userId", "2", "rechargeId", "1001",
                    "complain", "Late " + i, "status", "Pending", "adminRemark", "", "solveBy", "", "addDate", State.now(),
                    "solveDate", "0"));
        }
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.complaint_other);
        type(view(dashboard), R.id.complain, "Balance not updated");
        click(view(dashboard), R.id.submit);
        answer();
        server.stop();
        RecyclerView rv = list(dashboard);
        // At 20 pixels high the list can scroll, so the scrolls below reach its end.
        rv.layout(0, 0, 1000, 20);
        // Two rounds: the second proves that the first round's failure did not stop later page
        // requests.
        for (int i = 0; i < 2; i++) {
            rv.scrollBy(0, -100_000);
            rv.scrollBy(0, 100_000);
            assertEquals("the page is asked for, again after a network error", View.VISIBLE,
                    view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
            answer();
        }
    }

    @Test
    public void turningThePhoneBeforeTheComplaintReplyKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.complaint_other);
        type(view(dashboard), R.id.complain, "Balance not updated");
        // The activity is turned while the submit reply is pending; the screen must not stay
        // frozen and the complaint is stored exactly once.
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        assertFalse(frozen(dashboard));
        assertEquals(1, StubServer.state().complaints.size());
    }

    @Test
    public void reopeningTheRetailerListWhileTheLeftListsPageLoadsLosesNoPage() throws Exception {
        State state = StubServer.state();
        // 25 complaints fill three pages of ten; all 25 must be listed when the list is reopened
        // while a page is still loading.
        for (int i = 0; i < 25; i++) {
            state.complaints.add(StubServer.json("complainId", state.newId(), "userId", "3", "rechargeId", "1001",
                    "complain", "Not received " + i, "status", "Pending", "adminRemark", "", "solveBy", "",
                    "addDate", State.now(), "solveDate", "0"));
        }
        Dashboard dashboard = login("9000000001", "retail@123");
        assertEquals(25, rowsAfterLeavingDuringAPage(dashboard,
                () -> click(dashboard.getWindow().getDecorView(), R.id.complain_list_ret)));
    }
}
