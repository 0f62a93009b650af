/*
 * Binds each recharge map onto recharge_history_retailer_custom: operator, mobile number, amount
 * with a "₹ " prefix, status, recharge id, and addDate turned by getDate from epoch seconds into a
 * day. Each row's complaint view gets a listener that puts that row's rechargeId in a Bundle. The
 * listener then has the Dashboard load a new complain_retailer fragment with that Bundle. The list
 * is held by reference and only read.
 */
package multi.atoz_multi.recharge.adapters.Retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.fragment.Retailer.complain_retailer;

/**
 * Recharge history rows (both tabs; utility rows carry their service name under operatorName).
 * The complaint action opens complain_retailer for the row's recharge, so the context must be a
 * Dashboard.
 */
public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.MyViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> recharges;

    public recharge_history_retailer(Context context, ArrayList<HashMap<String, String>> recharges) {
        this.context = context;
        this.recharges = recharges;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy " in the default time
     * zone, as user_list does for addDate.
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Multiplies by 1000 because Calendar takes milliseconds: "1500000000" becomes
        // 1500000000000. s must be a String or the cast fails. A null or non-numeric value throws
        // NumberFormatException, which is not caught here.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // Only the day, month and year remain, so two recharges on the same day show the same
        // date. The trailing space from the pattern is kept.
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorText, mobileText, amountText, statusText, dateText, rechargeIdText, complainText;

        public MyViewHolder(View view) {
            super(view);
            operatorText = (TextView) view.findViewById(R.id.operator);
            mobileText = (TextView) view.findViewById(R.id.mobile);
            amountText = (TextView) view.findViewById(R.id.amount);
            statusText = (TextView) view.findViewById(R.id.status);
            dateText = (TextView) view.findViewById(R.id.date);
            rechargeIdText = (TextView) view.findViewById(R.id.recharge_id);
            complainText = (TextView) view.findViewById(R.id.complain);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The map is fetched once. Absent keys give null, which shows blank, except where a "₹ "
        // prefix is added.
        HashMap<String, String> row = recharges.get(position);
        holder.operatorText.setText(row.get("operatorName"));
        holder.mobileText.setText(row.get("mobileNumber"));
        holder.amountText.setText("₹ " + row.get("rechargeAmount"));
        holder.statusText.setText(row.get("status"));
        // This is the only field that must be numeric. A bad addDate throws here and stops the row
        // from binding.
        holder.dateText.setText(getDate(row.get("addDate")));
        holder.rechargeIdText.setText(row.get("rechargeId"));

        // The listener is on the complain view only, so tapping elsewhere on the row does nothing.
        // It is replaced on every bind, so a recycled row never keeps an earlier recharge's
        // listener.
        holder.complainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // "recharge_id" is the argument key complain_retailer is given. The value is the
                // same rechargeId shown in the row's id field.
                bundle.putString("recharge_id", recharges.get(position).get("rechargeId"));
                Fragment fm = new complain_retailer();
                // Arguments are attached before the fragment goes to load_fragment, because a
                // fragment's arguments must be set before it is added.
                fm.setArguments(bundle);
                ((Dashboard) context).load_fragment(fm);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_history_retailer_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
