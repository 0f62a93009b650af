/*
 * Shows the operator code list for the signed-in user. Each time the view is created, it reads
 * userId, tokenNumber and the auth key from the "Mypreference" preferences and clears
 * operatorList. When a network is available, it then shows a loader and calls get_Rate. get_Rate
 * posts the user details and, on Success, saves and displays the current and utility balances,
 * fills operatorList with operatorName, rechargeOperatorCode and serviceName maps and hands the
 * list to operator_code_adapter. A Fail reply shows the server's message in a Snackbar.
 */
package multi.atoz_multi.recharge.fragment.APIuser;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.Api.operator_code_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operator_code extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    Dashboard dashboard;
    String userId, authKey, tokenNumber;
    SharedPreferences preferences;
    CustomLoader loader;
    RelativeLayout rootLayout, noDataLayout;
    ArrayList<HashMap<String, String>> operatorList = new ArrayList<>();
    LinearLayoutManager lLayout;

    /**
     * Anchored on the Dashboard's cl view, so dashboard must be set before any call; onCreateView
     * assigns it before the offline message can be shown.
     */
    private void ShowSnackbar(String mssg) {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        final Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView icon = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(mssg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);


        snackbarView.setPadding(10, 0, 0, 0);
        snackbarView.addView(snackView, 0);

        snackbar.show();

    }

    /**
     * Posts {"Multi":{userId, tokenNumber}} with authKey in the Authentication header; the loader
     * shown by onCreateView is dismissed in both callbacks.
     */
    private void get_Rate() {

        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url;
        url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorCode);
        AndroidNetworking.post(url)
                .addJSONObjectBody(requestObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a "Multi" object is ignored, which leaves the list
                            // empty and shows no message.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject inner = jsonObject.getJSONObject("Multi");
                                String response_result = inner.getString("response");

                                if (response_result.equals("Success")) {
                                    JSONArray set = inner.getJSONArray("data");
                                    // commit writes both balances synchronously before the
                                    // Dashboard's balance views are updated.
                                    preferences.edit()
                                            .putString("currentBalance", inner.getString("currentBalance").toString())
                                            .putString("utilityBalance", inner.getString("utilityBalance").toString())
                                            .commit();
                                    // Balances are parsed as floats and shown to two decimals, so
                                    // "1234.5" becomes "1234.50"; a non-numeric value throws
                                    // NumberFormatException, which is not a JSONException and so
                                    // is not taken by the catch below.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(inner.getString("currentBalance").toString())));

                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(inner.getString("utilityBalance").toString())));

                                    // operatorList is cleared each time the view is created, so a
                                    // view built again (Back) does not repeat the rows.
                                    for (int i = 0; i < set.length(); i++) {
                                        // Each data item must have all three keys; a missing one
                                        // throws JSONException, which ends the loop with the rows
                                        // added so far and skips runAdapter.
                                        JSONObject operator = set.getJSONObject(i);
                                        HashMap<String, String> operatorMap = new HashMap<String, String>();
                                        operatorMap.put("operatorName", operator.getString("operatorName"));
                                        operatorMap.put("rechargeOperatorCode", operator.getString("rechargeOperatorCode"));
                                        operatorMap.put("serviceName", operator.getString("serviceName"));
                                        operatorList.add(operatorMap);
                                    }
                                    // With no rows the adapter is not set, so the list stays
                                    // blank.
                                    if (operatorList.size() > 0)
                                        runAdapter();

                                } else if (response_result.equals("Fail")) {
                                    String message = inner.getString("Message");
                                    ShowSnackbar(message);
                                }

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request only dismisses the loader; no message is shown and the
                        // list stays empty.
                        loader.cancel();
                    }
                });
    }

    /**
     * Creates a fresh adapter over operatorList on each call and replaces any previous one.
     */
    private void runAdapter() {
        operator_code_adapter adapter =new operator_code_adapter(getContext(),operatorList);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        // Uses a translucent no-title theme; it is shown before get_Rate and cancelled in
        // get_Rate's callbacks.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operator Code");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The auth key is read from the "authoKey" preference; like the other two values, it is
        // null if it was never saved.
        authKey = preferences.getString("authoKey", null);
        lLayout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lLayout);
        operatorList.clear();
        // When offline, no request is made and the loader is never shown, so only the Snackbar
        // appears.
        boolean isConnected = Utils.isNetworkConnectedAvail(getContext());
        if (isConnected) {
            loader.show();
                    get_Rate();
        } else {
            ShowSnackbar("No Internet Connection.");
        }
        return rootView;

    }
}
