/*
 * Lists the host Browse_Plans activity's plans whose "recharge_short_description" equals the
 * "type" argument, in a vertical RecyclerView. The "rtype" argument picks the adapter mode:
 * "prepaid" selects "prepaid", and any other value selects "dth". Both arguments must be supplied,
 * and each view creation makes the host's toolbar and linear_scroll visible.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Browse_Plans;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.adapters.Retailer.browse_plans_adapter;

public class frag_browse_plans extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Browse_Plans browse_plans;
    /**
     * Rebuilt on every filter call. The adapter receives this same list object.
     */
    ArrayList<HashMap<String, String>> plans = new ArrayList<>();
    String planType, rechargeType;
    RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_browse_plans, container, false);
        browse_plans = (Browse_Plans) getActivity();
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        browse_plans.toolbar.setVisibility(View.VISIBLE);
        browse_plans.linear_scroll.setVisibility(View.VISIBLE);

        // getArguments must be non-null, and rechargeType must be non-null for contentEquals.
        planType = getArguments().getString("type");
        rechargeType = getArguments().getString("rtype");
        if (rechargeType.contentEquals("prepaid")) {
            runAdapter_prepaid(planType);
        } else {
            runAdapter_dth(planType);
        }

        return rootView;
    }

    /**
     * Copies the matching entries from the host's Plans. If Plans has 5 entries and 2 match
     * planType, the adapter gets those 2. The no-data panel appears only when nothing matches
     * while Plans is non-empty, so an empty Plans leaves it hidden.
     */
    private void runAdapter_dth(String planType) {
        if (plans != null) {
            plans.clear();
        }
        for (int i = 0; i < browse_plans.Plans.size(); i++) {
            if (browse_plans.Plans.get(i).get("recharge_short_description").contentEquals(planType)) {
                plans.add(browse_plans.Plans.get(i));
            }
        }
        if (plans.size() == 0 && browse_plans.Plans.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        browse_plans_adapter plans_adapter = new browse_plans_adapter(getContext(), plans, "dth");
        recyclerView.setAdapter(plans_adapter);
    }

    /**
     * Same filter and no-data rule as runAdapter_dth. Only the mode string passed to the adapter
     * differs.
     */
    private void runAdapter_prepaid(String planType) {
        if (plans != null) {
            plans.clear();
        }
        for (int i = 0; i < browse_plans.Plans.size(); i++) {
            if (browse_plans.Plans.get(i).get("recharge_short_description").contentEquals(planType)) {
                plans.add(browse_plans.Plans.get(i));
            }
        }
        if (plans.size() == 0 && browse_plans.Plans.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        browse_plans_adapter plans_adapter = new browse_plans_adapter(getContext(), plans, "prepaid");
        recyclerView.setAdapter(plans_adapter);
    }
}
