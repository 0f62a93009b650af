/*
 * Lets a retailer pay a gas bill. onCreateView reads the session values from the "Mypreference"
 * shared preferences, fills the operator spinner from local operator rows whose service name is
 * GAS, and wires the submit button. The spinner listener stores the picked operator's id in
 * operatorId. The click handler copies the two inputs into mobileNumber and amount, and submit
 * posts them with the session values as a JSON body nested under "Multi". On a "Success" reply the
 * new balances are saved to preferences, shown on the Dashboard, and the app returns to the
 * retailer dashboard fragment; a "Fail" reply only shows the server message.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.DB;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.Retailer.operator_adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One gas bill payment screen, hosted by Dashboard, whose views it writes to directly.
 */
public class gasbill extends Fragment {

    View view;
    RelativeLayout rootLayout;
    Button submitButton;

    Dashboard dashboard;
    Spinner operatorSpinner;
    EditText consumerNumberInput, amountInput;
    /**
     * mobileNumber holds the typed consumer number and amount the typed amount, both refreshed on
     * each submit click; operatorId is set only by the spinner listener, so it stays null until
     * the spinner reports a selection.
     */
    String mobileNumber, amount, operatorId, tokenNumber, deviceId, userId, authKey;

    CustomLoader loader;

    DB db;
    /**
     * Static, so one list is shared by every instance of this fragment; getOperator clears it
     * before refilling it, and spinner positions index straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();

    SharedPreferences preferences;

    /**
     * Shows s in a long Snackbar anchored on the Dashboard's cl view. The stock text view is
     * hidden and the snackbar_custom layout, with s centred in white, is inserted as the first
     * child. Most callers wrap it in try/catch and drop any exception.
     */
    private void ShowSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView success = (ImageView) snackView.findViewById(R.id.image);
        TextView message = (TextView) snackView.findViewById(R.id.tv);
        message.setText(s);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Reads every operator row whose service-name column equals 'GAS' into operator_list, as maps
     * with operatorId, operatorName and imgUrl keys. It then binds the spinner, or shows "Data not
     * found." when no row matched.
     */
    private void getOperator() {
        operator_list.clear();
        String q = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'GAS'";
        Cursor cursor = db.findCursor(q, null);
        // The first moveToNext puts the cursor on row 0, and the loop then reads getCount rows,
        // advancing after each one. With 3 rows it reads positions 0, 1 and 2, and the last move
        // steps past the end.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> h_map = new HashMap<>();
                h_map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                h_map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                h_map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(h_map);
                cursor.moveToNext();
            }
        }
        cursor.close();

        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {
            }
        }

    }

    /**
     * The adapter is built over operator_list itself, so spinner position n maps to operator_list
     * entry n.
     */
    private void setSpinnerInfo() {
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }

    /**
     * Sends the payment request. The consumer number goes under the mobileNumber key and the
     * picked operator's id under operator. This must run after the click handler has set
     * mobileNumber and amount and shown the loader, since both callbacks cancel that loader.
     */
    private void submit() {
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("operator", operatorId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("amount", amount);
            multiObject.put("deviceId", deviceId);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
            Log.d("ouiyty", String.valueOf(requestObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from the http, server, folder and OperatorRecharge string resources,
        // and the stored auth key is sent as the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ouiyty", String.valueOf(response));
                        loader.cancel();
                        try {
                            // A reply without a "Multi" object, or with a response code other than
                            // "Success" or "Fail", changes nothing on screen apart from the
                            // cancelled loader.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject object = jsonObject.getJSONObject("Multi");
                                String responseCode = object.getString("response");
                                String message = object.getString("Message");
                                if (responseCode.equals("Success")) {
                                    // Both balances are stored first, so later screens that read
                                    // these preference keys see the new values; commit writes them
                                    // synchronously.
                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance").toString())
                                            .putString("utilityBalance", object.getString("utilityBalance").toString())
                                            .commit();
                                    // Each balance string is parsed and shown with two decimals,
                                    // so "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    try {
                                        // The message is shown on the Dashboard's view before the
                                        // fragment is replaced, so it stays visible on the
                                        // dashboard screen that follows.
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    // Skipped when the user has left this screen.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (responseCode.equals("Fail")) {

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }

                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Any network or HTTP error cancels the loader and shows one fixed
                        // message; the error itself is not read.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here. The views, DB, dashboard and preferences must be set before
        // getOperator, which queries db and may call ShowSnackbar. The spinner listener is
        // attached after the adapter is bound.
        view = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        operatorSpinner = (Spinner) view.findViewById(R.id.operator);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl);
        submitButton = (Button) view.findViewById(R.id.submit);
        consumerNumberInput = (EditText) view.findViewById(R.id.consmer_no);
        amountInput = (EditText) view.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        // Sets the shared Dashboard title for this screen.
        dashboard.heading.setText("Gas Bill");
        dashboard.heading.setTextSize(16f);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Session values stored under these keys, with the auth key read from "authoKey"; a
        // missing key gives null.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes operator_list because the adapter was built on that same
                // list.
                operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty fields are rejected, and they are checked in order, so with both
                // empty just the consumer-number message shows.
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = consumerNumberInput.getText().toString();
                amount = amountInput.getText().toString();
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                }
                else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }
                else {
                    // The connectivity check comes before the loader, so no loader appears when
                    // there is no connection.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader is shown here and cancelled in submit's callbacks.
                        loader.show();
                        submit();
                    }
                        else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });


        return view;
    }
}
