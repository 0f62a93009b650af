/*
 * Takes a remitter's mobile number, asks the server for that remitter's details, and sends the
 * user to the next screen. onCreateView reads session values from the "Mypreference" shared
 * preferences, jumps to otp_outletid when the stored outlet id is "0", and wires the submit
 * button. A click checks the number and the network, shows the loader, then getbeneficiarylist
 * posts the request with the stored auth key as a header. On "Success" the remitter id is saved as
 * "remId", every beneficiary is copied into the static Beneficiary_list and beneficiary_list is
 * loaded; on "Fail" remitter_registration is loaded instead.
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

import java.util.ArrayList;
import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class remitter_number extends Fragment {
    CustomLoader loader;
    String userId, tokenNumber, authKey, remitterId, outletId;
    /**
     * Static, so the last submitted number outlives this fragment and is shared by all its
     * instances; the submit click sets it just before getbeneficiarylist reads it.
     */
    public static String remitterMobile;
    EditText mobile;
    View rootView;
    Button submit;
    LinearLayout rl;
    Dashboard dashboard;


    SharedPreferences preferences;

    /**
     * Public and static, so the list outlives this fragment; each response refills it in place
     * rather than replacing the object.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list = new ArrayList<>();

    /**
     * Anchors on rl, so it can only run after onCreateView has set that field; the stock text is
     * hidden and snackbar_custom is inserted at index 0 with msg centered in white.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the text
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        // Configure the view
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView tv = (TextView) snackView.findViewById(R.id.tv);

        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();

    }

    /**
     * Needs userId and tokenNumber from onCreateView and remitterMobile from the click; the body
     * is {"Multi":{"userId","remitterMobile","tokenNumber"}}, and the caller shows the loader that
     * both callbacks cancel.
     */
    public void getbeneficiarylist() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {

            multiObject.put("userId", userId);
            multiObject.put("remitterMobile", remitterMobile);
            multiObject.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources, http + server + "/" + folder + "/" +
        // RemitterDetails, and authKey comes from the preference key "authoKey".
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The list is cleared before parsing, so after any response, including
                        // "Fail" or one that cannot be parsed, it holds only the latest lookup's
                        // beneficiaries or none.
                        if (Beneficiary_list != null) {
                            Beneficiary_list.clear();
                        }

                        try {
                            JSONObject responseObject = new JSONObject(response.toString());
                            JSONObject multi = responseObject.getJSONObject("Multi");
                            String responseCode = multi.getString("response");

                            // Only the exact strings "Success" and "Fail" lead anywhere; any other
                            // value leaves the user on this screen with an empty list and no
                            // message.
                            if (responseCode.equals("Success")) {
                                Fragment fragment;
                                JSONObject data = multi.getJSONObject("data");
                                JSONObject remitter = data.getJSONObject("remitter");
                                String id = remitter.getString("id");
                                // commit writes synchronously and happens before the beneficiary
                                // loop, so the remitter id is stored even if a later beneficiary
                                // entry lacks a field.
                                preferences.edit().putString("remId", id).commit();

                                JSONArray beneficiary = data.getJSONArray("beneficiary");
                                // Each entry must carry all eleven keys; getString throws on a
                                // missing one, which stops the loop, keeps the entries added so
                                // far and skips navigation.
                                for (int i = 0; i < beneficiary.length(); i++) {
                                    JSONObject object = beneficiary.getJSONObject(i);
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("id", object.getString("id"));
                                    item.put("name", object.getString("name"));
                                    item.put("mobile", object.getString("mobile"));
                                    item.put("account", object.getString("account"));
                                    item.put("bank", object.getString("bank"));
                                    item.put("status", object.getString("status"));
                                    item.put("last_success_date", object.getString("last_success_date"));
                                    item.put("last_success_name", object.getString("last_success_name"));
                                    item.put("last_success_imps", object.getString("last_success_imps"));
                                    item.put("ifsc", object.getString("ifsc"));
                                    item.put("imps", object.getString("imps"));

                                    Beneficiary_list.add(item);
                                }
                                // An empty "beneficiary" array still leads here, so
                                // beneficiary_list is shown with no entries.
                                fragment = new beneficiary_list();
                                // A user who has left this screen is not moved on.
                                if (isAdded())
                                    ((Dashboard) getContext()).load_fragment(fragment);
                            } else if (responseCode.equals("Fail")) {
                                // "Fail" is taken to mean the number has no remitter yet, so the
                                // registration form is opened.
                                Fragment fragment;
                                fragment = new remitter_registration();
                                if (isAdded())
                                    ((Dashboard) getContext()).load_fragment(fragment);
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();

                    }

                });

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_mobile_number, container, false);
        mobile = (EditText)rootView.findViewById(R.id.mobile);
        submit = (Button)rootView.findViewById(R.id.submit);
        rl = (LinearLayout) rootView.findViewById(R.id.rl);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        // The hosting activity must be a Dashboard, because its heading field is set directly.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Every key defaults to null when absent; the auth key is stored under the spelling
        // "authoKey".
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);
        outletId = preferences.getString("outletId", null);

        // Only the exact string "0" redirects; the view is still built and returned, so the rest
        // of onCreateView runs as well.
        if(outletId.contentEquals("0")){

            Fragment fragment;
            Bundle b = new Bundle();
            b.putString("_from", "moneyTRansfer");
            fragment = new otp_outletid();
            fragment.setArguments(b);
            ((Dashboard) getActivity()).load_fragment(fragment);

        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; any other text, such as "12", is sent exactly
                // as typed.
                remitterMobile = mobile.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (remitterMobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader stays visible until onResponse or onError cancels it.
                    loader.show();
                    getbeneficiarylist();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

        return rootView;
    }
}
