/*
 * Tests the distributor's bank detail, contact us and feedback screens against the stub server.
 * Each test logs in, opens a screen from the drawer and checks what it shows, or what the server
 * recorded. A final test rotates the phone before the feedback reply arrives.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.junit.Test;

import stubserver.StubServer;

public class BankContactFeedbackTest extends AppTestBase {

    @Test
    public void bankDetailsJoinEachBankWithItsAccounts() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.bank_detail);
        RecyclerView rv = view(dashboard).findViewById(R.id.rv);
        // measure(0, 0) is an unspecified size. Laying out 2000 px high then lets both bank rows
        // exist as child views.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The second bank row is checked because it holds the account data that the assertions
        // below expect.
        View second = rv.getChildAt(1);
        assertEquals("HDFC Bank", text(second, R.id.bank_name));
        assertEquals("50100123456789", text(second, R.id.account_number));
        assertEquals("HDFC0000456", text(second, R.id.ifsc));
        assertEquals("Connaught Place, New Delhi", text(second, R.id.address));
    }

    @Test
    public void contactUsShowsItsPageAndFeedbackIsSentThenHomeReturns() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.contactus);
        assertEquals("Contact Us", dashboard.heading.getText().toString());

        click(dashboard.getWindow().getDecorView(), R.id.feedback);
        View root = view(dashboard);
        // Submitting with an empty feedback field is refused with a message.
        click(root, R.id.submit);
        assertEquals("Please enter your feedback.", snackbar(dashboard));
        type(root, R.id.feedback, "Please add more DTH operators.");
        click(root, R.id.submit);
        answer();
        assertEquals("Thankyou for your feedback.", snackbar(dashboard));
        // The server has recorded the typed message as the first feedback entry.
        assertEquals("Please add more DTH operators.", StubServer.state().feedback.get(0).getString("message"));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
    }

    @Test
    public void rotatingBeforeTheFeedbackReplyKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = login("9000000003", "dist@123");
        click(dashboard.getWindow().getDecorView(), R.id.feedback);
        type(view(dashboard), R.id.feedback, "Please add more DTH operators.");
        clickAndRotate(dashboard, view(dashboard), R.id.submit);
        answer();
        // Exactly one entry shows that the feedback was sent once, even though the activity was
        // recreated mid-request.
        assertEquals(1, StubServer.state().feedback.size());
    }
}
