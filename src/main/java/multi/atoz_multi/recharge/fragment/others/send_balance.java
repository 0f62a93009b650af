/*
 * Shows a form that sends balance to a mobile number, with an amount and a remark, as a recharge
 * or a utility transfer chosen by two tab buttons. onCreateView loads credentials from shared
 * preferences, fills the number and amount from arguments when given, and wires submit to call
 * transfer or utility_transfer based on request_for. Each request method posts the same six fields
 * under "Multi" to its own endpoint while the window ignores touches. Both callbacks close the
 * loader and restore touches. On success the stored and shown balances are updated and the screen
 * returns to Dashboard_frag_other with the back stack cleared.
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
import android.view.WindowManager;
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

public class send_balance extends Fragment {

    View rootView;
    String userId;
    String tokenNumber;
    String authKey;
    Dashboard dashboard;
    Button defaultTabButton;
    Button utilityTabButton;
    /**
     * Holds "Recharge" or "Utility"; the tab buttons set it and the submit handler reads it. Being
     * static, it is shared by every instance of this class and reset to "Recharge" each time
     * onCreateView runs.
     */
    public static String request_for;
    EditText amountInput;
    EditText mobileInput;
    EditText remarkInput;
    RelativeLayout rootLayout;
    /**
     * Copied from the inputs on each submit tap; the request methods read these fields, not the
     * views.
     */
    String mobileNumber;
    String amount;
    String remark;
    /**
     * Starts at "0" and stays "0" when no request id is passed; it is sent as "requestId" in both
     * transfer bodies.
     */
    String requestId="0";
    /**
     * Amount passed in the "amt" argument, used only to prefill the amount field.
     */
    String argAmount;
    Button submitButton;
    CustomLoader loader;

    SharedPreferences preferences;



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_send_bal, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        mobileInput = (EditText)rootView.findViewById(R.id.mobile);
        amountInput = (EditText)rootView.findViewById(R.id.amount);
        remarkInput = (EditText)rootView.findViewById(R.id.remark);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        defaultTabButton=(Button)rootView.findViewById(R.id.defaulttab);
        utilityTabButton=(Button)rootView.findViewById(R.id.utility);


        // Only the recharge tab is highlighted at start, matching the initial request_for value
        // set next.
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        request_for="Recharge";
        // getString returns null for a missing key, and org.json's put drops a null value, so that
        // field is then left out of the body.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The cast throws ClassCastException if the fragment is hosted by any other activity; the
        // heading and balance labels are written through it.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);
        //get data from previous fragment
        if(getArguments()!=null){
            mobileNumber=getArguments().getString("mob_no");
            requestId=getArguments().getString("req_id");
            argAmount=getArguments().getString("amt");
            if(requestId==null){
                requestId="0";
            }
            mobileInput.setText(mobileNumber);
            mobileInput.setEnabled(false);
            amountInput.setText(argAmount);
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
                request_for="Recharge";
            }
        });
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                request_for="Utility";
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three values are read at tap time; the remark may be empty and is sent as
                // is.
                amount=amountInput.getText().toString();
                remark= remarkInput.getText().toString();
                mobileNumber=mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only the amount is checked for emptiness here, then connectivity; an empty
                // mobile number is not rejected before sending.
                if(amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }else if(Utils.isNetworkConnectedAvail(getContext())) {
                    // The branch picks the endpoint. Each branch shows the loader and blocks
                    // touches before the request starts.
                    if (request_for.contentEquals("Recharge")) {
                        loader.show();
                        // The window ignores touches until a callback clears the flag, so the user
                        // cannot submit again or switch tabs while the request runs. Both
                        // onResponse and onError clear it.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        transfer();
                    }else if (request_for.contentEquals("Utility")){
                        loader.show();
                        // Same touch lock as the recharge branch, cleared by either callback of
                        // utility_transfer.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        utility_transfer();
                    }
                }else
                {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * Builds a snackbar with an empty message, hides its stock text view, and inserts
     * snackbar_custom at index 0 so the message shows centred in white. It anchors on rootLayout,
     * so onCreateView must have run first.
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
     * Posts {"Multi": {userId, transferTo, requestId, amount, message, tokenNumber}} to the
     * TransferBalance endpoint, with the auth key in an "Authentication" header. Only a "response"
     * of "Success" or "Fail" gives feedback; any other reply just closes the loader and unlocks
     * the window.
     */
    private void transfer(){
        final JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            // The recipient number goes under "transferTo", and the typed remark goes under
            // "message".
            multiObject.put("transferTo",mobileNumber);
            multiObject.put("requestId",requestId);
            multiObject.put("amount",amount);
            multiObject.put("message",remark);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" + endpoint
        // name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)+ "/"+getString(R.string.folder)+"/"+getString(R.string.TransferBalance))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Touches are restored before parsing, so the screen unlocks even when the
                        // response is then ignored. The window is the dashboard's, so this works
                        // also after the user has left this screen.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        try {
                            if (response.has("Multi")) {

                                // Both "response" and "Message" must be present; if either is
                                // missing, getString throws JSONException and the catch below ends
                                // the handler with no message.
                                JSONObject other = (new JSONObject(response.toString())).getJSONObject("Multi");
                                String result= other.getString("response");
                                // This local remark holds the server's message and hides the field
                                // of the same name, which keeps the user's typed remark.
                                String remark= other.getString("Message");
                                if(result.equals("Success")){
                                    String currentBalance=other.getString("currentBalance").toString();
                                    String utilityBalance=other.getString("utilityBalance").toString();
                                    // commit writes both balances synchronously before the
                                    // dashboard labels are changed.
                                    preferences.edit().putString("currentBalance",currentBalance).putString("utilityBalance",utilityBalance).commit();
                                    // The text is parsed as a float and shown with two decimals,
                                    // for example "300" becomes "300.00".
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
                                    } catch (Exception e) {}

                                    ((Dashboard) getContext()).clearBackstack();

                                }else if(result.equals("Fail"))
                                {
                                    // On "Fail" the form keeps its values, so the user can change
                                    // them and submit again once touches are restored.
                                    try {
                                        ShowSnackbar(remark);
                                    } catch (Exception e) {}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Clearing the flag here too means a failed request does not leave the whole
                    // dashboard ignoring touches; no message is shown.
                    @Override
                    public void onError(ANError anError) {
                        //  handle error
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }


    /**
     * Sends the same six fields as transfer, but to the UtilityBalanceTransfer endpoint. On
     * success only utilityBalance is stored and shown.
     */
    private void utility_transfer(){
        final JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("transferTo", mobileNumber);
            multiObject.put("requestId",requestId);
            multiObject.put("amount",amount);
            multiObject.put("message",remark);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)+ "/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Touches are restored before parsing, as in transfer, so every reply
                        // unlocks the window.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            if (response.has("Multi")) {

                                JSONObject other = (new JSONObject(response.toString())).getJSONObject("Multi");
                                String result= other.getString("response");
                                String remark= other.getString("Message");
                                if(result.equals("Success")){
                                    // The current balance label and its stored value are left
                                    // untouched by a utility transfer.
                                    String utilityBalance=other.getString("utilityBalance").toString();
                                    preferences.edit().putString("utilityBalance",utilityBalance).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(other.getString("utilityBalance").toString())));
                                    // Same guard as in transfer; the utility label is already
                                    // updated before it, and only the screen change and snackbar
                                    // are skipped.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(remark);
                                    } catch (Exception e) {}

                                    ((Dashboard) getContext()).clearBackstack();

                                }else if(result.equals("Fail"))
                                {
                                    try {
                                        ShowSnackbar(remark);
                                    } catch (Exception e) {}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // The unlock runs before the loader closes, the reverse of transfer's order;
                    // both steps always run on an error.
                    @Override
                    public void onError(ANError anError) {
                        //  handle error
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                    }
                });
    }


}
