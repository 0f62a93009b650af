/*
 * Shows a water bill payment form inside the Dashboard activity and sends the payment to the
 * server. onCreateView reads the saved session values, loads the WATER operators from the local
 * database into the spinner, and sets up the submit button. Picking an operator stores its id. A
 * valid submit shows the loader and calls submit, which posts one JSON request. The response
 * handler closes the loader; on success it saves and shows the new balances and returns to the
 * retailer dashboard, and it shows the server's message on Success or Fail.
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

public class water extends Fragment {

    String deviceId;
    /**
     * Static, so every instance of this class shares one list; getOperator clears and refills it,
     * and its order matches the spinner positions because the adapter is built from this same
     * list.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();

    View rootView;
    Button submitButton;
    Spinner operatorSpinner;
    EditText consumerNumberField, amountField;
    RelativeLayout layout;
    CustomLoader loader;
    DB db;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * operatorId stays null until the spinner reports a selection; consumerNumber and amount are
     * copied from the fields again on each click.
     */
    String userId, authKey, tokenNumber,operatorId, consumerNumber, amount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named fragment_gas, so every id looked up below must exist in that
        // layout.
        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        layout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNumberField = (EditText) rootView.findViewById(R.id.consmer_no);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The cast requires the host activity to be a Dashboard; its heading, balance, ubalance
        // and cl views are used directly.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Water Bill");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // A missing key gives null, and that null is later passed into the request body and header
        // as it is.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operator_list directly; for example, position 2 picks the
                // third operator's "operatorId".
                operatorId = operator_list.get(position).get("operatorId");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNumberField.getText().toString();
                amount = amountField.getText().toString();
                // Only empty fields are rejected, checked in this order, so the first empty one
                // sets the message; the contents are otherwise sent as typed.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown before the request starts, and both the success and
                    // error callbacks cancel it.
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    private void getOperator() {
        operator_list.clear();
        // Selects only the rows whose service name column equals the literal WATER.
        String sql = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'WATER'";
        Cursor cursor = db.findCursor(sql, null);
        if (cursor != null) {
            // The first moveToNext puts the cursor on row one; the loop then reads the current row
            // and advances getCount times, so 3 rows give 3 maps in query order.
            if (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                    map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                    map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                    operator_list.add(map);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        // The adapter is set only when at least one operator was found; otherwise a message is
        // shown and any exception from showing it is ignored.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            try {
                ShowSnackbar("Data not found.");
            }catch (Exception e) {

            }
        }
    }

    private void setSpinnerInfo() {
        operator_adapter customAdapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(customAdapter);
    }

    private void submit() {
        // The body has the shape {"Multi": {...}}, and the consumer number goes under the key
        // mobileNumber. With org.json, putting a null value drops that key, so an unset operator
        // or session value is left out of the body.
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("operator", operatorId);
            multiObject.put("mobileNumber", consumerNumber);
            multiObject.put("amount", amount);
            multiObject.put("deviceId", deviceId);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources as http + server + "/" + folder + "/" + the endpoint
        // name, and the saved authKey goes in the Authentication header.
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
                            if (response.has("Multi")) {
                                // A missing "response" or "Message" key throws a JSONException,
                                // which the empty catch below absorbs, so the user sees no message
                                // in that case.
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status = object.getString("response");
                                String message = object.getString("Message");
                                // Only the statuses Success and Fail are handled; any other value
                                // shows nothing.
                                if (status.equals("Success")) {
                                    // commit writes synchronously, so the new balances are saved
                                    // before the views are updated.
                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance").toString())
                                            .putString("utilityBalance", object.getString("utilityBalance").toString())
                                            .commit();

                                    // Each balance is parsed as a float and shown with two
                                    // decimals; for example, "1234.5" is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e) {
                                    }

                                    // After the message, the retailer dashboard replaces this
                                    // screen and clearBackstack is called, unless the user has
                                    // left this screen.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or server errors dismiss the loader and tell the user the
                        // server was not reached.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });

    }


    private void ShowSnackbar(String msg) {
        // The Snackbar is attached to the dashboard's cl view rather than to this fragment's
        // layout. Its own text is hidden, and the snackbar_custom view is inserted at index 0 with
        // the message centred in white.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
