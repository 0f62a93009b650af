/*
 * Lets the user change their password. A submit button validates three text fields, then posts the
 * old and new password with the saved user id and token to the UpdatePassword endpoint.
 * Credentials and user type are read from the "Mypreference" shared preferences in onCreateView
 * and reach the request through fields. A progress loader is shown before the request and
 * cancelled in both the response and error callbacks. On success the returned balances are saved
 * and shown in the activity, the server message is displayed, and a dashboard fragment is loaded.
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
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.json.JSONException;
import org.json.JSONObject;

public class change_password extends Fragment {

    View rootView;
    EditText oldPasswordField,newPasswordField,confirmPasswordField;
    /**
     * Captured from the text fields on each click, then read by update_password when it builds the
     * request.
     */
    String oldPasswordValue,newPasswordValue,confirmPasswordValue;
    RelativeLayout layout;
    Dashboard dashboard;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Loaded once in onCreateView. authKey is sent in the Authentication header, and userType
     * picks which dashboard follows a successful change.
     */
    String userId,tokenNumber,authKey,userType;

    /**
     * Shows s in an indefinite Snackbar made against the layout field. The built-in text view is
     * hidden, and the inflated snackbar_custom view, with s centred in white, is inserted as child
     * 0, so the custom text shows in place of the default one. An indefinite bar stays until it is
     * dismissed or replaced.
     */
    private void ShowSnackbar(String s) {
        Snackbar bar = Snackbar.make(layout, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) bar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        bar.show();
    }
    private void update_password()
    {
        // The body nests the fields under "Multi", e.g.
        // {"Multi":{"userId":..,"password":old,"newPassword":new,"tokenNumber":..}}. The
        // confirmation is not sent, because the click handler has already checked that it matches.
        JSONObject mainObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("password", oldPasswordValue);
            obj.put("newPassword", newPasswordValue);
            obj.put("tokenNumber",tokenNumber);
            mainObj.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from four string resources as http + server + "/" + folder + "/" +
        // UpdatePassword, and the reply arrives on the listener callbacks below.
        AndroidNetworking.post(getString(R.string.http) + getResources().getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdatePassword))
                .addJSONObjectBody(mainObj).addHeaders("Authentication",authKey).setTag("test").setPriority(Priority.MEDIUM).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled first, so it closes even if parsing below fails.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a response value other than Success
                            // or Fail, closes the loader and shows nothing. A missing key raises a
                            // JSONException that is caught and ignored.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseValue = jsonObject.getString("response");
                                if (responseValue.equals("Success")) {
                                    String message = jsonObject.getString("Message");
                                    // commit writes synchronously, so the stored balances are
                                    // current before the labels change. The values are stored as
                                    // the server's strings but shown rounded to two places, e.g.
                                    // "1234.5" becomes "1234.50".
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // Any exception from showing the message is ignored, so the
                                    // navigation below still runs.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    // Only the exact value "Retailer" gets the retailer dashboard,
                                    // and every other user type gets the other one. The back stack
                                    // is cleared after loading, so Back cannot return to this
                                    // form. A user who has left this screen is not navigated.
                                    if (!isAdded())
                                        return;
                                    if (userType.contentEquals("Retailer"))
                                    {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }
                                    else
                                    {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }
                                }
                                else if (responseValue.equals("Fail")) {
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Any request failure only closes the loader; the user sees no message.
                        loader.cancel();
                    }
                });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        submitButton=(Button)rootView.findViewById(R.id.submit);
        loader =new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        oldPasswordField=(EditText)rootView.findViewById(R.id.oldP);
        newPasswordField=(EditText)rootView.findViewById(R.id.newP);
        confirmPasswordField=(EditText)rootView.findViewById(R.id.confirmP);
        layout=(RelativeLayout)rootView.findViewById(R.id.rl);
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Change Password");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType=preferences.getString("userType",null);
        // Checks run in order and stop at the first failure, each showing its own message: empty
        // old password, empty new password, empty confirmation, new password shorter than 6
        // characters, then mismatch. For example, new "abc12" with a matching confirmation fails
        // on length (5 < 6) before the match is checked. The match is case-sensitive, so "Secret1"
        // and "secret1" differ.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                oldPasswordValue=oldPasswordField.getText().toString();
                newPasswordValue=newPasswordField.getText().toString();
                confirmPasswordValue=confirmPasswordField.getText().toString();
                if (oldPasswordValue.length()==0)
                {
                    ShowSnackbar("Please enter old password.");
                }
                else if (newPasswordValue.length()==0)
                {
                    ShowSnackbar("Please enter new password.");
                }
                else if (confirmPasswordValue.length()==0)
                {
                    ShowSnackbar("Please enter new password again.");
                }
                else  if (newPasswordValue.length()<6)
                {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                }
                else if (!newPasswordValue.contentEquals(confirmPasswordValue))
                {
                    ShowSnackbar("Password do not matched.");
                }
                else
                {
                    // The loader is shown only when a request is actually sent. When offline, the
                    // user gets a message and no request is made.
                    if (Utils.isNetworkConnectedAvail(getContext()))
                    {
                        loader.show();
                        update_password();
                    }
                    else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });
        return rootView;
    }
}
