/*
 * Sends balance from the signed-in user to a mobile number, taken from either the main or the
 * utility balance depending on which of two tab buttons is active. onCreateView reads the session
 * values from shared preferences and wires the tabs and the submit button. On submit, the button
 * copies the form into instance fields, checks the amount and the network, shows the loader and
 * calls transfer() or utility_transfer(), which read those fields to build the request. On a
 * "Success" reply the stored and displayed balances are updated and the user is sent back to
 * Dashboard_frag_other with the backstack cleared; on "Fail" the server's message is shown.
 */
package multi.atoz_multi.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance_transfer extends Fragment {

    /**
     * Layout inflated in onCreateView; it is the view handed back to the host.
     */
    View rootView;
    EditText amountField,remarkField;
    EditText mobileField;
    Button submitButton;
    /**
     * The first five are copied from the form on each submit, and the session values are read from
     * preferences; both request methods read them from here. requestId starts as "0" and is not
     * reassigned in this class, so every request sends "0".
     */
    String transferTo,message,amount,userId,tokenNumber,authKey,requestId = "0";
    /**
     * Shown just before a request starts and cancelled in that request's callbacks.
     */
    CustomLoader loader;
    RelativeLayout rootLayout;
    SharedPreferences preferences;
    Dashboard dashboard;
    Button defaultTabButton,utilityTabButton;
    /**
     * Holds "default" or "utility"; onCreateView sets it to "default", the tab listeners switch
     * it, and submit uses it to pick the endpoint.
     */
    String selectedTab;

    /**
     * Makes a long snackbar with empty text, hides its built-in text view and inserts the
     * snackbar_custom layout carrying the message, centred and white. It needs rootLayout from
     * onCreateView and an attached fragment, because getContext() is used to inflate the layout.
     */
    private void ShowSnackbar(String message){                                                                  //Function to show snackbars
        final Snackbar snackbar = Snackbar.make(rootLayout,"", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(multi.atoz_multi.recharge.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(multi.atoz_multi.recharge.R.layout.snackbar_custom, null);

        ImageView image= (ImageView) snackView.findViewById(multi.atoz_multi.recharge.R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(multi.atoz_multi.recharge.R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        // Index 0 puts the custom view ahead of the hidden default text inside the snackbar
        // layout.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts to the TransferBalance endpoint with the body {"Multi": {userId, transferTo,
     * requestId, amount, message, tokenNumber}}. All values are the strings as typed or stored;
     * the amount is not parsed on the client.
     */
    private void transfer(){
        JSONObject jsonUserDetails = new JSONObject();                                                          //Json Object to add parameters for server
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("transferTo", transferTo);
            jsonObject.put("requestId",requestId);
            jsonObject.put("amount", amount);
            jsonObject.put("message", message);
            jsonObject.put("tokenNumber", tokenNumber);
            jsonUserDetails.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server, folder and endpoint string resources joined, with "/"
        // between the last three parts; authKey goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)+"/" +getString(R.string.TransferBalance))
                .addJSONObjectBody(jsonUserDetails)                                                             //Setting Parameters in the body of request
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)                                                                   //Set priority of the request
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {                                                    //Get response in Json Object form
                    // A network or HTTP failure only closes the loader; the user gets no message.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();

                    }

                    public void onResponse(JSONObject resp) {
                        // Dismissed first, so the loader closes for every reply, also one that
                        // arrives after the user has left this screen.
                        loader.cancel();

                        try {
                            // A reply without a "Multi" object is ignored, leaving the form as it
                            // was.
                            if (resp.has("Multi")) {
                                // Any missing "response" or "Message" key makes getString throw,
                                // which the empty catch at the end swallows with no message.
                                JSONObject jsonObject = new JSONObject(resp.toString());
                                JSONObject data = jsonObject.getJSONObject("Multi");
                                String response = data.getString("response");
                                String message = data.getString("Message");

                                // Both checks are exact and case-sensitive; any other value, such
                                // as "success", does nothing.
                                if(response.equals("Success")){
                                    // Both balances are written under the keys other screens read,
                                    // and commit() writes synchronously before the UI is updated.
                                    preferences.edit().putString("currentBalance", data.getString("currentBalance").toString()).putString("utilityBalance", data.getString("utilityBalance").toString()).commit();
                                    // The balance string is parsed as a float and shown with two
                                    // decimals, e.g. "1234.5" becomes "1234.50". These updates use
                                    // the saved Dashboard reference, so they still run after the
                                    // user has left this screen.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString())));
                                    // The return to the dashboard is skipped when the user has
                                    // already left this screen (e.g. the phone was turned).
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // Exceptions from showing the snackbar or cancelling the
                                    // loader are swallowed, so clearBackstack still runs
                                    // afterwards.
                                    try{
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(response.equals("Fail")){
                                    // On failure the form keeps its values, so the user can
                                    // correct them and submit again.
                                    try{
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }

                    }
                });

    }
    /**
     * Same body and flow as transfer(), but it posts to the UtilityBalanceTransfer endpoint. On
     * success only utilityBalance is stored and shown; currentBalance is left unchanged.
     */
    private void utility_transfer(){
        JSONObject jsonUserDetails = new JSONObject();                                                          //Json Object to add parameters for server
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("transferTo", transferTo);
            jsonObject.put("requestId",requestId);
            jsonObject.put("amount", amount);
            jsonObject.put("message", message);
            jsonObject.put("tokenNumber", tokenNumber);
            jsonUserDetails.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)+"/" +getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(jsonUserDetails)                                                             //Setting Parameters in the body of request
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)                                                                   //Set priority of the request
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {                                                    //Get response in Json Object form
                    @Override
                    public void onError(ANError anError) {
                        // Logs the error before closing the loader; as in transfer(), the user is
                        // not told.
                        Log.d("kjkjkj", String.valueOf(anError));
                        loader.cancel();
                    }

                    public void onResponse(JSONObject resp) {
                        // Dismissed first, so the loader closes for every reply, also one that
                        // arrives after the user has left this screen.
                        loader.cancel();

                        try {
                            if (resp.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(resp.toString());
                                JSONObject data = jsonObject.getJSONObject("Multi");
                                String response = data.getString("response");
                                String message = data.getString("Message");

                                if(response.equals("Success")){
                                    // Only the utility balance comes back from this endpoint's
                                    // success path and is stored.
                                    preferences.edit().putString("utilityBalance", data.getString("utilityBalance").toString()).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString())));
                                    // Same guard as in transfer(): Dashboard_frag_other is not
                                    // loaded once this fragment is detached.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try{
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(response.equals("Fail")){
                                    try{
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }

                    }
                });

    }
    /**
     * Wires the form and reads the session once per view creation. userId, tokenNumber and authKey
     * are null when their keys are missing, and org.json's put drops a key whose value is null, so
     * the body then omits it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.balance_transfer,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");

        mobileField = (EditText)rootView.findViewById(R.id.mobile);
        amountField = (EditText)rootView.findViewById(R.id.amount);
        remarkField = (EditText)rootView.findViewById(R.id.remark);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        defaultTabButton = (Button)rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button)rootView.findViewById(R.id.utility);
        // The default tab starts highlighted to match selectedTab = "default"; the utility tab
        // keeps its look from the layout.
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        selectedTab = "default";
        // The "Mypreference" file is also read by Dashboard_frag_other and add_member; the auth
        // key is stored under the key "authoKey".
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        // The host activity must be a Dashboard; its heading and balance views are used directly
        // here and in the callbacks.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // Each tab listener highlights its own button, resets the other to white, and sets
        // selectedTab.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                selectedTab = "default";
            }
        });
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                selectedTab = "utility";
            }
        });

        // Only the amount is checked for emptiness; the mobile number and remark are sent as
        // typed, even when empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = amountField.getText().toString();
                message = remarkField.getText().toString();
                transferTo = mobileField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if(amount.length() == 0){
                    ShowSnackbar("Please enter some amount.");
                }else {
                    // The network check comes before loader.show(), so the loader appears only
                    // when a request is really sent.
                    boolean isConnected = Utils.isNetworkConnectedAvail(getContext());
                    if(isConnected){
                        // selectedTab only ever holds one of these two values, so one of the
                        // branches always runs.
                        if(selectedTab.contentEquals("default")){
                            loader.show();
                            transfer();
                        }else if(selectedTab.contentEquals("utility")){
                            loader.show();
                            utility_transfer();
                        }

                    }else {
                        ShowSnackbar("No Internet Connection");
                    }

                }

            }
        });
        return rootView;
    }

}
