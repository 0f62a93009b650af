/*
 * Fetches the user's operator commission rates from the OperatorCommission endpoint and lists them
 * in a RecyclerView. onCreateView reads the saved user id, token and auth key from the
 * "Mypreference" shared preferences and clears rateList. When a network is available, it then
 * shows a loader and calls get_Rate. The success callback saves and displays the returned balances
 * and appends one map per rate with the keys commissionPercentage, operatorName and amountType. It
 * then calls runAdapter to attach commission_rate over that list.
 */
package multi.atoz_multi.recharge.fragment.common;

import android.content.Context;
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
import multi.atoz_multi.recharge.adapters.common.commission_rate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commisionRate extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    RelativeLayout layout,noDataLayout;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    /**
     * Filled by the response callback and handed to the adapter as the same list object. It
     * outlives the view, which is why onCreateView clears it.
     */
    ArrayList<HashMap<String, String>> rateList=new ArrayList<>();

    /**
     * Same custom indefinite Snackbar as the password screen, but made with dashboard.cl from the
     * host activity instead of a view from this fragment's layout.
     */
    private void ShowSnackbar(String s) {
        Snackbar bar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) bar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        bar.show();
    }
    private void get_Rate()
    {
        // The body is {"Multi":{"userId":..,"tokenNumber":..}}. The auth key travels in the
        // Authentication header rather than in the body.
        JSONObject mainObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("tokenNumber",tokenNumber);
            mainObj.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getResources().getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorCommission))
                .addJSONObjectBody(mainObj).addHeaders("Authentication",authKey).setTag("test").setPriority(Priority.MEDIUM).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before parsing, so it goes away whatever the reply
                        // contains.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseValue = jsonObject.getString("response");
                                if (responseValue.equals("Success")) {
                                    // getJSONArray throws if "data" is missing. The catch below
                                    // swallows that, leaving the balances untouched, the list
                                    // empty and no adapter set.
                                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                                    // Balances are saved and shown before the rows are parsed, so
                                    // a bad entry in data still leaves them updated. For example,
                                    // "250" is shown as "250.00".
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // A JSONException on entry n stops the loop with entries 0 to
                                    // n-1 already in rateList. It also skips runAdapter, so
                                    // nothing is displayed.
                                    for (int a=0;a<jsonArray.length();a++)
                                    {
                                        JSONObject object=jsonArray.getJSONObject(a);
                                        HashMap<String,String> map=new HashMap<>();
                                        map.put("commissionPercentage",object.getString("commissionPercentage"));
                                        map.put("operatorName",object.getString("operatorName"));
                                        map.put("amountType",object.getString("amountType"));
                                        rateList.add(map);
                                    }
                                    // With zero rows no adapter is attached, and the RecyclerView
                                    // stays empty.
                                    if (rateList.size() > 0) {
                                        runAdapter();
                                    }
                                }
                                else if (responseValue.equals("Fail")) {
                                    // Fail shows the server's Message; any other response value
                                    // does nothing.
                                    String message = jsonObject.getString("Message");
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A failure only closes the loader; no message is shown and the list stays
                        // empty.
                        loader.cancel();
                    }
                });
    }
    /**
     * Builds a fresh adapter over rateList on each call. The layout manager was already set in
     * onCreateView before the request started.
     */
    private void runAdapter() {
        commission_rate adapter=new commission_rate(getContext(),rateList);
        recyclerView.setAdapter(adapter);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv);
        loader =new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        layout=(RelativeLayout)rootView.findViewById(R.id.rl);
        noDataLayout=(RelativeLayout)rootView.findViewById(R.id.Nodata);
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Margin Rate");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Needed because the fragment instance, and with it this list, can outlive its view.
        // Without the clear, a re-created view would show each rate twice.
        rateList.clear();
        // When offline, no request is made, and the message stays up indefinitely.
        if (Utils.isNetworkConnectedAvail(getContext()))
        {
            loader.show();
            get_Rate();
        }
        else {
            ShowSnackbar("No Internet Connection.");
        }
        return rootView;
    }
}
