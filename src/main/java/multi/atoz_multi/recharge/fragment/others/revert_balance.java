/*
 * Shows a form that takes a mobile number and an amount and posts a balance revert to the server,
 * in one of two modes chosen by a pair of tab buttons. onCreateView reads the stored user id,
 * token and auth key from shared preferences. It wires the tabs to set revertMode, and wires
 * submit to validate the input and call revert or utility_revert. Both request methods send the
 * same four fields under a "Multi" key and differ in endpoint and in which balances they store and
 * show. The loader is shown before each request and closed in both callbacks; on success the
 * screen returns to Dashboard_frag_other.
 */
package multi.atoz_multi.recharge.fragment.others;

import android.graphics.Color;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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

public class revert_balance extends Fragment {

    View rootView;
    String userId;
    String tokenNumber;
    String authKey;
    RelativeLayout rootLayout;
    /**
     * Number passed in the "mob_no" argument; when any arguments exist it fills the mobile field,
     * which is then locked.
     */
    String mobileNumberArg;
    Button defaultTabButton;
    Button utilityTabButton;
    /**
     * Holds "default" or "utility". The tab buttons set it and the submit handler reads it to pick
     * the endpoint; onCreateView starts it at "default".
     */
    String revertMode;
    /**
     * Host activity, cast in onCreateView. Its heading and balance labels are written directly, so
     * this fragment assumes it runs inside Dashboard.
     */
    Dashboard dashboard;
    /**
     * Copied from the inputs on each submit tap; revert and utility_revert read these fields
     * rather than the views, so they must be set before either runs.
     */
    String mobileNumber;
    String amount;
    EditText amountInput;
    EditText mobileInput;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.revert_balance, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        mobileInput = (EditText)rootView.findViewById(R.id.mobile);
        amountInput = (EditText)rootView.findViewById(R.id.amount);
        submitButton = (Button)rootView.findViewById(R.id.submit);

        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        rootLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        defaultTabButton=(Button)rootView.findViewById(R.id.defaulttab);
        utilityTabButton=(Button)rootView.findViewById(R.id.utility);

        // Credentials saved elsewhere under these keys. getString returns null for a missing key,
        // and org.json's put drops a null value, so that field is then left out of the body.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Only the default tab is highlighted at start, matching the initial revertMode set below.
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        revertMode="default";
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Revert Balance");
        dashboard.heading.setTextSize(16);
        //get data from previous fragment
        if(getArguments()!=null){
            mobileNumberArg=getArguments().getString("mob_no");
            mobileInput.setText(mobileNumberArg);
            mobileInput.setEnabled(false);
        }
        // Each tab handler highlights its own button, resets the other to white with the validity
        // text colour, and stores its mode for the next submit.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                revertMode="default";
            }
        });
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                revertMode="utility";
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time, so edits made after a failed attempt are picked up.
                amount= amountInput.getText().toString();
                mobileNumber=mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order: amount, then number, then connectivity, and only the first
                // failure is shown. Only emptiness is checked; the amount text is sent as typed.
                if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {

                    // The two modes differ only in which method, and so which endpoint, is called.
                    // The loader is shown first and stays up until a callback cancels it.
                    if (revertMode.contentEquals("default")) {
                        loader.show();
                        revert();
                    }
                    else if (revertMode.contentEquals("utility")) {
                        loader.show();
                        utility_revert();
                    }

                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        return rootView;
    }



    /**
     * Builds a snackbar with an empty message, hides its stock text view, and inserts the
     * snackbar_custom view at index 0 so the message shows centred in white. It anchors on
     * rootLayout, so it only works once onCreateView has run.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView txt=(TextView)layout.findViewById(R.id.snackbar_text);
        txt.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }



    /**
     * Posts {"Multi": {userId, mobileNumber, amount, tokenNumber}} to the RevertBalance endpoint,
     * with the auth key in an "Authentication" header. The reply is handled asynchronously; only a
     * "response" of "Success" or "Fail" gives feedback, and any other reply just closes the
     * loader.
     */
    private void revert(){
        final JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("amount", amount);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" + endpoint
        // name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)+ "/"+getString(R.string.folder)+"/"+getString(R.string.RevertBalance))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed first, so it disappears whatever the reply holds,
                        // including one without "Multi" or one that fails to parse.
                        loader.cancel();

                        try {
                            if (response.has("Multi")) {

                                // Both "response" and "Message" must be present; if either is
                                // missing, getString throws JSONException and the catch below ends
                                // the handler with no message.
                                JSONObject other = (new JSONObject(response.toString())).getJSONObject("Multi");
                               String result= other.getString("response");
                               String remark= other.getString("Message");
                                if(result.equals("Success")){
                                    String currentBalance=other.getString("currentBalance").toString();
                                    String utilityBalance=other.getString("utilityBalance").toString();
                                    // commit writes the preferences synchronously, so both stored
                                    // balances are updated before the labels change.
                                    preferences.edit().putString("currentBalance",currentBalance).putString("utilityBalance",utilityBalance).commit();
                                    // The balance text is parsed as a float and shown with two
                                    // decimals, for example "1250.5" becomes "1250.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(other.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(other.getString("utilityBalance").toString())));
                                    // The return to the dashboard is skipped when the user has
                                    // already left this screen (e.g. the phone was turned).
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // Any exception while building the snackbar is swallowed, so
                                    // clearBackstack below still runs.
                                    try {
                                        ShowSnackbar(remark);
                                        loader.cancel();
                                    } catch (Exception e) {}
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(result.equals("Fail"))
                                {
                                    // On "Fail" the form and balances are left as they are, so the
                                    // user can correct the input and submit again.
                                    try {
                                        ShowSnackbar(remark);
                                        loader.cancel();
                                    } catch (Exception e) {}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // Network and HTTP errors only close the loader; no message is shown and the
                    // form stays filled.
                    @Override
                    public void onError(ANError anError) {
                        //  handle error
                        loader.cancel();
                    }
                });
    }


    /**
     * Sends the same body as revert, but to the UtilityBalanceRevert endpoint. On success only
     * utilityBalance is read, stored and shown, so the reply need not carry currentBalance.
     */
    private void utility_revert(){
        final JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("mobileNumber", mobileNumber);
            multiObject.put("amount", amount);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)+ "/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(requestObject)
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

                                JSONObject other = (new JSONObject(response.toString())).getJSONObject("Multi");
                                String result= other.getString("response");
                                String remark= other.getString("Message");
                                if(result.equals("Success")){
                                    // Unlike revert, the current balance label and its stored
                                    // value are left untouched here.
                                    String utilityBalance=other.getString("utilityBalance").toString();
                                    preferences.edit().putString("utilityBalance",utilityBalance).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(other.getString("utilityBalance").toString())));
                                    // Same guard as in revert: the dashboard label is already
                                    // updated before the check, and only the screen change and
                                    // snackbar are skipped.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(remark);
                                        loader.cancel();
                                    } catch (Exception e) {}
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(result.equals("Fail"))
                                {
                                    try {
                                        ShowSnackbar(remark);
                                        loader.cancel();
                                    } catch (Exception e) {}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // As in revert, an error only closes the loader.
                    @Override
                    public void onError(ANError anError) {
                        //  handle error
                        loader.cancel();

                    }
                });
    }



}
