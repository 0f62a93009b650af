/*
 * Lists the beneficiaries of the current remitter, one row of beneficiary_list_adapter_custom per
 * map. onBindViewHolder copies six keys into six text views: name, mobile, account, bank, ifsc and
 * status. The adapter keeps the caller's list, not a copy. A screen that adds or removes
 * beneficiaries changes that list and has to notify the adapter before the rows change. A map that
 * lacks a key passes null to setText for that view.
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
 * Beneficiaries of the current remitter, as filled by remitter_number and add_beneficiary.
 */
public class beneficiary_list_adapter extends RecyclerView.Adapter<beneficiary_list_adapter.MyViewHolder> {
    Context context;
    /**
     * The caller's list itself; its size is the row count.
     */
    ArrayList<HashMap<String, String>> beneficiaries;

    public beneficiary_list_adapter(Context context, ArrayList<HashMap<String, String>> beneficiaries) {
        this.context = context;
        this.beneficiaries = beneficiaries;
    }

    @Override
    public int getItemCount() {
        return beneficiaries.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per row view in the constructor and reused on every bind.
         */
        TextView nameText, mobileText, accountText, bankText, ifscText, statusText;

        public MyViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            mobileText = (TextView) view.findViewById(R.id.mobile);
            accountText = (TextView) view.findViewById(R.id.account);
            bankText = (TextView) view.findViewById(R.id.bank);
            ifscText = (TextView) view.findViewById(R.id.ifsc);
            statusText = (TextView) view.findViewById(R.id.status);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each field is bound by key alone, so a row shows whatever the current map at that
        // position holds.
        HashMap<String, String> row = beneficiaries.get(position);
        holder.nameText.setText(row.get("name"));
        holder.mobileText.setText(row.get("mobile"));
        holder.accountText.setText(row.get("account"));
        holder.bankText.setText(row.get("bank"));
        holder.ifscText.setText(row.get("ifsc"));
        holder.statusText.setText(row.get("status"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.beneficiary_list_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
