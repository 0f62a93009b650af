/*
 * Runs the postpaid recharge screen. It fills an operator spinner from the local operator table
 * rows whose service name is 'POST-PAID', checks the number and amount typed in, and posts a
 * recharge request as JSON to a server address built from string resources. The operator list is a
 * static field that getOperator clears and refills each time the view is created, and the spinner
 * listener reads the chosen operator id from it by position. Login values come from the
 * "Mypreference" preferences. On a successful reply the new wallet balances are written back there
 * and into the dashboard header, and the screen then returns to the retailer dashboard.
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

public class postpaid extends Fragment {
    View rootView;
    Dashboard dashboard;
    /**
     * Static, so every instance of this fragment shares one list. Spinner position i indexes
     * straight into it, so changing or reordering it after the adapter is set changes which
     * operator id a selection yields.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operatorSpinner;
    /**
     * submit() sends these fields. mobileNumber and amountValue are captured on each submit click,
     * operatorId by the spinner listener, and userId, tokenNumber and authKey from preferences in
     * onCreateView.
     */
    String mobileNumber, amountValue, operatorId, userId, tokenNumber, authKey, deviceId;
    Button submitButton;
    RelativeLayout relativeLayout;
    CustomLoader loader;
    DB db;
    SharedPreferences prefs;
    EditText numberField, amountField;

    /**
     * The order of setup matters. getOperator runs only after operatorSpinner and dashboard are
     * assigned, because it sets the spinner's adapter and, when no rows are found, shows a
     * snackbar anchored on the dashboard.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postpaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        numberField = (EditText) rootView.findViewById(R.id.number);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The host activity must be a Dashboard or this cast throws. The heading, the snackbar
        // anchor and both balance views all come from it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Postpaid Recharge");
        dashboard.heading.setTextSize(16);

        prefs = getContext().getSharedPreferences(
                "Mypreference", Context.MODE_PRIVATE);
        // Each value is null if it was never stored. A null put into a JSONObject removes that
        // key, so a missing userId or tokenNumber is simply absent from the request body.
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter was built from this same list, so position i is also the list index.
                // operatorId is only ever set here.
                operatorId = operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = numberField.getText().toString();
                amountValue = amountField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // The checks stop at the first failure. Only the number's length is tested: a
                // 9-character entry gets the 10-digit message, and 10 or more characters pass. The
                // amount need only be non-empty.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (amountValue.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader stays up until onResponse or onError cancels it.
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * The snackbar is created with empty text and its built-in text view is hidden. The message is
     * instead shown in white, centred text inside the inflated snackbar_custom layout, inserted as
     * the snackbar layout's first child.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * moveToNext in the condition puts the cursor on row 0. Each pass of the loop then reads the
     * current row and advances, so with 3 rows the passes read rows 0, 1 and 2. With no rows the
     * spinner gets no adapter and "Data not found." is shown.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'POST-PAID'";
        Cursor cursor = db.findCursor(query, null);
        if (cursor != null && cursor.moveToNext()) {
            for (int count = 0; count < cursor.getCount(); count++) {
                HashMap<String, String> hashMap = new HashMap<>();
                // Each row becomes a map with operatorId, operatorName and imgUrl keys, read from
                // the columns named by DB.Table.Name.
                hashMap.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                hashMap.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                hashMap.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(hashMap);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        operator_adapter op_adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(op_adapter);
    }

    /**
     * The body is one object whose only key, Multi, holds userId, operator, mobileNumber, amount,
     * deviceId and tokenNumber. authKey travels separately in the Authentication header.
     */
    private void submit() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("operator", operatorId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("amount", amountValue);
            multiObject.put("deviceId", deviceId);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server, folder and OperatorRecharge resources, with a slash
        // before folder and before OperatorRecharge. The reply arrives later on the listener.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply with no Multi key, or with a response other than Success or
                            // Fail, only closes the loader. A missing key inside Multi throws a
                            // JSONException, which is caught and dropped.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject wallet_response = jsonObject.getJSONObject("Multi");
                                String response_status = wallet_response.getString("response");
                                String Message = wallet_response.getString("Message");

                                if (response_status.equals("Success")) {
                                    // Both balances are committed synchronously before the header
                                    // changes. Each is shown with two decimals, so "1250.5"
                                    // displays as "1250.50".
                                    prefs.edit().putString("currentBalance", wallet_response.getString("currentBalance").
                                            toString()).putString("utilityBalance", wallet_response.getString("utilityBalance").
                                            toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(wallet_response.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(wallet_response.getString("utilityBalance").toString())));

                                    // Any exception from showing the message is swallowed, so
                                    // loading the dashboard fragment and clearing the back stack
                                    // still happen, unless the user has left this screen.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }

                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (response_status.equals("Fail")) {
                                    // On Fail only the server's message appears, and the typed
                                    // number and amount are left in place.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // On a network or server error the loader is dismissed and the user is told
                    // the server was not reached.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
