package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.add_beneficiary;
import multi.atoz_multi.recharge.fragment.Retailer.beneficiary_list;
import multi.atoz_multi.recharge.fragment.Retailer.otp_outletid;
import multi.atoz_multi.recharge.fragment.Retailer.otp_remitter;
import multi.atoz_multi.recharge.fragment.Retailer.remitter_number;
import multi.atoz_multi.recharge.fragment.Retailer.remitter_registration;

import org.junit.Test;

import stubserver.StubServer;

public class MoneyTransferTest extends AppTestBase {

    /** Types the remitter's mobile on remitter_number and submits it. */
    private static void lookUp(Dashboard dashboard, String mobile) throws InterruptedException {
        assertTrue(screen(dashboard) instanceof remitter_number);
        type(view(dashboard), R.id.mobile, mobile);
        click(view(dashboard), R.id.submit);
        answer();
    }

    private static String row(Dashboard dashboard, int position, int id) {
        RecyclerView rv = view(dashboard).findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return text(rv.getChildAt(position), id);
    }

    @Test
    public void newRemitterRegistersAfterTheOutletOtpAndIsThenKnown() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.moneytransfer);
        answer();
        assertTrue(screen(dashboard) instanceof otp_outletid);
        type(view(dashboard), R.id.otp, StubServer.lastOtp());
        click(view(dashboard), R.id.submit_login);
        answer();

        lookUp(dashboard, "9811122233");
        assertTrue(screen(dashboard) instanceof remitter_registration);
        View form = view(dashboard);
        type(form, R.id.rem_no, "9811122233");
        type(form, R.id.rem_name, "Kiran");
        type(form, R.id.rem_sname, "Rao");
        click(form, R.id.submit);
        assertEquals("Please enter pincode.", snackbar(dashboard));
        type(form, R.id.rem_pin, "302017");
        click(form, R.id.submit);
        answer();

        assertTrue(screen(dashboard) instanceof otp_remitter);
        String otp = StubServer.lastOtp();
        type(view(dashboard), R.id.otp, otp.equals("123456") ? "654321" : "123456");
        click(view(dashboard), R.id.submit_login);
        answer();
        assertEquals("Invalid OTP.", snackbar(dashboard));
        type(view(dashboard), R.id.otp, otp);
        click(view(dashboard), R.id.submit_login);
        answer();

        lookUp(dashboard, "9811122233");
        assertTrue(screen(dashboard) instanceof beneficiary_list);
        assertEquals(0, remitter_number.Beneficiary_list.size());
    }

    @Test
    public void knownRemitterSeesBeneficiariesAndAddsOne() throws Exception {
        StubServer.put(StubServer.state().user("9000000001"), "outletId", "OUT3003");
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.moneytransfer);
        click(view(dashboard), R.id.submit);
        assertEquals("Please enter mobile number.", snackbar(dashboard));
        lookUp(dashboard, "9800000001");
        assertTrue(screen(dashboard) instanceof beneficiary_list);
        assertEquals("Sunita Jain", row(dashboard, 0, R.id.name));

        click(view(dashboard), R.id.add_request);
        assertTrue(screen(dashboard) instanceof add_beneficiary);
        View form = view(dashboard);
        type(form, R.id.bname, "Mohan Lal");
        type(form, R.id.mobile, "98111");
        type(form, R.id.acc, "50100987654321");
        click(form, R.id.submit);
        assertEquals("Mobile no. should be of 10 digits.", snackbar(dashboard));
        type(form, R.id.mobile, "9811100000");
        click(form, R.id.submit);
        assertEquals("Please enter IFSC.", snackbar(dashboard));
        type(form, R.id.ifsc, "HDFC0001111");
        click(form, R.id.submit);
        answer();
        answer();

        assertTrue(screen(dashboard) instanceof beneficiary_list);
        assertEquals(2, ((RecyclerView) view(dashboard).findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("Mohan Lal", row(dashboard, 1, R.id.name));
        assertEquals("HDFC Bank", row(dashboard, 1, R.id.bank));
    }
}
