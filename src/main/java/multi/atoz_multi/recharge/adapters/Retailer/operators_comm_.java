/*
 * Binds each commission map's operatorName, rechargeAmount and commissionAmount onto
 * operators_comm__custom, with "₹ " before both amounts. The list is held by reference and only
 * read. To refresh the rows, the caller changes the list and notifies the adapter.
 */
package multi.atoz_multi.recharge.adapters.Retailer;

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
 * Commission earned per operator between two dates: recharge total and commission.
 */
public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.MyViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> commissions;

    public operators_comm_(Context context, ArrayList<HashMap<String, String>> commissions) {
        this.context = context;
        this.commissions = commissions;
    }

    @Override
    public int getItemCount() {
        return commissions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorText, rechargeAmountText, commissionText;

        public MyViewHolder(View view) {
            super(view);
            operatorText = (TextView) view.findViewById(R.id.operator);
            rechargeAmountText = (TextView) view.findViewById(R.id.recharge_amount);
            commissionText = (TextView) view.findViewById(R.id.commission);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row map is fetched once per bind. A missing operatorName gives null, which the
        // TextView shows as empty.
        HashMap<String, String> row = commissions.get(position);
        holder.operatorText.setText(row.get("operatorName"));
        // Amounts are shown as received, with no parsing or rounding: "1250.5" appears as "₹
        // 1250.5". A missing key shows "₹ null", because concatenation turns null into the word
        // null.
        holder.rechargeAmountText.setText("₹ " + row.get("rechargeAmount"));
        holder.commissionText.setText("₹ " + row.get("commissionAmount"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operators_comm__custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
