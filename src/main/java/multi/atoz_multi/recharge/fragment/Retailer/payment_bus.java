/*
 * Shows the payment layout and nothing else: onCreateView inflates R.layout.payment without
 * attaching it to the container and returns it, with no listeners, data or network calls.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multi.atoz_multi.recharge.R;


public class payment_bus extends Fragment {
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment, container, false);

        return rootView;
    }
}
