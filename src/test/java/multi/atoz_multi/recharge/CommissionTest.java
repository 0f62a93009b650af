/*
 * Checks three list screens reached from the drawer: margin rates and per-operator commission for
 * the retailer, and operator codes for the API user. Rows are read through list(), which lays the
 * RecyclerView out so its rows exist as children, and cell(), which reads one text view of one
 * row. The rate and code lists are counted again after leaving and coming back. A reload that
 * appended to the old rows instead of replacing them would fail that count.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

public class CommissionTest extends AppTestBase {

    /**
     * Measures and lays the list out at 1000 by 4000 on every call, so rows added since the last
     * call exist as children; rows below that height are not created.
     */
    private static RecyclerView list(Dashboard dashboard) {
        RecyclerView rv = view(dashboard).findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private static String cell(Dashboard dashboard, int row, int id) {
        return text(list(dashboard).getChildAt(row), id);
    }

    /** Opens another screen from the drawer, then comes back to this one with Back. */
    private static void awayAndBack(Dashboard dashboard) throws InterruptedException {
        click(dashboard.getWindow().getDecorView(), R.id.contactus);
        // Back pops contact_us and idle() runs the pending fragment change; answer() follows, as
        // after the first opening, so the reloaded list has its reply before the caller counts
        // rows.
        dashboard.onBackPressed();
        idle();
        answer();
    }

    @Test
    public void marginRatesListEachOperatorOnceAlsoAfterBack() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.commission_rate);
        answer();
        // The expected count comes from the stub server's operator list: exactly one row per
        // operator.
        int operators = StubServer.state().operators.size();
        assertEquals(operators, list(dashboard).getAdapter().getItemCount());
        assertEquals("Airtel", cell(dashboard, 0, R.id.operator_name));
        // The "2.50" "Percent" rate is the one used below: 2.5% of 150 gives the "₹ 3.75"
        // commission.
        assertEquals("2.50", cell(dashboard, 0, R.id.commission));
        assertEquals("Percent", cell(dashboard, 0, R.id.amount_type));

        awayAndBack(dashboard);
        assertEquals(operators, list(dashboard).getAdapter().getItemCount());
    }

    @Test
    public void operatorsCommissionShowsTheRechargesOfTheChosenDays() throws Exception {
        State state = StubServer.state();
        JSONObject user = state.user("9000000001");
        state.addTransaction(user, state.operator("1"), "9876543210", 100);
        state.addTransaction(user, state.operator("1"), "9876543211", 50);
        JSONObject old = state.addTransaction(user, state.operator("6"), "1012345678", 299);
        // Backdates the third recharge by 864000 seconds, ten days, so a one-day range of today
        // leaves it out; State.now() is therefore seconds held in a string.
        old.put("addDate", String.valueOf(Long.parseLong(State.now()) - 10 * 24 * 3600));

        Dashboard dashboard = login("9000000001", "retail@123");
        click(dashboard.getWindow().getDecorView(), R.id.operators_comm);
        View root = view(dashboard);
        click(root, R.id.search);
        // A search with no dates set is refused locally with a snackbar.
        assertEquals("Please enter a valid date.", snackbar(dashboard));

        for (int field : new int[] {R.id.from_, R.id.to_}) {
            click(root, field);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        click(root, R.id.search);
        answer();
        // Both operator "1" recharges fold into one row: 100 + 50 = 150.
        assertEquals(1, list(dashboard).getAdapter().getItemCount());
        assertEquals("Airtel", cell(dashboard, 0, R.id.operator));
        assertEquals("₹ 150.00", cell(dashboard, 0, R.id.recharge_amount));
        assertEquals("₹ 3.75", cell(dashboard, 0, R.id.commission));
        // The balance counts all three recharges, backdated or not: 1000 − (100 + 50 + 299) = 551.
        assertEquals("551.00", dashboard.balance.getText().toString());

        // days without recharges: the rows shown before go
        for (int field : new int[] {R.id.from_, R.id.to_}) {
            click(root, field);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 0 is January in DatePickerDialog, so both ends fall on a day long before any
            // stored recharge.
            picker.updateDate(2001, 0, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        click(root, R.id.search);
        answer();
        // Child count, not adapter count, is checked, so no row view from the earlier search may
        // stay on screen.
        assertEquals(0, list(dashboard).getChildCount());
    }

    @Test
    public void apiUserSeesEachOperatorCodeOnceAlsoAfterBack() throws Exception {
        Dashboard dashboard = login("9000000002", "api@123");
        click(dashboard.getWindow().getDecorView(), R.id.operator_code);
        answer();
        int operators = StubServer.state().operators.size();
        // The API login sees one row per operator as well, each with its service name and code.
        assertEquals(operators, list(dashboard).getAdapter().getItemCount());
        assertEquals("Jio", cell(dashboard, 1, R.id.operator_name));
        assertEquals("PRE-PAID", cell(dashboard, 1, R.id.service_name));
        assertEquals("JIO", cell(dashboard, 1, R.id.operator_code));

        awayAndBack(dashboard);
        assertEquals(operators, list(dashboard).getAdapter().getItemCount());
    }
}
