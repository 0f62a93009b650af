/*
 * Collects a new remitter's mobile number, name, surname and pincode and registers that remitter
 * with the server. onCreateView loads session values from the "Mypreference" shared preferences
 * and wires the submit button. A click reads all four fields, rejects the first empty one, checks
 * the network, shows the loader and calls submit. submit posts the fields with userId and
 * tokenNumber, using the stored auth key as a header. On "Success" the returned remitter id is
 * saved as "remId", the server's message is shown and otp_remitter is loaded; on "Fail" only the
 * message is shown.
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
import android.widget.LinearLayout;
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

public class remitter_registration extends Fragment {
    View rootView;
    String remitterId;
    CustomLoader loader;
    EditText mobile, name, sname, pincode;
    Button submit;
    /**
     * The last three hold the entered values; the click handler sets them and submit reads them,
     * so submit is only meaningful after a click.
     */
    String userId, tokenNumber, authKey, remitterName, remitterSurname, pin;
    /**
     * This is separate from remitter_number.remitterMobile and is overwritten on every submit click.
     */
    public static String remitterMobile;
    Dashboard dashboard;
    LinearLayout rl;
    SharedPreferences preferences;

    /**
     * Anchors on rl, so it works only once onCreateView has run; it hides the stock text and
     * inserts snackbar_custom at index 0 with msg centered in white.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView tv = (TextView) snackView.findViewById(R.id.tv);

        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_registration, container, false);
        mobile = (EditText) rootView.findViewById(R.id.rem_no);
        name = (EditText) rootView.findViewById(R.id.rem_name);
        sname = (EditText) rootView.findViewById(R.id.rem_sname);
        pincode = (EditText) rootView.findViewById(R.id.rem_pin);
        submit = (Button) rootView.findViewById(R.id.submit);
        rl = (LinearLayout) rootView.findViewById(R.id.rl);
     ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Uses the same preference file and keys as remitter_number, so the "remId" written after
        // registration replaces the one that lookup stored.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

        submit.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // All four fields are read before any check, so every
                                          // field keeps its latest text even when validation stops
                                          // early.
                                          remitterMobile = mobile.getText().toString();
                                          remitterName = name.getText().toString();
                                          pin = pincode.getText().toString();
                                          remitterSurname = sname.getText().toString();
                                          Utils.hideSoftKeyboard(getActivity());
                                          // The checks run in order and only the first empty field
                                          // is reported; with both name and pincode empty, only
                                          // "Please enter name." appears.
                                          if (remitterMobile.length() == 0) {
                                              ShowSnackbar("Please enter mobile number.");
                                          } else if (remitterName.length() == 0) {
                                              ShowSnackbar("Please enter name.");
                                          } else if (remitterSurname.length() == 0) {
                                              ShowSnackbar("Please enter surname.");
                                          } else if (pin.length() == 0) {
                                              ShowSnackbar("Please enter pincode.");
                                          } else if (Utils.isNetworkConnectedAvail(getContext())) {
                                              loader.show();
                                              submit();
                                          } else {
                                              ShowSnackbar("No Internet Connection.");
                                          }

                                      }
                                  }

        );

        return rootView;
    }

    /**
     * Sends
     * {"Multi":{"userId","remitterMobile","remitterName","remitterSurname","pincode","tokenNumber"}}
     * to the URL http + server + "/" + folder + "/" + RemitterRegister.
     */
    private void submit() {

        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {

            multiObject.put("userId", userId);
            multiObject.put("remitterMobile", remitterMobile);
            multiObject.put("remitterName", remitterName);
            multiObject.put("remitterSurname", remitterSurname);
            multiObject.put("pincode", pin);
            multiObject.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterRegister))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before parsing, so it closes on any reply,
                        // including one that cannot be parsed.
                        loader.cancel();
                        try {
                            JSONObject responseObject = new JSONObject(response.toString());
                            JSONObject multi = responseObject.getJSONObject("Multi");
                            String responseCode = multi.getString("response");
                            // "Message" is required for both outcomes; a reply without it throws
                            // here, so neither branch runs, not even on "Success".
                            String message = multi.getString("Message");

                            if (responseCode.equals("Success")) {

                                JSONObject data = multi.getJSONObject("data");

                                JSONObject remitter = data.getJSONObject("remitter");
                                String id = remitter.getString("id");
                                // commit stores the new remitter id synchronously, before
                                // otp_remitter is loaded.
                                preferences.edit().putString("remId", id).commit();

                                // Any exception from showing the message is swallowed, so
                                // navigation to otp_remitter still happens, unless the user has
                                // left this screen.
                                try {

                                    ShowSnackbar(message);
                                } catch (Exception e) {

                                }

                             Fragment fragment;
                                fragment = new otp_remitter();
                                if (isAdded())
                                    ((Dashboard) getActivity()).load_fragment(fragment);

                            } else if (responseCode.equals("Fail")) {
                                // On "Fail" the form stays open with its entered values, so the
                                // user can correct them and submit again.
                                try {

                                    ShowSnackbar(message);
                                } catch (Exception e) {

                                }

                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error only hides the loader; no message is shown and
                        // the form stays open for another try.
                        loader.cancel();

                    }

                });

    }

}
