/*
 * Covers the DTH recharge form: the customer lookup dialog, the recharge itself, and the cases
 * where the activity turns before a reply or the server is down. The lookup dialog's views are
 * read through the static fields of dth.AlertDialog.
 */
package multi.atoz_multi.recharge;

import stubserver.StubServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.Retailer.dth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DthTest extends AppTestBase {

    @Test
    public void customerInfoDialogThenRecharge() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.dth_);
        View form = view(dashboard);
        type(form, R.id.number, "1012345678");
        click(form, R.id.our_offer);
        answer();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The lookup reply fills the dialog with the customer's name and plan, and its ok button
        // closes it.
        assertEquals("Name - Anil Kumar", dth.AlertDialog.name.getText().toString());
        assertEquals("Plan - Hindi Basic", dth.AlertDialog.plan.getText().toString());
        dth.AlertDialog.ok.performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        type(form, R.id.amount, "299");
        click(form, R.id.submit);
        answer();
        // 1000 − 299 = 701: the recharge is taken from the main balance.
        assertEquals("701.00", dashboard.balance.getText().toString());
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
    }

    private static Dashboard form(String number) throws InterruptedException {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.dth_);
        type(view(dashboard), R.id.number, number);
        type(view(dashboard), R.id.amount, "299");
        return dashboard;
    }

    @Test
    public void leavingBeforeTheRepliesOrAServerDownIsHandled() throws Exception {
        // Each button is pressed with a rotation before its reply; only the recharge records a
        // transaction, hence the count of 1.
        for (int button : new int[] {R.id.our_offer, R.id.submit}) {
            // an unknown customer for the lookup (a Fail reply), a known one for the recharge
            Dashboard dashboard = form(button == R.id.submit ? "1012345678" : "1099999999");
            clickAndRotate(dashboard, view(dashboard), button);
            answer();
        }
        assertEquals(1, StubServer.state().transactions.size());

        Dashboard dashboard = form("1012345678");
        server.stop();
        click(view(dashboard), R.id.submit);
        answer();
        // With the server stopped, submitting shows this snackbar.
        assertEquals("Unable to reach the server.", snackbar(dashboard));
    }
}
