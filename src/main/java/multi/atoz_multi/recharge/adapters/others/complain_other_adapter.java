/*
 * Shows a list of complaint rows, each a map of string fields keyed by name, as RecyclerView items
 * built from the complain_other_adapter_custom layout. The RecyclerView calls onCreateViewHolder
 * to inflate an item and look up its text views once, then onBindViewHolder for each position to
 * copy that row's values in. getItemCount limits positions to the list's size. Time fields arrive
 * as Unix seconds in strings and are turned into day strings by getDate before display.
 */
package multi.atoz_multi.recharge.adapters.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import multi.atoz_multi.recharge.R;

/**
 * Adapter for the user's complaints.
 */
public class complain_other_adapter extends RecyclerView.Adapter<complain_other_adapter.MyViewHolder> {
    /**
     * The caller's list is stored as given, not copied, so rows the caller adds later count in
     * getItemCount and bind by position.
     */
    ArrayList<HashMap<String, String>> complaints;
    Context context;

    public complain_other_adapter(Context context, ArrayList<HashMap<String, String>> complaints) {
        this.context = context;
        this.complaints = complaints;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy ".
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Seconds become milliseconds, e.g. "1577880000" gives 1577880000000. The cast throws if s
        // is not a String, and an empty or non-numeric string throws NumberFormatException.
        // Calendar.getInstance uses the device's default time zone, so the day shown follows that
        // zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // The pattern ends in a space, so every result carries a trailing blank, e.g. "01-01-2020
        // ".
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated item, so binding a recycled item does not search the view
         * tree again.
         */
        TextView complainIdText, rechargeIdText, complainText, statusText, adminRemarkText, dateText, solveDateText, solveByText;

        public MyViewHolder(View view) {
            super(view);
            complainIdText = (TextView) view.findViewById(R.id.complain_id);
            rechargeIdText = (TextView) view.findViewById(R.id.recharge_id);
            complainText = (TextView) view.findViewById(R.id.complain);
            statusText = (TextView) view.findViewById(R.id.status);
            adminRemarkText = (TextView) view.findViewById(R.id.admin_remark);
            dateText = (TextView) view.findViewById(R.id.date);
            solveDateText = (TextView) view.findViewById(R.id.solve_date);
            solveByText = (TextView) view.findViewById(R.id.solve_by);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HashMap<String, String> row = complaints.get(position);
        holder.complainIdText.setText(row.get("complainId"));
        holder.rechargeIdText.setText(row.get("rechargeId"));
        holder.complainText.setText(row.get("complain"));
        holder.statusText.setText(row.get("status"));
        holder.adminRemarkText.setText(row.get("adminRemark"));
        // Every row needs a numeric addDate, because getDate parses it without a check.
        holder.dateText.setText(getDate(row.get("addDate")));
        // An unsolved complaint has no solve time yet.
        String solveDate = row.get("solveDate");
        // An empty value or "0" both mean no solve time and show "-". Only a real timestamp
        // reaches getDate. The row must contain the key, since a missing one gives null and
        // length() throws.
        if (solveDate.length() == 0 || solveDate.contentEquals("0")) {
            holder.solveDateText.setText("-");
        } else {
            holder.solveDateText.setText(getDate(solveDate));
        }
        holder.solveByText.setText(row.get("solveBy"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself. Passing parent
        // still gives the inflated root its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complain_other_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
