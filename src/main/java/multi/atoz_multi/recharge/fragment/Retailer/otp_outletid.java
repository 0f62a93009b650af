/*
 * Runs an outlet OTP screen inside the Dashboard activity. When the view is created it reads the
 * user id, token number and auth key from the "Mypreference" store and at once asks the server for
 * an OTP through getotp(). The resend icon repeats that request. The submit button checks the
 * typed OTP and the network, blocks touches, shows the shared loader and calls submit(), whose
 * callbacks unblock the window and close the loader. A "Success" reply stores the returned
 * outletId in preferences and then, depending on the "_from" argument, goes back or opens
 * remitter_number.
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

public class otp_outletid extends Fragment {
    View rootView;
    EditText otpField;
    Button submitButton;
    ImageView resendView;
    CustomLoader loader;
    /**
     * Copied from the input field by the submit click handler just before submit() runs, and read
     * by submit() when it builds the body.
     */
    String otp;
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    /**
     * Read from the "authoKey" preference and sent as the Authentication header on both requests.
     */
    String authKey;
    RelativeLayout rootLayout;
    /**
     * Taken from the "_from" argument and read only after a successful submit, to choose where to
     * go next.
     */
    String fromScreen;
    /**
     * The host activity, cast once in onCreateView. submit()'s callbacks clear the touch block on
     * its window.
     */
    Dashboard dashboard;


    /**
     * Builds a long Snackbar on rootLayout with empty text, hides its built-in text view and
     * inserts the snackbar_custom view at index 0, showing msg centred in white. rootLayout is set
     * in onCreateView, so this works only once the view exists.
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
     * Requests an OTP by sending userId and tokenNumber inside a "Multi" wrapper, the same shape
     * the response is read from. Every reply and a network error close any loader resend showed.
     */
    private void getotp() {

        // Body shape is {"Multi": {"userId": ..., "tokenNumber": ...}}. If a preference is absent
        // its value is null, and put with a null value drops that key instead of sending it.
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server and folder string resources with "/" before OutletOtp.
        // submit() uses the same header, tag and priority.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OutletOtp))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)

                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String responcemsg, message;
                        // Closing the loader before parsing means that a reply without "Multi", or
                        // with missing keys, still closes it.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                // A JSONException from getJSONObject or getString, raised when
                                // "Multi" is not an object or "response" or "Message" is missing,
                                // lands in the outer catch and nothing is shown.
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject jsonObject = responseObject.getJSONObject("Multi");
                                responcemsg = jsonObject.getString("response");
                                message = jsonObject.getString("Message");

                                // The loader is already closed. On "Success" and "Fail" the server
                                // message is shown. Any other value returns silently.
                                if (responcemsg.equals("Success")) {
                                    // If this second cancel throws, the method returns before the
                                    // message is shown.
                                    try {
                                        loader.cancel();

                                    } catch (Exception e) {
                                        return;
                                    }
                                } else if (!responcemsg.equals("Fail")) {
                                    return;
                                }
                                try {
                                    // Any exception while building the snackbar is swallowed, so
                                    // the callback ends quietly.
                                    ShowSnackbar(message);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error only closes the loader, and no message is shown.
                        loader.cancel();
                    }
                });

    }

    /**
     * Submits the OTP. The click handler has already made the window untouchable and shown the
     * loader. Every reply and a network error undo both, on the activity that showed them.
     */
    private void submit() {

        // Body shape is {"Multi": {"userId", "otp", "tokenNumber"}}, where otp is the text the
        // click handler read.
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("otp", otp);
            multiObject.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the OutletRegister resource on the same server and folder, with the same
        // Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OutletRegister))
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
                        // Lifted first, so a rejected OTP, a reply that cannot be read or one with
                        // another status does not leave the screen frozen.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject jsonObject = responseObject.getJSONObject("Multi");
                                responcemsg = jsonObject.getString("response");
                                message = jsonObject.getString("Message");

                                if (responcemsg.equals("Success")) {
                                    try {
                                        ShowSnackbar(message);
                                        // If "outletId" is missing, getString throws after the
                                        // snackbar has been shown. The catch below swallows it, so
                                        // nothing is stored and no navigation happens.
                                        String outletId=jsonObject.getString("outletId");


                                        // commit() writes synchronously under "outletId" before
                                        // any navigation, so the value is in the store by the time
                                        // the next screen appears.
                                        preferences.edit().putString("outletId", outletId).commit();
                                        Fragment fragment = null;
                                        // Only "electricity" and "moneyTRansfer" navigate. The
                                        // comparison is case-sensitive. Any other value leaves
                                        // this screen open with the loader closed.
                                        // electricity pushed this screen: going back to it keeps
                                        // the back stack clean for its clearBackstack.
                                        if (fromScreen.contentEquals("electricity")) {
                                            // Pops this screen off the back stack and returns to
                                            // the fragment that opened it.
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                        else  if (fromScreen.contentEquals("moneyTRansfer")) {
                                            // Replaces the content through
                                            // Dashboard.load_firstfragment with a new
                                            // remitter_number.
                                            fragment = new remitter_number();
                                            ((Dashboard) getActivity()).load_firstfragment(fragment);
                                        }

                                    } catch (Exception e) {

                                    }
                                } else if (responcemsg.equals("Fail")) {
                                    // A "Fail" reply shows the server's message and leaves the
                                    // user on this screen to try another OTP.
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
                        Log.d("kokko", String.valueOf(error));
                        // A network error also undoes the touch block and closes the loader,
                        // without a message.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                    }
                });

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.outlet_otp, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        otpField = (EditText) rootView.findViewById(R.id.otp);
        submitButton = (Button) rootView.findViewById(R.id.submit_login);
        resendView = (ImageView) rootView.findViewById(R.id.resend);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The host must be a Dashboard, or this cast throws ClassCastException.
        dashboard = (Dashboard) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Any key not yet stored reads as null, and the request bodies then omit it.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

         // The OTP is requested as soon as the view is created, without showing the loader.
         // getotp()'s callbacks cancel the loader anyway.
         getotp();

       // getArguments() must be non-null or this line throws. A missing "_from" leaves fromScreen
       // null, and after a "Success" reply contentEquals then throws inside the try, so the
       // outletId is stored but there is no navigation.
       fromScreen = getArguments().getString("_from");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = otpField.getText().toString();
                // Only an empty entry is rejected. A single space or "12 34" passes and is sent
                // exactly as typed.
                if (otp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Blocks all touches on the activity window, so a second tap cannot start
                    // another submit while one request is running.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    loader.show();
                    submit();
                } else ShowSnackbar("No Internet Connection.");

            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend shows the loader without blocking touches. getotp() closes it on every
                // reply and on a network error.
                loader.show();
                getotp();

            }
        });
        return rootView;
    }
}
