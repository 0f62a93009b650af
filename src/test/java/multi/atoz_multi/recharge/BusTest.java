/*
 * Drives the retailer bus booking flow through Robolectric: choosing a date on the bus screen,
 * opening a bus from bus_list, picking seats on both decks in bus_details, then reaching
 * payment_bus. Every helper reads whichever fragment is current through view(dashboard), so each
 * call must come after the screen switch it relies on. The footer is checked after every seat tap,
 * so a seat that is counted twice, or lost on a deck switch, shows up at once.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.fragment.Retailer.bus;
import multi.atoz_multi.recharge.fragment.Retailer.bus_details;
import multi.atoz_multi.recharge.fragment.Retailer.bus_list;
import multi.atoz_multi.recharge.fragment.Retailer.payment_bus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDatePickerDialog;

public class BusTest extends AppTestBase {

    /** Taps seat i of the column (R.id.left_seat, right_seat or right_bed) shown now. */
    private static void seat(Dashboard dashboard, int column, int i) {
        assertTrue(((ViewGroup) view(dashboard).findViewById(column)).getChildAt(i).performClick());
    }

    /**
     * Checks the footer against the seat count at 500 a seat; for 3 seats it expects "Seat: 3" and
     * "₹ 1500".
     */
    private static void footer(Dashboard dashboard, int seats) {
        assertEquals("Seat: " + seats, text(view(dashboard), R.id.seat));
        assertEquals("₹ " + seats * 500, text(view(dashboard), R.id.price));
    }

    @Test
    public void retailerPicksADateABusAndSeatsOnBothDecks() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.bus);
        assertTrue(screen(dashboard) instanceof bus);
        // The label is compared in this pattern with Locale.US, so the expected text does not
        // depend on the device's language.
        SimpleDateFormat format = new SimpleDateFormat("d MMM,EEE", Locale.US);
        Calendar day = Calendar.getInstance();
        assertEquals(format.format(day.getTime()), text(view(dashboard), R.id.calendar));
        click(view(dashboard), R.id.calIcon);
        // Moves the expected day three days ahead and hands it straight to the picker's listener,
        // as if the user had chosen it.
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(format.format(day.getTime()), text(view(dashboard), R.id.calendar));
        // the later pick can still be moved back: today stays open in the picker
        click(view(dashboard), R.id.calIcon);
        picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // A min date at or before now means today can still be chosen after a later day was
        // picked.
        assertTrue(picker.getDatePicker().getMinDate() <= System.currentTimeMillis());

        click(view(dashboard), R.id.next);
        assertTrue(screen(dashboard) instanceof bus_list);
        RecyclerView rv = view(dashboard).findViewById(R.id.rv);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) below would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertTrue(rv.getChildAt(0).performClick());
        // Runs the queued fragment change so the screen check sees bus_details.
        idle();
        assertTrue(screen(dashboard) instanceof bus_details);

        // Running count over the taps below: two lower seats give 2, upper bed 5 gives 3, freeing
        // lower seat 0 gives 2, lower bed 3 gives 3, and freeing upper bed 5 gives 2.
        seat(dashboard, R.id.left_seat, 0);
        seat(dashboard, R.id.right_seat, 1);
        footer(dashboard, 2);
        click(view(dashboard), R.id.upper);
        seat(dashboard, R.id.right_bed, 5);
        footer(dashboard, 3);
        click(view(dashboard), R.id.lower);
        // the seats picked before the switch are still picked: tapping one frees it
        seat(dashboard, R.id.left_seat, 0);
        footer(dashboard, 2);
        seat(dashboard, R.id.right_bed, 3);
        footer(dashboard, 3);
        click(view(dashboard), R.id.upper);
        seat(dashboard, R.id.right_bed, 5);
        footer(dashboard, 2);

        click(view(dashboard), R.id.done);
        assertTrue(screen(dashboard) instanceof payment_bus);
    }
}
