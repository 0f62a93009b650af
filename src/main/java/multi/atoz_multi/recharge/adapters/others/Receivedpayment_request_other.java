/*
 * Binds each received-request map onto receivedpayment_request_other_custom: sender, mobile
 * number, bank, payment id, amount with "₹ ", addDate turned from epoch seconds into a day by
 * getDate, status and the sender's remark. The transfer button's listener copies mobileNumber,
 * requestId and requestAmount into a Bundle under mob_no, req_id and amt, then has the Dashboard
 * load send_balance with it. requestId is passed but never shown in the row. The list is held by
 * reference and only read.
 */
package multi.atoz_multi.recharge.adapters.others;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.fragment.others.send_balance;

/**
 * Adapter for the payment requests received from members. The transfer button opens send_balance
 * for the row's number, request id and amount, so the context must be a Dashboard activity.
 */
public class Receivedpayment_request_other extends RecyclerView.Adapter<Receivedpayment_request_other.MyViewHolder> {
    ArrayList<HashMap<String, String>> requests;
    Context context;

    public Receivedpayment_request_other(Context context, ArrayList<HashMap<String, String>> requests) {
        this.context = context;
        this.requests = requests;
    }

    /**
     * Converts a Unix time in seconds, passed as a String, to "dd-MM-yyyy ".
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Multiplies by 1000 because Calendar takes milliseconds: "1500000000" becomes
        // 1500000000000. s must be a String or the cast fails. A null or non-numeric value throws
        // NumberFormatException, which is not caught here.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // Only day, month and year are kept, followed by the trailing space from the pattern. The
        // time zone is the device default.
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView senderNameText, phoneText, bankNameText, paymentIdText, amountText, dateText, statusText, userRemarkText;
        /**
         * This is the only interactive view in the row.
         */
        Button transferButton;

        public MyViewHolder(View view) {
            super(view);
            senderNameText = (TextView) view.findViewById(R.id.name);
            phoneText = (TextView) view.findViewById(R.id.phone);
            bankNameText = (TextView) view.findViewById(R.id.bank_name);
            paymentIdText = (TextView) view.findViewById(R.id.payment_id);
            amountText = (TextView) view.findViewById(R.id.amount);
            dateText = (TextView) view.findViewById(R.id.date);
            statusText = (TextView) view.findViewById(R.id.status);
            userRemarkText = (TextView) view.findViewById(R.id.user_remark);
            transferButton = (Button) view.findViewById(R.id.transfer);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The map is fetched once for display. An absent key shows blank, except amount, which
        // shows "₹ null".
        HashMap<String, String> row = requests.get(position);
        holder.senderNameText.setText(row.get("senderName"));
        holder.phoneText.setText(row.get("mobileNumber"));
        holder.bankNameText.setText(row.get("bankName"));
        holder.paymentIdText.setText(row.get("paymentId"));
        holder.amountText.setText("₹ " + row.get("requestAmount"));
        // addDate must be numeric seconds, or binding throws. The other fields tolerate absent
        // keys.
        holder.dateText.setText(getDate(row.get("addDate")));
        holder.statusText.setText(row.get("status"));
        holder.userRemarkText.setText(row.get("userRemark"));

        // The listener is replaced on every bind, so a recycled row's button acts on its new
        // request rather than an earlier one.
        holder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The keys mob_no, req_id and amt are the names send_balance is handed, so they
                // must match what that fragment looks up.
                bundle.putString("mob_no", requests.get(position).get("mobileNumber"));
                bundle.putString("req_id", requests.get(position).get("requestId"));
                // The amount goes across raw, without the "₹ " prefix used in the row: a row
                // showing "₹ 500" passes "500".
                bundle.putString("amt", requests.get(position).get("requestAmount"));
                Fragment fm = new send_balance();
                // Arguments are attached before load_fragment, because a fragment's arguments must
                // be set before it is added.
                fm.setArguments(bundle);
                ((Dashboard) context).load_fragment(fm);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.receivedpayment_request_other_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
