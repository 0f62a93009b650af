/*
 * Collects a typed complaint, posts it to the server's complaint endpoint and, on success, saves
 * and shows the returned balances before opening the complaint list screen. onCreateView reads the
 * user id, token and auth key from the "Mypreference" shared preferences and wires the submit
 * button. The click handler checks the text and the network, shows the loader and calls comlain,
 * whose asynchronous reply closes that loader on both its success and error paths. User messages
 * go through ShowSnackbar, which is anchored to the layout's RelativeLayout found in onCreateView.
 */
package multi.atoz_multi.recharge.fragment.others;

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

/**
 * Fragment that must run inside Dashboard: it casts getActivity() and getContext() to Dashboard
 * and uses that activity's heading, balance labels and load_fragment.
 */
public class complain_other extends Fragment {
    View rootView;
    SharedPreferences preferences;
    CustomLoader loader;
    Dashboard dashboard;
    EditText complainInput;
    Button submitButton;
    RelativeLayout snackbarAnchor;
    /**
     * complainText is captured in the click handler and read later by comlain, so the request
     * carries the text as it was when the button was pressed.
     */
    String userId,token,authKey,complainText;
    /**
     * Builds a long Snackbar with empty text, hides the stock text view and inserts the inflated
     * snackbar_custom view holding msg in centred white text; snackbarAnchor must already be set
     * by onCreateView.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snackbar = Snackbar.make(snackbarAnchor,"", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbar_view = (Snackbar.SnackbarLayout)snackbar.getView();

        TextView textView = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackview=LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom,null);


        ImageView imageView = (ImageView)
                snackview.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbar_view.setPadding(10,0,0,0);
        // Index 0 places the custom view ahead of the Snackbar's own children.
        snackbar_view.addView(snackview,0);


        snackbar.show();
    }

    private void comlain()
    {
        // The request body is {"Multi":{"userId","rechargeId","complain","tokenNumber"}}; org.json
        // drops a key whose value is null, so a missing preference leaves that key out.
        JSONObject jsonObject=new JSONObject();
        JSONObject object=new JSONObject();
        try {
            object.put("userId",userId);
            object.put("rechargeId","");
            object.put("complain",complainText);
            object.put("tokenNumber",token);
            jsonObject.put("Multi",object);

        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever was put
            // before the failure.
            e.printStackTrace();
        }

        // The URL joins the http, server, folder and AddComplains string resources with "/"
        // separators; the auth key travels in the "Authentication" header rather than in the body.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddComplains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closing the loader first means it closes even when the parsing below
                        // throws.
                        loader.cancel();

                        try {
                            if (response.has("Multi"))
                            {
                                JSONObject jsonObject=new JSONObject(response.toString());

                                JSONObject multi=jsonObject.getJSONObject("Multi");

                                String res=multi.getString("response");

                                // Only "Success" and "Fail" are handled; any other value, or a
                                // reply without "Multi", ends with no message shown.
                                if (res.equals("Success"))
                                {
                                    String msg=multi.getString("Message");
                                    try {

                                        // Failures while showing the message are swallowed so the
                                        // balance update below still runs.
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e){
                                    }

                                    // commit() writes synchronously, so both balances are stored
                                    // before the dashboard labels change.
                                    preferences.edit()
                                            .putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString())
                                            .commit();

                                    // For example currentBalance "125.5" is parsed to 125.5f and
                                    // shown as "125.50"; a value that is not a number raises
                                    // NumberFormatException, which the JSONException handler does
                                    // not catch.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // The list is opened only while the user is still on this
                                    // screen (not after the phone was turned, for example).
                                    if (!isAdded())
                                        return;
                                    ((Dashboard)getContext()).load_fragment(new complaint_list_other());
                                }
                                else if (res.equals("Fail"))
                                {
                                    String msg=multi.getString("Message");
                                    try {

                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error only the loader is closed; no message is
                        // shown and the typed text stays in the field.
                        loader.cancel();
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.complain,container,false);

        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");

        complainInput=(EditText)rootView.findViewById(R.id.complain);
        submitButton=(Button)rootView.findViewById(R.id.submit);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor=(RelativeLayout)rootView.findViewById(R.id.rl);


        dashboard=((Dashboard)getActivity());
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16f);

        // Missing keys give null, which comlain then leaves out of the body or sends as the header
        // value.
        preferences=getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is not trimmed, so input made only of spaces passes the empty check
                // below.
                complainText=complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                if (complainText.length()==0)
                {
                    ShowSnackbar("Please enter complain.");
                }
                else
                {
                    // The loader shown here is closed only by comlain's callbacks.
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
