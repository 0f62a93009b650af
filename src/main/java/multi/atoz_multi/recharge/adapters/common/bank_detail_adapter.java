/*
 * Binds each bank map's bankName, accountNumber, ifscCode and bankAddress onto
 * bank_detail_adapter_custom, one row per entry in list order. The rows are display only, with no
 * listeners. The list is held by reference, so the caller changes it and notifies the adapter to
 * refresh.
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
 * Adapter for the saved bank accounts, one row per account.
 */
public class bank_detail_adapter extends RecyclerView.Adapter<bank_detail_adapter.MyViewHolder> {
    ArrayList<HashMap<String, String>> banks;
    Context context;

    /**
     * Stores the caller's list, not a copy. The row count follows its size.
     */
    public bank_detail_adapter(Context context, ArrayList<HashMap<String, String>> banks) {
        this.context = context;
        this.banks = banks;
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameText, accountNumberText, ifscText, addressText;

        public MyViewHolder(View view) {
            super(view);
            bankNameText = (TextView) view.findViewById(R.id.bank_name);
            accountNumberText = (TextView) view.findViewById(R.id.account_number);
            ifscText = (TextView) view.findViewById(R.id.ifsc);
            addressText = (TextView) view.findViewById(R.id.address);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each key is read once from the row. An absent key gives null, which the TextView shows
        // as empty.
        HashMap<String, String> row = banks.get(position);
        holder.bankNameText.setText(row.get("bankName"));
        // The account number is shown in full as received, with no masking or reformatting, so a
        // leading zero in the string stays.
        holder.accountNumberText.setText(row.get("accountNumber"));
        holder.ifscText.setText(row.get("ifscCode"));
        holder.addressText.setText(row.get("bankAddress"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // keeps the layout's own params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_detail_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
