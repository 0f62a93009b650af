/*
 * Shows a feedback form inside the Dashboard activity and posts the typed text to the server.
 * onCreateView binds the views, sets the activity heading and reads the user id, token, auth key
 * and user type from the "Mypreference" shared preferences. The submit listener rejects empty
 * text, checks the network, then shows the loader and calls sendFeedback. sendFeedback posts the
 * text inside a "Multi" JSON object with the auth key as the "Authentication" header. On a
 * "Success" reply it thanks the user and swaps in the dashboard fragment for the user's type; on
 * "Fail" it shows the server's message.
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
import multi.atoz_multi.recharge.fragment.APIuser.Dashboard_frag_api;
import multi.atoz_multi.recharge.fragment.Retailer.Dashboard_frag_retailer;
import multi.atoz_multi.recharge.fragment.others.Dashboard_frag_other;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback extends Fragment {

    View rootView;
    EditText feedbackText;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    Dashboard dashboard;
    String userId,tokenNumber,authKey,userType;
    String message;

    public feedback() {
    }

    /**
     * Builds a long snackbar anchored on the activity's cl view, then inserts the inflated
     * snackbar_custom layout at index 0 so msg appears centered in white text. It needs the
     * fragment to still have a context, which is why the network callbacks wrap their calls in
     * try/catch.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "",  Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView mTextView = (TextView)layout.findViewById(R.id.snackbar_text);
        // The snackbar was created with empty text, so the stock label is hidden (INVISIBLE still
        // keeps its space) and only the custom view's text is seen.
        mTextView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater =LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView img=(ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop =  (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.feedback, container, false);

        feedbackText = (EditText) rootView.findViewById(R.id.feedback);
        submitButton = (Button)rootView.findViewById(R.id.submit);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // The host must be a Dashboard, otherwise this cast throws; the heading, snackbar anchor
        // and navigation all go through it.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Feedback");
        dashboard.heading.setTextSize(16);


        // Read once per view creation; a missing key leaves the matching field null.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept in a field because sendFeedback reads it from there instead of taking a
                // parameter.
                message = feedbackText.getText().toString();

                // Only a zero-length string is rejected; whitespace-only text such as "  " (length
                // 2) is still sent.
                if(message.length() == 0 ){

                    ShowSnackbar("Please enter your feedback.");

                }else {

                    if(Utils.isNetworkConnectedAvail(getContext())){

                        // This loader is cancelled in both onResponse and onError, so every
                        // request outcome dismisses it.
                        loader.show();
                        sendFeedback();

                    } else {

                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Builds the body {"Multi":{"userId":…,"message":…,"tokenNumber":…}}; with Android's
     * JSONObject, putting a null value removes that key instead of sending null.
     */
    private void sendFeedback() {


        JSONObject obj = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try{
            multiObject.put("userId", userId);
            multiObject.put("message", message);
            multiObject.put("tokenNumber", tokenNumber);
            obj.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources: scheme, server, "/", folder, "/" and the feedback
        // endpoint name.
        final String server_action = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddFeedBack);
        AndroidNetworking.post(server_action)
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        try {

                            // Reads the nested "Multi" object; if it, "response" or "Message" is
                            // missing, the JSONException is swallowed and the user sees only the
                            // loader closing.
                            JSONObject data = new JSONObject(response.toString()).getJSONObject("Multi");

                            String res = data.getString("response");
                            String Message = data.getString("Message");


                            // A "response" value other than "Success" or "Fail" shows nothing.
                            if (res.equals("Success")) {

                                try{
                                    ShowSnackbar("Thankyou for your feedback.");

                                }catch (Exception e){}

                                // Any user type other than "Retailer" or "ApiUser" goes to the
                                // general dashboard. The back stack is cleared after loading, so
                                // Back cannot return to this form. A user who has left this screen
                                // is not navigated.
                                if (!isAdded())
                                    return;
                                if (userType.contentEquals("Retailer")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (userType.contentEquals("ApiUser")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_api());
                                    ((Dashboard) getContext()).clearBackstack();

                                } else {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();

                                }


                            }else if (res.equals("Fail")) {

                                try{
                                    ShowSnackbar(Message);

                                }catch (Exception e){}

                            }

                        }catch (JSONException e)
                        {
                        }


                    }
                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error only the loader is dismissed; the typed text
                        // stays in the field so the user can press submit again.
                        loader.cancel();
                    }
                });

    }
}
