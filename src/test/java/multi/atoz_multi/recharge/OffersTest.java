/*
 * Checks that the recharge form's offer button lists the offers for the number typed, and that
 * picking one writes its amount back into the form and closes the list.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Activity.Offers;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OffersTest extends AppTestBase {

    @Test
    public void offersOfTheNumbersOperatorAreListedAndAPickFillsTheAmount() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.prepaid);
        type(view(dashboard), R.id.number, "9876543210");
        click(view(dashboard), R.id.our_offer);
        // Robolectric records a started activity without running it, so Offers is built from the
        // captured intent; setup() takes it to resumed.
        Offers offers = Robolectric.buildActivity(Offers.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        answer();

        RecyclerView rv = offers.findViewById(R.id.rv);
        rv.measure(0, 0);
        // A fixed layout is what makes the rows exist as children.
        rv.layout(0, 0, 1000, 2000);
        View offer = rv.getChildAt(0);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("₹ 155", text(offer, R.id.amount));
        assertEquals("Special offer: unlimited calls, 1GB", text(offer, R.id.description));
        assertTrue(offer.performClick());
        // The row shows the amount with a currency sign, but the form receives only the bare
        // number.
        assertEquals("155", text(view(dashboard), R.id.amount));
        assertTrue(offers.isFinishing());
    }
}
