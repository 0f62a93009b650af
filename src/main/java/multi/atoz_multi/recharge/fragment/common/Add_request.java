/*
 * Shows a form for sending a payment request and posts it to the server. onCreateView reads the
 * session values and builds the bank spinner from the JSON array saved under "bank_array".
 * Choosing a bank keeps its id. A valid submit shows the loader and calls add_request, which sends
 * the form together with the requestFor value held in frag_sendpayment_request. On Success the new
 * balances are saved and shown and frag_sendpayment_request is loaded; on Fail only the server's
 * message is shown. The banks inner class pairs an id with a name, and its toString supplies the
 * spinner text.
 */
package multi.atoz_multi.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ArrayAdapter;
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
import java.util.List;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_request extends Fragment {

    /**
     * bankId and bankName only hold values while the bank list is being built; selectedBankId
     * stays null until the spinner reports a selection.
     */
    String amount, tokenNumber, authKey, userId, userType, selectedBankId, referenceId, message, bankId, bankName;
    Spinner bankSpinner;
    EditText referenceField, amountField, remarkField;
    Button submitButton;
    RelativeLayout layout;
    /**
     * Created the first time the view is built and cleared when the view is built again on the
     * same instance, so banks are never listed twice.
     */
    List<banks> bankList;
    ArrayAdapter<banks> bankAdapter;
    Dashboard dashboard;
    SharedPreferences preferences;
    View rootView;
    CustomLoader loader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        referenceField = (EditText) rootView.findViewById(R.id.ref_no);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        remarkField = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        layout = (RelativeLayout) rootView.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Request");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        try {
            // Expects an array of objects, each with "bankId" and "bankName". A JSONException at
            // any point skips the rest of this block, so the spinner is then left without an
            // adapter.
            JSONArray banks_array = new JSONArray(preferences.getString("bank_array", null));
            if (bankList == null) {
                bankList = new ArrayList<banks>();
            } else {
                bankList.clear();
            }
            for (int i = 0; i < banks_array.length(); i++) {
                bankId = banks_array.getJSONObject(i).getString("bankId");
                bankName = banks_array.getJSONObject(i).getString("bankName");
                banks bank = new banks(bankId, bankName);
                bankList.add(bank);
            }

            // outer_spinner styles the closed spinner and the platform dropdown layout styles the
            // open list; in both, the text comes from banks.toString.
            bankAdapter = new ArrayAdapter<banks>(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds banks objects, so the selected item can be cast back to read
                // its id.
                banks bank = (banks) parent.getItemAtPosition(position);
                selectedBankId = bank.bankId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referenceId = referenceField.getText().toString();
                amount = amountField.getText().toString();
                message = remarkField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The fields are checked in order, and only the first empty one is reported; for
                // example, with both the reference and the amount empty, only the reference
                // message appears.
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (message.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    add_request();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    private void ShowSnackbar(String msg) {
        // The Snackbar is attached to this fragment's rl layout; its own text is hidden and the
        // snackbar_custom view is inserted at index 0.
        Snackbar snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_LONG);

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

    private void add_request() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            // If no bank has been selected, selectedBankId is null and org.json leaves the bankId
            // key out of the body.
            multiObject.put("bankId", selectedBankId);
            multiObject.put("referenceId", referenceId);
            multiObject.put("amount", amount);
            multiObject.put("message", message);
            // requestFor is read from the static field of frag_sendpayment_request at send time,
            // so it must be set before this request is sent.
            multiObject.put("requestFor", frag_sendpayment_request.request_for);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequest))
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

                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status = object.getString("response");

                                // "Message" is read inside each branch, so a response whose status
                                // is neither Success nor Fail does not need that key.
                                if (status.equals("Success")) {
                                    String message = object.getString("Message");
                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance").toString())
                                            .putString("utilityBalance", object.getString("utilityBalance").toString())
                                            .commit();

                                    // Each balance is parsed as a float and shown with two
                                    // decimals; for example, "50" is shown as "50.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e) {
                                    }
                                    // A user who has left this screen is not taken to the list.
                                    if (isAdded())
                                        ((Dashboard) getContext()).load_fragment(new frag_sendpayment_request());
                                } else if (status.equals("Fail")) {
                                    String message = object.getString("Message");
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
                        // Errors only close the loader; no message is shown and the form keeps
                        // what the user typed.
                        loader.cancel();
                    }
                });

    }


    /**
     * An inner class, so instances belong to a fragment instance. toString returns bankName, which
     * is the text that ArrayAdapter shows for each row.
     */
    class banks {
        String bankId, bankName;

        public banks(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public String toString() {
            return bankName;
        }
    }
}
