/*
 * Runs the DTH recharge screen inside the Dashboard activity. It fills an operator spinner from
 * the local database's DTH rows and validates the customer id typed by the user. It can post a
 * lookup whose result fills a detail dialog, or post a recharge whose success updates the stored
 * and shown balances and returns to the retailer dashboard. The request fields come from three
 * places: SharedPreferences in onCreateView, the spinner selection, and each click handler just
 * before it shows the loader and sends its request. Every response callback cancels that loader.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import multi.atoz_multi.recharge.Activity.Browse_Plans;
import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.DB;
import multi.atoz_multi.recharge.Classes.DB.Table.Name;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.Retailer.operator_adapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dth extends Fragment {
    View rootView;
    DB database;
    Spinner operatorSpinner;
    /**
     * Static, so it refers to the amount input of whichever view of this fragment was inflated
     * most recently.
     */
    public static EditText amount;
    SharedPreferences preferences;
    Dashboard dashboard;
    Button submitButton;
    /**
     * Created once per inflated view in onCreateView and reused for every customer lookup, each
     * time filled with new text.
     */
    private AlertDialog dialog;
    EditText customerNumberField;
    /**
     * userId, tokenNumber and authKey are read in onCreateView, operatorId and instantPayCode
     * change with the spinner selection, and mobileNumber and amountText are read from the inputs
     * by a click handler right before the request body is built from them.
     */
    String userId, tokenNumber, amountText, mobileNumber, operatorId, deviceId, instantPayCode, authKey;
    /**
     * Static list that the spinner adapter and the selection listener share, so a spinner position
     * is used directly as an index into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    RelativeLayout mainLayout, browsePlansLayout, offerLayout;
    CustomLoader loader;

    /**
     * Builds a long Snackbar on the dashboard's cl view and places a custom layout with the
     * centered white message in front of the standard content. It needs dashboard, so it can only
     * run once onCreateView has assigned that field.
     */
    private void ShowSnackbar(String message) {
        Snackbar mSnackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        // The standard text is only hidden, so the inflated view added at index 0 is what shows
        // the message.
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        mSnackbar.show();
    }

    // Fetches the DTH customer's details and shows them in the detail dialog
    private void customer_info() {
        // Parameters are nested under a "Multi" key, e.g.
        // {"Multi":{"userId":…,"operator":…,"mobileNumber":…,"tokenNumber":…}}, and the reply is
        // read back from the same key.
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("operator", operatorId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // endpoint, and the stored auth key travels in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.DthCusomerInfo))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed first, so it goes away whichever branch the
                        // response takes.
                        loader.cancel();
                        try {
                            // A response without a "Multi" object, or one arriving after the user
                            // has left this screen, is dropped without any message; any status
                            // other than "Success" or "Fail" is ignored as well.
                            if (response.has("Multi") && isAdded()) {
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject multi = json.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String msg = multi.getString("Message");
                                if (status.equals("Success")) {
                                    JSONArray records = multi.getJSONArray("records");
                                    // Each record overwrites the same dialog fields, so when
                                    // several records arrive the dialog ends up showing the last
                                    // one.
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject jsonChildObject = records.getJSONObject(i);
                                        String MonthlyRecharge = jsonChildObject.getString("MonthlyRecharge");
                                        String CustomerBalance = jsonChildObject.getString("Balance");
                                        String CustomerName = jsonChildObject.getString("customerName");
                                        String Status = jsonChildObject.getString("status");
                                        String NextRechargeDate = jsonChildObject.getString("NextRechargeDate");
                                        String plan = jsonChildObject.getString("planname");
                                        loader.cancel();
                                        // show() comes before the text is set, which is fine
                                        // because the view fields already exist from the dialog's
                                        // constructor.
                                        dialog.show();
                                        dialog.name.setText("Name - " + CustomerName);
                                        dialog.balance.setText("Balance - " + CustomerBalance);
                                        dialog.recharge.setText("Monthly Recharge - " + MonthlyRecharge);
                                        dialog.status.setText("Status - " + Status);
                                        dialog.date.setText("Recharge Date - " + NextRechargeDate);
                                        dialog.plan.setText("Plan - " + plan);
                                        dialog.ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } else if (status.equals("Fail")) {
                                    // On "Fail" the server's Message is shown as a toast and no
                                    // dialog opens.
                                    Utils.showToast(getContext(), msg, 1000);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error only closes the loader, with no message to the user,
                        // unlike the error path of submit.
                        loader.cancel();
                    }
                });

    }

    /**
     * Reloads operator_list from the operator table, keeping rows whose serviceName column equals
     * 'DTH' and copying four columns of each row into a map.
     */
    private void getOperator() {
        operator_list.clear();
        String selectQuery = " SELECT * FROM operator WHERE " + Name.serviceName.toString() + " = 'DTH'";
        Cursor cursor = database.findCursor(selectQuery, null);
        // The first moveToNext places the cursor on row 0. The loop then runs getCount times and
        // advances at the end of each pass; e.g. 3 rows give maps for rows 0, 1 and 2.
        if ((cursor != null) && (cursor.moveToNext())) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("operatorId", cursor.getString(cursor.getColumnIndex(Name.operatorId.toString())));
                mMap.put("operatorName", cursor.getString(cursor.getColumnIndex(Name.operatorName.toString())));
                mMap.put("imgUrl", cursor.getString(cursor.getColumnIndex(Name.imgUrl.toString())));
                mMap.put("instantPayCode", cursor.getString(cursor.getColumnIndex(Name.instantPayCode.toString())));
                operator_list.add(mMap);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With no DTH rows the spinner gets no adapter, so the selection listener never sets
        // operatorId or instantPayCode.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        // Built over the same list object, so adapter positions and list indices always match.
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }

    /**
     * Sends the recharge with the same envelope and header as customer_info, adding the amount and
     * the device id.
     */
    private void submit() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("operator", operatorId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("amount", amountText);
            multiObject.put("deviceId", deviceId);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject multi = json.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String msg = multi.getString("Message");
                                if (status.equals("Success")) {
                                    // commit() writes both balances to disk right away, before the
                                    // dashboard labels are updated from the same response values.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();
                                    // Shown with two decimals, e.g. a balance of "1234.5" appears
                                    // as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // A failure while showing the message is ignored so that the
                                    // return to the retailer dashboard still happens, unless the
                                    // user has left this screen.
                                    try{ShowSnackbar(msg);}catch (Exception e){}
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (status.equals("Fail")) {
                                    // On "Fail" only the message is shown; balances and the
                                    // current screen stay as they are.
                                    try{ShowSnackbar(msg);}catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        // Unlike the lookup, a failed recharge request tells the user the server
                        // could not be reached.
                        try{ShowSnackbar("Unable to reach the server.");}catch (Exception e){}
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wires the whole screen. The views, loader, database and preferences must all be assigned
        // before getOperator runs, because it fills the spinner and may show a Snackbar.
        rootView = inflater.inflate(R.layout.fragment_dth, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Constructing the dialog also reassigns AlertDialog's static view fields to this
        // instance.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton=(Button)rootView.findViewById(R.id.submit);
        customerNumberField = (EditText) rootView.findViewById(R.id.number);
        amount = (EditText) rootView.findViewById(R.id.amount);
        browsePlansLayout = (RelativeLayout) rootView.findViewById(R.id.browse);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        // Read once here and sent with each recharge request.
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("DTH Recharge");
        dashboard.heading.setTextSize(16);
        // Keys that are missing from "Mypreference" yield null, and that null is then sent in the
        // request body or header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        offerLayout = (RelativeLayout) rootView.findViewById(R.id.our_offer);
        // Called only after dashboard and operatorSpinner are set, since ShowSnackbar and
        // setSpinnerInfo use them.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Position i indexes operator_list directly, which works because the adapter was
                // built over that same list in the same order.
                operatorId = dth.operator_list.get(i).get("operatorId");
                instantPayCode = dth.operator_list.get(i).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        browsePlansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected operator's instantPayCode; it is null when no operator has
                // been selected.
                Intent intent = new Intent(getActivity(), Browse_Plans.class);
                intent.putExtra("PlanCode", instantPayCode);
                intent.putExtra("searchbar", "dth");
                startActivity(intent);
            }
        });

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup needs a customer id of 6 to 16 characters inclusive; e.g. 5
                // characters are rejected and 16 are accepted. The network is checked before the
                // loader is shown.
                mobileNumber = customerNumberField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (!(mobileNumber.length() >= 6 && mobileNumber.length() <= 16)) {
                    ShowSnackbar("Please enter a valid customer Id.");

                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader shown here is cancelled in both callbacks of customer_info.
                    loader.show();
                    customer_info();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // Same id checks as the lookup, plus a non-empty amount. The amount is not checked
                // as a number and is sent exactly as typed.
                mobileNumber = customerNumberField.getText().toString();
                amountText = amount.getText().toString();
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your customer Id.");
                } else if (!(mobileNumber.length() >= 6 && mobileNumber.length() <= 16)) {
                    ShowSnackbar("Please enter a valid customer Id.");
                } else if (amountText.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * Detail dialog whose views sit in static fields, so customer_info reaches them through the
     * class. Each new instance points those fields at its own views, so the text always lands on
     * the most recently constructed dialog.
     */
    public static class AlertDialog extends Dialog {
        public static TextView name, date, status, recharge, balance, plan;
        public static Button ok;
        public static RelativeLayout close;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_dth_detail);
            name = (TextView) findViewById(R.id.name);
            date = (TextView) findViewById(R.id.date);
            balance = (TextView) findViewById(R.id.balance);
            recharge = (TextView) findViewById(R.id.monthly_rec);
            status = (TextView) findViewById(R.id.status);
            plan = (TextView) findViewById(R.id.plan);
            ok = (Button) findViewById(R.id.ok_btn);
        }

    }
}
