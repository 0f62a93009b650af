/*
 * Lets a retailer file a complaint about one recharge. onCreateView reads the recharge_id argument
 * and the stored user id, token and auth key, then wires the submit button. A tap rejects empty
 * text and a missing connection, then shows the loader and calls comlain. comlain posts the fields
 * wrapped in a Multi object. Both callbacks cancel the loader first. On Success the reply's
 * balances are stored and shown, its message is shown and the recharge history opens; on Fail only
 * the message is shown.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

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

public class complain_retailer extends Fragment{

    View rootView;
    EditText complainInput;
    Button submitButton;
    String complainText, rechargeId;
    RelativeLayout rootLayout;
    Dashboard dashboard;
    CustomLoader loader;
    SharedPreferences prefs;
    String userId, tokenNumber, authKey;

    /**
     * The snackbar is anchored on this screen's rl layout, so rootLayout must be found before the
     * first call.
     */
    private void ShowSnackbar(String txt) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbar_text = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        snackbar_text.setVisibility(View.INVISIBLE);
        LayoutInflater li = LayoutInflater.from(getContext());
        View snackview = li.inflate(R.layout.snackbar_custom, null);
        ImageView imageview = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(txt);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Builds {"Multi": {userId, rechargeId, complain, tokenNumber}} from the fields set in
     * onCreateView and at tap time, then posts it.
     */
    private void comlain() {
        JSONObject requestObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were put before it.
        try {
            multiObject.put("userId", userId);
            multiObject.put("rechargeId", rechargeId);
            multiObject.put("complain", complainText);
            multiObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi",multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http and server string resources directly, then adds "/", folder, "/"
        // and AddComplains. The stored auth key goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddComplains))
                .addJSONObjectBody(requestObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before the body is read, so it closes whatever
                        // the reply holds.
                        loader.cancel();
                        try {
                            // A reply without a Multi key does nothing beyond closing the loader.
                            if (response.has("Multi")) {
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    String txt = multi.getString("Message");
                                    // commit writes both balances at once before the dashboard
                                    // text is set. Each later screen that reads currentBalance or
                                    // utilityBalance gets these values.
                                    prefs.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();
                                    // The balance text is shown with two decimals. For example,
                                    // "123.456" becomes "123.46" and "50" becomes "50.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // Snackbar failures are swallowed, so the move to the recharge
                                    // history below still happens.
                                    try{
                                        ShowSnackbar(txt);
                                    }catch (Exception e){

                                    }
                                    // The context must be a Dashboard. After a successful
                                    // complaint the user is taken to the recharge history, unless
                                    // the user has already left this screen.
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new frag_recharge_history_retailer());
                                }
                                else if(status.equals("Fail")){
                                    // Only "Success" and "Fail" are handled. Any other status
                                    // leaves the screen as it is after the loader closes.
                                    String txt = multi.getString("Message");
                                    try{
                                        ShowSnackbar(txt);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }catch (JSONException e){

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A network or server error only closes the loader; the text stays in the
                        // box for another tap.
                        loader.cancel();
                    }
                });



    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complain, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        complainInput = rootView.findViewById(R.id.complain);
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = rootView.findViewById(R.id.rl);
        // The host activity must be a Dashboard, because the cast throws otherwise; its heading is
        // set to "Complain".
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        // Without arguments rechargeId stays null. JSONObject.put with a null value leaves that
        // key out of the request.
        if(getArguments() != null) {
            rechargeId = getArguments().getString("recharge_id");
        }

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time. Only a length of 0 is rejected, so "  " passes and
                // is sent.
                complainText = complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (complainText.length() == 0) {
                    ShowSnackbar("Please enter complain.");
                } else {

                    // The loader is shown before the request and is cancelled in both of comlain's
                    // callbacks.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        comlain();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });

        return rootView;
    }
}
