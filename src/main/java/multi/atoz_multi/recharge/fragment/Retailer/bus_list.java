/*
 * Shows a list screen with a filter dialog. onCreateView inflates the bus_list layout, reads the
 * user id, token and auth key from the Mypreference store, gives the RecyclerView a linear layout
 * manager and an adapter, and wires two taps. Tapping the filter icon shows the AlertDialog built
 * in onCreateView, and tapping that dialog's rl layout dismisses it. One dialog is built per
 * created view and is shown again on each tap.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.adapters.Retailer.bus_list_adapter;

public class bus_list extends Fragment {

    View rootView;
    ImageView filterIcon;
    RecyclerView recyclerView;
    Parcelable listState;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    SharedPreferences prefs;
    String userId, tokenNumber, authKey;
    private AlertDialog dialog;
    private boolean loading = true;

    /**
     * Builds a long snackbar on the dashboard's cl view and hides its own text view. It then
     * inserts the snackbar_custom layout at index 0, with the given text centred in white.
     */
    private void ShowSnackbar(String txt) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbar_text = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        snackbar_text.setVisibility(View.INVISIBLE);
        LayoutInflater li = LayoutInflater.from(getContext());
        View snackview = li.inflate(R.layout.snackbar_custom, null);
        ImageView imageview = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(txt);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Sets a new adapter built from the context only, then passes listState to the layout
     * manager's restore call. The layout manager must already be set, because getLayoutManager()
     * is dereferenced here.
     */
    private void runAdapter(){
        bus_list_adapter adapter = new bus_list_adapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_list, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        filterIcon = rootView.findViewById(R.id.filter);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Built once here with a translucent, no-title theme, so its rl view exists before the
        // listeners below are attached.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Values are read once per view creation. A key that was never stored gives null. The auth
        // key is read under the key "authoKey".
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        // The layout manager must be set before runAdapter, which calls onRestoreInstanceState on
        // getLayoutManager().
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        runAdapter();
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same dialog instance each time rather than building a new one.
                dialog.show();
            }
        });
        // rl is this dialog's own layout, so the listener attaches to the dialog created above.
        dialog.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return rootView;
    }

    /**
     * Dialog showing the filter_dialog layout. rl is each instance's own, so it does not keep the
     * views and activity of a screen that is gone.
     */
    public static class AlertDialog extends Dialog {

        /**
         * Found in the constructor right after the content view is set, so it can be used as soon
         * as the dialog is built.
         */
        public RelativeLayout rl;
        public static TextView heading;
        public static EditText otp;
        public static Button ok, cancel;
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            // setContentView must run before findViewById, because the lookup searches the content
            // just set; otherwise rl would be null.
            setContentView(R.layout.filter_dialog);
            rl = findViewById(R.id.rl);
        }
    }
}
