/*
 * Helpers for tests whose screen shows a RecyclerView. rows and row read the current screen's
 * list, laid out 3000 px tall. frozen reports whether a CustomLoader dialog still shows or the
 * window refuses touches.
 */
package multi.atoz_multi.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the payment request, member and balance tests: the list of the screen shown, a frozen screen. */
abstract class MemberTestBase extends AppTestBase {

    /**
     * Gives 0 when the list has no adapter yet, so a list that never loaded counts as having no
     * rows.
     */
    static int rows(Dashboard dashboard) {
        RecyclerView.Adapter adapter = list(dashboard, 3000).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row shown at position (within the first rows that fit 3000 px). */
    static View row(Dashboard dashboard, int position) {
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, so asking
        // for a position beyond what fits in 3000 px throws here.
        return list(dashboard, 3000).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the screen is left frozen: the window takes no touches or a loader still shows. */
    static boolean frozen(Dashboard dashboard) {
        // Only a CustomLoader that is still showing counts; Robolectric's list of shown dialogs
        // also keeps ones already dismissed.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomLoader && dialog.isShowing()) {
                return true;
            }
        }
        return (dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }
}
