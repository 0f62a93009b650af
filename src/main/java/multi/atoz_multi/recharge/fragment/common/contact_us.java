/*
 * Shows a static contact screen. It inflates the contactus_new layout and sets the host activity's
 * heading to "Contact Us" at text size 16, with no data loading or input handling.
 */
package multi.atoz_multi.recharge.fragment.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;

public class contact_us extends Fragment {

    View rootView;
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contactus_new, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The cast assumes the fragment is hosted by Dashboard; any other host makes it throw.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Contact Us");
        dashboard.heading.setTextSize(16);
        return rootView;
    }
}
