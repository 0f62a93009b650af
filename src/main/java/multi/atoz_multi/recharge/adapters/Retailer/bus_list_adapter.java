/*
 * Shows five identical rows of a static bus layout. A tap on any row asks the Dashboard to load a
 * new bus_details fragment. No per-row data is bound, so the view holder keeps no view references
 * and the position does not change what a tap does.
 */
package multi.atoz_multi.recharge.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.fragment.Retailer.bus_details;

/**
 * Fixed bus list: no data is fetched, every row is the sample drawn by bus_list_adapter_custom.
 * Tapping a row opens the seat map; the context must be a Dashboard.
 */
public class bus_list_adapter extends RecyclerView.Adapter<bus_list_adapter.MyViewHolder> {
    Context context;

    public bus_list_adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at five and takes no input. Changing it only changes how many
        // identical rows appear.
        return 5;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The listener is replaced on each bind, and every row does the same thing. The cast to
        // Dashboard happens only at tap time, so another context fails with ClassCastException on
        // the first tap, not when the list is shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) context).load_fragment(new bus_details());
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bus_list_adapter_custom, parent, false);
        return new MyViewHolder(itemView);
    }
}
