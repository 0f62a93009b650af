/*
 * Tests the electricity bill flow. A retailer whose outletId is "0" is first sent to otp_outletid,
 * where the OTP confirms an outlet id. That id is saved to the "Mypreference" shared preferences,
 * and then the bill form opens. billForm() skips this step by giving the user outlet "7" on the
 * server and in preferences at the same time.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.electricity;
import multi.atoz_multi.recharge.fragment.Retailer.otp_outletid;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class ElectricityTest extends AppTestBase {

    @Test
    public void outletOtpThenFetchAndPayTheBill() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        // Both balances are set to 1000 so the payment is easy to read off the utility balance.
        StubServer.state().setBalance("9000000001", 1000, 1000);
        click(view(dashboard), R.id.electricity);
        answer();
        assertTrue(screen(dashboard) instanceof otp_outletid);
        // StubServer.lastOtp() supplies the code the server issued for this outlet request.
        type(view(dashboard), R.id.otp, StubServer.lastOtp());
        click(view(dashboard), R.id.submit_login);
        answer();
        assertTrue(screen(dashboard) instanceof electricity);
        String outletId = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("outletId", null);
        // The saved outletId must equal the one the server assigned to the user.
        assertEquals(StubServer.state().user("9000000001").getString("outletId"), outletId);

        View form = view(dashboard);
        type(form, R.id.consmer_no, "100200300");
        click(form, R.id.bill_details);
        answer();
        assertEquals("Customer Name: Tomba Singh", electricity.AlertDialog.name.getText().toString());
        electricity.AlertDialog.ok.performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Fetching the bill details fills the amount field from the bill: 640.00.
        assertEquals("640.00", text(form, R.id.amount));

        click(form, R.id.submit);
        answer();
        // 1000 − 640 = 360 on the utility balance.
        assertEquals("360.00", dashboard.ubalance.getText().toString());
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        // only home is left: the form the OTP screen led back to is gone with it
        assertEquals(1, dashboard.getSupportFragmentManager().getFragments().size());
    }

    private static Dashboard billForm() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        // Set on the server and in preferences alike, so tapping the tile opens the bill form
        // directly with no request to answer.
        StubServer.state().user("9000000001").put("outletId", "7");
        dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).edit().putString("outletId", "7").commit();
        click(view(dashboard), R.id.electricity);
        type(view(dashboard), R.id.consmer_no, "100200300");
        type(view(dashboard), R.id.amount, "100");
        return dashboard;
    }

    @Test
    public void leavingBeforeThePaymentReplyOrAServerDownIsHandled() throws Exception {
        Dashboard dashboard = billForm();
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        // A rotation before the reply still records the payment exactly once.
        assertEquals(1, StubServer.state().transactions.size());

        dashboard = billForm();
        server.stop();
        click(view(dashboard), R.id.submit);
        answer();
        assertEquals("Unable to reach the server.", snackbar(dashboard));
    }

    @Test
    public void outletOtpResendAndSubmitLeaveNoLoaderWhenUnanswered() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.electricity);
        answer();
        // resend answered Fail (the session is gone), then not answered at all
        String userId = StubServer.state().user("9000000001").getString("userId");
        // With the user removed, the server answers Fail because the session is gone; the user is
        // put back before the server is stopped.
        org.json.JSONObject user = StubServer.state().users.remove(userId);
        click(view(dashboard), R.id.resend);
        answer();
        // After a resend that fails or gets no answer, the screen must not be left frozen.
        assertFalse(ReportTestBase.frozen(dashboard));
        StubServer.state().users.put(userId, user);
        server.stop();
        click(view(dashboard), R.id.resend);
        answer();
        assertFalse(ReportTestBase.frozen(dashboard));
        // the device turns before the submit's network error arrives
        type(view(dashboard), R.id.otp, "123456");
        MoneyTransferTest.pressAndRotate(dashboard, R.id.submit_login);
    }
}
