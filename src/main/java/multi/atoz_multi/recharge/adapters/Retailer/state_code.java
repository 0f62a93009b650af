/*
 * Lists zone maps by zone_name in state_code_custom. A tap passes that row's zone_code, not its
 * name, to getPlans on the hosting Browse_Plans. The adapter only shows names and forwards codes;
 * loading the plans is left to the activity.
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

import multi.atoz_multi.recharge.Activity.Browse_Plans;
import multi.atoz_multi.recharge.R;

/**
 * Zone list of Browse_Plans; tapping a zone asks the activity for that zone's plans. The context
 * must be the Browse_Plans activity.
 */
public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> zones;

    /**
     * Keeps the caller's list reference. The row count follows its size whenever the adapter is
     * notified.
     */
    public state_code(Context context, ArrayList<HashMap<String, String>> zones) {
        this.context = context;
        this.zones = zones;
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView zoneNameText;

        public MyViewHolder(View view) {
            super(view);
            zoneNameText = (TextView) view.findViewById(R.id.name);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A zone with no zone_name shows as a blank row but can still be tapped. A missing
        // zone_code sends null to getPlans.
        holder.zoneNameText.setText(zones.get(position).get("zone_name"));
        // The listener is replaced on every bind, so a recycled row forwards its new zone's code.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Browse_Plans) context).getPlans(zones.get(position).get("zone_code"));
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_code_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
