/*
 * Runs the remitter OTP check inside the Dashboard activity. onCreateView reads the user id, token
 * number, auth key and remitter id ("remId") from the "Mypreference" store, and no request is sent
 * until the user submits. The submit button rejects an empty OTP or a missing network, blocks
 * touches, shows the loader and calls submit(), which posts to RemitterValidation. Its callbacks
 * unblock the window and close the loader. A "Success" reply shows the server message and opens
 * remitter_number, and a "Fail" reply only shows the message.
 */
package multi.atoz_multi.recharge.fragment.Retailer;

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

public class otp_remitter extends Fragment {
    View rootView;
    EditText otpField;
    Button submitButton;
    CustomLoader loader;
    /**
     * Set by the click handler from the input field just before submit() reads it.
     */
    String otp;
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    /**
     * Read from the "authoKey" preference and sent as the Authentication header.
     */
    String authKey;
    /**
     * Read from the "remId" preference. If it is unset the value is null, and put then leaves the
     * key out of the body.
     */
    String remitterId;
    RelativeLayout rootLayout;
    /**
     * The host activity, cast in onCreateView. The request callbacks clear the touch flag on its
     * window.
     */
    Dashboard dashboard;


    /**
     * Hides the Snackbar's default text and adds snackbar_custom at index 0 with msg centred in
     * white. It anchors on rootLayout, so onCreateView must already have run.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * Sends userId, remitterId, the mobile number and the OTP inside a "Multi" wrapper. The mobile
     * number is read from remitter_registration.remitterMobile when the request is built, so it must
     * have been set before this screen submits.
     */
    private void submit() {

        // Body shape is {"Multi": {"userId", "remitterId", "remitterMobile", "otp",
        // "tokenNumber"}}.
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("remitterId", remitterId);
            multiObject.put("remitterMobile", remitter_registration.remitterMobile);
            multiObject.put("otp", otp);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server and folder string resources with "/" before
        // RemitterValidation.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterValidation))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)

                .setTag("test")
                .setPriority(Priority.MEDIUM)

                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("res==", String.valueOf(response));
                        String responcemsg, message;
                        // Every reply clears the touch block and closes the loader first, also one
                        // that cannot be read or whose response is neither "Success" nor "Fail".
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                // If "Multi" is not an object, or "response" or "Message" is
                                // missing, a JSONException goes to the outer catch and nothing is
                                // shown.
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject jsonObject = responseObject.getJSONObject("Multi");
                                responcemsg = jsonObject.getString("response");
                                message = jsonObject.getString("Message");

                                if (responcemsg.equals("Success")) {
                                    try {
                                        ShowSnackbar(message);

                                        // The success message is shown before remitter_number
                                        // replaces the content. Any exception here, such as a
                                        // failed cast, is swallowed.
                                        Fragment fragment = new remitter_number();
                                        ((Dashboard) getActivity()).load_firstfragment(fragment);
                                    } catch (Exception e) {

                                    }
                                } else if (responcemsg.equals("Fail")) {
                                    // A "Fail" reply only shows the server message and keeps this
                                    // screen open so the user can enter another OTP.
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
                    public void onError(ANError error) {
                        // A network or HTTP error unblocks the window and closes the loader, with
                        // no message.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                    }
                });

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_otp, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        otpField = (EditText) rootView.findViewById(R.id.otp);
        submitButton = (Button) rootView.findViewById(R.id.submit_login);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The host must be a Dashboard, or this cast throws ClassCastException.
        dashboard = (Dashboard) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = otpField.getText().toString();
                // Only an empty field is rejected. Spaces or any other text are sent as typed.
                if (otp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Blocks touches during the request to prevent duplicate submissions. submit()
                    // clears this flag on every reply and on a network error.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    loader.show();
                    submit();
                } else ShowSnackbar("No Internet Connection.");

            }
        });
        return rootView;
    }
}
