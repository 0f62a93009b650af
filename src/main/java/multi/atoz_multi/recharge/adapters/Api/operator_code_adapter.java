/*
 * Shows one row per operator map, with three text views of operator_code_adapter_custom filled
 * from the keys operatorName, serviceName and rechargeOperatorCode. The list is the caller's own,
 * not a copy, so a change to it shows only after the caller notifies the adapter. A map that lacks
 * a key passes null to setText for that view.
 */
package multi.atoz_multi.recharge.adapters.Api;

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
 * Adapter for the operator codes an API user sends with a recharge.
 */
public class operator_code_adapter extends RecyclerView.Adapter<operator_code_adapter.MyViewHolder> {
    /**
     * Kept by reference, so getItemCount and onBindViewHolder always read the caller's current
     * list.
     */
    ArrayList<HashMap<String, String>> operators;
    Context context;

    public operator_code_adapter(Context context, ArrayList<HashMap<String, String>> operators) {
        this.context = context;
        this.operators = operators;
    }

    @Override
    public int getItemCount() {
        return operators.size();
    }

    /**
     * Looks up the three views once per row view, so binding reuses them instead of searching
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorText, serviceText, codeText;

        public MyViewHolder(View view) {
            super(view);
            operatorText = (TextView) view.findViewById(R.id.operator_name);
            serviceText = (TextView) view.findViewById(R.id.service_name);
            codeText = (TextView) view.findViewById(R.id.operator_code);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HashMap<String, String> row = operators.get(position);
        holder.operatorText.setText(row.get("operatorName"));
        holder.serviceText.setText(row.get("serviceName"));
        holder.codeText.setText(row.get("rechargeOperatorCode"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operator_code_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
