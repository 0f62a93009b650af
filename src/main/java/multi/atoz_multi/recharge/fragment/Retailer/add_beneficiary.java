/*
 * Collects a new bank beneficiary for the current remitter and registers it with the server, then
 * refreshes the beneficiary list and moves to the screen that fits the reply. Session values (user
 * id, token, auth key, remitter id) are read from the "Mypreference" preferences when the view is
 * created. On submit the fields are checked in a fixed order, a loader is shown, and a JSON body
 * wrapped in a "Multi" object is posted with an Authentication header. On a "Success" reply a
 * second request fetches remitter details, stores the remitter id and refills the static
 * remitter_number.Beneficiary_list before beneficiary_list is loaded, or remitter_registration on
 * "Fail". All user feedback goes through a custom snackbar.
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
import android.view.MotionEvent;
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

import java.util.HashMap;

import multi.atoz_multi.recharge.Activity.Dashboard;
import multi.atoz_multi.recharge.Classes.CustomLoader;
import multi.atoz_multi.recharge.Classes.ReplaceFont;
import multi.atoz_multi.recharge.R;
import multi.atoz_multi.recharge.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class add_beneficiary extends Fragment
{
    View rootView;
     EditText beneficiaryNameInput,mobileInput,accountInput,ifscInput;
     Button submitButton;
    LinearLayout snackbarParent,touchLayout;
    /**
     * The four form values are captured from the inputs at click time and read later by submit();
     * the four session values are fixed when the view is created.
     */
    String beneficiaryName,mobileNumber,accountNumber,ifscCode,userId,remitterId,tokenNumber;

    /**
     * Builds a snackbar with empty text, hides its built-in TextView and inserts the inflated
     * snackbar_custom view at index 0, so the message shows in that custom layout instead. It
     * needs getContext(), which is why the network callbacks wrap their calls in try/catch.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackview, 0);
        snackbar.show();
    }

    Dashboard dashboard;
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * Read from the "authoKey" preference and sent unchanged as the "Authentication" header on
     * both requests; it is null when that preference is absent.
     */
    String authKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.add_beneficiary,container,false);

        beneficiaryNameInput = rootView.findViewById(R.id.bname);
        mobileInput = rootView.findViewById(R.id.mobile);
        accountInput = rootView.findViewById(R.id.acc);
        ifscInput = rootView.findViewById(R.id.ifsc);
        submitButton = rootView.findViewById(R.id.submit);
        snackbarParent = rootView.findViewById(R.id.rl);
        touchLayout = rootView.findViewById(R.id.ll);

        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/sansserif.ttf");
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Add Beneficiary");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each getString returns null when the key is missing, and the null is then put into the
        // request body as is.
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        remitterId = preferences.getString("remId",null);

        // Touching the background layout hides the keyboard; returning true consumes the touch so
        // it does not reach views below.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                beneficiaryName = beneficiaryNameInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();
                accountNumber = accountInput.getText().toString();
                ifscCode = ifscInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only the first failing check shows a message. With name "A", mobile "98765" and
                // account "123", the fourth check fires. Only the mobile's length is tested, so 12
                // digits pass.
                if (beneficiaryName.length()==0)
                {
                    ShowSnackbar("Please enter beneficiary name.");
                }
                else if(mobileNumber.length()==0)
                {
                    ShowSnackbar("Please enter mobile number.");
                }
                else if(accountNumber.length()==0)
                {
                    ShowSnackbar("Please enter account number.");
                }
                else if(mobileNumber.length()<10)
                {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if(accountNumber.length()==0)
                {
                    ShowSnackbar("Please enter some amount.");
                }
                else if(ifscCode.length()==0)
                {
                    ShowSnackbar("Please enter IFSC.");
                }
                else
                {
                    // The loader is shown before the request starts and is cancelled in both
                    // callbacks of submit(). Without a network, nothing is sent and the loader is
                    // never shown.
                    if(Utils.isNetworkConnectedAvail(getContext()))
                    {
                        loader.show();
                        submit();
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }
    /**
     * Sends the registration and, on "Success", hands over to getbeneficiarylist(), so the next
     * screen comes from that second request.
     */
    private void submit()
    {
        // The body has the shape {"Multi":{userId, remitterId, beneficiaryName, mobileNumber,
        // ifsc, accountNumber, tokenNumber}}. A JSONException is only logged, and the request is
        // still sent with whatever fields were added before it.
        JSONObject object = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId",userId);
            multiObject.put("remitterId",remitterId);
            multiObject.put("beneficiaryName",beneficiaryName);
            multiObject.put("mobileNumber",mobileNumber);
            multiObject.put("ifsc",ifscCode);
            multiObject.put("accountNumber",accountNumber);
            multiObject.put("tokenNumber",tokenNumber);
            object.put("Multi",multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL is concatenated from string resources as http + server + "/" + folder +
        // "/" + BeneficiaryRegistration.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.BeneficiaryRegistration))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before parsing, so it is already gone while
                        // getbeneficiarylist runs its own request.
                        loader.cancel();
                        try {
                            JSONObject responseObject = new JSONObject(response.toString());
                            JSONObject multiObj = responseObject.getJSONObject("Multi");
                            String resp = multiObj.getString("response");
                            String msg = multiObj.getString("Message");
                            // A reply without "Multi", "response" or "Message" throws a
                            // JSONException that is swallowed, and statuses other than "Success"
                            // or "Fail" also show nothing.
                            if (resp.equals("Success"))
                            {
                                try
                                {
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e){}

                                // The list is fetched only to show it, so not for a user who has
                                // left this screen.
                                if (isAdded())
                                    getbeneficiarylist();
                            }
                            else if(resp.equals("Fail"))
                            {
                                try
                                {
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e){}
                            }
                        }
                        catch (JSONException e){}
                    }

                    @Override
                    public void onError(ANError anError) {

                        // A network error only dismisses the loader; the user gets no message, and
                        // the form keeps its input for another try.
                        loader.cancel();

                    }
                });
    }
    /**
     * Fetches remitter details for remitter_number.remitterMobile and refills the shared static
     * remitter_number.Beneficiary_list. Then, if this screen is still shown, it loads the list
     * screen, or remitter registration on "Fail".
     */
    private void getbeneficiarylist()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();

        try
        {
            multiObject.put("userId", userId);
            // The remitter mobile comes from remitter_number's static field as it stands when this
            // request is built.
            multiObject.put("remitterMobile", remitter_number.remitterMobile);
            multiObject.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", multiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterDetails))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader was already cancelled by the registration callback, so both
                        // cancels here are for the case where it is showing again.
                        loader.cancel();
                        try {

                            loader.cancel();
                            // The shared list is emptied before the reply is even parsed, so a
                            // "Fail" status or a parse error leaves it empty rather than stale.
                            if(remitter_number.Beneficiary_list!=null)
                            {
                                remitter_number.Beneficiary_list.clear();
                            }

                            JSONObject responseObject = new JSONObject(response.toString());
                            JSONObject multiObj = responseObject.getJSONObject("Multi");

                            String Status = multiObj.getString("response");

                            if (Status.equals("Success")) {

                                JSONObject dataObj = multiObj.getJSONObject("data");
                                JSONObject remitterObj = dataObj.getJSONObject("remitter");


                                String id = remitterObj.getString("id");


                                // commit() writes synchronously, so screens that read "remId"
                                // afterwards get this id; this fragment's remitterId field keeps
                                // the value it read when the view was created.
                                preferences.edit().putString("remId",id).commit();


                                JSONArray beneficiaryArray = dataObj.getJSONArray("beneficiary");
                                // Each beneficiary becomes a map of eleven string fields. A
                                // missing key throws JSONException, which ends the loop silently:
                                // entries added so far stay in the list, and no screen is loaded.
                                for (int i = 0; i < beneficiaryArray.length(); i++) {
                                    JSONObject beneficary_obj = beneficiaryArray.getJSONObject(i);

                                    HashMap<String,String> Map_beneficary_obj = new HashMap<>();
                                    Map_beneficary_obj.put("id",beneficary_obj.getString("id"));
                                    Map_beneficary_obj.put("name",beneficary_obj.getString("name"));
                                    Map_beneficary_obj.put("mobile",beneficary_obj.getString("mobile"));
                                    Map_beneficary_obj.put("account",beneficary_obj.getString("account"));
                                    Map_beneficary_obj.put("bank",beneficary_obj.getString("bank"));
                                    Map_beneficary_obj.put("status",beneficary_obj.getString("status"));
                                    Map_beneficary_obj.put("last_success_date",beneficary_obj.getString("last_success_date"));
                                    Map_beneficary_obj.put("last_success_name",beneficary_obj.getString("last_success_name"));
                                    Map_beneficary_obj.put("last_success_imps",beneficary_obj.getString("last_success_imps"));
                                    Map_beneficary_obj.put("ifsc",beneficary_obj.getString("ifsc"));
                                    Map_beneficary_obj.put("imps",beneficary_obj.getString("imps"));


                                    remitter_number.Beneficiary_list.add(Map_beneficary_obj);
                                }

                                beneficiary_list frag = new beneficiary_list();
                                // The isAdded check keeps a detached fragment from loading the
                                // next screen; getContext() is cast to Dashboard, the same host
                                // the view setup assumed.
                                if (isAdded())
                                    ((Dashboard) getContext()).load_fragment(frag);
                            }
                            else if(Status.equals("Fail"))
                            {
                                // A "Fail" status sends the user to remitter registration; the
                                // shared list has already been cleared above.
                                remitter_registration frag = new remitter_registration();
                                if (isAdded())
                                    ((Dashboard) getContext()).load_fragment(frag);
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
}
