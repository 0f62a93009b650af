/*
 * Binds each ledger map, keyed in upper case (PAYMENT_TO, DATE_TIME, PAYMENT_ID, TRANSFERTYPE,
 * STATUS, CREDIT, DEBIT, FINAL_AMOUNT), onto acc_report_custom. Values are shown as received with
 * no parsing. The date and amounts keep whatever format the source gives them, and a row cannot
 * fail to bind on bad data.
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
 * Adapter for the ledger report rows.
 */
public class acc_report extends RecyclerView.Adapter<acc_report.MyViewHolder> {
    ArrayList<HashMap<String, String>> report;
    Context context;

    public acc_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field order follows the row: counterpart, date, id, transfer type and status, then
         * credit, debit and final amount.
         */
        TextView paymentToText, dateText, paymentIdText, typeText, statusText, creditText, debitText, balanceText;

        public MyViewHolder(View view) {
            super(view);
            paymentToText = (TextView) view.findViewById(R.id.payment_to);
            dateText = (TextView) view.findViewById(R.id.date);
            paymentIdText = (TextView) view.findViewById(R.id.payment_id);
            typeText = (TextView) view.findViewById(R.id.transfer_type);
            statusText = (TextView) view.findViewById(R.id.status);
            creditText = (TextView) view.findViewById(R.id.credit);
            debitText = (TextView) view.findViewById(R.id.debit);
            balanceText = (TextView) view.findViewById(R.id.final_amount);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The keys are case-sensitive, so a map keyed "credit" rather than "CREDIT" shows "₹
        // null".
        HashMap<String, String> row = report.get(position);
        holder.paymentToText.setText(row.get("PAYMENT_TO"));
        // DATE_TIME is shown as given, with no epoch conversion like the adapters that read
        // addDate, so this field cannot throw.
        holder.dateText.setText(row.get("DATE_TIME"));
        holder.paymentIdText.setText(row.get("PAYMENT_ID"));
        holder.typeText.setText(row.get("TRANSFERTYPE"));
        holder.statusText.setText(row.get("STATUS"));
        // Each of credit, debit and final amount gets the "₹ " prefix even when the value is zero
        // or empty. A credit of "0" shows "₹ 0", and an empty string shows just "₹ ".
        holder.creditText.setText("₹ " + row.get("CREDIT"));
        holder.debitText.setText("₹ " + row.get("DEBIT"));
        // FINAL_AMOUNT is shown as given; nothing here works it out from credit and debit.
        holder.balanceText.setText("₹ " + row.get("FINAL_AMOUNT"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.acc_report_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
