/*
 * Binds each complaint map, keyed complainId, rechargeId, complain, status, adminRemark and
 * addDate, onto complain_retailer_adapter_custom. Every string is copied as it is except addDate,
 * which getDate turns from epoch seconds into a day string. The list is held by reference and only
 * read; its size sets the row count.
 */
package multi.atoz_multi.recharge.adapters.Retailer;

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
 * The retailer's complaints, one row per complaint with the admin's remark.
 */
public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.MyViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> complaints;

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> complaints) {
        this.context = context;
        this.complaints = complaints;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy " in the default time
     * zone, as user_list does for addDate.
     */
    public String getDate(CharSequence s) {
        // Locale.ENGLISH sets only the calendar's locale. The time zone still comes from the
        // device default.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Multiplies by 1000 because Calendar takes milliseconds: "1500000000" becomes
        // 1500000000000. s must be a String or the cast fails. A null or non-numeric value makes
        // Long.parseLong throw NumberFormatException, which is not caught here.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // Only day, month and year are kept, so the time of day is dropped. The result also keeps
        // the trailing space from the pattern.
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView complainIdText, rechargeIdText, complainText, statusText, remarkText, dateText;

        public MyViewHolder(View view) {
            super(view);
            complainIdText = (TextView) view.findViewById(R.id.complain_id);
            rechargeIdText = (TextView) view.findViewById(R.id.recharge_id);
            complainText = (TextView) view.findViewById(R.id.complain);
            statusText = (TextView) view.findViewById(R.id.status);
            remarkText = (TextView) view.findViewById(R.id.remark);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row map is fetched once and read by key. An absent key gives null, which the
        // TextView shows as empty.
        HashMap<String, String> row = complaints.get(position);
        holder.complainIdText.setText(row.get("complainId"));
        holder.rechargeIdText.setText(row.get("rechargeId"));
        holder.complainText.setText(row.get("complain"));
        holder.statusText.setText(row.get("status"));
        holder.remarkText.setText(row.get("adminRemark"));
        // Unlike the other fields, addDate must be present and numeric, or binding this row
        // throws.
        holder.dateText.setText(getDate(row.get("addDate")));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complain_retailer_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
