/*
 * Tests the retailer's recharge history against transactions seeded with pay(): paging ten rows at
 * a time, search, pull-to-refresh, the recharge and utility tabs, and complaints filed from a row.
 * Other tests check that the screen stays usable when the user leaves, turns the phone or loses
 * the network while a page loads. Every test logs in as retailer 9000000001 and opens the history
 * from the dashboard. The static request_for is cleared before each test so that one test's tab
 * choice does not carry into the next.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.reflect.Field;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.complain_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.frag_recharge_history_retailer;

import org.junit.Before;
import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class RechargeHistoryTest extends ReportTestBase {

    @Before
    public void firstOpen() {
        // request_for is static, so without this a value left by an earlier test would be seen
        // when the screen opens.
        frag_recharge_history_retailer.request_for = null;
    }

    private static Dashboard openHistory() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.recharge_report);
        answer();
        return dashboard;
    }

    @Test
    public void reopeningWhileTheLeftScreensPageLoadsLosesNoPage() throws Exception {
        // Twenty-five rows give pages past the first for the helper to lose if reopening
        // mishandles a late page.
        pay("9000000001", "1", 25);
        Dashboard dashboard = login("9000000001", "retail@123");
        assertEquals(25, rowsAfterLeavingDuringAPage(dashboard,
                () -> click(dashboard.getWindow().getDecorView(), R.id.recharge_report)));
    }

    @Test
    public void firstOpenPagesWithoutRepeatsThenSearchesAndRefreshes() throws Exception {
        // Twelve payments go to 9800000000 through 9800000011, and the list is newest first, so
        // the first page of ten runs from ...11 down to ...02 and the next page adds ...01 and
        // ...00.
        pay("9000000001", "1", 12);
        Dashboard dashboard = openHistory();
        assertEquals(10, rows(dashboard));
        assertEquals("9800000011", text(row(dashboard, 0), R.id.mobile));
        assertEquals("9800000002", text(row(dashboard, 9), R.id.mobile));
        scrollToEnd(dashboard);
        assertEquals(12, rows(dashboard));
        assertEquals("9800000000", text(row(dashboard, 11), R.id.mobile));

        // Searching 9800000005 matches a single row; each seeded payment is 10, shown as "₹
        // 10.00".
        type(view(dashboard), R.id.searchview, "9800000005");
        click(view(dashboard), R.id.search_icon);
        answer();
        assertEquals(1, rows(dashboard));
        assertEquals("Airtel", text(row(dashboard, 0), R.id.operator));
        assertEquals("₹ 10.00", text(row(dashboard, 0), R.id.amount));

        // A refresh empties the search box and reloads only the first page, so the scroll up and
        // down must fetch the last two rows again.
        refresh(dashboard);
        assertEquals("", text(view(dashboard), R.id.searchview));
        assertEquals(10, rows(dashboard));
        list(dashboard).scrollBy(0, -100_000);
        scrollToEnd(dashboard);
        assertEquals(12, rows(dashboard));

        // a tab picked after a search pages again too
        type(view(dashboard), R.id.searchview, "9800000005");
        click(view(dashboard), R.id.search_icon);
        answer();
        // Picking the tab after a search must reset paging, so the unfiltered list again reaches
        // all 12 rows.
        click(view(dashboard), R.id.defaulttab);
        answer();
        list(dashboard).scrollBy(0, -100_000);
        scrollToEnd(dashboard);
        assertEquals(12, rows(dashboard));
    }

    /**
     * Reaches the private mListener field by reflection and calls it as a swipe would, then waits
     * for the reply; getDeclaredField throws NoSuchFieldException if the support library has no
     * such field.
     */
    private static void refresh(Dashboard dashboard) throws Exception {
        SwipeRefreshLayout swipe = view(dashboard).findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        answer();
    }

    @Test
    public void refreshAfterAnOfflineOpenShowsEachRowOnce() throws Exception {
        pay("9000000001", "1", 3);
        Dashboard dashboard = login("9000000001", "retail@123");
        // The history is opened while the Robolectric shadow reports no active network, then the
        // network is restored; the refresh must not add its rows to anything left from the offline
        // open, so exactly 3 rows show.
        ConnectivityManager manager = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        click(dashboard.getWindow().getDecorView(), R.id.recharge_report);
        shadowOf(manager).setActiveNetworkInfo(online);
        refresh(dashboard);
        assertEquals(3, rows(dashboard));
    }

    @Test
    public void backWhileAPageLoadsLeavesTheDashboardUsable() throws Exception {
        pay("9000000001", "1", 12);
        Dashboard dashboard = openHistory();
        synchronized (StubServer.state()) { // the reply waits until the user has left
            // This scroll asks for the second page of the twelve rows, and the lock holds its
            // reply until after the back press.
            list(dashboard).scrollBy(0, 100_000);
            dashboard.onBackPressed();
            idle();
        }
        answer();
        assertFalse(frozen(dashboard));
    }

    @Test
    public void pagingAsksForThePageAgainAfterANetworkError() throws Exception {
        pay("9000000001", "1", 12);
        Dashboard dashboard = openHistory();
        // With the server stopped, the page request fails, and the loader must still be dismissed;
        // the scrolls below then check that paging was not given up for good.
        server.stop();
        scrollToEnd(dashboard);
        assertFalse(frozen(dashboard));
        list(dashboard).scrollBy(0, -100_000);
        list(dashboard).scrollBy(0, 100_000);
        // the footer shows: the next page is asked for again
        assertEquals(View.VISIBLE, view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
        answer();
    }

    @Test
    public void complaintAnsweredAfterTheActivityIsRecreatedIsFiled() throws Exception {
        pay("9000000001", "1", 1);
        Dashboard dashboard = openHistory();
        click(row(dashboard, 0), R.id.complain);
        type(view(dashboard), R.id.complain, "Recharge not received");
        // The rotation comes as the complaint is sent; exactly one stored complaint shows that one
        // filing reached the server.
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        assertEquals(1, StubServer.state().complaints.size());
    }

    @Test
    public void utilityTabShowsBillPaymentsAndPagesThem() throws Exception {
        // Operator "8" payments show as "ELECTRICITY" bills, so the recharge tab is empty and the
        // utility tab pages them, 10 rows and then 12.
        pay("9000000001", "8", 12);
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.recharge);
        answer();
        assertEquals(0, rows(dashboard));
        click(view(dashboard), R.id.utility);
        answer();
        assertEquals(10, rows(dashboard));
        assertEquals("ELECTRICITY", text(row(dashboard, 0), R.id.operator));
        scrollToEnd(dashboard);
        assertEquals(12, rows(dashboard));
        assertEquals("9800000000", text(row(dashboard, 11), R.id.mobile));
    }

    @Test
    public void noRechargesAndAnUnmatchedSearchLeaveAnEmptyUsableScreen() throws Exception {
        // No pay() call, so the first page is empty; both it and an unmatched search must leave
        // the loader down.
        Dashboard dashboard = openHistory();
        assertFalse(frozen(dashboard));
        assertEquals(0, rows(dashboard));

        type(view(dashboard), R.id.searchview, "9811111111");
        click(view(dashboard), R.id.search_icon);
        answer();
        assertFalse(frozen(dashboard));
        assertEquals(0, rows(dashboard));
    }

    @Test
    public void complaintOnARowIsFiledAndReturnsToTheHistory() throws Exception {
        pay("9000000001", "1", 1);
        // The id is read before opening so that the complaint filed later can be matched to this
        // recharge.
        String rechargeId = StubServer.state().transactions.get(0).getString("rechargeId");
        Dashboard dashboard = openHistory();
        click(row(dashboard, 0), R.id.complain);
        assertTrue(screen(dashboard) instanceof complain_retailer);

        View form = view(dashboard);
        // An empty complaint is caught on the form with a snackbar, and no answer() is needed
        // before reading it.
        click(form, R.id.submit);
        assertEquals("Please enter complain.", snackbar(dashboard));
        type(form, R.id.complain, "Recharge not received");
        click(form, R.id.submit);
        answer();
        // Filing returns to the history; the second answer() lets the history's own request be
        // answered before its row is counted.
        assertTrue(screen(dashboard) instanceof frag_recharge_history_retailer);
        answer();
        assertEquals(1, rows(dashboard));
        State state = StubServer.state();
        assertEquals(rechargeId, state.complaints.get(0).getString("rechargeId"));
        assertEquals("Recharge not received", state.complaints.get(0).getString("complain"));
    }
}
