/*
 * Helpers shared by the report tests: pay and transfer write records straight into the stub
 * server's state, and the rest read or move the list of the screen currently shown. Every
 * list-reading helper goes through list, so each call measures and lays the RecyclerView out at
 * 1000 by 1000 px before scrolling it, counting rows or binding one.
 */
package multi.atoz_multi.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

/** Helpers of the report tests: records in the stub's state, the list of the screen shown, a frozen screen. */
abstract class ReportTestBase extends AppTestBase {

    /** n payments of 10 by the user to numbers 9800000000, 9800000001, ... to the operator. */
    static void pay(String mobile, String operatorId, int n) {
        State state = StubServer.state();
        for (int i = 0; i < n; i++) {
            // "98%08d" pads i to eight digits, so i = 5 gives 9800000005; each call records a
            // payment of 10.
            state.addTransaction(state.user(mobile), state.operator(operatorId), String.format("98%08d", i), 10);
        }
    }

    /** Records a balance transfer (type "Transfer") from a user to a member, as TransferBalance would. */
    static JSONObject transfer(String from, String to, double amount, String wallet) throws Exception {
        State state = StubServer.state();
        JSONObject parent = state.user(from), member = state.user(to);
        // The wallet names the balance field changed on both sides, such as "currentBalance" or
        // "utilityBalance"; the amount leaves the parent and reaches the member.
        State.addBalance(parent, wallet, -amount);
        State.addBalance(member, wallet, amount);
        JSONObject record = StubServer.json("transferId", state.newId(), "fromUserId", parent.getString("userId"),
                "toUserId", member.getString("userId"), "companyName", member.getString("companyName"),
                "mobileNumber", to, "transferAmount", amount, "wallet", wallet, "type", "Transfer", "message", "",
                "addDate", State.now());
        state.transfers.add(record);
        return record;
    }

    /** The day of an addDate (epoch seconds), as the date fields hold it. */
    static String day(String addDate) {
        // addDate holds seconds, hence the * 1000 for Date's milliseconds; Locale.US fixes the
        // digit form whatever the default locale is.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(Long.parseLong(addDate) * 1000));
    }

    static RecyclerView list(Dashboard dashboard) {
        RecyclerView rv = view(dashboard).findViewById(R.id.rv);
        // An EXACTLY spec of 1000 in both directions gives the list a fixed viewport, so scrollBy
        // can move it and rows get laid out.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    static int rows(Dashboard dashboard) {
        RecyclerView.Adapter adapter = list(dashboard).getAdapter();
        // A list with no adapter yet counts as holding no rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The list's row at position, bound by the screen's adapter. */
    @SuppressWarnings("unchecked")
    static View row(Dashboard dashboard, int position) {
        RecyclerView rv = list(dashboard);
        // A fresh holder is created and bound instead of reading a child view, so rows outside the
        // viewport can be checked too; each call makes a new view.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Scrolls the list down to its end, as the user does for the next page, and lets the page arrive. */
    static void scrollToEnd(Dashboard dashboard) throws InterruptedException {
        list(dashboard).scrollBy(0, 100_000);
        answer();
    }

    /** Whether the screen is left frozen: the window takes no touches or a loader still shows. */
    static boolean frozen(Dashboard dashboard) {
        boolean loader = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every CustomLoader still showing counts, not only the latest dialog.
            loader |= dialog instanceof CustomLoader && dialog.isShowing();
        }
        // A window left with FLAG_NOT_TOUCHABLE counts as frozen even when no loader is up.
        return loader || (dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }
}
