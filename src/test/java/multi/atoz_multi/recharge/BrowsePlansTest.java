/*
 * Tests the plan browser: choosing an operator in a recharge form and tapping browse starts
 * Browse_Plans, which the test builds from the started Intent. It then lists zones, and picking a
 * zone loads plan tabs from the stub server. Picking a plan writes its amount back into the form
 * and finishes the browser. The row helper lays out the list currently shown, so the same code
 * reads both zones and plans.
 */
package multi.atoz_multi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import multi.atoz_multi.recharge.Activity.Browse_Plans;
import multi.atoz_multi.recharge.Activity.Dashboard;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowsePlansTest extends AppTestBase {

    /** Opens Browse_Plans from the form's browse link, with the operator at this spinner position. */
    private static Browse_Plans browse(Dashboard dashboard, int operator) {
        ((Spinner) view(dashboard).findViewById(R.id.operator)).setSelection(operator);
        // Lets the spinner's selection reach the form before browse is tapped.
        idle();
        click(view(dashboard), R.id.browse);
        // Robolectric does not launch the started activity by itself. The Intent Dashboard sent is
        // used to build and run Browse_Plans directly.
        return Robolectric.buildActivity(Browse_Plans.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private static String tabs(Browse_Plans plans) {
        StringBuilder tabs = new StringBuilder();
        // The tab labels are the TextViews inside linear_scroll, joined with single spaces, e.g.
        // "Topup Data".
        for (int i = 0; i < plans.linear_scroll.getChildCount(); i++) {
            tabs.append(((TextView) plans.linear_scroll.getChildAt(i)).getText()).append(' ');
        }
        return tabs.toString().trim();
    }

    @Test
    public void prepaidZoneShowsPlanTabsAndAPickedPlanFillsTheAmount() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.prepaid);
        Browse_Plans plans = browse(dashboard, 0);
        // The toolbar with the tabs stays hidden until a zone is chosen.
        assertEquals(View.GONE, plans.toolbar.getVisibility());

        clickRow(plans, 4); // Delhi NCR
        answer();
        assertEquals(View.VISIBLE, plans.toolbar.getVisibility());
        assertEquals("Topup Data", tabs(plans));
        assertEquals("₹ 299", text(row(plans, 0), R.id.amount));
        // Tapping the second tab replaces the list with that tab's plans, so row 0 now shows 58.
        assertTrue(plans.linear_scroll.getChildAt(1).performClick());
        idle();
        assertEquals("₹ 58", text(row(plans, 0), R.id.amount));
        clickRow(plans, 0);
        // The form receives the bare amount without the rupee sign, and picking a plan closes the
        // browser.
        assertEquals("58", text(view(dashboard), R.id.amount));
        assertTrue(plans.isFinishing());
    }

    @Test
    public void dthPlansFillTheDthAmount() throws Exception {
        Dashboard dashboard = login("9000000001", "retail@123");
        click(view(dashboard), R.id.dth_);
        Browse_Plans plans = browse(dashboard, 0);
        clickRow(plans, 0);
        answer();
        assertEquals("Monthly Annual", tabs(plans));
        // After the zone, the list shows plans, so row 0 is now the first plan.
        clickRow(plans, 0);
        assertEquals("299", text(view(dashboard), R.id.amount));
    }

    /** The row at position of the list Browse_Plans shows now (zones or plans). */
    private static View row(Browse_Plans plans, int position) {
        RecyclerView rv = plans.findViewById(R.id.frame).findViewById(R.id.rv);
        // Measured and laid out by hand so the list's rows exist as children that can be read and
        // clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(position);
    }

    private static void clickRow(Browse_Plans plans, int position) {
        assertTrue(row(plans, position).performClick());
        idle();
    }
}
