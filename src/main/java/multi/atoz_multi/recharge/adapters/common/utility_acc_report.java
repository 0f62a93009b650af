/*
 * Binds each utility ledger map, keyed in upper case, onto utility_acc_report_custom: payee,
 * mobile number, date text, transfer type, status, the amount and the final amount. The row has a
 * single amount column, filled from DEBIT; a CREDIT value in the map is not shown. Values are
 * displayed as received, and the list is only read.
 */
package multi.atoz_multi.recharge.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.R;

/**
 * Adapter for the utility report rows; FINAL_AMOUNT holds the balance after the entry and DEBIT
 * its amount.
 */
public class utility_acc_report extends RecyclerView.Adapter<utility_acc_report.MyViewHolder> {
    ArrayList<HashMap<String, String>> report;
    Context context;

    public utility_acc_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds one amount field, not separate credit and debit fields, plus a mobile number that
         * the general ledger row does not show.
         */
        TextView paymentToText, mobileText, dateText, typeText, statusText, amountText, balanceText;

        public MyViewHolder(View view) {
            super(view);
            paymentToText = (TextView) view.findViewById(R.id.payment_to);
            mobileText = (TextView) view.findViewById(R.id.mobile);
            dateText = (TextView) view.findViewById(R.id.date);
            typeText = (TextView) view.findViewById(R.id.transfer_type);
            statusText = (TextView) view.findViewById(R.id.status);
            amountText = (TextView) view.findViewById(R.id.amount);
            balanceText = (TextView) view.findViewById(R.id.final_amount);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The keys are case-sensitive. An absent key gives a blank field, or "₹ null" where the
        // prefix is added.
        HashMap<String, String> row = report.get(position);
        holder.paymentToText.setText(row.get("PAYMENT_TO"));
        holder.mobileText.setText(row.get("MOBILE_NUMBER"));
        // DATE_TIME is shown as the source sends it, with no epoch conversion, so a bad date
        // cannot throw here.
        holder.dateText.setText(row.get("DATE_TIME"));
        holder.typeText.setText(row.get("TRANSFERTYPE"));
        holder.statusText.setText(row.get("STATUS"));
        // DEBIT fills the amount field. A map with DEBIT "150" and FINAL_AMOUNT "850" shows "₹
        // 150" and "₹ 850".
        holder.amountText.setText("₹ " + row.get("DEBIT"));
        holder.balanceText.setText("₹ " + row.get("FINAL_AMOUNT"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.utility_acc_report_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
