/*
 * Runs the prepaid recharge screen. It loads the 'PRE-PAID' operators from the local operator
 * table into a spinner, lets the user open an offers screen or a plan browser, and posts a
 * recharge request as JSON. The static operator list, filled by getOperator, supplies both the
 * operator id and the plan code for the selected position. Those feed the two launch handlers and
 * submit(). The amount field is a public static, so code outside this fragment can fill it through
 * the class. A Success reply stores the new balances in the "Mypreference" preferences, shows them
 * on the dashboard, and sends the user back to the retailer dashboard.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.content.Context;
import android.content.Intent;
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

import multi.atoz_multi.recharge.Activity.Browse_Plans;
import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Activity.Offers;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.DB;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.Retailer.operator_adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class prepaid extends Fragment {
    View rootView;
    Dashboard dashboard;
    /**
     * Shared by every instance and cleared before each load. Spinner positions index into it
     * directly, so its order must match the adapter's.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operatorSpinner;
    /**
     * planCode is taken from the selected row's instantPayCode. Until the spinner reports a
     * selection it stays null, and the browse handler passes it on even then.
     */
    String mobileNumber, amountValue, operatorId, userId, tokenNumber, authKey, deviceId, planCode;
    Button submitButton;
    RelativeLayout relativeLayout, offerLayout, browseLayout;
    CustomLoader loader;
    DB db;
    /**
     * Static, so it refers to the field of the most recently created view. Each onCreateView
     * replaces it.
     */
    public static EditText amount;
    SharedPreferences prefs;
    EditText numberField;

    /**
     * The order of setup matters. getOperator runs only after the spinner and dashboard are
     * assigned, because it sets the adapter and, with no rows, shows a snackbar on the dashboard's
     * anchor view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        numberField = (EditText) rootView.findViewById(R.id.number);
        amount = (EditText) rootView.findViewById(R.id.amount);
        offerLayout = (RelativeLayout) rootView.findViewById(R.id.our_offer);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        browseLayout = (RelativeLayout) rootView.findViewById(R.id.browse);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The host must be a Dashboard or this cast throws. The heading, snackbar anchor and
        // balance views all belong to it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Prepaid Recharge");
        dashboard.heading.setTextSize(16);

        prefs = getContext().getSharedPreferences(
                "Mypreference", Context.MODE_PRIVATE);
        // Any of these is null if never stored. A null value put into the JSON body removes that
        // key rather than sending it.
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both values come from the same list row, so the operator id and plan code always
                // belong to one operator.
                operatorId = operator_list.get(i).get("operatorId");
                planCode = operator_list.get(i).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = numberField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // The offers screen needs only a number, checked the same way as on submit: empty
                // or shorter than 10 characters is refused. The amount is not checked here.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // Offers receives the number, the current operatorId (null if none was
                        // selected yet) and "prepaid" as the requestFrom marker.
                        Intent intent = new Intent(getActivity(), Offers.class);
                        intent.putExtra("mobile_no", mobileNumber);
                        intent.putExtra("operator_id", operatorId);
                        intent.putExtra("requestFrom", "prepaid");
                        startActivity(intent);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No checks run here, so Browse_Plans opens even with no operator selected. It
                // receives planCode and "prepaid" under the searchbar key.
                Intent intent = new Intent(getActivity(), Browse_Plans.class);
                intent.putExtra("PlanCode", planCode);
                intent.putExtra("searchbar", "prepaid");
                startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = numberField.getText().toString();
                amountValue = amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Validation stops at the first failure. A 9-character number shows the 10-digit
                // message, 10 or more characters pass, and the amount only has to be non-empty.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (amountValue.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader is shown before the request and cancelled at the top of both
                        // onResponse and onError.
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
     * The snackbar is made with empty text and its default text view is hidden. The message is
     * shown instead in white, centred text inside the inflated snackbar_custom layout, added as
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
     * The moveToNext in the condition lands on row 0. Each loop pass reads the current row and
     * then advances. For 2 rows, passes 0 and 1 read rows 0 and 1, and the final advance leaves
     * the cursor past the end. No rows means no adapter and a "Data not found." snackbar.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'PRE-PAID'";
        Cursor cursor = db.findCursor(query, null);
        if (cursor != null && cursor.moveToNext()) {
            for (int count = 0; count < cursor.getCount(); count++) {
                HashMap<String, String> hashMap = new HashMap<>();
                // Logs the index of the operatorId column once per row.
                Log.d("kok===", "---" + String.valueOf(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                hashMap.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                hashMap.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                hashMap.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                // Unlike the other keys, instantPayCode is read here so the browse handler can
                // pass the selected operator's plan code.
                hashMap.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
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
     * Builds one JSON object with a single Multi key holding userId, operator, mobileNumber,
     * amount, deviceId and tokenNumber. The authKey goes in the Authentication header.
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
        // The address is the http, server, folder and OperatorRecharge string resources, with
        // slashes before folder and before OperatorRecharge. The result comes back asynchronously.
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
                            // Replies without Multi are ignored once the loader closes. A missing
                            // response, Message or balance key inside Multi raises a
                            // JSONException, which is caught and discarded.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject wallet_response = jsonObject.getJSONObject("Multi");
                                String response_status = wallet_response.getString("response");
                                String Message = wallet_response.getString("Message");

                                if (response_status.equals("Success")) {
                                    // The balances are written with commit, which finishes before
                                    // the header is updated. Each is formatted to two decimals, so
                                    // "300" shows as "300.00".
                                    prefs.edit().putString("currentBalance", wallet_response.getString("currentBalance").
                                            toString()).putString("utilityBalance", wallet_response.getString("utilityBalance").
                                            toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(wallet_response.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(wallet_response.getString("utilityBalance").toString())));

                                    // A failure to show the message is swallowed, so the return to
                                    // the dashboard still happens, unless the user has left this
                                    // screen.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }

                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (response_status.equals("Fail")) {
                                    // A Fail reply only shows the server's message. The number and
                                    // amount stay in the form, and any other response value is
                                    // ignored.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // The loader is dismissed and the user is told the server was not reached.
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
