/*
 * Binds each rate map's operatorName, commissionPercentage and amountType onto
 * commission_rate_custom, one row per operator in list order. Values are shown exactly as
 * received, with no parsing, prefixes or units. The list is held by reference and only read.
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
 * Adapter for the operator margin rates.
 */
public class commission_rate extends RecyclerView.Adapter<commission_rate.MyViewHolder> {
    ArrayList<HashMap<String, String>> rates;
    Context context;

    public commission_rate(Context context, ArrayList<HashMap<String, String>> rates) {
        this.context = context;
        this.rates = rates;
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorText, commissionText, amountTypeText;

        public MyViewHolder(View view) {
            super(view);
            operatorText = (TextView) view.findViewById(R.id.operator_name);
            commissionText = (TextView) view.findViewById(R.id.commission);
            amountTypeText = (TextView) view.findViewById(R.id.amount_type);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row map is fetched once. A missing key shows as a blank field, with no "null" text,
        // because no prefix is concatenated here.
        HashMap<String, String> row = rates.get(position);
        holder.operatorText.setText(row.get("operatorName"));
        // No "%" or "₹ " is added to the rate, unlike the amount columns of other adapters, so
        // "2.5" shows as "2.5". amountType appears in its own field beside it.
        holder.commissionText.setText(row.get("commissionPercentage"));
        holder.amountTypeText.setText(row.get("amountType"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commission_rate_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
