/*
 * Drives a logged-in retailer through the money transfer screens against the stub server: the
 * outlet OTP, the remitter lookup, registration with its own OTP, and the beneficiary list with
 * its add form. lookUp, addBeneficiary and register are chained to reach a form. pressAndRotate
 * replaces the Dashboard, so every later step must use the instance it returns. The last test also
 * holds the stub state's lock to keep a reply back while the user leaves.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.add_beneficiary;
import multi.atoz_multi.recharge.fragment.Retailer.beneficiary_list;
import multi.atoz_multi.recharge.fragment.Retailer.otp_outletid;
import multi.atoz_multi.recharge.fragment.Retailer.otp_remitter;
import multi.atoz_multi.recharge.fragment.Retailer.remitter_number;
import multi.atoz_multi.recharge.fragment.Retailer.remitter_registration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.State;
import stubserver.StubServer;

public class MoneyTransferTest extends AppTestBase {

    /** Types the remitter's mobile on remitter_number and submits it. */
    private static void lookUp(Dashboard dashboard, String mobile) throws InterruptedException {
        assertTrue(screen(dashboard) instanceof remitter_number);
        type(view(dashboard), R.id.mobile, mobile);
        click(view(dashboard), R.id.submit);
        answer();
    }

    /** From the known remitter's lookup to a filled add_beneficiary form. */
    private static void addBeneficiary(Dashboard dashboard, String account) throws InterruptedException {
        lookUp(dashboard, "9800000001");
        click(view(dashboard), R.id.add_request);
        type(view(dashboard), R.id.bname, "Mohan Lal");
        type(view(dashboard), R.id.mobile, "9811100000");
        type(view(dashboard), R.id.acc, account);
        type(view(dashboard), R.id.ifsc, "HDFC0001111");
    }

    /** Fills remitter_registration for a new remitter. */
    private static void register(Dashboard dashboard) {
        assertTrue(screen(dashboard) instanceof remitter_registration);
        type(view(dashboard), R.id.rem_no, "9811122233");
        type(view(dashboard), R.id.rem_name, "Kiran");
        type(view(dashboard), R.id.rem_sname, "Rao");
        type(view(dashboard), R.id.rem_pin, "302017");
    }

    /**
     * Presses the button, then the device turns before the reply (a loader shows, so Back can't
     * leave): the activity is made anew, and the reply arrives.
     */
    static Dashboard pressAndRotate(Dashboard dashboard, int button) throws InterruptedException {
        // performClick is true only when a click listener ran, so a button without a handler fails
        // here and not at a later step.
        assertTrue(view(dashboard).findViewById(button).performClick());
        // The shadow keeps the ActivityController that built this activity; recreate() on it
        // destroys this instance and builds a new one, as a rotation does.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(dashboard), "controller");
        dashboard = (Dashboard) controller.recreate().get();
        answer();
        assertFalse(ReportTestBase.frozen(dashboard));
        return dashboard;
    }

    /**
     * Lays the list out at 1000 by 4000 px so its children exist, then reads a text from the child
     * at that index. The index matches the adapter position only while the list is unscrolled.
     */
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
        // With no outlet id on the user, Money Transfer first asks for the outlet OTP; the stub's
        // most recently issued OTP is typed back.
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
        // A missing pincode is refused on the device, so the snackbar is read without any
        // answer().
        click(form, R.id.submit);
        assertEquals("Please enter pincode.", snackbar(dashboard));
        type(form, R.id.rem_pin, "302017");
        click(form, R.id.submit);
        answer();

        assertTrue(screen(dashboard) instanceof otp_remitter);
        String otp = StubServer.lastOtp();
        // Picks whichever of two fixed codes differs from the issued one, so the first try is
        // always wrong.
        type(view(dashboard), R.id.otp, otp.equals("123456") ? "654321" : "123456");
        click(view(dashboard), R.id.submit_login);
        answer();
        assertEquals("Invalid OTP.", snackbar(dashboard));
        type(view(dashboard), R.id.otp, otp);
        click(view(dashboard), R.id.submit_login);
        answer();

        // A second lookup of the same mobile now finds the remitter, who has no beneficiaries yet.
        lookUp(dashboard, "9811122233");
        assertTrue(screen(dashboard) instanceof beneficiary_list);
        assertEquals(0, remitter_number.Beneficiary_list.size());
    }

    @Test
    public void knownRemitterSeesBeneficiariesAndAddsOne() throws Exception {
        // Giving the stub user an outlet id skips the outlet OTP step, so Money Transfer opens
        // straight on remitter_number.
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
        // A five-digit mobile trips the length check; the IFSC check comes only once the mobile is
        // valid.
        click(form, R.id.submit);
        assertEquals("Mobile no. should be of 10 digits.", snackbar(dashboard));
        type(form, R.id.mobile, "9811100000");
        click(form, R.id.submit);
        assertEquals("Please enter IFSC.", snackbar(dashboard));
        type(form, R.id.ifsc, "HDFC0001111");
        click(form, R.id.submit);
        // Two replies: the add itself, then the reloaded beneficiary list.
        answer();
        answer();

        assertTrue(screen(dashboard) instanceof beneficiary_list);
        // The new beneficiary comes after the one the stub already held, so it is read back at
        // index 1.
        assertEquals(2, ((RecyclerView) view(dashboard).findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("Mohan Lal", row(dashboard, 1, R.id.name));
        assertEquals("HDFC Bank", row(dashboard, 1, R.id.bank));
    }

    @Test
    public void leavingBeforeTheReplyNeitherCrashesNorFreezes() throws Exception {
        StubServer.put(StubServer.state().user("9000000001"), "outletId", "OUT3003");
        Dashboard dashboard = login("9000000001", "retail@123");
        // the device turns while the lookup, an added beneficiary, a registration and an OTP are
        // on their way: no crash, and the new activity is never left frozen
        click(view(dashboard), R.id.moneytransfer);
        type(view(dashboard), R.id.mobile, "9800000001");
        dashboard = pressAndRotate(dashboard, R.id.submit);

        // Back after the beneficiary is added, while the list is on its way (no loader shows):
        // the stub answers under its state's lock, held from the adding on until Back
        click(view(dashboard), R.id.moneytransfer);
        addBeneficiary(dashboard, "50100987654321");
        // Keeps the stub's own beneficiary array for this remitter, to see when the add has been
        // stored.
        JSONArray added = State.find(StubServer.state().remitters, "mobile", "9800000001").getJSONArray("beneficiary");
        assertTrue(view(dashboard).findViewById(R.id.submit).performClick());
        // Polls up to 2000 times at 5 ms each, about 10 s, until the array holds a second entry,
        // meaning the stub has handled the add.
        for (int i = 0; i < 2000 && added.length() < 2; i++) {
            Thread.sleep(5);
        }
        // While this lock is held, the stub can't answer the list request that follows the add, so
        // the Back below lands while that reply is pending.
        synchronized (StubServer.state()) {
            // idle() runs queued main-thread work so the add's reply can take effect; the loop
            // waits up to about 10 s for the screen to stop being frozen.
            for (int i = 0; i < 2000 && ReportTestBase.frozen(dashboard); i++) {
                Thread.sleep(5);
                idle();
            }
            dashboard.onBackPressed();
            idle();
        }
        // Once the lock is released, the held list reply goes through, after Back has already been
        // handled.
        answer();
        assertTrue(screen(dashboard) instanceof beneficiary_list);
        assertFalse(ReportTestBase.frozen(dashboard));

        dashboard.onBackPressed();
        idle();
        // Second case: rotating while a beneficiary is added. A different account number keeps it
        // apart from the one added above.
        addBeneficiary(dashboard, "50100987654322");
        dashboard = pressAndRotate(dashboard, R.id.submit);

        click(view(dashboard), R.id.moneytransfer);
        // This mobile is still unregistered, so the lookup leads to remitter_registration; the
        // third case rotates during that submit.
        lookUp(dashboard, "9811122233");
        register(dashboard);
        dashboard = pressAndRotate(dashboard, R.id.submit);

        // register's screen check shows the remitter is still unknown, because no OTP was entered.
        // This time the reply is awaited to reach otp_remitter.
        click(view(dashboard), R.id.moneytransfer);
        lookUp(dashboard, "9811122233");
        register(dashboard);
        click(view(dashboard), R.id.submit);
        answer();
        assertTrue(screen(dashboard) instanceof otp_remitter);
        type(view(dashboard), R.id.otp, StubServer.lastOtp());
        // Last case: with the server stopped, the OTP submit fails while the activity is
        // recreated, and pressAndRotate still requires a screen that is not frozen.
        server.stop();
        pressAndRotate(dashboard, R.id.submit_login);
    }
}
