package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;

import org.junit.Test;

import stubserver.State;
import stubserver.StubServer;

public class TransferAndMemberReportTest extends ReportTestBase {

    private static void search(Dashboard dashboard, String mobile) throws InterruptedException {
        View report = view(dashboard);
        String today = day(State.now());
        type(report, R.id.from_, today);
        type(report, R.id.to_, today);
        type(report, R.id.searchview, mobile);
        click(report, R.id.search_icon);
        answer();
    }

    @Test
    public void transferReportListsEachWalletsTransfers() throws Exception {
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

        search(dashboard, "9000000009");
        assertEquals("No member found with this mobile number.", snackbar(dashboard));
    }

    @Test
    public void memberWithoutRechargesLeavesAnEmptyUsableReport() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.member_recharge_report);
        search(dashboard, "9000000002");
        assertFalse(frozen(dashboard));
        assertEquals(0, rows(dashboard));
    }
}
