/*
 * Adds a new user from a form of name, mobile number, address and pincode. The submit button
 * copies the fields into instance fields, runs length checks in order, and only then calls
 * register(). register() posts those fields, wrapped under "Multi", to the AddMember endpoint. On
 * "Success" it stores and shows the balances returned, returns to Dashboard_frag_other and clears
 * the backstack; on "Fail" it shows the server's message.
 */
package multi.atoz_multi.recharge.fragment.others;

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

public class add_member extends Fragment {

    View rootView;
    EditText nameField,mobileField,addressField,pinField;
    Button submitButton;
    CustomLoader loader;
    RelativeLayout rootLayout;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * Filled from the form on submit, or from preferences for the session values, and read by
     * register() when the body is built.
     */
    String companyName,mobileNumber,address,pincode,userId,tokenNumber,authKey;

    /**
     * Same custom snackbar as in Balance_transfer: the default text is hidden and snackbar_custom
     * is inserted with the message. It needs rootLayout and an attached fragment.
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
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Body shape: {"Multi": {userId, companyName, mobileNumber, address, pincode, tokenNumber}}.
     * The name field is sent as companyName. A null session value is left out, because put drops
     * null values.
     */
    private void register(){
        JSONObject jsonUserDetails = new JSONObject();                                                          //Json Object to add parameters for server
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("companyName", companyName);
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("address", address);
            jsonObject.put("pincode", pincode);
            jsonObject.put("tokenNumber", tokenNumber);
            jsonUserDetails.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from the same string resources as the transfer screens, ending with the
        // AddMember endpoint; authKey is sent in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)+"/" +getString(R.string.AddMember))
                .addJSONObjectBody(jsonUserDetails)                                                             //Setting Parameters in the body of request
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)                                                                   //Set priority of the request
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {                                                    //Get response in Json Object form
                    @Override
                    public void onError(ANError anError) {
                        // Errors only close the loader; no message is shown.
                        loader.cancel();
                    }
                    public void onResponse(JSONObject resp) {
                        loader.cancel();
                        try {
                            // Replies without "Multi" are ignored, and a missing key inside it is
                            // swallowed by the empty catch below.
                            if (resp.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(resp.toString());
                                JSONObject data = jsonObject.getJSONObject("Multi");
                                String response = data.getString("response");
                                String message = data.getString("Message");
                                // A success reply must also carry currentBalance and
                                // utilityBalance; if either is missing, getString throws before
                                // any navigation and nothing more happens.
                                if(response.equals("Success")){
                                    preferences.edit().putString("currentBalance", data.getString("currentBalance").toString()).putString("utilityBalance", data.getString("utilityBalance").toString()).commit();
                                    // Shown with two decimals, e.g. "50" becomes "50.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString())));
                                    // The return to the dashboard is skipped when the user has
                                    // already left this screen (e.g. the phone was turned).
                                    if (!isAdded())
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // The snackbar is shown before the backstack is cleared, while
                                    // this fragment is still attached. A failure while showing it
                                    // is swallowed.
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(response.equals("Fail")){
                                    // Shows the server's reason; the form keeps its values for
                                    // another try.
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }

                    }
                });

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The add_user layout must contain the name, mobile, address, pin, submit and rl ids used
        // below.
        rootView = inflater.inflate(R.layout.add_user,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        nameField = (EditText)rootView.findViewById(R.id.name);
        mobileField = (EditText)rootView.findViewById(R.id.mobile);
        addressField = (EditText)rootView.findViewById(R.id.address);
        pinField = (EditText)rootView.findViewById(R.id.pin);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);

        // The session values come from the same "Mypreference" file and keys as the transfer
        // screen.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Add User");
        dashboard.heading.setTextSize(16);
        // Only the first failing check is reported. The checks are on length only, not on content:
        // "98765" fails with the 10-digit message, an 11-character number passes, and a
        // 5-character pin such as "12345" fails the pin check.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = mobileField.getText().toString();
                companyName = nameField.getText().toString();
                address = addressField.getText().toString();
                pincode = pinField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if(companyName.length() == 0){
                    ShowSnackbar("Please enter name.");
                }else if(mobileNumber.length() == 0){
                    ShowSnackbar("Please enter mobile number.");
                }else if(mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if(address.length() == 0){
                    ShowSnackbar("Please enter address.");
                }else if(pincode.length() == 0){
                    ShowSnackbar("Please enter pin number.");
                }else if(pincode.length() < 6){
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                }else {
                    // No request is made and the loader is not shown without a connection.
                    boolean isConnected = Utils.isNetworkConnectedAvail(getContext());
                    if (isConnected) {
                        loader.show();
                        register();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }

            }
        });
        return rootView;
    }
}
