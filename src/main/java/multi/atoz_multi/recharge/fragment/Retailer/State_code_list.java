/*
 * Lists zone names and their codes inside the Browse_Plans activity, hiding that activity's
 * toolbar and linear_scroll while this screen is shown. Two string-array resources are paired by
 * index into maps with the keys "zone_name" and "zone_code", and the resulting list is handed to
 * the state_code adapter behind a vertical RecyclerView.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import multi.atoz_multi.recharge.Activity.Browse_Plans;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.adapters.Retailer.state_code;

public class State_code_list extends Fragment
{
    View rootView;
    List<String> zoneNames,zoneCodes;
    RecyclerView zoneRecyclerView;
    LinearLayoutManager layoutManager;
    Browse_Plans browsePlans;
    ArrayList<HashMap<String,String>> zoneList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView  = inflater.inflate(R.layout.state_code,container,false);

        // The cast requires a Browse_Plans host; its toolbar and linear_scroll views are hidden
        // here and nothing in this class makes them visible again.
        browsePlans = (Browse_Plans) getActivity();
        browsePlans.toolbar.setVisibility(View.GONE);
        browsePlans.linear_scroll.setVisibility(View.GONE);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");

        zoneRecyclerView = rootView.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(getContext());
        zoneRecyclerView.setLayoutManager(layoutManager);

        zoneNames = Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zoneCodes = Arrays.asList(getResources().getStringArray(R.array.Zone_code));

        // The Zone_code array must have at least as many entries as Zone_name, or get(i) throws
        // IndexOutOfBoundsException; extra codes are ignored. For example, names {"A","B"} with
        // codes {"1","2","3"} give two entries and drop "3".
        for (int i =0;i<zoneNames.size();i++)
        {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("zone_name",zoneNames.get(i));
            hashMap.put("zone_code",zoneCodes.get(i));

            zoneList.add(hashMap);
        }

        // The adapter receives the list built above and reads each row's text through the two
        // keys.
        state_code adapter = new state_code(getContext(),zoneList);
        zoneRecyclerView.setAdapter(adapter);

        return rootView;
    }
}
