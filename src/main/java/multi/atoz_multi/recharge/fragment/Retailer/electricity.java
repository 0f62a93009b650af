/*
 * Lets a retailer look up and pay an electricity bill. Setup reads the user id, token, auth key
 * and outlet id from the "Mypreference" store, fills the operator spinner from local ELECTRICITY
 * rows, and wires handlers to fetch bill details, copy the fetched due amount into the amount
 * field, and submit the payment. Both requests post a JSON body wrapped under "Multi" with an
 * "Authentication" header, and read back a "Multi" object whose "response" is "Success" or "Fail".
 * The handlers share state through instance fields: operatorId holds the spinner's last selection,
 * and dueAmount holds the last successful lookup.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.app.Dialog;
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

public class electricity extends Fragment {
    View rootView;
    Spinner operatorSpinner;
    RelativeLayout billDetailsLayout, containerLayout;
    DB database;
    EditText consumerNoInput, amountInput;
    /**
     * Static, so one list is shared by every instance of this fragment. getOperator rebuilds it,
     * and the spinner listener reads it by position.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    /**
     * Filled from three sources: input fields (consumerNumber, amount), preferences (tokenNumber,
     * authKey, outletId) and the bill lookup response (customerName, dueDate, dueAmount).
     */
    String operatorId, consumerNumber, amount, tokenNumber, dueDate, authKey, dueAmount, customerName, outletId;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId, deviceId;
    /**
     * Built once per view creation. Its static widgets are written by getBill_details, and it is
     * shown only on a successful lookup.
     */
    private AlertDialog dialog;
    Dashboard dashboard;

    /**
     * Anchors a long snackbar on the Dashboard's cl view. It hides the stock text and inserts the
     * custom snackbar_custom view at index 0. dashboard must already be set, which happens in
     * onCreateView before the first call.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_electricity, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // Constructing the dialog assigns AlertDialog's static ok, name, date and amount widgets.
        // The OK listener further down depends on that, so this line must stay above it.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        billDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.bill_details);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNoInput = (EditText) rootView.findViewById(R.id.consmer_no);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        database = new DB(getContext());

        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Electricity Bill");
        dashboard.heading.setTextSize(16);

        // Keys are read as they stand, including "authoKey". Any missing key yields null.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        outletId = preferences.getString("outletId", null);

        // When the stored outlet id is "0", the otp_outletid fragment is loaded with "_from" set
        // to "electricity". The rest of this setup still runs afterwards.
        if (outletId.contentEquals("0")) {
            otp_outletid fragment = new otp_outletid();
            Bundle b = new Bundle();
            b.putString("_from", "electricity");
            fragment.setArguments(b);
            ((Dashboard) getActivity()).load_fragment(fragment);
        }

        // Runs before the spinner listener is attached. Setting the adapter here gives the spinner
        // its positions, and the listener maps those positions to operator ids.
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes operator_list directly. This holds because setSpinnerInfo
                // builds the adapter from this same list.
                operatorId = operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        billDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNoInput.getText().toString();

                // The only check is an empty field. Text made of spaces passes and is sent as is.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader is shown before the request starts. Both the response and
                        // error callbacks cancel it.
                        loader.show();
                        getBill_details();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // ok is static, so this binds to the button of the dialog constructed above. The button
        // copies the last fetched dueAmount into the amount field and closes the dialog.
        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(dueAmount);
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNoInput.getText().toString();
                amount = amountInput.getText().toString();

                // Checks run in order, consumer number first and then amount. Only emptiness is
                // tested, not whether the amount is numeric.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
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
     * Posts userId, operatorId, tokenNumber and the consumer number, the last under the key
     * "mobileNumber". On success it fills and shows the bill dialog; on "Fail" it shows the
     * server's Message.
     */
    private void getBill_details() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();

        try {
            multiObject.put("userId", userId);
            multiObject.put("operator", operatorId);
            multiObject.put("mobileNumber", consumerNumber);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources. http and server are concatenated directly, and "/"
        // separates server, folder and the endpoint name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillDetails))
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
                            // A response without a "Multi" object, or one arriving after the user
                            // has left this screen, is ignored. Only "Success" and "Fail" in
                            // "response" are acted on.
                            if (response.has("Multi") && isAdded()) {
                                // Re-parses the response text into a new object and reads "Multi"
                                // from that copy.
                                JSONObject mainObject = new JSONObject(response.toString());
                                JSONObject object = mainObject.getJSONObject("Multi");
                                String res = object.getString("response");
                                String Message = object.getString("Message");
                                if (res.equals("Success")) {
                                    // Keys are read with the server's own casing. A missing key
                                    // throws JSONException, which the outer catch ignores, so the
                                    // dialog then stays hidden.
                                    customerName = object.getString("Customername");
                                    dueDate = object.getString("Duedate");
                                    dueAmount = object.getString("Dueamount");
                                    AlertDialog.name.setText("Customer Name: " + customerName);
                                    AlertDialog.date.setText("Due Date: " + dueDate);
                                    AlertDialog.amount.setText("Amount: \u20B9 " + dueAmount);
                                    loader.cancel();
                                    dialog.show();
                                } else if (res.equals("Fail")) {
                                    try {
                                        loader.cancel();
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // On a network error only the loader is dismissed, and no message is shown.
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Clears the shared list, then loads every operator row whose serviceName is 'ELECTRICITY'.
     * Each row becomes a map with operatorId, operatorName and imgUrl. An empty result shows "Data
     * not found." and leaves the spinner without an adapter.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator" + " WHERE " + DB.Table.Name.serviceName + " = 'ELECTRICITY'";
        Cursor cursor = database.findCursor(query, null);
        // moveToNext puts the cursor on the first row, and the loop then reads getCount rows,
        // advancing after each one. With 3 rows it reads rows 0, 1 and 2, and the last advance
        // moves past the end.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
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
        // The adapter receives the shared operator_list itself, so the spinner's positions match
        // the list's indexes.
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }

    /**
     * Sends the same fields as the bill lookup plus amount and deviceId. On success it stores the
     * new balances, updates the Dashboard header, and returns to Dashboard_frag_retailer with the
     * back stack cleared.
     */
    private void submit() {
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

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillPayment))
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
                                JSONObject mainObject = new JSONObject(response.toString());
                                JSONObject object = mainObject.getJSONObject("Multi");
                                String res = object.getString("response");
                                String Message = object.getString("Message");
                                if (res.equals("Success")) {
                                    // commit writes both balances to preferences synchronously
                                    // before the header views are updated.
                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance").toString())
                                            .putString("utilityBalance", object.getString("utilityBalance").toString())
                                            .commit();
                                    // The balance string is parsed as a float and shown to two
                                    // decimals. "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    // ShowSnackbar is wrapped so that any exception it throws does
                                    // not stop the navigation below.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                    // Skipped when the user has left this screen.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Unlike the bill lookup, a failed payment request tells the user the
                        // server could not be reached. Any exception from the snackbar is
                        // swallowed.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Its widgets are static, so they always refer to the most recently constructed dialog. The
     * fragment writes the customer name, due date and amount into them directly before showing it.
     */
    public static class AlertDialog extends Dialog {
        public static Button ok;
        public static TextView name, date, amount;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            // The content view must be set before findViewById can resolve the four widgets from
            // bill_detail_dialog.
            setContentView(R.layout.bill_detail_dialog);
            ok = (Button) findViewById(R.id.ok_btn);
            name = (TextView) findViewById(R.id.name);
            date = (TextView) findViewById(R.id.date);
            amount = (TextView) findViewById(R.id.amount);
        }
    }
}
