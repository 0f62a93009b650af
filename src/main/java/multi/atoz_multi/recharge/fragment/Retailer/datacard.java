/*
 * Shows the datacard recharge screen. onCreateView inflates fragment_datacard, calls ReplaceFont
 * with SERIF and the Arial Narrow font asset, and sets the Dashboard header to "Datacard Recharge"
 * at size 16.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;

public class datacard extends Fragment {

    View rootView;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_datacard, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The host activity must be a Dashboard, because the cast throws otherwise and the heading
        // below is read from it.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Datacard Recharge");
        dashboard.heading.setTextSize(16);
        return rootView;
    }
}
