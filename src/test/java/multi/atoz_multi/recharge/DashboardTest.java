/*
 * Checks the home screen each user type gets after login: which drawer items are visible, how many
 * notices the ViewFlipper holds, the balance refresh, Home and Back, and logout. notices() counts
 * the flipper's children and shown() reads a view's visibility from the activity, so both reflect
 * what login set up. The expected notice counts come from the stub server's state.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Login.Login;
import multi.atoz_multi.recharge.fragment.APIuser.Dashboard_frag_api;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.common.contact_us;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.junit.Test;

import stubserver.StubServer;

public class DashboardTest extends AppTestBase {

    private static boolean shown(Dashboard dashboard, int id) {
        return dashboard.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int notices(Dashboard dashboard) {
        return ((ViewFlipper) view(dashboard).findViewById(R.id.viewflipper)).getChildCount();
    }

    @Test
    public void retailerRefreshesTheBalanceGoesHomeAndLogsOut() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        // Retailers get their notices from retHolidays; the other user types get theirs from
        // holidays, as the next test shows.
        assertEquals(StubServer.state().retHolidays.size(), notices(dashboard));
        assertTrue(shown(dashboard, R.id.recharge_report) && shown(dashboard, R.id.payment_req));
        assertTrue(!shown(dashboard, R.id.member_list) && !shown(dashboard, R.id.operator_code)
                && !shown(dashboard, R.id.bank_detail));

        // Both balances are shown with two decimals: 750.5 becomes "750.50" and 20 becomes
        // "20.00".
        StubServer.state().setBalance("9000000001", 750.5, 20);
        click(dashboard.getWindow().getDecorView(), R.id.balance_layout);
        answer();
        assertEquals("750.50", dashboard.balance.getText().toString());
        assertEquals("20.00", dashboard.ubalance.getText().toString());

        click(dashboard.getWindow().getDecorView(), R.id.contactus);
        assertTrue(screen(dashboard) instanceof contact_us);
        click(dashboard.getWindow().getDecorView(), R.id.home_ll);
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        // Back right after Home must leave only the home fragment in the frame, which is one
        // child.
        dashboard.onBackPressed();
        idle();
        assertEquals("Back after Home brings no old screen back", 1,
                ((ViewGroup) dashboard.findViewById(R.id.frame)).getChildCount());

        click(dashboard.getWindow().getDecorView(), R.id.logout);
        // Logout starts Login and finishes the dashboard, so Back cannot return to it.
        assertEquals(Login.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void eachUserTypeGetsItsHomeAndDrawerItems() throws Exception {
        Dashboard api = login("9000000002", "api@123");
        assertTrue(screen(api) instanceof Dashboard_frag_api);
        assertEquals(StubServer.state().holidays.size(), notices(api));
        assertTrue(shown(api, R.id.operator_code) && shown(api, R.id.send_paymnt_request));
        assertTrue(!shown(api, R.id.member_list) && !shown(api, R.id.change_password));

        Dashboard distributor = login("9000000003", "dist@123");
        assertTrue(screen(distributor) instanceof Dashboard_frag_other);
        assertEquals(StubServer.state().holidays.size(), notices(distributor));
        assertTrue(shown(distributor, R.id.member_list) && shown(distributor, R.id.rcvd_payment_request)
                && shown(distributor, R.id.bank_detail));
        assertTrue(!shown(distributor, R.id.operator_code) && !shown(distributor, R.id.recharge_report));
    }

    @Test
    public void aRetailerNoticeShorterThanElevenCharactersIsShown() throws Exception {
        // "Closed" has six characters; the count of 2 means it is shown alongside the notice that
        // is already there.
        StubServer.state().retHolidays.add(StubServer.json("message", "Closed", "dateTime", "1755216000"));
        Dashboard dashboard = login("9000000001", "retail@123");
        assertEquals(2, notices(dashboard));
    }
}
