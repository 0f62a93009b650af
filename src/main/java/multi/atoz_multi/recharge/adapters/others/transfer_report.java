/*
 * Shows balance-transfer rows, each a map of string fields, as RecyclerView items from the
 * transfer_report_custom layout. onCreateViewHolder inflates an item and caches its four text
 * views. onBindViewHolder fills them from the row at that position, putting a rupee prefix before
 * transferAmount and turning addDate from Unix seconds into a day with getDate.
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
 * Adapter for the balance transfers made to members.
 */
public class transfer_report extends RecyclerView.Adapter<transfer_report.MyViewHolder> {
    /**
     * Stored as passed in, so the item count follows the caller's list.
     */
    ArrayList<HashMap<String, String>> transfers;
    Context context;

    public transfer_report(Context context, ArrayList<HashMap<String, String>> transfers) {
        this.context = context;
        this.transfers = transfers;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy ".
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Seconds times 1000 gives milliseconds. A non-numeric or empty addDate throws
        // NumberFormatException, and the date uses the default time zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameText, phoneText, amountText, dateText;

        public MyViewHolder(View view) {
            super(view);
            companyNameText = (TextView) view.findViewById(R.id.name);
            phoneText = (TextView) view.findViewById(R.id.phone);
            amountText = (TextView) view.findViewById(R.id.amount);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HashMap<String, String> row = transfers.get(position);
        holder.companyNameText.setText(row.get("companyName"));
        holder.phoneText.setText(row.get("mobileNumber"));
        // Concatenation shows the server's string after "₹ ", e.g. "250.00" becomes "₹ 250.00", or
        // "₹ null" if the key is missing.
        holder.amountText.setText("₹ " + row.get("transferAmount"));
        holder.dateText.setText(getDate(row.get("addDate")));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transfer_report_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
