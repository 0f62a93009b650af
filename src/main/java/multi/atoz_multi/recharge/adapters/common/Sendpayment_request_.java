/*
 * Binds each sent-request map, keyed bankName, paymentId, requestAmount, addDate, status,
 * userRemark and adminRemark, onto sendpayment_request__custom. The amount gets a "₹ " prefix, and
 * getDate turns addDate from epoch seconds into a day string. The rows are display only: no
 * listeners are set. The list is held by reference and never changed here.
 */
package multi.atoz_multi.recharge.adapters.common;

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
 * Adapter for the payment requests the user has sent.
 */
public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.MyViewHolder> {
    ArrayList<HashMap<String, String>> requests;
    Context context;

    public Sendpayment_request_(Context context, ArrayList<HashMap<String, String>> requests) {
        this.context = context;
        this.requests = requests;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy ".
     */
    public String getDate(CharSequence s) {
        // Locale.ENGLISH sets only the calendar's locale. The time zone is the device default, so
        // the same seconds can fall on different days in different zones.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Multiplies by 1000 because Calendar takes milliseconds: "1500000000" becomes
        // 1500000000000. s must be a String or the cast fails. A null or non-numeric value throws
        // NumberFormatException, which is not caught.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // Only day, month and year survive, followed by the trailing space from the pattern.
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameText, paymentIdText, amountText, dateText, statusText, userRemarkText, adminRemarkText;

        public MyViewHolder(View view) {
            super(view);
            bankNameText = (TextView) view.findViewById(R.id.bank_name);
            paymentIdText = (TextView) view.findViewById(R.id.payment_id);
            amountText = (TextView) view.findViewById(R.id.amount);
            dateText = (TextView) view.findViewById(R.id.date);
            statusText = (TextView) view.findViewById(R.id.status);
            userRemarkText = (TextView) view.findViewById(R.id.user_remark);
            adminRemarkText = (TextView) view.findViewById(R.id.admin_remark);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The map is fetched once and read by key. An absent key yields null, which shows blank
        // except where "₹ " is added.
        HashMap<String, String> row = requests.get(position);
        holder.bankNameText.setText(row.get("bankName"));
        holder.paymentIdText.setText(row.get("paymentId"));
        // The amount is shown as received with no parsing: "500" appears as "₹ 500", and a missing
        // key as "₹ null".
        holder.amountText.setText("₹ " + row.get("requestAmount"));
        // addDate must be a numeric string. A null or empty value throws here and stops the row
        // from binding.
        holder.dateText.setText(getDate(row.get("addDate")));
        holder.statusText.setText(row.get("status"));
        holder.userRemarkText.setText(row.get("userRemark"));
        // Shows the admin's remark next to the user's own note. Either may be absent, and then its
        // field is blank.
        holder.adminRemarkText.setText(row.get("adminRemark"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sendpayment_request__custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
