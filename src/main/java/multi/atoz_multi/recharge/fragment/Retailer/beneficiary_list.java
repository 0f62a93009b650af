/*
 * Shows the beneficiaries held in the static remitter_number.Beneficiary_list in a vertical
 * RecyclerView through beneficiary_list_adapter, with an add button that opens add_beneficiary. It
 * fetches nothing itself, so the list must be filled before this screen is loaded, as
 * add_beneficiary does after a refresh. The host Dashboard and the root layout are also published
 * through static fields.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.adapters.Retailer.beneficiary_list_adapter;

public class beneficiary_list extends Fragment
{
    View rootView;
    /**
     * Static and overwritten on every view creation, so it always points at the host of the most
     * recently built instance.
     */
    public static Dashboard dashboard;
    CustomLoader loader;
    RecyclerView beneficiaryRecyclerView;
    LinearLayoutManager layoutManager;
    ImageView addRequestButton;
    /**
     * Static handle to the root layout of the most recently created view; it is set on each
     * onCreateView.
     */
    public static RelativeLayout rl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.beneficiary_list,container,false);
        rl = rootView.findViewById(R.id.rl);
        beneficiaryRecyclerView = rootView.findViewById(R.id.rv);
        addRequestButton = rootView.findViewById(R.id.add_request);

        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/sansserif.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Beneficiary List");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        layoutManager = new LinearLayoutManager(getContext());
        beneficiaryRecyclerView.setLayoutManager(layoutManager);

        // remitter_number.Beneficiary_list must be non-null here, since size() is called on it. An
        // empty list leaves the RecyclerView with no adapter, so only the add button is usable.
        if(remitter_number.Beneficiary_list.size()>0)
        {
            runAdapter();
        }
        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Adding a beneficiary leaves this screen; the list is rebuilt through
                // add_beneficiary's refresh rather than updated in place.
                add_beneficiary add_beneficiary = new add_beneficiary();
                ((Dashboard)getActivity()).load_fragment(add_beneficiary);
            }
        });

        return rootView;
    }

    private void runAdapter()
    {
        // The adapter is given the shared static list itself; it is set only once per view
        // creation.
        beneficiary_list_adapter adapter = new beneficiary_list_adapter(getContext(),remitter_number.Beneficiary_list);
        beneficiaryRecyclerView.setAdapter(adapter);
    }

}
