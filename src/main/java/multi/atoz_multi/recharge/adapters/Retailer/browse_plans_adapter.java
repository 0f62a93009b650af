/*
 * Binds plan maps to rows of browse_plans_adapter_custom, reading recharge_amount,
 * recharge_talktime, recharge_validity and recharge_long_description. A tap sends the chosen
 * amount back through the static amount field of prepaid or dth, then finishes the activity. That
 * field is written with no check, so it must already point to a live view when a row is tapped.
 */
package multi.atoz_multi.recharge.adapters.Retailer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.fragment.Retailer.dth;
import multi.atoz_multi.recharge.fragment.Retailer.prepaid;

/**
 * Plans or offers. Tapping one writes its amount into the prepaid (mode "prepaid") or DTH (any
 * other mode) amount field and closes the hosting activity.
 */
public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> plans;
    /**
     * Compared with "prepaid" by exact, case-sensitive content on every tap, so "Prepaid" goes to
     * dth. A null mode throws on the first tap, not at construction.
     */
    String mode;

    /**
     * Stores the caller's list reference, so changes the caller makes show once the adapter is
     * notified.
     */
    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> plans, String mode) {
        this.context = context;
        this.plans = plans;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView amountText, talktimeText, validityText, descriptionText;

        public MyViewHolder(View view) {
            super(view);
            amountText = (TextView) view.findViewById(R.id.amount);
            talktimeText = (TextView) view.findViewById(R.id.talktime);
            validityText = (TextView) view.findViewById(R.id.validity);
            descriptionText = (TextView) view.findViewById(R.id.description);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HashMap<String, String> row = plans.get(position);
        // A missing recharge_amount key shows as "₹ null", because Java string concatenation turns
        // null into the text null.
        holder.amountText.setText("₹ " + row.get("recharge_amount"));
        holder.talktimeText.setText(row.get("recharge_talktime"));
        holder.validityText.setText(row.get("recharge_validity"));
        holder.descriptionText.setText(row.get("recharge_long_description"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the raw value goes across, without the "₹ " prefix shown in the row: a row
                // showing "₹ 199" writes "199".
                String amount = plans.get(position).get("recharge_amount");
                if (mode.contentEquals("prepaid")) {
                    prepaid.amount.setText(amount);
                } else {
                    dth.amount.setText(amount);
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's own params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browse_plans_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
