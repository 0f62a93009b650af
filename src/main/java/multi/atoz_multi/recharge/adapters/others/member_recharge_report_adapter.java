/*
 * Shows member recharge rows, each a map of string fields, as RecyclerView items built from the
 * member_recharge_report_adapter_custom layout. onCreateViewHolder inflates an item and caches its
 * seven text views in MyViewHolder. onBindViewHolder then copies the row at that position into
 * them, adding a rupee prefix to the amount and turning addDate from Unix seconds into a day with
 * getDate.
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
 * Adapter for the members' recharges; utility rows carry their service name as operatorName.
 */
public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.MyViewHolder> {
    /**
     * Held by reference, so getItemCount and binding always reflect the caller's current list.
     */
    ArrayList<HashMap<String, String>> recharges;
    Context context;

    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> recharges) {
        this.context = context;
        this.recharges = recharges;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy ".
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Multiplies seconds by 1000 for milliseconds, e.g. "1577880000" becomes 1577880000000.
        // Non-numeric or empty input throws NumberFormatException, and the day follows the
        // device's default time zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // The trailing space in the pattern is kept in the returned string.
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameText, phoneText, operatorText, operatorNumberText, amountText, statusText, dateText;

        public MyViewHolder(View view) {
            super(view);
            // The member's companyName goes into the view with id name.
            companyNameText = (TextView) view.findViewById(R.id.name);
            phoneText = (TextView) view.findViewById(R.id.phone);
            operatorText = (TextView) view.findViewById(R.id.operator_name);
            operatorNumberText = (TextView) view.findViewById(R.id.operator_number);
            amountText = (TextView) view.findViewById(R.id.amount);
            statusText = (TextView) view.findViewById(R.id.status);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HashMap<String, String> row = recharges.get(position);
        holder.companyNameText.setText(row.get("companyName"));
        holder.phoneText.setText(row.get("mobileNumber"));
        holder.operatorText.setText(row.get("operatorName"));
        holder.operatorNumberText.setText(row.get("operatorNumber"));
        // The server's amount string is shown as is after "₹ ", e.g. "10.00" gives "₹ 10.00". Java
        // string concatenation turns a missing value into "₹ null".
        holder.amountText.setText("₹ " + row.get("rechargeAmount"));
        holder.statusText.setText(row.get("status"));
        // addDate must be a numeric string, since getDate parses it without a check.
        holder.dateText.setText(getDate(row.get("addDate")));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_recharge_report_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
