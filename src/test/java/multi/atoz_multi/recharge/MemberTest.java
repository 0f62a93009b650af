/*
 * Tests the distributor's member screens: registering a member, the paged member list and its
 * search, status toggling, and the revert and transfer shortcuts on each row. Extra members are
 * put into the stub server's users map before login under parent id "2", so they join the
 * distributor's own two members. Rows are read through rows(), row() and list(dashboard, height)
 * from MemberTestBase. Laying the list out short (20) lets it scroll to its end, and laying it out
 * tall (3000) brings every row of a page into view.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;
import multi.atoz_multi.recharge.fragment.others.frag_user_list;
import multi.atoz_multi.recharge.fragment.others.revert_balance;
import multi.atoz_multi.recharge.fragment.others.send_balance;

import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class MemberTest extends MemberTestBase {

    private static void search(Dashboard dashboard, String mobile) throws Exception {
        type(view(dashboard), R.id.searchview, mobile);
        click(view(dashboard), R.id.search_icon);
        answer();
    }

    /** Scrolls the list (laid out short, so it can scroll) down to its end and lets a page arrive. */
    private static void scrollToEnd(Dashboard dashboard) throws Exception {
        // At 20 pixels high, a 100000-pixel scroll reaches the last row, which triggers the next
        // page.
        list(dashboard, 20).scrollBy(0, 100_000);
        answer();
    }

    @Test
    public void addedMemberIsListedFoundToggledAndReachedFromItsRow() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_reg);
        View form = view(dashboard);
        type(form, R.id.name, "Khan Recharge Point");
        type(form, R.id.mobile, "9000000050");
        type(form, R.id.address, "9 Fort Road");
        type(form, R.id.pin, "302002");
        click(form, R.id.submit);
        answer();
        // Success returns to the distributor home and shows the server's message.
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("Member added successfully. The password is sent to its mobile number.", snackbar(dashboard));

        click(view(dashboard), R.id.user_list);
        answer();
        assertTrue(screen(dashboard) instanceof frag_user_list);
        // Three rows: the distributor's two members plus the new one, which comes first.
        assertEquals(3, rows(dashboard));
        assertEquals("Khan Recharge Point", text(row(dashboard, 0), R.id.name));
        assertEquals("9000000050", text(row(dashboard, 0), R.id.phone));

        search(dashboard, "9000000001");
        assertEquals(1, rows(dashboard));
        assertEquals("Gupta Mobile Shop", text(row(dashboard, 0), R.id.name));
        // The toggle is sent to the server; after the reply, both the button text and the stored
        // status read "Cancel".
        click(row(dashboard, 0), R.id.bttn);
        answer();
        assertEquals("Cancel", text(row(dashboard, 0), R.id.bttn));
        assertEquals("Cancel", StubServer.state().user("9000000001").getString("status"));

        click(row(dashboard, 0), R.id.revert);
        assertTrue(screen(dashboard) instanceof revert_balance);
        // revert_balance opens with this row's mobile, here the number that was searched for.
        assertEquals("9000000001", text(view(dashboard), R.id.mobile));
        dashboard.onBackPressed();
        idle();
        // Back reloads the full list, so row 0 is the new member again, as the transfer form's
        // number shows.
        answer();
        click(row(dashboard, 0), R.id.transfer);
        assertTrue(screen(dashboard) instanceof send_balance);
        assertEquals("9000000050", text(view(dashboard), R.id.mobile));
    }

    @Test
    public void listPagesOnScrollButSearchResultsGetNoPagesAndReusedRowsShowTheirButton() throws Exception {
        State state = StubServer.state();
        // Adds users 710 to 720 with mobiles "90000001" followed by i; only i == 20 is Delete, and
        // its newest addDate puts it first in the list.
        for (int i = 10; i < 21; i++) {
            String id = "7" + i;
            state.users.put(id, StubServer.json("userId", id, "mobileNumber", "90000001" + i, "userType", "Retailer",
                    "parentId", "2", "companyName", "Shop " + i, "status", i == 20 ? "Delete" : "Active",
                    "currentBalance", 0.0, "addDate", String.valueOf(1710000000 + i)));
        }
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_list);
        answer();
        assertEquals(10, rows(dashboard));
        scrollToEnd(dashboard);
        // 2 earlier members plus 11 added gives 13 once the second page arrives.
        assertEquals(13, rows(dashboard));

        RecyclerView rv = list(dashboard, 3000);
        RecyclerView.ViewHolder deleted = rv.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, deleted.itemView.findViewById(R.id.bttn).getVisibility());
        // Binding the deleted member's holder to position 1, an active member, must make the
        // button visible again, because holders are reused.
        rv.getAdapter().bindViewHolder(deleted, 1);
        assertEquals("a row reused for an active member shows its button",
                View.VISIBLE, deleted.itemView.findViewById(R.id.bttn).getVisibility());

        // Only the user with i = 15 matches.
        search(dashboard, "9000000115");
        assertEquals(1, rows(dashboard));
        scrollToEnd(dashboard);
        assertEquals("scrolling search results appends no page of the full list", 1, rows(dashboard));
        // After the scroll the screen must not be left frozen.
        assertFalse(frozen(dashboard));
    }

    @Test
    public void aToggledRowShowsItsNewStatusWhenBoundAgainAndAnOfflineTapKeepsItsButton() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_list);
        answer();
        click(row(dashboard, 0), R.id.bttn);
        answer();
        RecyclerView rv = list(dashboard, 3000);
        // Binding row 0 again must show the toggled status kept in the adapter's data, not the
        // status it was first listed with.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        assertEquals("Cancel", text(row(dashboard, 0), R.id.bttn));

        // With no active network, the tap sends nothing: the button stays visible and the small
        // loader stays hidden.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(row(dashboard, 0), R.id.bttn);
        assertEquals(View.VISIBLE, row(dashboard, 0).findViewById(R.id.bttn).getVisibility());
        assertEquals(View.GONE, row(dashboard, 0).findViewById(R.id.loaderSmall).getVisibility());
    }

    @Test
    public void failedSearchLeavesNoStaleRowAndTheListPagesAgainAfterANetworkError() throws Exception {
        for (int i = 10; i < 21; i++) {
            StubServer.state().users.put("7" + i, StubServer.json("userId", "7" + i, "mobileNumber", "90000001" + i,
                    "userType", "Retailer", "parentId", "2", "companyName", "Shop " + i, "status", "Active",
                    "currentBalance", 0.0, "addDate", String.valueOf(1710000000 + i)));
        }
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_list);
        answer();
        // A number that no member has.
        search(dashboard, "9999999");
        assertEquals("No member found.", snackbar(dashboard));
        assertEquals("a failed search leaves no stale row", 0,
                ((RecyclerView) view(dashboard).findViewById(R.id.rv)).getChildCount());

        click(dashboard.getWindow().getDecorView(), R.id.member_list);
        answer();
        // The list is reopened before the server stops, so only its next page fails.
        server.stop();
        for (int i = 0; i < 2; i++) {
            // Each of two up-and-down rounds must show the loading footer, so a failed page does
            // not block the next request.
            list(dashboard, 20).scrollBy(0, -100_000);
            list(dashboard, 20).scrollBy(0, 100_000);
            assertEquals("the page is asked for, again after a network error", View.VISIBLE,
                    view(dashboard).findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
            answer();
        }
    }

    @Test
    public void turningThePhoneBeforeTheAddedMemberReplyKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_reg);
        type(view(dashboard), R.id.name, "Khan Recharge Point");
        type(view(dashboard), R.id.mobile, "9000000050");
        type(view(dashboard), R.id.address, "9 Fort Road");
        type(view(dashboard), R.id.pin, "302002");
        // The activity turns before the add reply; the screen must not freeze, and the member is
        // stored with the name typed in.
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        assertFalse(frozen(dashboard));
        assertEquals("Khan Recharge Point", StubServer.state().user("9000000050").getString("companyName"));
    }

    @Test
    public void reopeningTheListWhileTheLeftListsPageLoadsLosesNoPage() throws Exception {
        // Adds users 710 to 732, 23 more, which with the distributor's two members gives the 25
        // rows expected.
        for (int i = 10; i < 33; i++) {
            StubServer.state().users.put("7" + i, StubServer.json("userId", "7" + i, "mobileNumber", "90000001" + i,
                    "userType", "Retailer", "parentId", "2", "companyName", "Shop " + i, "status", "Active",
                    "currentBalance", 0.0, "addDate", String.valueOf(1710000000 + i)));
        }
        Dashboard dashboard = login("9000000003", "dist@123");
        assertEquals(25, rowsAfterLeavingDuringAPage(dashboard,
                () -> click(dashboard.getWindow().getDecorView(), R.id.member_list)));
    }
}
