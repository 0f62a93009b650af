/*
 * Shows the retailer's commission per operator over a chosen date range. onCreateView loads the
 * session values and sets up two date fields. Each field opens a DatePickerDialog and writes the
 * picked date as dd-MM-yyyy. The search click clears commissionList and binds an empty adapter,
 * then, if both dates are filled, shows the loader and calls search_commission. On "Success" the
 * balances are saved and shown, each entry of the reply's "data" array is appended to
 * commissionList, and a new adapter is bound. "Fail" shows the server message.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;
import multi.atoz_multi.recharge.adapters.Retailer.operators_comm_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operators_commission extends Fragment {

    View view;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SharedPreferences preferences;
    /**
     * An instance field that outlives the view, so both onCreateView and each search click clear
     * it; the response handler appends rows to it.
     */
    ArrayList<HashMap<String, String>> commissionList = new ArrayList<>();
    LinearLayout searchButton;
    EditText fromDateInput, toDateInput;
    String userId,tokenNumber,authKey;
    CustomLoader loader;
    Dashboard dashboard;

    /**
     * Builds the same custom Snackbar as gasbill. The stock text view is hidden, and the
     * snackbar_custom layout with s centred in white is inserted as the first child of the
     * Snackbar on the Dashboard's cl view.
     */
    private void ShowSnackbar(String s) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);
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
     * Binds a new adapter over commissionList. It is called with the emptied list on each search
     * click and again after rows arrive.
     */
    private void runAdapter() {
        operators_comm_ adapter = new operators_comm_(getContext(), commissionList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Here requestObject is the outer "Multi" wrapper and multiObject holds the fields. The dates
     * are sent as the "dd-MM-yyyy" text shown in the fields.
     */
    private void search_commission() {

        // The field values are read at call time; the search click has already checked that both
        // are non-empty.
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("fromDate", fromDateInput.getText().toString());
            multiObject.put("toDate", toDateInput.getText().toString());
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from the http, server, folder and RechargeCommission resources, and the
        // stored auth key is sent as the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RechargeCommission))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader shown by the search click is cancelled first, whatever the
                        // reply.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String responseCode = multi.getString("response");
                                if (responseCode.equals("Success")) {
                                    // On Success the reply must hold a "data" array and both
                                    // balance strings; a missing one throws JSONException, which
                                    // is caught below and skips the rest of this branch.
                                    JSONArray jsonarray = multi.getJSONArray("data");
                                    // Storing the balances keeps these preference keys in step
                                    // with the figures shown on the Dashboard.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();
                                    // Shown with two decimals, so "50" becomes "50.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // Each data entry becomes one row map, appended in reply
                                    // order, so two entries give two rows after any already in the
                                    // list.
                                    for (int i=0; i<jsonarray.length(); i++) {
                                        JSONObject jobject = jsonarray.getJSONObject(i);
                                        HashMap<String,String> hmap = new HashMap<>();
                                        hmap.put("operatorName",jobject.getString("operatorName"));
                                        hmap.put("rechargeAmount",jobject.getString("rechargeAmount"));
                                        hmap.put("commissionAmount",jobject.getString("commissionAmount"));
                                        commissionList.add(hmap);
                                    }
                                    // With no rows, runAdapter is not called, and the empty list
                                    // the search click attached stays shown.
                                    if (commissionList.size() > 0) {
                                        runAdapter();
                                    }

                                } else if (responseCode.equals("Fail")) {
                                    // The message is read only on Fail.
                                    String message = multi.getString("Message");

                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e)
                                    {}
                                }

                            }

                        } catch (JSONException e) {
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        // Only cancels the loader; the list stays as the search click left it,
                        // empty.
                        loader.cancel();
                    }
                });
    }

    /**
     * Formats with Locale.US in day-month-year order, so the 5th of March becomes "05-03-"
     * followed by the four-digit year.
     */
    private void updateFromDate(Calendar calendar) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(calendar.getTime())); }

    /**
     * Same format as updateFromDate, written to the to-date field.
     */
    private void updateToDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(calendar.getTime()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The operator_commission layout supplies the list, the two date fields and the search
        // control.
        view = inflater.inflate(R.layout.operator_commission,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        fromDateInput = (EditText) view.findViewById(R.id.from_);
        toDateInput = (EditText) view.findViewById(R.id.to_);
        searchButton = (LinearLayout) view.findViewById(R.id.search);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operators Margin");
        dashboard.heading.setTextSize(16f);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Session values stored under these keys, with the auth key read from "authoKey"; a
        // missing key gives null.
        authKey = preferences.getString("authoKey", null);

        // Cleared because the field survives view recreation, so rows from an earlier view are
        // dropped before the new one is shown.
        if (commissionList != null)
            commissionList.clear();
        // A vertical linear layout for the commission rows.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Each calendar starts at today and keeps the last date picked in its dialog, so reopening
        // that dialog starts there. The listeners capture them, so they must stay effectively
        // final.
        Calendar fromCalendar = Calendar.getInstance();
        Calendar toCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is set
                // unchanged; March arrives as 2 and is formatted as 03.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }
        };

        DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }
        };

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then opens the picker at fromCalendar's current date.
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then opens the picker at toCalendar's current date.
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and shown empty before validation, so even a rejected
                // search empties it.
                if (commissionList != null)
                    commissionList.clear();
                runAdapter();
                // If either field is empty, only the date message is shown and nothing is sent.
                if (fromDateInput.getText().toString().length() == 0 || toDateInput.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }catch (Exception e)
                    {}
                } else {
                    // The loader is cancelled in search_commission's callbacks.
                    loader.show();
                    search_commission();
                }
            }
        });

        return view;
    }
}
