/*
 * Shows a placeholder screen: onCreateView inflates the coming_soon layout without attaching it to
 * the container, keeps it in rootView and returns it.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multi.atoz_multi.recharge.R;

public class comingsoon extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.coming_soon, container, false);
        return rootView;
    }
}
